/*
 * Vertical drags on a WebView are shared with an enclosing nested-scrolling parent through
 * NestedScrollingChildHelper. ACTION_DOWN opens a nested scroll. Each ACTION_MOVE past the touch
 * slop offers the distance to the parent first, then reports what is left. ACTION_UP or
 * ACTION_CANCEL closes the scroll. Two flags gate this: nestedScrollEnabled and the helper's own
 * flag. Every event still reaches WebView's own handler.
 */
package com.jalvofen.panda.app.util

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.webkit.WebView
import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.ViewCompat
import kotlin.math.abs

open class NestedScrollTeXView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr), NestedScrollingChild {

    private val nestedScrollingHelper = NestedScrollingChildHelper(this)
    private var lastTouchY = 0f
    /**
     * True only from an ACTION_DOWN whose startNestedScroll found a parent until ACTION_UP or
     * ACTION_CANCEL; moves dispatch nothing while it is false.
     */
    private var nestedScrollStarted = false
    private var isDragging = false
    /**
     * Local gate checked by onTouchEvent; set by setNestedScrollingEnabled and set back to true on
     * every attach.
     */
    private var nestedScrollEnabled = true
    /**
     * Scaled for the device, in pixels; a drag must move farther than this before the first
     * dispatch.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    init {
        setupWebView()
        // Sets both flags; the helper already exists here because its property initializer runs
        // before this init block.
        setNestedScrollingEnabled(true)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // 基础设置
        setBackgroundColor(0x00000000)  // 透明背景

        // WebView 设置
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            setSupportZoom(false)
            allowFileAccess = true
            allowContentAccess = true
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
        }

        // 滚动条设置
        isVerticalScrollBarEnabled = true
        scrollBarStyle = SCROLLBARS_INSIDE_OVERLAY
        overScrollMode = OVER_SCROLL_IF_CONTENT_SCROLLS
    }

    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        return nestedScrollingHelper.dispatchNestedFling(velocityX, velocityY, consumed)
    }

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        return nestedScrollingHelper.dispatchNestedPreFling(velocityX, velocityY)
    }

    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?): Boolean {
        return nestedScrollingHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)
    }

    override fun dispatchNestedScroll(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?
    ): Boolean {
        return nestedScrollingHelper.dispatchNestedScroll(
            dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow
        )
    }

    override fun hasNestedScrollingParent(): Boolean {
        return nestedScrollingHelper.hasNestedScrollingParent()
    }

    override fun isNestedScrollingEnabled(): Boolean {
        // True only when both the local flag and the helper's flag are on.
        return nestedScrollEnabled && nestedScrollingHelper.isNestedScrollingEnabled
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        nestedScrollEnabled = true  // 在View附加到窗口时启用嵌套滚动
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Closes a nested scroll still open with the parent when the view leaves the window
        // without an ACTION_UP.
        stopNestedScroll()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchY = event.y
                isDragging = false
                if (nestedScrollEnabled) {
                    // Returns false while the helper's flag is off (init turns it on, and only
                    // setNestedScrollingEnabled changes it); moves then dispatch nothing.
                    nestedScrollStarted = startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL)
                }
            }

            MotionEvent.ACTION_MOVE -> {
                val currentY = event.y
                // Positive when the finger moves up, so content should scroll down: lastTouchY
                // 500, currentY 480 gives dy 20; toInt truncates fractions.
                val dy = (lastTouchY - currentY).toInt()

                if (nestedScrollEnabled && nestedScrollStarted && (isDragging || abs(dy) > touchSlop)) {
                    isDragging = true
                    val consumed = IntArray(2)
                    val offset = IntArray(2)

                    // The parent gets the first share: consumed[1] receives what it took,
                    // offset[1] how far it moved this view, and the event is shifted by that
                    // offset.
                    if (dispatchNestedPreScroll(0, dy, consumed, offset)) {
                        if (offset[1] != 0) {
                            event.offsetLocation(0f, offset[1].toFloat())
                        }
                    }

                    // Example: dy 20 with the parent taking 8 leaves 12.
                    val remainingDy = dy - consumed[1]
                    val canScrollUp = canScrollVertically(-1)
                    val canScrollDown = canScrollVertically(1)

                    // If the WebView can still scroll this way, or dy is 0, the remainder is
                    // reported as consumed. Otherwise the view is at its edge, and the whole dy
                    // goes out as unconsumed so the parent can use it, e.g. dyUnconsumed 20 at the
                    // bottom.
                    if ((dy > 0 && canScrollDown) ||
                        (dy < 0 && canScrollUp) ||
                        (dy == 0)
                    ) {

                        if (remainingDy != 0) {
                            dispatchNestedScroll(
                                0, remainingDy, 0, 0, offset
                            )
                        }
                    } else {

                        dispatchNestedScroll(0, 0, 0, dy, offset)
                    }
                }
                // Held at the ACTION_DOWN position until the drag passes touchSlop, then updated on
                // every move, so dy is the change since the previous event.
                if (isDragging) lastTouchY = currentY
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (nestedScrollStarted) {
                    stopNestedScroll()
                    nestedScrollStarted = false
                }
            }
        }
        // The nested dispatch above only informs the parent; WebView's own handler still gets
        // every event and scrolls the page.
        return super.onTouchEvent(event)
    }

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        nestedScrollEnabled = enabled
        // startNestedScroll only works while this helper flag is on.
        nestedScrollingHelper.isNestedScrollingEnabled = enabled
    }

    override fun startNestedScroll(axes: Int): Boolean {
        return nestedScrollingHelper.startNestedScroll(axes)
    }

    override fun stopNestedScroll() {
        nestedScrollingHelper.stopNestedScroll()
    }
}
