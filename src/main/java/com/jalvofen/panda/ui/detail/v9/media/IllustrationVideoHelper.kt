/*
 * Saves a remote illustration into the shared media store. The file type is guessed from the URL
 * path, a MediaStore entry is inserted, and the network stream is copied into it on the IO
 * dispatcher. Empty URLs, failed inserts and copy errors come back as a DownloadResult with a
 * short reason.
 */
package com.jalvofen.panda.ui.detail.v9.media

import android.content.ContentValues
import android.content.Context
import android.os.Environment
import android.provider.MediaStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

/**
 * 插图（图片或视频）下载到系统相册。
 */
object IllustrationVideoHelper {

    data class DownloadResult(val success: Boolean, val reason: String? = null)

    /**
     * Streams [url] into a new MediaStore entry (videos for .mp4/.webm, images otherwise). A failed
     * download removes the half-written entry and reports the exception message as the reason.
     */
    suspend fun downloadToAlbum(context: Context, url: String): DownloadResult = withContext(Dispatchers.IO) {
        if (url.isBlank()) return@withContext DownloadResult(false, "empty_url")
        /**
         * Drops the query string before checking the extension, so "a.mp4?t=1" counts as video.
         */
        val isVideo = url.substringBefore('?').let { it.endsWith(".mp4", true) || it.endsWith(".webm", true) }
        val name = "illustration_${System.currentTimeMillis()}" + if (isVideo) ".mp4" else ".png"
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, if (isVideo) "video/mp4" else "image/png")
            put(MediaStore.MediaColumns.RELATIVE_PATH, if (isVideo) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES)
        }
        val collection = if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val resolver = context.contentResolver
        val target = resolver.insert(collection, values) ?: return@withContext DownloadResult(false, "insert_failed")
        try {
            // This is a blocking network read, which is why the whole function runs on
            // Dispatchers.IO.
            URL(url).openStream().use { input ->
                resolver.openOutputStream(target)?.use { input.copyTo(it) } ?: error("no_output_stream")
            }
            DownloadResult(true)
        } catch (e: Exception) {
            // Deleting the inserted entry keeps an empty or partial file out of the album.
            resolver.delete(target, null, null)
            DownloadResult(false, e.message ?: e.javaClass.simpleName)
        }
    }
}
