/*
 * Opens the fullscreen image gallery at a chosen index, tagged with the fragment's question and
 * answer ids.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.panda.ui.detail.v9.media.ImageGalleryFullscreenActivity
import com.jalvofen.panda.ui.detail.v9.media.ImageGalleryItem

/** 图片预览打开器，负责启动图片全屏预览页面 */
internal class ImageGalleryOpener(
    private val fragment: AnswerAttemptFragmentV9,
    private val openIndex: Int?,
    private val images: List<ImageGalleryItem>
) {
    fun run() {
        // Does nothing when the fragment is inactive, no index was given, or there are no images.
        // The index is not range-checked here.
        if (!fragment.isActive() || openIndex == null || images.isEmpty()) return
        val context = fragment.requireContext()
        ImageGalleryFullscreenActivity.start(
            context,
            images,
            openIndex,
            fragment.questionId,
            fragment.answerId
        )
    }
}
