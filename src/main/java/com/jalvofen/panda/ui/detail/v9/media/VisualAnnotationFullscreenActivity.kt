/*
 * Shows an image with tappable annotation overlays above a draggable bottom sheet that holds a TeX
 * web view listing the annotation steps. The web view callback and the photo view's click listener
 * both write the shared selectedAnnotationId, which is read again on image load, on step rendering
 * and on close. initView checks the lazily read intent extras, then sets up insets, drag handling,
 * web callbacks and the Glide load, in that order. The sheet height is kept in sheetHeight and
 * handled as a ratio of the root height minus the top bar, snapping to minimized, half (0.50) or
 * full (1.0) after a drag. Scroll requests from the web view wait until its content is tall
 * enough, retrying on pre-draw up to eight times.
 */
package com.jalvofen.panda.ui.detail.v9.media

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.jalvofen.libbase.ext.view.hideSystemBars
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.util.AppearanceManager
import com.jalvofen.panda.app.util.LanguageUtil
import com.jalvofen.panda.app.util.TeXViewV4
import com.jalvofen.panda.databinding.ActivityVisualAnnotationFullscreenBinding
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.File
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

class VisualAnnotationFullscreenActivity :
    BaseActivity<VisualAnnotationFullscreenViewModel, ActivityVisualAnnotationFullscreenBinding>() {
    /**
     * Lazy, so the intent is read only once the activity exists; a missing extra becomes an empty
     * string.
     */
    private val imagePath by lazy { intent.getStringExtra(EXTRA_IMAGE_PATH).orEmpty() }
    private val annotations by lazy {
        VisualAnnotationParser.parse(intent.getStringExtra(EXTRA_ANNOTATIONS), 0)
    }
    private val questionId by lazy { intent.getStringExtra(EXTRA_QUESTION_ID).orEmpty() }
    private val answerId by lazy { intent.getStringExtra(EXTRA_ANSWER_ID).orEmpty() }
    private val initialAnnotationId by lazy {
        intent.getStringExtra(EXTRA_INITIAL_ANNOTATION_ID).orEmpty()
    }
    /**
     * Selection shared by both views; written by step taps in the web view and by image taps, and
     * returned as the result on close.
     */
    private var selectedAnnotationId: String? = null

    /**
     * Last height applied by setSheetHeight; 0 means none applied yet, so readers fall back to the
     * container's measured height.
     */
    private var sheetHeight = 0
    private var dragStartY = 0f
    private var dragStartHeight = 0
    /**
     * State name captured at ACTION_DOWN, so logDragState can report which state the drag started
     * from.
     */
    private var currentState = "half"
    /**
     * Set once the finger has moved more than 2dp; only then does settling log drag events.
     */
    private var dragMoved = false
    private var velocityTracker: VelocityTracker? = null

    /**
     * Unscaled scroll offset waiting to be applied; null means nothing is pending.
     */
    private var pendingScrollTop: Int? = null
    private var scrollAttempts = 0
    /**
     * Keeps at most one pre-draw listener registered at a time.
     */
    private var preDrawPending = false

    override fun initView(savedInstanceState: Bundle?) {
        // A blank path or an empty parsed list leaves nothing to show, so the activity ends before
        // any view setup.
        if (imagePath.isBlank() || annotations.isEmpty()) {
            ToastUtils.showShort(R.string.annotation_null)
            finish()
            return
        }
        hideSystemBars()
        setupInsets()
        // An explicit initial ID wins; a blank one falls back to the first parsed annotation.
        selectedAnnotationId = initialAnnotationId.ifBlank { annotations.firstOrNull()?.id }

        mDatabind.btnClose.setOnClickListener { closeWithResult() }
        setupDragArea()
        mDatabind.annotationWebView.setBackgroundColor(Color.TRANSPARENT)
        mDatabind.annotationWebView.callback =
            object : TeXViewV4.Callback {
                override fun onReady() {
                    renderAnnotationSteps()
                }

                override fun onAnnotationSelected(annoId: String) {
                    selectedAnnotationId = annoId
                    // A step tap while the sheet sits at or below 30% of the available height
                    // lifts it to half.
                    if (currentRatio() <= 0.30f) {
                        animateToRatio(0.50f)
                    }
                    // Mirrors the step selection onto the image, scrolling the image to it.
                    mDatabind.photoView.selectAnnotation(annoId, animated = false, scroll = true)
                    FirebaseLogger.logEvent(
                        "solution_keyword_click",
                        mapOf(
                            "questionId" to questionId,
                            "answerId" to answerId,
                            "source" to "popupSteps",
                        ),
                    )
                }

                override fun onScrollToOffset(top: Int, animated: Boolean) {
                    setPendingScroll(top)
                }
            }
        // Steps are rendered from onReady, so the callback has to be assigned before the page is
        // loaded.
        mDatabind.annotationWebView.ensureCompatPageLoaded()
        mDatabind.photoView.setOnAnnotationClickListener { annotation ->
            selectedAnnotationId = annotation.id
            // Reverse direction: an image tap selects the matching step in the web view; unlike a
            // step tap, it does not resize the sheet.
            mDatabind.annotationWebView.selectAnnotation(annotation.id)
            FirebaseLogger.logEvent(
                "solution_keyword_click",
                mapOf(
                    "questionId" to questionId,
                    "answerId" to answerId,
                    "source" to "questionImage",
                ),
            )
        }
        loadImage()
    }

    private fun setupInsets() {
        // Pads the top bar by the larger of the status bar and cutout insets; returning the insets
        // unconsumed lets them reach other views.
        ViewCompat.setOnApplyWindowInsetsListener(mDatabind.topBar) { view, insets ->
            val statusTop =
                insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            val cutoutTop =
                insets.getInsets(WindowInsetsCompat.Type.displayCutout()).top
            view.updatePadding(top = maxOf(statusTop, cutoutTop))
            insets
        }
        ViewCompat.requestApplyInsets(mDatabind.rootLayout)
    }

    private fun setupDragArea() {
        // Posted so the root has been laid out, since setSheetHeight ignores calls while the root
        // height is 0.
        mDatabind.rootLayout.post { settleToHalf() }
        // Draws the drag area above overlapping siblings so it receives the touches.
        mDatabind.dragArea.bringToFront()
        mDatabind.dragArea.setOnTouchListener { _, event ->
            handleDragEvent(event)
            true
        }
    }

    private fun handleDragEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Recycles any tracker left over from an interrupted gesture before obtaining a
                // new one.
                velocityTracker?.recycle()
                velocityTracker = VelocityTracker.obtain().also { it.addMovement(event) }
                dragStartY = event.rawY
                dragStartHeight =
                    if (sheetHeight > 0) {
                        sheetHeight
                    } else {
                        mDatabind.annotationWebContainer.height
                    }
                currentState = currentStepState()
                dragMoved = false
                // Stops ancestor views from taking over the vertical drag.
                mDatabind.rootLayout.parent?.requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_MOVE -> {
                velocityTracker?.addMovement(event)
                val newHeight =
                    dragStartHeight + (dragStartY - event.rawY).roundToInt()
                // 2dp threshold, for example 6px at density 3.
                if (abs(newHeight - dragStartHeight) > resources.displayMetrics.density * 2f) {
                    dragMoved = true
                }
                setSheetHeight(newHeight.coerceIn(minHeightPx(), availableHeight()))
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val tracker = velocityTracker
                if (tracker != null) {
                    tracker.addMovement(event)
                    // Velocity in pixels per second; negative yVelocity means an upward fling.
                    tracker.computeCurrentVelocity(1000)
                    settleAfterDrag(tracker.yVelocity)
                    tracker.recycle()
                } else {
                    settleAfterDrag(0f)
                }
                velocityTracker = null
                mDatabind.rootLayout.parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
    }

    private fun settleToHalf() {
        if (isFinishing || isDestroyed) return
        setSheetHeight(clampRatioToHeight(0.50f))
    }

    private fun settleAfterDrag(yVelocity: Float) {
        val target =
            when {
                // Fast flings beyond 1500 px/s decide by direction: up goes to full, down to
                // minimized. Otherwise position decides: below 30% minimizes, above 60% goes full,
                // anything else half. For example, ratio 0.45 at 800 px/s snaps to half.
                abs(yVelocity) > 1500f && yVelocity < 0f -> 1.0f
                abs(yVelocity) > 1500f && yVelocity > 0f -> minRatio()
                currentRatio() < 0.30f -> minRatio()
                currentRatio() > 0.60f -> 1.0f
                else -> 0.50f
            }
        // A tap on the grabber without movement still settles but is not logged.
        if (dragMoved) logDragState(target)
        animateToRatio(target)
    }

    private fun setSheetHeight(height: Int) {
        // Skipped until the root is laid out, when clamping would otherwise rely on fallback
        // sizes.
        if (mDatabind.rootLayout.height <= 0) return
        val clampedHeight = height.coerceIn(minHeightPx(), availableHeight())
        sheetHeight = clampedHeight
        val params =
            mDatabind.annotationWebContainer.layoutParams
                as ConstraintLayout.LayoutParams
        params.height = clampedHeight
        // A bias of 1 keeps the container pinned to the bottom of its constraints as its height
        // changes.
        params.verticalBias = 1f
        mDatabind.annotationWebContainer.layoutParams = params
    }

    private fun animateToRatio(ratio: Float) {
        val from =
            if (sheetHeight > 0) {
                sheetHeight
            } else {
                mDatabind.annotationWebContainer.height
            }
        ValueAnimator.ofInt(from, clampRatioToHeight(ratio)).apply {
            duration = 280
            // Each animated frame goes through setSheetHeight, so every value is clamped.
            addUpdateListener { setSheetHeight(it.animatedValue as Int) }
            start()
        }
    }

    /**
     * Height the sheet may fill: root height minus top bar, falling back to display height and
     * 88dp before layout, and at least 1 so that ratio division never sees zero.
     */
    private fun availableHeight(): Int {
        val root = mDatabind.rootLayout.height
        val rootHeight =
            root.takeIf { it > 0 } ?: resources.displayMetrics.heightPixels
        val topBar =
            mDatabind.topBar.height.takeIf { it > 0 }
                ?: (88f * resources.displayMetrics.density).roundToInt()
        return (rootHeight - topBar).coerceAtLeast(1)
    }

    private fun minHeightPx(): Int = ratioToPixels(minRatio())

    /**
     * Converts a ratio to pixels within the allowed range; ratio 1.0 gives the full available
     * height and small ratios are raised to the minimum.
     */
    private fun clampRatioToHeight(ratio: Float): Int =
        ratioToPixels(ratio).coerceIn(minHeightPx(), availableHeight())

    /**
     * Screens at least 800dp tall use a smaller minimum fraction; with 2000px available that is
     * 426px instead of 490px.
     */
    private fun minRatio(): Float =
        if (resources.configuration.screenHeightDp >= 800) 0.213f else 0.245f

    private fun ratioToPixels(ratio: Float): Int =
        (availableHeight() * ratio).roundToInt()

    private fun currentRatio(): Float {
        val available = availableHeight()
        if (available <= 0) return 0.5f
        val actualHeight =
            if (sheetHeight > 0) {
                sheetHeight
            } else {
                mDatabind.annotationWebContainer.height
            }
        // Example: a 600px sheet with 2000px available gives 0.30, which counts as minimized.
        return actualHeight.toFloat() / available.toFloat()
    }

    private fun setPendingScroll(top: Int) {
        // Negative offsets become 0, and the retry count restarts for the new request.
        pendingScrollTop = top.coerceAtLeast(0)
        scrollAttempts = 0
        scheduleScrollApply()
    }

    private fun scheduleScrollApply() {
        mDatabind.annotationWebView.post { applyPendingScroll() }
    }

    private fun applyPendingScroll() {
        val top = pendingScrollTop ?: return
        // Content units are multiplied by the web view's scale to get view pixels.
        val density = mDatabind.annotationWebView.scale
        val scaledTop = (top * density).roundToInt()
        // Largest valid scroll, never negative: content 1000 at scale 2 in a 1200px view gives
        // 800.
        val maxScroll =
            ((mDatabind.annotationWebView.contentHeight * density) - mDatabind.annotationWebView.height)
                .roundToInt()
                .coerceAtLeast(0)
        // Content may not be tall enough yet; retry after the next draw, at most 8 times.
        if (scaledTop > 0 && scaledTop > maxScroll && scrollAttempts < 8) {
            requestPreDrawScroll()
            return
        }
        // Runs once the target fits or after eight retries; the offset is clamped into range and
        // the pending state is cleared.
        mDatabind.annotationWebView.scrollTo(0, scaledTop.coerceIn(0, maxScroll))
        pendingScrollTop = null
        scrollAttempts = 0
    }

    private fun requestPreDrawScroll() {
        if (preDrawPending) return
        preDrawPending = true
        mDatabind.annotationWebView.viewTreeObserver.addOnPreDrawListener(
            object : ViewTreeObserver.OnPreDrawListener {
                // One-shot listener: it removes itself, counts an attempt and posts another try.
                override fun onPreDraw(): Boolean {
                    val observer = mDatabind.annotationWebView.viewTreeObserver
                    if (observer.isAlive) {
                        observer.removeOnPreDrawListener(this)
                    }
                    preDrawPending = false
                    scrollAttempts += 1
                    scheduleScrollApply()
                    return true
                }
            },
        )
        // Forces a draw, so the pre-draw callback fires even if nothing else changes.
        mDatabind.annotationWebView.invalidate()
    }

    override fun onDestroy() {
        // Lets the web view release its resources before the activity is torn down.
        mDatabind.annotationWebView.onFragmentDestroyView()
        super.onDestroy()
    }

    private fun renderAnnotationSteps() {
        lifecycleScope.launch {
            val content =
                mViewModel.buildAnnotationSolveContent(
                    answerId = answerId,
                    darkMode = AppearanceManager.isDarkMode(
                        this@VisualAnnotationFullscreenActivity,
                    ),
                    language = LanguageUtil.getLanguage(),
                    containerWidth = resources.displayMetrics.widthPixels,
                    initialSelectedAnnoId = selectedAnnotationId,
                )
            // The content is built in a suspending call, so the activity may be finishing by the
            // time it returns.
            if (isFinishing || isDestroyed) return@launch
            if (content == null) {
                LogUtils.debugInfo(
                    TAG,
                    "Visual Annotation steps content empty: answerId=$answerId",
                )
                // Without content, the whole sheet is hidden.
                mDatabind.annotationWebContainer.visibility = View.GONE
            } else {
                mDatabind.annotationWebContainer.visibility = View.VISIBLE
                mDatabind.annotationWebView.renderCompatHistorySolveContent(content)
            }
        }
    }

    private fun loadImage() {
        val request =
            if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
                Glide.with(this).load(imagePath)
            } else {
                Glide.with(this).load(File(imagePath))
            }
        request
            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            .listener(
                object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean,
                    ): Boolean {
                        ToastUtils.showShort(R.string.fennevan_fail)
                        // Returning false leaves Glide's default failure handling in place after
                        // the toast.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // Posted so the annotations are applied after Glide has handed the
                        // drawable to the view.
                        mDatabind.photoView.post {
                            mDatabind.photoView.setAnnotations(annotations)
                            selectedAnnotationId?.let {
                                mDatabind.photoView.selectAnnotation(
                                    it,
                                    animated = false,
                                    scroll = true,
                                )
                            }
                        }
                        return false
                    }
                },
            )
            .into(mDatabind.photoView)
    }

    private fun closeWithResult() {
        // Falls back to the photo view's own selection; if both are null the result extra is an
        // empty string.
        val selectedId = selectedAnnotationId ?: mDatabind.photoView.getSelectedAnnotationId()
        setResult(
            RESULT_OK,
            Intent().apply {
                putExtra(RESULT_SELECTED_ANNOTATION_ID, selectedId.orEmpty())
            },
        )
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back acts like the close button, so the selection is still returned.
        closeWithResult()
    }

    private fun logDragState(targetRatio: Float) {
        FirebaseLogger.logEvent("VisualAnnotation_Grabber_Drag")
        val targetState = ratioToState(targetRatio)
        // The generic drag event is always logged; a transition event follows only when the target
        // state differs from the starting one.
        if (targetState == currentState) return
        val eventName =
            when (targetState) {
                "full" -> "VisualAnnotation_Grabber_To_Full"
                "minimized" -> "VisualAnnotation_Grabber_To_Minimized"
                else -> "VisualAnnotation_Grabber_To_Half"
            }
        FirebaseLogger.logEvent(
            eventName,
            mapOf("fromState" to currentState),
        )
    }

    private fun currentStepState(): String = ratioToState(currentRatio())

    /**
     * Same 0.30 and 0.60 thresholds as settleAfterDrag, but here exactly 0.30 counts as minimized
     * and exactly 0.60 as full.
     */
    private fun ratioToState(ratio: Float): String =
        when {
            ratio >= 0.60f -> "full"
            ratio <= 0.30f -> "minimized"
            else -> "half"
        }

    companion object {
        private const val TAG = "VisualAnnotation"
        private const val EXTRA_IMAGE_PATH = "imagePath"
        private const val EXTRA_ANNOTATIONS = "annotations"
        private const val EXTRA_QUESTION_ID = "questionId"
        private const val EXTRA_ANSWER_ID = "answerId"
        private const val EXTRA_INITIAL_ANNOTATION_ID = "initialAnnotationId"
        const val RESULT_SELECTED_ANNOTATION_ID = "selectedAnnotationId"

        fun start(
            context: Context,
            imagePath: String,
            annotationsJson: String,
            questionId: String,
            answerId: String,
            initialAnnotationId: String? = null,
        ) {
            // Returns without starting anything when the path or the JSON is blank.
            if (imagePath.isBlank() || annotationsJson.isBlank()) return
            context.startActivity(
                createIntent(
                    context = context,
                    imagePath = imagePath,
                    annotationsJson = annotationsJson,
                    questionId = questionId,
                    answerId = answerId,
                    initialAnnotationId = initialAnnotationId,
                ),
            )
        }

        fun createIntent(
            context: Context,
            imagePath: String,
            annotationsJson: String,
            questionId: String,
            answerId: String,
            initialAnnotationId: String? = null,
        ): Intent =
            Intent(context, VisualAnnotationFullscreenActivity::class.java).apply {
                putExtra(EXTRA_IMAGE_PATH, imagePath)
                putExtra(EXTRA_ANNOTATIONS, annotationsJson)
                putExtra(EXTRA_QUESTION_ID, questionId)
                putExtra(EXTRA_ANSWER_ID, answerId)
                // A null initial ID is stored as an empty string, which initView treats as blank.
                putExtra(EXTRA_INITIAL_ANNOTATION_ID, initialAnnotationId.orEmpty())
            }
    }
}
