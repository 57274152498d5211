/*
 * Saves an illustration to the album through IllustrationVideoHelper. When the result is
 * unsuccessful, it reports the URL, the failure reason and the given params through the fragment.
 * Must be called from a coroutine.
 */
package com.jalvofen.panda.ui.detail.v9

import android.content.Context
import com.jalvofen.panda.ui.detail.v9.media.IllustrationVideoHelper

/**
 * 下载插图到相册；下载失败时上报。
 */
internal class IllustrationDownloader(
    private val context: Context,
    private val url: String,
    private val fragment: AnswerAttemptFragmentV9,
    private val reportParams: Map<String, Any>,
) {
    suspend fun run() {
        val result = IllustrationVideoHelper.downloadToAlbum(context, url)
        if (!result.success) {
            fragment.reportIllustrationFailure(url, result.reason, reportParams)
        }
    }
}
