/*
 * Turns lists of image URIs and file paths into compressed image files. Each input is first
 * checked by validateImage, which decodes it at a reduced sample size. Inputs that fail are tried
 * as HEIF: they are converted to a JPEG beside the source and checked again, and dropped if that
 * also fails. The remaining files are compressed concurrently on Dispatchers.IO, with a semaphore
 * sized by maxParallelism limiting how many run at once. Small files are returned untouched,
 * others go through lubanCompress, and BitmapIO.compressFallback is used when that suspension
 * throws. Results follow the order of the validated inputs, so inputs that were dropped make the
 * list shorter.
 */
package com.jalvofen.panda.app.util.compress.impl.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.util.HeifConverter
import com.jalvofen.panda.app.util.UriIO
import com.jalvofen.panda.app.util.UriPathUtil
import com.jalvofen.panda.app.util.compress.CompressOptions
import com.jalvofen.panda.app.util.compress.ImageCompressor
import com.jalvofen.panda.app.util.compress.io.BitmapIO
import java.io.File
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Holds no state of its own; every call builds its own semaphore and file lists, so one instance
 * can serve concurrent calls.
 */
class LubanImageCompressor : ImageCompressor {

    /**
     * Returns a power of two used as inSampleSize, never below 8. The loop doubles while both
     * halves divided by the current size stay at or above 512. For 16000x12000 the halves are
     * 8000x6000, which pass at 1, 2, 4 and 8 and stop at 16 (500 < 512), giving 16. A 4000x3000
     * image stops at 4 and is raised to 8, and images of 512 or less on both sides skip the loop
     * and also return 8.
     */
    fun calculateSampleSize(width: Int, height: Int): Int {
        var sampleSize = 1

        if (width > 512 || height > 512) {
            val halfWidth = width / 2
            val halfHeight = height / 2
            while (halfWidth / sampleSize >= 512 && halfHeight / sampleSize >= 512) {
                sampleSize *= 2
            }
        }

        return maxOf(sampleSize, 8)
    }

    /**
     * Decides whether a file holds a decodable image with a bounds-only decode followed by a real
     * pixel decode at a reduced sample size. It returns false on the first failed check instead of
     * throwing, and logs an Image_Validate_Failed event with the reason. The real decode rejects
     * files whose header parses but whose pixel data does not decode.
     */
    fun validateImage(file: File, uriStr: String): Boolean {
        // Used only to report elapsed time in the success log.
        val startTime = System.currentTimeMillis()
        // Declared outside the try so the finally block can recycle whatever was decoded on every
        // exit path.
        var bitmap: Bitmap? = null
        try {
            if (!file.exists() || !file.canRead() || file.length() == 0L) {
                FirebaseLogger.logEvent("Image_Validate_Failed", mapOf("error_message" to "File not exists or empty", "uri" to uriStr, "file_exists" to file.exists(), "file_size" to file.length()))
                LogUtils.debugInfo(TAG, "File basic check failed: ${file.absolutePath}, exists: ${file.exists()}, canRead: ${file.canRead()}, size: ${file.length()}")
                return false
            }

            // Files above 100 * 1024 * 1024 bytes (104,857,600) are rejected before any decoding
            // is attempted.
            if (file.length() > 100 * 1024 * 1024) { // 超过100MB
                FirebaseLogger.logEvent("Image_Validate_Failed", mapOf("error_message" to "File too large", "uri" to uriStr, "file_size" to file.length()))
                LogUtils.debugInfo(TAG, "File too large: ${file.absolutePath}, size: ${file.length()}")
                return false
            }

            // 1. 第一次解码：只获取尺寸信息，不加载图片数据
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            // With inJustDecodeBounds the call returns no bitmap and only fills
            // outWidth/outHeight; an unreadable header leaves them non-positive, which the next
            // check catches.
            BitmapFactory.decodeFile(file.absolutePath, options)

            // 2. 校验尺寸范围
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                FirebaseLogger.logEvent("Image_Validate_Failed", mapOf("error_message" to "Invalid image dimensions", "uri" to uriStr, "width" to options.outWidth, "height" to options.outHeight))
                LogUtils.debugInfo(TAG, "Invalid image dimensions: ${file.absolutePath}, width: ${options.outWidth}, height: ${options.outHeight}")
                return false
            }

            // 3. 根据原始尺寸计算采样率，做真正的像素解码
            val sampleSize = calculateSampleSize(options.outWidth, options.outHeight)
            val decodeOptions = BitmapFactory.Options().apply {
                inJustDecodeBounds = false
                inSampleSize = sampleSize
                inPreferredConfig = Bitmap.Config.RGB_565 // 使用更省内存的格式
            }

            // 真正解码像素数据到内存
            bitmap = BitmapFactory.decodeFile(file.absolutePath, decodeOptions)

            // 4. 校验解码结果
            if (bitmap == null) {
                FirebaseLogger.logEvent("Image_Validate_Failed", mapOf("error_message" to "Decode returned null", "uri" to uriStr, "file_size" to file.length(), "width" to options.outWidth, "height" to options.outHeight, "sample_size" to sampleSize))
                LogUtils.debugInfo(TAG, "Real decode returned null: ${file.absolutePath}, sampleSize: $sampleSize")
                return false
            }

            // A non-null bitmap with a non-positive size is still treated as invalid.
            if (bitmap!!.width <= 0 || bitmap!!.height <= 0) {
                FirebaseLogger.logEvent("Image_Validate_Failed", mapOf("error_message" to "Invalid decoded bitmap", "uri" to uriStr, "bitmap_width" to bitmap!!.width, "bitmap_height" to bitmap!!.height))
                LogUtils.debugInfo(TAG, "Invalid decoded bitmap: ${file.absolutePath}")
                return false
            }

            LogUtils.debugInfo(TAG, "Image validation passed: ${file.absolutePath}, size: ${file.length()}, dimensions: ${options.outWidth}x${options.outHeight} ,耗时：${System.currentTimeMillis() - startTime}")
            return true
        } catch (e: OutOfMemoryError) {
            // 内存不足时记录日志并返回失败
            FirebaseLogger.logEvent("Image_Validate_Failed", mapOf("error_message" to "OOM during validation", "uri" to uriStr, "file_size" to file.length()))
            LogUtils.debugInfo(TAG, "OOM when validating image file: ${file.absolutePath}")
            return false
        } catch (e: Exception) {
            // 其他异常也返回失败
            FirebaseLogger.logEvent("Image_Validate_Failed", mapOf("error_message" to "Exception during validation", "uri" to uriStr, "error_type" to e.javaClass.simpleName, "error_detail" to (e.message ?: "unknown")))
            LogUtils.debugInfo(TAG, "Failed to validate image file: ${file.absolutePath}, error: $e")
            return false
        } finally {
            // 确保Bitmap及时回收，释放内存
            bitmap?.takeIf { !it.isRecycled }?.recycle()
        }
    }

    /**
     * Bridges Luban's callback API into a suspend call that never resumes with an exception.
     * Success yields Luban's output file, or srcFile when Luban passes null, and both onError and
     * a throw from launch() yield srcFile. Callers can only tell a compressed result from an
     * uncompressed one by comparing the returned file with srcFile.
     */
    suspend fun lubanCompress(context: Context, srcFile: File, targetDir: String): File =
        suspendCancellableCoroutine { cont ->
            val listener = object : OnCompressListener {
                override fun onStart() {}
                override fun onSuccess(file: File?) {
                    // The isActive check keeps a late or repeated callback from resuming a
                    // continuation that has already resumed or been cancelled.
                    if (!cont.isActive) return
                    cont.resume(file ?: srcFile)
                }
                override fun onError(e: Throwable) {
                    if (!cont.isActive) return
                    // use original file on error
                    cont.resume(srcFile)
                }
            }
            try {
                Luban.with(context)
                    .load(srcFile)
                    .ignoreBy(100) // already handled by ignoreBelow
                    .setTargetDir(targetDir)
                    .setCompressListener(listener)
                    .launch()
            } catch (e: Exception) {
                // Covers exceptions thrown synchronously while building or launching the request,
                // before any listener callback runs.
                if (cont.isActive) cont.resume(srcFile)
            }
        }

    /**
     * Processes uris to completion before starting paths, so concurrency applies within each list
     * and not across them. The result lists URI outputs first, then path outputs, and an exception
     * from either call propagates.
     */
    override suspend fun compressMixed(
        context: Context,
        uris: List<Uri>,
        paths: List<String>,
        options: CompressOptions
    ): List<File> {
        val uriFiles = compressUris(context, uris, options)
        val pathFiles = compressPaths(context, paths, options)
        return uriFiles + pathFiles
    }

    /**
     * Validation and HEIF conversion run one path at a time on the calling dispatcher; only the
     * compression step is parallel.
     */
    override suspend fun compressPaths(context: Context, paths: List<String>, options: CompressOptions): List<File> = coroutineScope {
        val targetDir = File(options.targetDir)
        if (!targetDir.exists()) targetDir.mkdirs()
        // The semaphore needs at least one permit; maxParallelism caps how many files compress at
        // the same time.
        val sem = Semaphore(options.maxParallelism)
        // Paths that fail both validation and conversion become null and are dropped, so the
        // output can be shorter than paths and its indices need not match.
        val src = paths.mapNotNull { p ->
            try {
                val file = File(p)
                when {
                    // 检查正常格式文件
                    validateImage(file, p) -> file

                    // 检查HEIF/HEIC格式并尝试转换
                    HeifConverter.isHeifFile(file) -> {
                        LogUtils.debugInfo(TAG, "Detected HEIF format in path, attempting conversion: $p")
                        // The JPEG is written next to the source, so /a/b/photo.heic becomes
                        // /a/b/photo_converted.jpg and the parent directory must be writable.
                        val jpegFile = File(file.parent, "${file.nameWithoutExtension}_converted.jpg")
                        if (HeifConverter.convertHeifFileToJpeg(context, file, jpegFile) && jpegFile.exists() && jpegFile.length() > 0) {
                            // 验证转换后的文件
                            if (validateImage(jpegFile, p)) {
                                // The caller's HEIF file at this path is left in place; only the
                                // _converted.jpg beside it goes on to compression.
                                LogUtils.debugInfo(TAG, "HEIF converted and validated: ${jpegFile.absolutePath}")
                                jpegFile
                            } else {
                                LogUtils.debugInfo(TAG, "Converted JPEG file validation failed: ${jpegFile.absolutePath}")
                                // A converted file that fails validation is deleted so no stray
                                // JPEG is left beside the source.
                                jpegFile.delete()
                                null
                            }
                        } else {
                            LogUtils.debugInfo(TAG, "HEIF conversion failed: $p")
                            null
                        }
                    }

                    else -> null
                }
            } catch (e: Exception) {
                LogUtils.debugInfo(TAG, "Failed to process path: $p, error: $e")
                null
            }
        }
        // Returning early avoids creating any coroutines when nothing survived validation.
        if (src.isEmpty()) return@coroutineScope emptyList<File>()
        // async starts every task at once, but the semaphore admits only maxParallelism at a time.
        // Awaiting in list order keeps outputs aligned with src. A non-cancellation failure in one
        // task, such as a throw from compressFallback, cancels the others and is rethrown by
        // coroutineScope.
        src.map { f ->
            async(Dispatchers.IO) {
                sem.withPermit {
                    // Files below ignoreBelowBytes are returned as they are rather than placed in
                    // targetDir, so the result may point at the caller's file or at the converted
                    // JPEG beside it.
                    val ignore = f.length() < options.ignoreBelowBytes
                    if (ignore) f else {
                        // lubanCompress already turns Luban errors into srcFile, so this fallback
                        // runs only when the suspension itself throws. A CancellationException
                        // caught by runCatching is rethrown.
                        runCatching {
                            lubanCompress(context, f, options.targetDir)
                        }.getOrElse {
                            if (it is CancellationException) throw it
                            BitmapIO.compressFallback(context, f, options)
                        }
                    }
                }
            }
        }.map { it.await() }
    }

    /**
     * Runs the same pipeline as compressPaths with three differences. Each URI is first resolved
     * to a readable file, HEIF is also detected from the content MIME type, and the resolved
     * source is deleted after a successful HEIF conversion.
     */
    override suspend fun compressUris(context: Context, uris: List<Uri>, options: CompressOptions): List<File> =
        coroutineScope {
            val targetDir = File(options.targetDir)
            if (!targetDir.exists()) targetDir.mkdirs()
            val sem = Semaphore(options.maxParallelism)

            // Resolve all URIs to readable files
            val resolvedFiles = uris.mapNotNull { uri ->
                try {
                    // 获取可读的文件
                    val srcFile = UriPathUtil.resolveToReadableFile(context, uri)
                    // URIs that cannot be resolved are logged with only their scheme and authority
                    // and are skipped.
                    if (srcFile == null) {
                        LogUtils.debugInfo(TAG, "Failed to resolve uri to file: $uri")
                        FirebaseLogger.logEvent("Image_Compress_Resolve_Failed", mapOf("uri_scheme" to (uri.scheme ?: "null"), "uri_authority" to (uri.authority ?: "null")))
                        return@mapNotNull null
                    }

                    val uriStr = uri.toString()

                    // The MIME lookup runs only when validation fails and the file check does not
                    // recognise HEIF; comparing with == true makes a null MIME type count as not
                    // HEIF.
                    when {
                        // 检查正常格式文件
                        validateImage(srcFile, uriStr) -> srcFile

                        // 检查HEIF/HEIC格式并尝试转换
                        HeifConverter.isHeifFile(srcFile) ||
                            UriIO.getMimeType(context, uri)?.let { mime ->
                                mime.equals("image/heif", ignoreCase = true) ||
                                mime.equals("image/heic", ignoreCase = true) ||
                                mime.equals("image/heif-sequence", ignoreCase = true)
                            } == true -> {
                            LogUtils.debugInfo(
                                TAG,
                                "Detected HEIF format, attempting conversion: ${srcFile.absolutePath}"
                            )
                            val jpegFile = File(
                                srcFile.parent,
                                "${srcFile.nameWithoutExtension}_converted.jpg"
                            )
                            if (HeifConverter.convertHeifFileToJpeg(context, srcFile, jpegFile) && jpegFile.exists() && jpegFile.length() > 0) {
                                // 验证转换后的文件
                                if (validateImage(jpegFile, uriStr)) {
                                    // srcFile is deleted here, before compression starts, so the
                                    // converted JPEG becomes the only file kept for this URI and
                                    // srcFile must not be used later.
                                    LogUtils.debugInfo(
                                        TAG,
                                        "HEIF converted and validated: ${jpegFile.absolutePath}"
                                    )
                                    // 清理原始HEIF文件
                                    srcFile.delete()
                                    jpegFile
                                } else {
                                    LogUtils.debugInfo(
                                        TAG,
                                        "Converted JPEG file validation failed: ${jpegFile.absolutePath}"
                                    )
                                    jpegFile.delete()
                                    null
                                }
                            } else {
                                LogUtils.debugInfo(
                                    TAG,
                                    "HEIF conversion failed: ${srcFile.absolutePath}"
                                )
                                null
                            }
                        }

                        else -> {
                            LogUtils.debugInfo(
                                TAG,
                                "Invalid image file: ${srcFile.absolutePath}"
                            )
                            // Non-HEIF files that fail validation are skipped; validateImage has
                            // already logged the specific reason.
                            null
                        }
                    }
                } catch (e: Exception) {
                    // Any exception while resolving, validating or converting drops only this URI
                    // and is logged as Image_Compress_Exception.
                    LogUtils.debugInfo(TAG, "Failed to resolve URI: $uri, error: $e")
                    FirebaseLogger.logEvent("Image_Compress_Exception", mapOf("uri" to uri.toString(), "error_type" to e.javaClass.simpleName, "error_message" to (e.message ?: "unknown")))
                    null
                }
            }

            // Empty input and inputs where every file failed both return an empty list without
            // starting any compression.
            if (resolvedFiles.isEmpty()) return@coroutineScope emptyList()

            // Compress resolved files
            resolvedFiles.map { f ->
                async(Dispatchers.IO) {
                    sem.withPermit {
                        // Uses the same size cutoff and fallback as compressPaths. Small files
                        // pass through unchanged, and a CancellationException from compression is
                        // rethrown so cancellation reaches the scope. Any other throw switches to
                        // BitmapIO.compressFallback.
                        val ignore = f.length() < options.ignoreBelowBytes
                        if (ignore) f else {
                            runCatching {
                                lubanCompress(context, f, options.targetDir)
                            }.getOrElse {
                                if (it is CancellationException) throw it
                                BitmapIO.compressFallback(context, f, options)
                            }
                        }
                    }
                }
            }.map { it.await() }
        }

    companion object {
        /**
         * Tag attached to every LogUtils.debugInfo line written by this class.
         */
        private const val TAG = "LubanImageCompressor"
    }
}
