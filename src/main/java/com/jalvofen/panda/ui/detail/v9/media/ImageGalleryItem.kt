/*
 * Parcelable record for one gallery image: image and thumbnail URLs with their sizes, text and
 * link fields, a like or dislike feedback state, and its position in the original list.
 */
package com.jalvofen.panda.ui.detail.v9.media

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ImageGalleryItem(
    val imageUrl: String,
    val imageWidth: Int = 0,
    val imageHeight: Int = 0,
    val thumbnailUrl: String = "",
    val thumbnailWidth: Int = 0,
    val thumbnailHeight: Int = 0,
    val describe: String = "",
    val source: String = "",
    val domain: String = "",
    val link: String = "",
    val feedback: Int = FEEDBACK_NOT_DETERMINED,
    val originalIndex: Int = 0
) : Parcelable {
    companion object {
        const val FEEDBACK_LIKE = 1
        const val FEEDBACK_DISLIKE = 0
        /**
         * Default feedback, so an item built without a vote counts as neither liked nor disliked.
         */
        const val FEEDBACK_NOT_DETERMINED = -1
    }
}
