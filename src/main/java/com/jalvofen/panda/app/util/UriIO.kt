/*
 * Copies the content behind a content or file Uri into a subdirectory of the app cache and returns
 * the local File, or null on failure, logging each outcome to the debug log and to Firebase
 * events. toCacheFile drives the flow: it creates the directory, takes a file name from the
 * provider's display name, streams the bytes through copyStream and rejects empty results. It then
 * uses getMimeType and a file-header check to decide whether to hand the data to HeifConverter for
 * JPEG output. The object holds no state, so calls are independent.
 */
package com.jalvofen.panda.app.util

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.jalvofen.libbase.util.LogUtils.debugInfo
import com.jalvofen.panda.analytics.FirebaseLogger
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream

/**
 * 统一的 URI 读取与写入工具：
 * - 解析 displayName / mimeType
 * - 判断是否为 GIF
 * - 将 URI 内容复制到应用缓存目录，返回本地 File
 * - 通用流复制方法
 */
object UriIO {

    /** 通用流写入 */
    fun copyStream(input: InputStream, output: FileOutputStream) {
        // Copies in 8 KB chunks; a 20,000-byte stream takes reads of 8192, 8192 and 3616 bytes,
        // then -1 ends the loop.
        val buffer = ByteArray(8192)
        while (true) {
            val read = input.read(buffer)
            // End of stream (-1) stops the loop, and so does a zero-length read. Closing both
            // streams is left to the caller; this method only flushes.
            if (read <= 0) break
            output.write(buffer, 0, read)
        }
        output.flush()
    }

    /** 通过 OpenableColumns 获取原始文件名 */
    fun getDisplayName(context: Context, uri: Uri): String? {
        val cr: ContentResolver = context.contentResolver
        var cursor: Cursor? = null
        return try {
            // A null projection asks for all columns, and only the first row is read.
            cursor = cr.query(uri, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex gives -1 when the provider has no DISPLAY_NAME column, which
                // yields null instead of a failed read.
                val idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (idx >= 0) cursor.getString(idx) else null
            } else null
        } catch (_: Throwable) {
            // Any Throwable from the provider becomes null, so toCacheFile falls back to a
            // generated name.
            null
        } finally {
            // Runs on every path, including the catch, so the cursor is never left open.
            cursor?.close()
        }
    }

    /** 依据 ContentResolver 返回 mime，失败时回退扩展名推断 */
    fun getMimeType(context: Context, uri: Uri): String? {
        val cr: ContentResolver = context.contentResolver
        val mime = cr.getType(uri)
        // The provider's type wins, and an empty string counts as missing.
        if (!mime.isNullOrEmpty()) return mime

        val ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
        return if (!ext.isNullOrEmpty()) {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
        } else null
    }

    fun isGif(context: Context, uri: Uri): Boolean {
        val mime = getMimeType(context, uri)
        // A null MIME type counts as not GIF.
        return mime?.equals("image/gif", ignoreCase = true) == true
    }

    /**
     * 将 content:// 或 file:// uri 复制到 cacheDir 下的指定子目录，返回 File
     * @param subDir 缓存子目录名
     */
    fun toCacheFile(context: Context, uri: Uri, subDir: String): File? {
        // Logged on every call, before any file work.
        FirebaseLogger.logEvent(
            "UriIO_to_Cache",
            mapOf(
                "uri" to uri.toString()
            )
        )
        val dir = File(context.cacheDir, subDir)
        // An existing directory is reused. If mkdirs fails, null is returned before any stream is
        // opened.
        if (!dir.exists() && !dir.mkdirs()) {
            debugInfo("UriIO", "Failed to create cache directory: ${dir.absolutePath}")
            FirebaseLogger.logEvent(
                "UriIO_CreateDir_Failed",
                mapOf(
                    "path" to dir.absolutePath,
                )
            )
            return null
        }
        // 文件名来自外部提供方，只取最后一段，避免写到缓存目录之外
        val display = getDisplayName(context, uri)?.substringAfterLast('/')?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
        // Without a usable display name the file becomes "<millis>.jpg". A repeated display name
        // in the same subDir reuses that path, and FileOutputStream truncates the older file.
        val targetName = display ?: "${System.currentTimeMillis()}.jpg"
        val dest = File(dir, targetName)

        return try {
            // 先尝试打开输入流
            val inputStream = context.contentResolver.openInputStream(uri)
            // A null stream is handled before dest is created, so nothing needs deleting here.
            if (inputStream == null) {
                debugInfo("UriIO", "openInputStream returned null for uri: $uri")
                FirebaseLogger.logEvent(
                    "UriIO_OpenStream_Null",
                    mapOf(
                        "uri_scheme" to (uri.scheme ?: "null"),
                        "uri_authority" to (uri.authority ?: "null"),
                        "context_type" to context.javaClass.simpleName
                    )
                )
                return null
            }
            
            // The use blocks close both streams even if copyStream throws. The exception then
            // reaches the catch blocks, which remove the partial file.
            inputStream.use { input ->
                FileOutputStream(dest).use { output -> copyStream(input, output) }
            }
            
            // 验证复制的文件是否有效
            if (!dest.exists() || dest.length() <= 0) {
                // A missing or zero-byte result is treated as a failed copy, and any empty file is
                // removed.
                debugInfo("UriIO", "File copy failed or empty: ${dest.absolutePath}")
                FirebaseLogger.logEvent(
                    "UriIO_Copy_Empty",
                    mapOf(
                        "uri" to uri.toString(),
                        "file_exists" to dest.exists(),
                        "file_size" to dest.length()
                    )
                )
                if (dest.exists()) dest.delete()
                return null
            }
            
            // 检查是否为 HEIF 格式，如果是则转换为 JPEG
            // 优先通过 MIME 类型判断，其次通过文件头格式判断
            val mimeType = getMimeType(context, uri)
            // Any of these three MIME strings marks the source as HEIF.
            val isHeifByMime = mimeType?.equals("image/heif", ignoreCase = true) == true ||
                              mimeType?.equals("image/heic", ignoreCase = true) == true ||
                              mimeType?.equals("image/heif-sequence", ignoreCase = true) == true
            
            // 如果 MIME 类型不确定，检查文件头
            val isHeifByHeader = if (!isHeifByMime) {
                // The header is sniffed only when the MIME type did not match, e.g. a provider
                // reporting nothing for HEIF bytes.
                HeifConverter.isHeifFile(dest)
            } else {
                false
            }
            
            val isHeif = isHeifByMime || isHeifByHeader
            if (isHeif) {
                debugInfo("UriIO", "Detected HEIF format, converting to JPEG: ${dest.absolutePath}")
                FirebaseLogger.logEvent(
                    "UriIO_Heif_Detected",
                    mapOf(
                        "uri" to uri.toString(),
                        "mime_type" to (mimeType ?: "unknown"),
                        "detected_by_header" to isHeifByHeader
                    )
                )
                
                // 创建转换后的文件（使用 .jpg 扩展名）
                val convertedName = if (dest.extension.equals("jpg", ignoreCase = true) || 
                                        dest.extension.equals("jpeg", ignoreCase = true)) {
                    "${dest.nameWithoutExtension}_converted_${System.currentTimeMillis()}.jpg"
                } else {
                    "${dest.nameWithoutExtension}.jpg"
                }
                // Example: "IMG_1.heic" becomes "IMG_1.jpg", and "photo.jpg" becomes
                // "photo_converted_<millis>.jpg", so the output does not reuse the cached source's
                // name.
                val convertedDest = File(dest.parent, convertedName)
                
                // 如果检测到 MIME 类型，使用 URI 转换
                // 如果只检测到文件头，则使用文件转换
                val converted = if (isHeifByMime) {
                    // A MIME match converts by reading the original uri again; a header-only match
                    // converts from the cached copy.
                    HeifConverter.convertHeifToJpeg(context, uri, convertedDest)
                } else {
                    HeifConverter.convertHeifFileToJpeg(context, dest, convertedDest)
                }
                
                // Success needs both the converter's true result and a non-empty output file.
                if (converted && convertedDest.exists() && convertedDest.length() > 0) {
                    // 删除原始 HEIF 文件
                    if (dest.absolutePath != convertedDest.absolutePath) {
                        // The cached HEIF copy is removed only when it is a different path from
                        // the JPEG just returned.
                        dest.delete()
                    }
                    debugInfo("UriIO", "Successfully converted HEIF to JPEG: ${convertedDest.absolutePath}, size: ${convertedDest.length()}")
                    return convertedDest
                } else {
                    // 转换失败，返回原始文件
                    debugInfo("UriIO", "HEIF conversion failed, keeping original file")
                    FirebaseLogger.logEvent(
                        "UriIO_Heif_Convert_Failed",
                        mapOf("uri" to uri.toString())
                    )
                    // A failed conversion still hands back the cached HEIF copy, not null.
                    return dest
                }
            }
            
            debugInfo("UriIO", "Successfully copied uri to cache: ${dest.absolutePath}, size: ${dest.length()}")
            dest
        } catch (e: FileNotFoundException) {
            // Raised when the uri cannot be opened or dest cannot be written. Scheme, authority
            // and path are logged separately.
            debugInfo("UriIO", "FileNotFoundException for uri: $uri, error: ${e.message}")
            // 添加详细的 Firebase 日志
            FirebaseLogger.logEvent(
                "UriIO_FileNotFound",
                mapOf(
                    "uri_scheme" to (uri.scheme ?: "null"),
                    "uri_authority" to (uri.authority ?: "null"),
                    "uri_path" to (uri.path ?: "null"),
                    "context_type" to context.javaClass.simpleName,
                    "error_message" to (e.message ?: "unknown")
                )
            )
            // Each catch removes whatever partial copy exists, so a failed call leaves no file
            // behind.
            if (dest.exists()) dest.delete()
            null
        } catch (e: java.lang.SecurityException) {
            // Caught on its own so that permission failures get their own event.
            debugInfo("UriIO", "SecurityException for uri: $uri, error: ${e.message}")
            // 添加详细的 Firebase 日志
            FirebaseLogger.logEvent(
                "UriIO_SecurityException",
                mapOf(
                    "uri" to uri.toString(),
                    "context_type" to context.javaClass.simpleName,
                    "error_message" to (e.message ?: "unknown")
                )
            )
            if (dest.exists()) dest.delete()
            null
        } catch (e: Exception) {
            // Catches the remaining Exceptions. Errors that are not Exceptions still propagate to
            // the caller.
            debugInfo("UriIO", "Unexpected error copying uri: $uri, error: ${e.message}")
            // 添加详细的 Firebase 日志
            FirebaseLogger.logEvent(
                "UriIO_UnexpectedError",
                mapOf(
                    "uri" to uri.toString(),
                    "context_type" to context.javaClass.simpleName,
                    "error_type" to e.javaClass.simpleName,
                    "error_message" to (e.message ?: "unknown")
                )
            )
            if (dest.exists()) dest.delete()
            null
        }
    }
}
