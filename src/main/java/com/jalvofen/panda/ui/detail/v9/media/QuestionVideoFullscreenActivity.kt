/*
 * Shows a video page in a sensor-landscape fullscreen WebView and reacts to player events the page
 * posts back. The mode is fixed at launch by which extras the intent carries: study-guide mode
 * hands events and session start and end to StudyGuideVideoViewModel, while question mode logs
 * analytics tagged with the question id, tracks active viewing time and runs a thumbs up or down
 * feedback flow with a tag popup for negative answers. The page reaches native code through
 * VideoBridge, registered under two JavaScript names, plus a script that adds a
 * webkit.messageHandlers.pocHybridCall shim forwarding to it. Feedback steps are sequenced with
 * delayed posts on mBaseHandler, and onDestroy cancels the two named runnables before tearing down
 * the WebView.
 */
package com.jalvofen.panda.ui.detail.v9.media

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.hjq.shape.view.ShapeTextView
import com.jalvofen.libbase.ext.view.hideSystemBars
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.ActiveDurationTracker
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.databinding.ActivityQuestionVideoFullscreenBinding
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.ui.detail.ActivityGraphModel
import org.json.JSONObject
import org.json.JSONTokener

class QuestionVideoFullscreenActivity : BaseActivity<ActivityGraphModel, ActivityQuestionVideoFullscreenBinding>() {

    /**
     * Empty when the extra is absent; initView finishes the activity on a blank value before
     * anything else reads it.
     */
    private val videoUrl: String by lazy { intent.getStringExtra(EXTRA_VIDEO_URL).orEmpty() }
    private val questionId: String by lazy { intent.getStringExtra(EXTRA_QUESTION_ID).orEmpty() }
    /**
     * The mode depends only on the payload extra being present, not on its content;
     * startStudyGuide is the launcher here that sets it.
     */
    private val isStudyGuide: Boolean by lazy { intent.hasExtra(EXTRA_STUDY_GUIDE_PAYLOAD) }
    /**
     * Every use sits behind an isStudyGuide check, so question-mode launches never create this
     * ViewModel.
     */
    private val studyGuideViewModel: StudyGuideVideoViewModel by lazy {
        ViewModelProvider(this)[StudyGuideVideoViewModel::class.java]
    }
    /**
     * One instance serves both JavaScript interface names registered in setupWebView.
     */
    private val videoBridge: VideoBridge by lazy { VideoBridge() }

    /**
     * Text of the chosen feedback option, or null when none is chosen; it decides whether the send
     * button is enabled.
     */
    private var selectedTag: String? = null
    /**
     * Once true, the prompt is not shown again and thumb taps are ignored; it is seeded from the
     * stored set of question ids in initView.
     */
    private var feedbackGiven: Boolean = false
    /**
     * Makes the exit event fire once, even though closeActivity and then onDestroy both call
     * endSession.
     */
    private var sessionEnded: Boolean = false
    private val trackingKey: String by lazy { "question_video:$questionId" }
    /**
     * "start" for the timed prompt and "end" for the prompt after playback ends; it is attached to
     * every feedback event.
     */
    private var feedbackSource: String = "start"

    /**
     * Posted 5000 ms after initView in question mode; true makes the prompt hide itself again.
     */
    private val showFeedbackRunnable = Runnable {
        showFeedbackPrompt(true)
    }

    private val hideAskingRunnable = Runnable {
        hideAskingView()
    }

    /**
     * Each option's visible text also serves as its tag value, both when selecting and when
     * comparing in refreshTagStates.
     */
    private val feedbackOptions: List<ShapeTextView> by lazy {
        listOf(
            mDatabind.feedbackOptionFast,
            mDatabind.feedbackOptionGlitch,
            mDatabind.feedbackOptionQuality,
            mDatabind.feedbackOptionUnderstand,
            mDatabind.feedbackOptionDetail,
            mDatabind.feedbackOptionWrong
        )
    }


    /**
     * A blank URL, or a study-guide payload that initialize rejects, finishes the activity before
     * orientation, WebView or feedback setup happens.
     */
    override fun initView(savedInstanceState: Bundle?) {
        if (videoUrl.isBlank()) {
            finish()
            return
        }
        if (isStudyGuide) {
            val initialized = studyGuideViewModel.initialize(
                videoUrl,
                intent.getStringExtra(EXTRA_STUDY_GUIDE_PAYLOAD).orEmpty()
            )
            if (!initialized) {
                finish()
                return
            }
        }
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        hideSystemBars()

        if (!isStudyGuide) {
            // A blank question id is never treated as already answered, so the prompt can still
            // appear, but markFeedbackShown will not store anything for it.
            feedbackGiven = if (questionId.isBlank()) {
                false
            } else {
                Preferences.current
                    .getStringSet("kHasQuestionVideoFeedback", emptySet())
                    ?.contains(questionId) == true
            }
            // Stopped in reportPageViewDuration from onDestroy, which logs the measured time.
            ActiveDurationTracker.start(trackingKey)
            setupFeedbackViews()
            mBaseHandler.postDelayed(showFeedbackRunnable, 5000)
        }

        mDatabind.btnClose.setOnClickListener {
            closeActivity()
        }

        // The error text doubles as a retry control that reloads the same URL.
        mDatabind.errorText.setOnClickListener {
            loadVideo()
        }

        // Settings, bridges and clients have to be in place before the first load, so the bridge
        // exists when the page starts.
        setupWebView()
        loadVideo()
    }

    /**
     * Pending feedback runnables are removed first and analytics are finished before the WebView
     * is blanked, stripped of both interfaces and destroyed.
     */
    override fun onDestroy() {
        mBaseHandler.removeCallbacks(showFeedbackRunnable)
        mBaseHandler.removeCallbacks(hideAskingRunnable)
        endSession()
        reportPageViewDuration()
        mDatabind.videoWebView.apply {
            stopLoading()
            loadUrl("about:blank")
            removeJavascriptInterface("QuestionVideoBridge")
            removeJavascriptInterface("pocHybridCall")
            webChromeClient = null
            destroy()
        }
        super.onDestroy()
    }

    override fun onPause() {
        // The study-guide session is finished on every pause; onResume then asks validSession and
        // closes the activity when it returns false.
        if (isStudyGuide) studyGuideViewModel.finishSession()
        mDatabind.videoWebView.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (isStudyGuide && !studyGuideViewModel.validSession()) {
            finish()
            return
        }
        mDatabind.videoWebView.onResume()
        if (isStudyGuide) return
        // Logged on every resume, including the first one after creation.
        FirebaseLogger.logEvent(
            "video_view",
            mapOf("questionId" to questionId, "timestamp" to System.currentTimeMillis())
        )
    }

    private fun endSession() {
        // In study-guide mode finishSession runs on every call; the sessionEnded guard applies
        // only to question mode.
        if (isStudyGuide) {
            studyGuideViewModel.finishSession()
            return
        }
        if (sessionEnded) return
        sessionEnded = true
        logDefaultEvent("video_html_page_exit")
    }

    private fun closeActivity() {
        endSession()
        finish()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        mDatabind.videoWebView.apply {
            setBackgroundColor(Color.BLACK)
            settings.javaScriptEnabled = true
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.domStorageEnabled = true
            settings.databaseEnabled = true
            // Lets the page start playback without a tap inside the WebView.
            settings.mediaPlaybackRequiresUserGesture = false
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            settings.cacheMode = WebSettings.LOAD_DEFAULT
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            settings.setSupportZoom(false)
            // QuestionVideoBridge is what the injected shim calls; pocHybridCall exposes the same
            // postMessage directly on window.
            addJavascriptInterface(videoBridge, "QuestionVideoBridge")
            addJavascriptInterface(videoBridge, "pocHybridCall")
            injectDocumentStartScript(this)
            webChromeClient = createChromeClient()
            webViewClient = createWebViewClient()
        }
    }

    private fun createChromeClient(): WebChromeClient {
        return object : WebChromeClient() {
            /**
             * The progress bar hides once loading reaches 100.
             */
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                mDatabind.loadingProgress.progress = newProgress
                mDatabind.loadingProgress.isVisible = newProgress < 100
            }
        }
    }

    private fun createWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest?
            ): Boolean {
                // A missing request and http or https links stay in the WebView (false); any other
                // scheme is consumed (true) and only logged, never opened.
                val uri = request?.url ?: return false
                if (uri.isHttpUri()) return false
                LogUtils.debugInfo("QuestionVideoFullscreen", "ignore non-http navigation: $uri")
                return true
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                // Running the script again after each load covers WebViews without document-start
                // support; the script's ready flag turns a second run into a no-op.
                evaluateBridgeScript()
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Only main-frame failures show the retry text; failed sub-resources leave the
                // page as it is.
                if (request?.isForMainFrame == true) {
                    showLoadError(error?.description?.toString().orEmpty())
                }
            }
        }
    }

    private fun evaluateBridgeScript() {
        mDatabind.videoWebView.evaluateJavascript(bridgeScript, null)
    }

    private fun injectDocumentStartScript(webView: WebView) {
        // Without the feature the script only arrives through onPageFinished, after the page's own
        // scripts have started.
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) return
        // The "*" rule applies the script to every origin and frame origin.
        WebViewCompat.addDocumentStartJavaScript(
            webView,
            bridgeScript,
            setOf("*")
        )
    }

    /**
     * Built on each access. The flag on window makes repeat runs return early, an existing
     * pocHybridCall handler is kept, and the shim's postMessage stringifies its argument (or an
     * empty object) for QuestionVideoBridge and swallows errors.
     */
    private val bridgeScript: String
        get() = """
            (function() {
              if (window.__fennevanAndroidQuestionVideoBridgeReady) return;
              window.__fennevanAndroidQuestionVideoBridgeReady = true;
              window.webkit = window.webkit || {};
              window.webkit.messageHandlers = window.webkit.messageHandlers || {};
              window.webkit.messageHandlers.pocHybridCall = window.webkit.messageHandlers.pocHybridCall || {
                postMessage: function(message) {
                  try {
                    window.QuestionVideoBridge.postMessage(JSON.stringify(message || {}));
                  } catch (e) {}
                }
              };
            })();
        """.trimIndent()

    /**
     * Shared by the first load and the retry tap: hides the error and restarts the progress bar
     * from 0.
     */
    private fun loadVideo() {
        mDatabind.errorText.isVisible = false
        mDatabind.loadingProgress.isVisible = true
        mDatabind.loadingProgress.progress = 0
        mDatabind.videoWebView.loadUrl(videoUrl)
    }

    private fun showLoadError(reason: String) {
        LogUtils.debugInfo("QuestionVideoFullscreen", "load video page error: $reason")
        mDatabind.loadingProgress.isVisible = false
        mDatabind.errorText.isVisible = true
    }

    /**
     * Called on the UI thread from VideoBridge. Study-guide mode forwards the raw name; otherwise
     * six names map to analytics events and any other returns without logging. For example,
     * "playEnd" logs "video_end", then shows a prompt with source "end" that does not auto-hide.
     */
    fun onPlayerEvent(event: String) {
        if (isStudyGuide) {
            studyGuideViewModel.event(event)
            return
        }
        val eventName = when (event) {
            "playStart" -> "video_start"
            "playOrPause" -> "video_pause_and_play"
            "playEnd" -> "video_end"
            "playSeekBackward" -> "video_seek_backward"
            "playReplay" -> "video_replay"
            "playSeekForward" -> "video_seek_forward"
            else -> return
        }
        FirebaseLogger.logEvent(
            eventName,
            mapOf("questionId" to questionId, "timestamp" to System.currentTimeMillis())
        )
        if (event == "playEnd") {
            showFeedbackPrompt(false)
        }
    }

    fun reportPageViewDuration() {
        if (isStudyGuide) return
        // The duration returned by stop is logged as a string under "duration_ms".
        ActiveDurationTracker.stop(trackingKey)
            .let { duration ->
                FirebaseLogger.logEvent(
                    "video_html_page_view_duration",
                    mapOf("questionId" to questionId, "duration_ms" to duration.toString())
                )
            }
    }

    /**
     * Sets the flag even for a blank id but stores only non-blank ones; the stored set is copied
     * into a new mutable set, the id added and the whole set written back, so a repeat id leaves
     * it unchanged.
     */
    fun markFeedbackShown() {
        feedbackGiven = true
        if (questionId.isBlank()) return
        val feedbackSet = Preferences.current
            .getStringSet("kHasQuestionVideoFeedback", emptySet())
            ?.filterNotNull()
            ?.toMutableSet()
            ?: mutableSetOf<String>()
        feedbackSet.add(questionId)
        Preferences.current.putStringSet("kHasQuestionVideoFeedback", feedbackSet)
    }

    private fun showFeedbackPrompt(autoHidden: Boolean) {
        if (isStudyGuide) return
        // Resets all four feedback views and both thumb icons before animating the asking view in.
        if (feedbackGiven) return
        feedbackSource = if (autoHidden) "start" else "end"

        logDefaultEvent("video_feedback_expose", mapOf("source" to feedbackSource))
        hideAllFeedbackViews()
        mDatabind.feedbackThumbUp.setImageResource(R.mipmap.video_thumb_up)
        mDatabind.feedbackThumbDown.setImageResource(R.mipmap.video_thumb_down)
        animateFeedbackIn(mDatabind.feedbackAskingView)

        // Removing first keeps a single pending hide when the timed prompt is shown again; the
        // end-of-video prompt schedules none and stays until answered.
        if (autoHidden) {
            mBaseHandler.removeCallbacks(hideAskingRunnable)
            mBaseHandler.postDelayed(hideAskingRunnable, 5000)
        }
    }

    private fun hideAskingView() {
        hideView(mDatabind.feedbackAskingView)
    }

    private fun hideThanksView() {
        hideView(mDatabind.feedbackThanksView)
    }

    private fun onThumbUpClicked() {
        // Marking feedback first blocks double taps and later prompts; after 1000 ms the asking
        // view gives way to the positive view, which hides itself 2000 ms later.
        if (feedbackGiven) return
        mDatabind.feedbackThumbUp.setImageResource(R.mipmap.video_thumb_up_select)
        logDefaultEvent("video_positive_feedback_click", mapOf("source" to feedbackSource))
        markFeedbackShown()
        mBaseHandler.postDelayed({ switchToPositiveFeedback() }, 1000)
    }

    private fun onThumbDownClicked() {
        // The negative view that follows stays visible until tapped, which opens the tag popup.
        if (feedbackGiven) return
        mDatabind.feedbackThumbDown.setImageResource(R.mipmap.video_thumb_down_select)
        logDefaultEvent("video_negative_feedback_click", mapOf("source" to feedbackSource))
        markFeedbackShown()
        mBaseHandler.postDelayed({ switchToNegativeFeedback() }, 1000)
    }

    private fun switchToPositiveFeedback() {
        hideAskingView()
        showPositiveFeedback()
    }

    private fun switchToNegativeFeedback() {
        hideAskingView()
        showNegativeFeedback()
    }
    private fun showPositiveFeedback() {
        animateFeedbackIn(mDatabind.feedbackPositiveView)
        mBaseHandler.postDelayed({
            hidePositiveView()
        }, 2000L)
    }

    private fun hidePositiveView() {
        hideView(mDatabind.feedbackPositiveView)
    }

    private fun showNegativeFeedback() {
        // No auto-hide here, unlike the positive view; it leaves via submitTagFeedback.
        animateFeedbackIn(mDatabind.feedbackNegativeView)
    }

    private fun showTagPopup() {
        // Clears any earlier choice, then slides the popup in from 359 dp to the right over 300
        // ms.
        selectedTag = null
        refreshTagStates()
        mDatabind.feedbackOverlay.isVisible = true
        mDatabind.feedbackPopupContainer.translationX = dpToPx(359f).toFloat()
        mDatabind.feedbackPopupContainer.animate()
            .translationX(0f)
            .setDuration(300)
            .start()
    }

    private fun hideAllFeedbackViews() {
        // Hides instantly, with no animation, so a fresh prompt never overlaps an earlier view.
        mDatabind.feedbackAskingView.isVisible = false
        mDatabind.feedbackPositiveView.isVisible = false
        mDatabind.feedbackNegativeView.isVisible = false
        mDatabind.feedbackThanksView.isVisible = false
    }

    private fun hideView(view: View) {
        // Already hidden views are skipped. The end action restores offset and alpha so the next
        // animateFeedbackIn starts from a known state.
        if (view.isVisible != true) return
        view.animate()
            .translationY(-dpToPx(24f).toFloat())
            .alpha(0f)
            .setDuration(100)
            .withEndAction {
                view.isVisible = false
                view.translationY = 0f
                view.alpha = 1f
            }
            .start()
    }

    // region 视频反馈 tag 气泡反馈模块
    private fun setupFeedbackViews() {
        // Runs only in question mode; the negative text joins two string resources with a space.
        mDatabind.feedbackNegativeText.text =
            "${getString(R.string.video_feedback_3)} ${getString(R.string.video_feedback_4)}"

        mDatabind.feedbackThumbUp.setOnClickListener {
            onThumbUpClicked()
        }

        mDatabind.feedbackThumbDown.setOnClickListener {
            onThumbDownClicked()
        }

        mDatabind.feedbackNegativeView.setOnClickListener { onNegativeViewTapped() }

        mDatabind.feedbackOverlay.setOnClickListener { cancelTagFeedback() }

        // Swallows taps so they don't reach the overlay behind the popup
        mDatabind.feedbackPopupContainer.setOnClickListener { }

        mDatabind.feedbackCancelButton.setOnClickListener { cancelTagFeedback() }

        mDatabind.feedbackSendButton.setOnClickListener { submitTagFeedback() }

        feedbackOptions.forEach { option ->
            option.setOnClickListener { selectTag(option.text?.toString().orEmpty()) }
        }

        // Called once here so the send button starts disabled and all options unselected.
        refreshTagStates()
    }

    private fun onNegativeViewTapped() {
        showTagPopup()
    }

    fun cancelTagFeedback() {
        // Logs the cancel and slides the popup out; the selection is cleared only when the popup
        // next opens.
        logDefaultEvent("video_negative_feedback_tag_cancel", mapOf("source" to feedbackSource))
        animatePopupOut()
    }

    fun selectTag(option: String) {
        // Single choice with toggle: with "A" chosen, tapping "A" gives null and tapping "B" gives
        // "B".
        selectedTag = if (selectedTag == option) null else option
        refreshTagStates()
    }

    private fun submitTagFeedback() {
        // Does nothing without a selection, matching the disabled send button.
        val tag = selectedTag ?: return
        logDefaultEvent(
            "video_negative_feedback_tag_submit",
            mapOf("selectedTags" to tag, "source" to feedbackSource)
        )
        mViewModel.submitQuestionVideoFeedback(questionId, tag)
        // After the popup slides out, the negative view is swapped for the thanks view, which
        // hides after 2000 ms.
        animatePopupOut {
            hideView(mDatabind.feedbackNegativeView)
            animateFeedbackIn(mDatabind.feedbackThanksView)
            mBaseHandler.postDelayed({ hideThanksView() }, 2000L)
        }
    }

    private fun animatePopupOut(onEnd: (() -> Unit)? = null) {
        // The end action hides the overlay and resets the offset to 0; showTagPopup sets the 359
        // dp start offset again on the next open.
        mDatabind.feedbackPopupContainer.animate()
            .translationX(dpToPx(359f).toFloat())
            .setDuration(300)
            .withEndAction {
                mDatabind.feedbackOverlay.isVisible = false
                mDatabind.feedbackPopupContainer.translationX = 0f
                onEnd?.invoke()
            }
            .start()
    }

    private fun refreshTagStates() {
        // An option counts as selected when its text equals selectedTag: brand text, 2 dp brand
        // stroke and secondary background; otherwise primary text, 1 dp divider stroke and card
        // background.
        feedbackOptions.forEach { option ->
            val selected = option.text?.toString() == selectedTag
            option.setTextColor(
                getColorCompat(
                    if (selected) R.color.color_text_brand else R.color.color_text_primary
                )
            )
            option.background = createRoundedBackground(
                strokeColor = getColorCompat(
                    if (selected) R.color.color_text_brand else R.color.color_divider
                ),
                backgroundColor = getColorCompat(
                    if (selected) R.color.color_btn_bg_secondary else R.color.color_card_bg
                ),
                radiusDp = 12f,
                strokeWidthDp = if (selected) 2f else 1f
            )
        }

        val enabled = selectedTag != null
        mDatabind.feedbackSendButton.isEnabled = enabled
        mDatabind.feedbackSendButton.setTextColor(
            getColorCompat(
                if (enabled) R.color.color_btn_text else R.color.color_btn_text_disable
            )
        )
        mDatabind.feedbackSendButton.background = createRoundedBackground(
            backgroundColor = getColorCompat(
                if (enabled) R.color.color_bg_brand else R.color.btn_bg_disable
            ),
            radiusDp = 24f
        )
    }

    /**
     * Starts 24 dp above its rest position and transparent, then settles over 250 ms, mirroring
     * hideView.
     */
    private fun animateFeedbackIn(view: View) {
        view.isVisible = true
        view.alpha = 0f
        view.translationY = -dpToPx(24f).toFloat()
        view.animate().translationY(0f).alpha(1f).setDuration(250).start()
    }

    private fun logDefaultEvent(
        eventName: String,
        extraCustomParams: Map<String, Any> = emptyMap()
    ) {
        // questionId goes in first, so an extra parameter with the same key replaces it.
        val params = mutableMapOf<String, Any>().apply {
            put("questionId", questionId)
            putAll(extraCustomParams)
        }
        FirebaseLogger.logEvent(eventName, params)
    }

    private fun getColorCompat(colorRes: Int): Int {
        return ContextCompat.getColor(this, colorRes)
    }

    private fun createRoundedBackground(
        backgroundColor: Int,
        radiusDp: Float,
        strokeColor: Int? = null,
        strokeWidthDp: Float = 0f
    ): GradientDrawable = GradientDrawable().apply {
        setShape(GradientDrawable.RECTANGLE)
        setCornerRadius(dpToPx(radiusDp).toFloat())
        setColor(backgroundColor)
        // The send button passes no stroke color, so it is drawn fill-only.
        if (strokeColor != null && strokeWidthDp > 0f) {
            setStroke(dpToPx(strokeWidthDp), strokeColor)
        }
    }

    private fun dpToPx(value: Float): Int {
        // Adds 0.5 before truncating to round to the nearest pixel: 359 dp at density 2.75 is
        // 987.25, then 987.75, giving 987.
        return (value * resources.displayMetrics.density + 0.5f).toInt()
    }
    // endregion


    inner class VideoBridge {
        /**
         * Methods marked this way are called by the WebView on a background thread, so the handler
         * moves to the UI thread before touching views.
         */
        @JavascriptInterface
        fun postMessage(messageJson: String) {
            runOnUiThread {
                val event = parseEventName(messageJson)
                onPlayerEvent(event)
            }
        }
    }

    // Reads a JSON string as its value, and falls back to the raw message when it isn't a JSON
    // object or JSON string
    private fun parseEventName(messageJson: String): String {
        // '{"event":" playEnd "}' gives "playEnd" after trimming; an object without "event" gives
        // an empty string, which onPlayerEvent ignores; '"playStart"' fails as an object and is
        // read as a JSON string; anything else falls back to the raw, trimmed message.
        return runCatching {
            JSONObject(messageJson).optString("event")
        }.recoverCatching {
            JSONTokener(messageJson).nextValue() as String
        }.getOrDefault(messageJson).trim()
    }

    private fun Uri.isHttpUri(): Boolean {
        // Decides which navigations shouldOverrideUrlLoading leaves to the WebView.
        return scheme == "http" || scheme == "https"
    }

    companion object {
        private const val EXTRA_VIDEO_URL = "videoUrl"
        private const val EXTRA_QUESTION_ID = "questionId"
        private const val EXTRA_STUDY_GUIDE_PAYLOAD = "studyGuidePayload"
        fun start(context: Context, videoUrl: String, questionId: String) {
            // A blank URL launches nothing; without the payload extra the activity opens in
            // question mode.
            if (videoUrl.isBlank()) return
            context.startActivity(
                Intent(context, QuestionVideoFullscreenActivity::class.java).apply {
                    putExtra(EXTRA_VIDEO_URL, videoUrl)
                    putExtra(EXTRA_QUESTION_ID, questionId)
                }
            )
        }
        fun startStudyGuide(context: Context, payload: JsonObject): Boolean {
            // Only a primitive "playbackUrl" that isPlaybackPage accepts starts the activity and
            // returns true; a missing, non-primitive or rejected value returns false.
            payload["playbackUrl"]?.takeIf(JsonElement::isJsonPrimitive)?.asString
                ?.let { playbackUrl -> if (!StudyGuideVideoViewModel.isPlaybackPage(playbackUrl)) {
                    return false
                }
                    context.startActivity(
                        Intent(context, QuestionVideoFullscreenActivity::class.java).apply {
                            putExtra(EXTRA_VIDEO_URL, playbackUrl)
                            // The full payload travels as a JSON string and no question id is set,
                            // so questionId is empty in this mode.
                            putExtra(EXTRA_STUDY_GUIDE_PAYLOAD, payload.toString())
                        }
                    )
                    return true
                }
            return false
        }
    }
}
