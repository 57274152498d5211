/*
 * Compresses one picked photo inside the fragment's lifecycle scope and passes the compressed
 * file's path to AI cropping, or shows a retry toast and logs a failure event when no file comes
 * back. Errors thrown along the way go to reportPhotoError on the main dispatcher. Cancellation is
 * kept apart from those errors.
 */
package com.jalvofen.panda.ui.main.scan

import android.net.Uri
import androidx.lifecycle.lifecycleScope
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.util.compress.CompressOptions
import com.jalvofen.panda.app.util.compress.ImageCompressManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 照片处理流程
 */
internal fun ScanFragment.startProgressUri(uri: Uri) {
    val startPhotoTime: Long = System.currentTimeMillis()
    lifecycleScope.launch {
        try {
            val options = CompressOptions(
                1600,
                1600,
                800L * 1024,
                listOf(85, 80, 75, 70),
                100L * 1024,
                3
            )
            // getOrNull(0) gives null both when the call returns null and when it returns an empty
            // list, so both cases reach the failure branch.
            val compressed = ImageCompressManager.compressUris(appContext, listOf(uri), options)?.getOrNull(0)
            // The start time is taken before launch, so this figure also includes any wait before
            // the coroutine starts.
            LogUtils.debugInfo("OCR识别", "压缩耗时：${System.currentTimeMillis() - startPhotoTime}")
            if (compressed != null) {
                startAICrop(compressed.absolutePath, false)
            } else {
                withContext(Dispatchers.Main) {
                    showTryAgainToast()
                }
                FirebaseLogger.logEvent(
                    "Question_PhotoSubmit_Fail",
                    mapOf("error" to ""),
                )
            }
        } catch (cancelled: CancellationException) {
            // Rethrown so that a cancelled coroutine, for example when the lifecycle ends, stops
            // here instead of being reported as a photo error.
            throw cancelled
        } catch (mostLikelyOutOfMemory: Exception) {
            withContext(Dispatchers.Main) {
                reportPhotoError(mostLikelyOutOfMemory)
            }
        }
    }
}
