/*
 * Saves a base64 image from the web layer into a Pictures/Fennevan album and returns null on
 * success or an error code string. save decodes the payload through AppWebBridge.decodeImage,
 * builds a timestamped name, then picks a path by SDK level. Below Android 10 it writes a file
 * directly and asks the media scanner to index it. On newer versions it inserts a pending
 * MediaStore row, writes to it and then clears the pending flag. Exceptions from either path are
 * logged by class name only and become image_save_failed.
 */
package com.jalvofen.panda.ui.appweb

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.jalvofen.libbase.util.LogUtils
import java.io.File

object TutorImageStore {
    /**
     * True below API 29, where the direct file path is used and callers need legacy storage
     * permission.
     */
    fun needsLegacyPermission(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q

    fun save(context: Context, base64: String): String? {
        val decoded = AppWebBridge.decodeImage(base64)
            ?: return "invalid_image"
        val (bytes, mime) = decoded
        // Examples: image/jpeg gives jpg, image/png gives png.
        val extension = mime.substringAfter('/').replace("jpeg", "jpg")
        // Uses millisecond time, so two saves in the same millisecond produce the same name.
        val name = "Fennevan_${System.currentTimeMillis()}.$extension"
        return try {
            if (needsLegacyPermission()) {
                saveToLegacyFile(context, bytes, name, mime)
            } else {
                saveToMediaStore(context, bytes, name, mime)
            }
        } catch (exception: Exception) {
            LogUtils.warnInfo(
                "TutorImageStore",
                "save image failed: ${exception.javaClass.simpleName}",
            )
            "image_save_failed"
        }
    }

    fun saveToLegacyFile(
        context: Context,
        bytes: ByteArray,
        name: String,
        mime: String,
    ): String? {
        val directory = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "Fennevan",
        )
        // A directory that cannot be created yields an error code instead of an exception.
        if (!directory.exists() && !directory.mkdirs()) {
            return "image_save_failed"
        }
        val file = File(directory, name).apply { writeBytes(bytes) }
        // The scan is asynchronous with no callback, so returning null does not mean the image is
        // already indexed.
        MediaScannerConnection.scanFile(
            context,
            arrayOf(file.absolutePath),
            arrayOf(mime),
            null,
        )
        return null
    }

    fun saveToMediaStore(
        context: Context,
        bytes: ByteArray,
        name: String,
        mime: String,
    ): String? {
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, mime)
            put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Fennevan")
            // Keeps the item hidden from other apps until the write finishes and the flag is reset
            // below.
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        val uri = resolver.insert(
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
            values,
        ) ?: return "image_save_failed"
        // A null output stream and any write exception both count as not written.
        val written = runCatching {
            resolver.openOutputStream(uri)?.use { output ->
                output.write(bytes)
                true
            } ?: false
        }.getOrDefault(false)
        if (!written) {
            // Removes the pending row so no empty entry is left behind.
            resolver.delete(uri, null, null)
            return "image_save_failed"
        }
        resolver.update(
            uri,
            ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) },
            null,
            null,
        )
        return null
    }
}
