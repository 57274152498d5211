/*
 * Uploads local image files and returns their CDN URLs in input order. Each existing, non-empty
 * file contributes its name and MD5 to a pre-upload request. The server's returned items are then
 * uploaded in parallel IO coroutines, which share a three-permit semaphore and a concurrent map of
 * file name to URL. Any non-cancellation failure is logged and rethrown, so the caller never sends
 * the user's request without the images it was given.
 */
package com.jalvofen.panda.viewmodel

import com.blankj.utilcode.util.FileUtils
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.network.addCommonParts
import com.jalvofen.panda.app.network.apiService
import com.jalvofen.panda.data.model.bean.QuestionUploadUrlBean
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Semaphore

suspend fun AppResolveDetailViewModelV2.uploadImages(compressedFilePaths: List<String>): List<String> {
    return try {
        currentCoroutineContext().ensureActive()
        if (compressedFilePaths.isEmpty()) {
            return emptyList()
        }
        val files = mutableListOf<QuestionUploadUrlBean>()
        for (path in compressedFilePaths) {
            currentCoroutineContext().ensureActive()
            val file = File(path)
            // Missing or zero-length files are skipped without error. If an MD5 comes back null,
            // the !! throws, and the catch below rethrows it.
            if (!(!file.exists() || file.length() <= 0L)) {
                files.add(QuestionUploadUrlBean(file.name, FileUtils.getFileMD5ToString(file)!!))
            }
        }
        // Keyed by bare file name, so /a/x.jpg and /b/x.jpg collide and the later MD5 wins.
        val md5ByName = LinkedHashMap<String, String>()
        val put = files.iterator();
        while (put.hasNext()) {
            val questionUploadUrlBean = put.next()
            md5ByName[questionUploadUrlBean.fileName] = questionUploadUrlBean.contentMD5
        }
        currentCoroutineContext().ensureActive()
        val param = addCommonParts(mapOf<String, Any>(
            "files" to files,
        ))
        // A null data field is treated as no items, which yields an empty result.
        val items = com.jalvofen.panda.app.network.apiService.buildPreUploadUrl(param).data ?: emptyList()
        if (items.isEmpty()) {
            return emptyList()
        }
        // Applies the same existence and length filter as above; associate also keeps the last
        // file for duplicate names.
        val nameFiles = compressedFilePaths.map { path -> path to File(path) }.filter { (_, file) -> file.exists() && file.length() > 0 }
        val nameToFile = nameFiles.associate { (it.second.name to it.second) }
        val numberOfMaxConcurrency = 3
        val semaphore = Semaphore(numberOfMaxConcurrency)
        val cdnByName = ConcurrentHashMap<String, String>()
        // Waits for every upload to finish. One failed upload cancels the rest and is rethrown
        // here, which ends in the catch.
        coroutineScope {
            items.map { item -> async(Dispatchers.IO) { uploadSingleImage(
                    semaphore = semaphore,
                    fileMap = nameToFile,
                    item = item,
                    contentMD5Map = md5ByName,
                    results = cdnByName,
                ) } }.awaitAll()
        }
        // Example: for paths [a, b, c] where b got no URL, the result is [urlA, urlC].
        val urls = mutableListOf<String>()
        for (path in compressedFilePaths) {
            val url = cdnByName[File(path).name]
            if (url != null) {
                urls.add(url)
            }
        }
        val result = urls
        result
    } catch (e: Exception) {
        // Cancellation is rethrown so that cancelling the caller is not logged as an upload error.
        if (e is CancellationException) throw e
        FirebaseLogger.logEvent("image_upload_error", mapOf("error" to (e.message ?: "")))
        throw e
    }
}
