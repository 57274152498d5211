/*
 * Shows the images passed in the launching Intent as a swipeable full-screen pager. For the
 * visible image it shows a page counter, a description, a source-domain row and like/dislike
 * buttons. currentIndex is the shared cursor: initView sets it from the Intent, the page callback
 * moves it, and the binding, feedback and link handlers all read it. A vote changes the in-memory
 * list and is passed to the view model, keyed by question id and the item's originalIndex. Every
 * analytics event goes through trackEvent, which adds the question and answer ids.
 */
package com.jalvofen.panda.ui.detail.v9.media

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.jalvofen.libbase.ext.view.hideSystemBars
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.databinding.ActivityImageGalleryFullscreenBinding

class ImageGalleryFullscreenActivity :
    BaseActivity<ImageGalleryFullscreenViewModel, ActivityImageGalleryFullscreenBinding>() {

    /**
     * Mutable so a vote can replace an item in place; a missing extra gives an empty list, which
     * makes initView finish at once.
     */
    private val images: MutableList<ImageGalleryItem> by lazy { readImagesFromIntent() }
    private val questionId: String by lazy { readQuestionIdFromIntent() }
    private val answerId: String by lazy { readAnswerIdFromIntent() }
    /**
     * Index into images of the visible page; it stays within 0..lastIndex once initView has passed
     * the empty check.
     */
    private var currentIndex = 0
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    /**
     * Makes visuals_feedback_expose fire once per activity instance rather than once per page
     * shown.
     */
    private var feedbackExposed = false
    /**
     * Set when a link is handed to another app, then consumed in onResume to log the return.
     */
    private var sourceLinkOpened = false

    @Suppress("DEPRECATION")
    private fun readImagesFromIntent(): MutableList<ImageGalleryItem> {
        return intent.getParcelableArrayListExtra<ImageGalleryItem>(EXTRA_IMAGES).orEmpty().toMutableList()
    }

    private fun readQuestionIdFromIntent(): String = intent.getStringExtra(EXTRA_QUESTION_ID).orEmpty()

    private fun readAnswerIdFromIntent(): String = intent.getStringExtra(EXTRA_ANSWER_ID).orEmpty()

    override fun initView(savedInstanceState: Bundle?) {
        // This check must come before coerceIn, because an empty list has lastIndex -1 and
        // coerceIn(0, -1) throws.
        if (images.isEmpty()) {
            finish()
            return
        }

        hideSystemBars()
        // Clamps a stale or bad index: with 3 images, 5 becomes 2 and -1 becomes 0.
        currentIndex = intent.getIntExtra(EXTRA_INDEX, 0).coerceIn(0, images.lastIndex)

        mDatabind.btnClose.setOnClickListener { onCloseClicked(it) }
        mDatabind.domainContainer.setOnClickListener { onDomainClicked(it) }
        mDatabind.likeContainer.setOnClickListener { onLikeClicked(it) }
        mDatabind.dislikeContainer.setOnClickListener { onDislikeClicked(it) }

        mDatabind.imagePager.adapter = ImageGalleryFullscreenAdapter(images) { item, index ->
            reportImageLoadFailure(item, index.toInt())
        }
        // The jump happens before the callback is registered and without smooth scrolling, so
        // opening on a later page is not logged as a swipe.
        mDatabind.imagePager.setCurrentItem(currentIndex, false)
        pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Ignores a reselection of the page already shown, so the swipe event and rebind
                // happen only on a real page change.
                if (position != currentIndex) {
                    currentIndex = position
                    trackEvent("visuals_viewer_swipe")
                    bindCurrentItem()
                }
            }
        }
        mDatabind.imagePager.registerOnPageChangeCallback(pageChangeCallback!!)

        // Called directly because the callback never fires for the first page.
        bindCurrentItem()
        trackEvent("visuals_viewer_open")
    }

    private fun bindCurrentItem() {
        val item = images.getOrNull(currentIndex) ?: return

        // Shows a one-based position, e.g. currentIndex 1 of 5 images gives "2/5".
        mDatabind.pageLabel.text = "${currentIndex + 1}/${images.size}"
        mDatabind.descriptionText.text = item.describe
        mDatabind.descriptionText.isVisible = item.describe.isNotBlank()

        mDatabind.domainLabel.text = item.domain
        mDatabind.domainContainer.isVisible = item.domain.isNotBlank()
        // The favicon is requested only when a domain exists, because the row is hidden otherwise.
        if (item.domain.isNotBlank()) {
            Glide.with(mDatabind.domainLogo)
                .load("https://www.google.com/s2/favicons?domain=${item.domain}&sz=32")
                .into(mDatabind.domainLogo)
        }

        updateFeedbackButtons(item.feedback)
        // Runs on every bind, but only the first call per instance logs.
        markFeedbackExposed()
    }

    /**
     * 1 fills thumb-up, 0 fills thumb-down, and any other value, such as -1 for no vote, shows
     * both as outlines.
     */
    private fun updateFeedbackButtons(feedback: Int) {
        mDatabind.likeButton.setImageResource(
            if (feedback == 1) R.mipmap.thumb_up_2_fill_dark else R.mipmap.thumb_up_2_line_dark
        )
        mDatabind.dislikeButton.setImageResource(
            if (feedback == 0) R.mipmap.thumb_down_fill_dark else R.mipmap.thumb_down_line_dark
        )
    }

    private fun onCloseClicked(view: View) {
        trackEvent("visuals_viewer_close")
        finish()
    }

    private fun onDomainClicked(view: View) {
        openSourceLink()
    }

    private fun onLikeClicked(view: View) {
        submitFeedback(1)
    }

    private fun onDislikeClicked(view: View) {
        submitFeedback(0)
    }

    private fun submitFeedback(feedback: Int) {
        val current = images.getOrNull(currentIndex) ?: return
        // Only an unvoted item (-1) accepts a vote, so a repeat tap or a changed vote is ignored.
        if (current.feedback != -1) return

        // Stores the vote in the list so that swiping away and back shows it, and so the -1 check
        // blocks a second vote.
        images[currentIndex] = current.copy(feedback = feedback)
        updateFeedbackButtons(feedback)
        // originalIndex, not currentIndex, locates the image in the stored JSON array, because the
        // two may differ.
        mViewModel.updateImageFeedback(questionId, current.originalIndex, feedback)
        trackEvent(
            if (feedback == 1) {
                "visuals_positive_feedback_click"
            } else {
                "visuals_negative_feedback_click"
            }
        )
        ToastUtils.showShort(R.string.thanks_for_your_feedback)
    }

    private fun markFeedbackExposed() {
        if (feedbackExposed) return
        feedbackExposed = true
        trackEvent("visuals_feedback_expose")
    }

    private fun openSourceLink() {
        val item = images.getOrNull(currentIndex) ?: return
        if (item.link.isBlank()) return
        // An unparsable link returns quietly instead of crashing.
        val uri = runCatching { item.link.toUri() }.getOrNull() ?: return
        // Only http and https links are opened.
        if (!uri.isHttpUri()) return
        trackEvent("visuals_source_link_click")
        // Set before the launch and cleared if startActivity throws (e.g. no app handles the URI),
        // so onResume does not log a return that never happened.
        sourceLinkOpened = true
        runCatching {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }.onFailure {
            sourceLinkOpened = false
        }
    }

    private fun reportImageLoadFailure(item: ImageGalleryItem, index: Int) {
        trackEvent(
            event = "visuals_big_img_load_fail",
            extra = mapOf(
                "imageUrl" to item.imageUrl,
                "imageIndex" to index
            )
        )
    }

    private fun trackEvent(event: String, extra: Map<String, Any?> = emptyMap()) {
        // Insertion order keeps the ids first; a key in extra with the same name replaces them.
        val params = linkedMapOf<String, Any?>()
        if (questionId.isNotBlank()) {
            params["questionId"] = questionId
        }
        if (answerId.isNotBlank()) {
            params["answerId"] = answerId
        }
        params.putAll(extra)
        FirebaseLogger.logEvent(event, params)
    }

    private fun Uri.isHttpUri(): Boolean {
        return scheme == "http" || scheme == "https"
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs on first display, but the flag is still false then.
        if (sourceLinkOpened) {
            sourceLinkOpened = false
            trackEvent("visuals_source_link_returned")
        }
    }

    override fun onDestroy() {
        // Unregisters the callback before teardown so the pager stops holding it.
        pageChangeCallback?.let { mDatabind.imagePager.unregisterOnPageChangeCallback(it) }
        pageChangeCallback = null
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_IMAGES = "images"
        private const val EXTRA_INDEX = "index"
        private const val EXTRA_QUESTION_ID = "questionId"
        private const val EXTRA_ANSWER_ID = "answerId"

        fun start(
            context: Context,
            images: List<ImageGalleryItem>,
            index: Int,
            questionId: String,
            answerId: String
        ) {
            // An empty list launches nothing, which matches the finish in initView.
            if (images.isEmpty()) return
            context.startActivity(
                Intent(context, ImageGalleryFullscreenActivity::class.java).apply {
                    putParcelableArrayListExtra(EXTRA_IMAGES, ArrayList(images))
                    // Clamped here as well as in initView.
                    putExtra(EXTRA_INDEX, index.coerceIn(0, images.lastIndex))
                    putExtra(EXTRA_QUESTION_ID, questionId)
                    putExtra(EXTRA_ANSWER_ID, answerId)
                }
            )
        }
    }
}
