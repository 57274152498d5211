/*
 * Uploads one extra photo to its presigned URL while holding a semaphore permit, and on success
 * records its CDN key in a concurrent map that parallel callers share. A photo with no matching
 * file or MD5 is skipped without an error.
 */
package com.jalvofen.panda.ui.multiphoto

import com.jalvofen.panda.data.model.bean.QuestionUploadUrlResultBean
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal suspend fun MultiPhotoViewModel.uploadExtraPhoto(
    scope: CoroutineScope,
    semaphore: Semaphore,
    nameToFile: Map<String, File>,
    bean: QuestionUploadUrlResultBean,
    md5ByName: Map<String, String>,
    cdnByName: ConcurrentHashMap<String, String>,
) {
    // The semaphore caps how many uploads run at the same time
    semaphore.withPermit {
        scope.ensureActive()
        val file = nameToFile[bean.fileName] ?: return@withPermit
        // An empty cdnUrl falls back to the local file name, which is used only to choose the MIME
        // type.
        val cdnFileName = bean.cdnUrl.ifEmpty { file.name }
        val mime = getMimeType(cdnFileName)
        val md5 = md5ByName[bean.fileName] ?: return@withPermit
        if (uploadOnePresigned(file, md5, mime, bean.url)) {
            cdnByName[bean.fileName] = bean.cdnUrl
        }
    }
}
