package com.jalvofen.panda.ui.studyset

import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.panda.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

internal fun StudySetCreationActivity.previewPdf(index: Int) {
    // Taps are ignored while no PDF document is loaded.
    val document = currentPdfDocument ?: return
    lifecycleScope.launch {
        try {
            val targetWidth = resources.displayMetrics.widthPixels
            val bitmap = document.render(index, targetWidth)
            binding.pdfLargeImage.setImageBitmap(bitmap)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (mostLikelyOutOfMemory: Exception) {
            ToastUtils.showShort(R.string.ss_create_error)
            hidePdfPreview()
        }
    }
}
