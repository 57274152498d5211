/*
 * Fetches an image by URL as a bitmap, writes it as a PNG into the app cache, puts a content URI
 * for that file on the clipboard, then shows a toast. Any exception along the way is only logged.
 */
package com.jalvofen.panda.ui.detail.v9

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.R
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AnswerAttemptFragmentV9.loadChemistryCopy(imageUrl: String) {
    try {
        // get() blocks until the image loads, and Glide rejects it on the main thread, so Main is
        // entered only after the bitmap is ready.
        val bitmap = Glide.with(requireContext())
            .asBitmap()
            .load(imageUrl)
            .submit()
            .get()

        withContext(Dispatchers.Main) {
            if (!isActive()) return@withContext
            
            // 复制到剪切板
            val path = "${requireContext().cacheDir}/chemistry_copy.png"
            // The fixed file name means each copy overwrites the previous image.
            val file = File(path)
            val stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            file.writeBytes(stream.toByteArray())
            
            // This throws if no FileProvider with this authority covers the cache directory; the
            // catch below then logs it.
            val uri = FileProvider.getUriForFile(
                requireContext(),
                "${requireContext().packageName}.fileprovider",
                file
            )
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newUri(requireContext().contentResolver, "chemistry", uri))
            ToastUtils.showShort(R.string.copy_text)
        }
    } catch (e: Exception) {
        LogUtils.debugInfo(logTag, "化学图复制失败: ${e.message}")
    }
}
