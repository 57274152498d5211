package com.jalvofen.panda.app.util

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger
import java.io.File

/**
 * URI 路径解析工具类
 * 提供将 content:// URI 转换为实际文件路径的方法
 *
 */
object UriPathUtil {
    /**
     * Default cache subdirectory name passed to UriIO.toCacheFile.
     */
    const val URI_COPY_PATH = "uriCopyPath"
    /**
     * 查询文档的 _data 列（文件真实路径）
     *
     * @param context 上下文
     * @param uri 文档 URI
     * @param selection 查询条件
     * @param selectionArgs 查询参数
     * @return 文件路径，未找到返回 null
     */
    private fun queryDataColumn(
        context: Context,
        uri: Uri,
        selection: String?,
        selectionArgs: Array<String>?
    ): String? {
        var cursor: Cursor? = null
        val column = MediaStore.MediaColumns.DATA
        val projection = arrayOf(column)
        try {
            // Only the first row's value is returned. Zero rows, a missing column or a query
            // exception all end in null, and the cursor is closed on every path.
            cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(columnIndex)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * 将 content:// URI 转换为实际文件路径
     *
     * @param context 上下文
     * @param uri 文件 URI（通常为 content:// 格式）
     * @return 文件真实路径，如果无法解析返回 null
     */
    @SuppressLint("NewApi")
    private fun resolveRealPath(context: Context, uri: Uri): String? {
        var result: String? = null

        // Document URIs from providers other than media and downloads match no branch, so the
        // result stays null.
        val isDocument = DocumentsContract.isDocumentUri(context, uri)
        if (isDocument) {
            val docId = DocumentsContract.getDocumentId(uri)
            when {
                isMediaDocument(uri) -> {
                    // MediaStore 文档（如相册选择的图片），docId 形如 "类型:id"
                    val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // docId has the form type:id, and the part after the colon is used as a row
                    // id. It is looked up in the external table matching the type prefix, with
                    // the Images table used for any other type.
                    val id = split[1]
                    val contentUri = when (split[0]) {
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    }
                    val selection = "_id=?"
                    val args = arrayOf(id)
                    result = queryDataColumn(context, contentUri, selection, args)
                }

                // The downloads document ID is parsed as a Long and appended to the public
                // downloads URI as a row id. A non-numeric ID yields null.
                isDownloadsDocument(uri) -> {
                    // 下载目录文档
                    val rowId = docId.toLongOrNull() ?: return null
                    val downloadUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        rowId
                    )
                    result = queryDataColumn(context, downloadUri, null, null)
                }
            }
        }
        else if ("content".equals(uri.scheme, ignoreCase = true)) {
            // Content URIs that are not documents are queried for _data directly on their own
            // provider.
            result = queryDataColumn(context, uri, null, null)
        }
        else if ("file" == uri.scheme) {
            // File URIs need no query, since their path already is the filesystem path.
            result = uri.path
        }
        return result
    }

    /**
     * 判断是否为下载目录文档
     */
    private fun isDownloadsDocument(uri: Uri): Boolean = 
        "com.android.providers.downloads.documents" == uri.authority

    /**
     * 判断是否为 MediaStore 文档
     */
    private fun isMediaDocument(uri: Uri): Boolean = 
        "com.android.providers.media.documents" == uri.authority

    /**
     * 获取 URI 对应的真实路径
     * 使用路径 API 获取真实地址，而不是通过流读取文件内容
     *
     * @param context 上下文
     * @param uri 文件 URI
     * @return 真实路径，获取失败则返回 null
     */
    fun getRealPathFromUri(context: Context, uri: Uri): String? {
        return resolveRealPath(context, uri)
    }

    /**
     * 将 URI 转换为可读的文件
     * 优先复制到缓存目录，如果复制失败则尝试使用真实路径
     *
     * @param context 上下文
     * @param uri 要处理的 URI
     * @param subDir 缓存子目录
     * @return 可读取的文件，如果处理失败则返回 null
     */
    fun resolveToReadableFile(context: Context, uri: Uri, subDir: String = URI_COPY_PATH): File? {
        LogUtils.debugInfo("UriPathUtil", "Real path not available, trying cache copy for uri: $uri")

        try {
            // Copying is tried first, and any exception drops into the fallback below.
            return UriIO.toCacheFile(context, uri, subDir)
        } catch (e: Exception) {
            // 记录到 Firebase 并尝试使用真实路径
            LogUtils.debugInfo("UriPathUtil", "Exception in resolveToReadableFile: $e")
            FirebaseLogger.logEvent(
                "UriPathUtil_Resolve_Exception",
                mapOf(
                    "uri" to uri.toString(),
                    "error_type" to e.javaClass.simpleName,
                    "error_message" to (e.message ?: "unknown")
                )
            )

            // 尝试使用真实路径（如果真实路径可用且文件可读）
            val realPath = try {
                // Failures during path resolution are caught here, so the fallback yields only a
                // file or null.
                getRealPathFromUri(context, uri)
            } catch (t: Throwable) {
                LogUtils.debugInfo("UriPathUtil", "Failed to get real path for uri: $uri, error: ${t.message}")
                null
            }
            // A zero-length file counts as unusable, so such a path falls through to null like a
            // missing one.
            realPath?.let { File(it) }
                ?.takeIf { it.exists() && it.canRead() && it.length() > 0 }
                ?.let { file ->
                    LogUtils.debugInfo("UriPathUtil", "Using real path: ${file.absolutePath}")
                    return file
                }

            return null
        }
    }

    /**
     * Same copy and Firebase logging as resolveToReadableFile, but without the real-path fallback.
     * Its log text reuses the other method's name.
     */
    fun resolveToReadableFileOfCopyFile(context: Context, uri: Uri, subDir: String = URI_COPY_PATH): File? {
        try {
            return UriIO.toCacheFile(context, uri, subDir)
        } catch (e: Exception) {
            LogUtils.debugInfo("UriPathUtil", "Exception in resolveToReadableFile: $e")
            FirebaseLogger.logEvent(
                "UriPathUtil_Resolve_Exception",
                mapOf(
                    "uri" to uri.toString(),
                    "error_type" to e.javaClass.simpleName,
                    "error_message" to (e.message ?: "unknown")
                )
            )
            return null
        }
    }

    /**
     * 批量解析 URI，失败的项为 null
     */
    fun resolveToReadableFiles(context: Context, uris: List<Uri>, subDir: String = URI_COPY_PATH): List<File?> =
        uris.map { runCatching { resolveToReadableFile(context, it, subDir) }.getOrNull() }
}
