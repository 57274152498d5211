package com.jalvofen.panda.ui.multiphoto

import android.util.Base64
import com.blankj.utilcode.util.FileUtils
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.network.addCommonParts
import com.jalvofen.panda.app.network.apiService
import com.jalvofen.panda.app.util.compress.CompressOptions
import com.jalvofen.panda.app.util.compress.ImageCompressManager
import com.jalvofen.panda.data.model.bean.QuestionUploadUrlBean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * 多图模式 ViewModel
 *
 * 负责额外照片的并发上传逻辑：
 * - uploadExtraPhotos — 压缩 + 批量预签名 + 限流 3 并发上传
 * - uploadOnePresigned — 单图预签名上传
 */
class MultiPhotoViewModel {

    /**
     * 上传额外图片(从第 2 张开始)
     *
     * 压缩后批量预签名，限流 3 并发上传。
     * fail-soft：单图上传失败不影响其他图片，最终返回成功上传的结果列表。
     *
     * @param filePaths 原始图片路径列表
     * @return 成功上传的图片地址列表（按压缩后顺序），上传失败的被过滤
     */
    suspend fun uploadExtraPhotos(filePaths: List<String>): List<String> = withContext(Dispatchers.IO) {
        // Cancellation is rethrown in the catch below; any other failure in this block returns an
        // empty list for the whole batch.
        try {
            ensureActive()

            if (filePaths.isEmpty()) return@withContext emptyList()

            // 1. 压缩图片
            val compressed = ImageCompressManager.compressPaths(
                appContext,
                filePaths,
                options = CompressOptions(
                    maxWidth = 1600,
                    maxHeight = 1600,
                    targetMaxBytes = 800L * 1024,
                    qualitySteps = listOf(85, 80, 75, 70),
                    ignoreBelowBytes = 100L * 1024,
                    maxParallelism = 3
                )
            ).map { it.absolutePath }
            if (compressed.isEmpty()) return@withContext emptyList()

            // 2. 批量预签名（先算 MD5，MD5 在 IO 线程执行）
            val filesData = mutableListOf<QuestionUploadUrlBean>()
            for (path in compressed) {
                ensureActive()
                val f = File(path)
                // Missing or zero-length outputs get no MD5 and are never sent for presigning.
                if (f.exists() && f.length() > 0L) {
                    val fileMD5 = FileUtils.getFileMD5ToString(f) // 使用文件级 MD5
                    // A null MD5 throws here, and the outer catch then drops the entire batch, not
                    // just this file.
                    filesData.add(QuestionUploadUrlBean(f.name, fileMD5!!))
                }
            }
            if (filesData.isEmpty()) return@withContext emptyList()

            // 构建文件名到 MD5 的映射，用于后续上传
            val md5Map = filesData.associateBy({ it.fileName }, { it.contentMD5 })

            ensureActive()
            val response = apiService.buildPreUploadUrl(
                addCommonParts(mapOf("files" to filesData))
            )
            // A null `data` is treated like an empty list, so nothing is uploaded.
            val urls = response.data ?: emptyList()
            if (urls.isEmpty()) {
                return@withContext emptyList()
            }

            // 3. 限流 3 并发上传
            val fileMap = compressed
                .map { path -> path to File(path) }
                .filter { (_, f) -> f.exists() && f.length() > 0L }
                .associateBy({ it.second.name }, { it.second })

            // Every task is launched at once, but at most three hold a permit and upload at the
            // same time.
            val semaphore = Semaphore(3)
            val results = ConcurrentHashMap<String, String>()

            // Waits for every upload coroutine before the results are read below.
            coroutineScope {
                // 为每个上传任务使用结构化并发，避免裸露的SupervisorJob
                urls.zip(fileMap.values).forEachIndexed { _, (urlInfo, file) ->
                    launch {
                        // 按文件名精确查找对应的MD5，避免顺序错位
                        val md5 = md5Map[file.name] ?: return@launch
                        semaphore.withPermit {
                            val ok = uploadOnePresigned(file, md5, urlInfo.contentType, urlInfo.fileUploadUrl)
                            if (ok) results[file.name] = urlInfo.originalUrl
                        }
                    }
                }
            }

            // 返回成功上传的路径（将 compressed 对应到上传成功的文件名）
            compressed.mapNotNull { path ->
                val filename = File(path).name
                // Failed uploads have no entry and are dropped; the result keeps the `compressed`
                // order.
                results[filename]
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            LogUtils.debugInfo("MultiPhotoViewModel", "上传额外图片失败: ${e.message}")
            FirebaseLogger.logEvent("multi_photo_upload_error", mapOf("error" to (e.message ?: "")))
            emptyList()
        }
    }

    /**
     * 单图上传预签名 URL
     *
     * @param file 已压缩的文件
     * @param md5Hex 预计算的 MD5 十六进制字符串
     * @param contentType 内容类型
     * @param uploadUrl 预签名上传 URL
     * @return 是否上传成功
     */
    suspend fun uploadOnePresigned(file: File, md5Hex: String, contentType: String, uploadUrl: String): Boolean =
        withContext(Dispatchers.IO) {
            ensureActive()
            // Returns false without a request when the file is missing or empty.
            if (!file.exists() || file.length() <= 0L) return@withContext false

            // MD5 使用文件级计算（由 uploadExtraPhotos 调用处传入），此处转换为 Base64
            val md5Base64 = try {
                md5HexToBase64(md5Hex)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                FirebaseLogger.logEvent("image_md5_prepare_err", mapOf("error" to (e.message ?: "")))
                return@withContext false
            }

            // An unparseable type gives a null media type, but `contentType` is still sent
            // separately as a header.
            val mediaType = contentType.toMediaTypeOrNull()
            val body = file.asRequestBody(mediaType)
            try {
                ensureActive()
                val resp = apiService.uploadByPutUrl(uploadUrl, md5Base64, contentType, body)
                // Other 2xx codes, such as 202, still count as failure.
                resp.isSuccessful && (resp.code() in setOf(200, 201, 204))
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                FirebaseLogger.logEvent("image_upload_request_err", mapOf("error" to (e.message ?: "")))
                false
            }
        }

    /** 将十六进制 MD5 字符串转换为 Base64 编码 */
    fun md5HexToBase64(md5Hex: String): String {
        // Each pair of hex characters becomes one byte, for example "0a" gives 10. A 32-character
        // MD5 becomes 16 bytes, and NO_WRAP keeps the encoded header value free of line breaks.
        // Non-hex input throws.
        val bytes = md5Hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }
}
