/*
 * Compresses extra photos and requests pre-upload URLs using each file's name and MD5. It uploads
 * in parallel with three semaphore permits shared across the upload coroutines, and returns CDN
 * links in the order of the compressed files. Upload coroutines write into a ConcurrentHashMap
 * keyed by file name. Any non-cancellation exception is logged and turns into an empty list.
 */
package com.jalvofen.panda.ui.multiphoto

import com.blankj.utilcode.util.FileUtils
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.network.addCommonParts
import com.jalvofen.panda.app.network.apiService
import com.jalvofen.panda.app.util.compress.CompressOptions
import com.jalvofen.panda.app.util.compress.ImageCompressManager
import com.jalvofen.panda.data.model.bean.QuestionUploadUrlBean
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Semaphore

/**
 * 上传额外图片到 CDN，按原始顺序返回上传成功的链接。
 * 失败时记录日志并返回空列表。
 */
internal suspend fun MultiPhotoViewModel.uploadExtraPhotosBody(filePaths: List<String>): List<String> {
    return try {
        uploadAndCollect(filePaths)
    } catch (e: Exception) {
        // Cancellation is rethrown so that a cancelled caller is not handed an empty result.
        if (e is CancellationException) throw e
        LogUtils.debugInfo("MultiPhotoViewModel", "上传额外图片失败: ${e.message}")
        // A null message is logged as an empty string.
        FirebaseLogger.logEvent("multi_photo_upload_error", mapOf("error" to (e.message ?: "")))
        emptyList()
    }
}

/**
 * Order example: if compressed files a.jpg, b.jpg and c.jpg are uploaded and b.jpg fails, the
 * result is [linkA, linkC].
 */
private suspend fun MultiPhotoViewModel.uploadAndCollect(filePaths: List<String>): List<String> {
    // Checks for cancellation before the costly compression step.
    coroutineContext.ensureActive()
    if (filePaths.isEmpty()) return emptyList()

    val options = CompressOptions(
        1600,
        1600,
        800L * 1024,
        listOf(85, 80, 75, 70),
        100L * 1024,
        3
    )
    val compressed = ImageCompressManager.compressPaths(
        appContext,
        filePaths,
        options
    )
    val compressedPaths = compressed.orEmpty().map { it.absolutePath }

    if (compressedPaths.isEmpty()) return emptyList()

    val uploadFiles = compressedPaths.mapNotNull { path ->
        coroutineContext.ensureActive()
        val file = File(path)
        // Missing or zero-length files are left out of the pre-upload request; a null MD5 throws
        // here and ends in the outer catch.
        if (file.exists() && file.length() > 0) {
            val md5 = FileUtils.getFileMD5ToString(file)
            QuestionUploadUrlBean(file.name, md5!!)
        } else null
    }

    if (uploadFiles.isEmpty()) return emptyList()

    // Keyed by file name, so files with the same name keep only the last MD5.
    val nameToContentMD5 = uploadFiles.associate { it.fileName to it.contentMD5 }

    coroutineContext.ensureActive()
    val tempUrlBody = mapOf("files" to uploadFiles).addCommonParts()
    val response = apiService.buildPreUploadUrl(tempUrlBody)
    val results = response.getData()
    // Null or empty data from the server ends the upload with no links.
    if (results.isNullOrEmpty()) return emptyList()

    // 并行上传：Semaphore 控制最大并发
    val localFiles = compressedPaths.map { File(it) }
        .filter { it.exists() && it.length() > 0 }
        .associateBy { it.name }

    // The one semaphore is passed to every upload coroutine so they share the same three permits.
    val semaphore = Semaphore(3)
    val uploadedUrls = ConcurrentHashMap<String, String>() // fileName -> CDN 链接

    // coroutineScope waits for every upload; a failure in one cancels the others and propagates to
    // the catch in uploadExtraPhotosBody.
    coroutineScope {
        // One IO coroutine is launched per item returned by the server, not per local file.
        results.map { item ->
            async(Dispatchers.IO) {
                uploadExtraPhoto(this, semaphore, localFiles, item, nameToContentMD5, uploadedUrls)
            }
        }.awaitAll()
    }

    // 按原始顺序收集成功的 URL
    return compressedPaths.mapNotNull { path ->
        uploadedUrls[File(path).name]
    }
}
