/*
 * Types a string into the view one character every 100ms, then blinks a trailing cursor, with both
 * loops driven by Runnables posted to one Handler. animateText cancels whatever loop is running
 * before it starts typing, and the typing loop hands over to blinkCursor once it runs out of
 * characters. pendingRunnable holds the most recently started loop. Detaching the view drops every
 * queued callback, and reattaching reposts that loop.
 */
package com.jalvofen.panda.ui.view

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 打字机效果：
 *
 * [animateText] 传入一个String，开始执行动画。
 */
class TypewriterTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view.
     */
    private val handler = Handler()
    /**
     * Set to true when blinking starts and reset to false by animateText.
     */
    var isCursorBlinking = false
    private var pendingRunnable: Runnable? = null

    // 光标闪烁效果
    private fun blinkCursor() {
        isCursorBlinking = true
        handler.post(object : Runnable {
            // Cursor state belongs to each runnable instance and starts true, so the first tick
            // appends the bar.
            private var isCursorVisible = true

            override fun run() {
                if (isCursorVisible) {
                    // Adds and removes "|" every 500ms. The loop never stops by itself; only the
                    // next animateText call cancels it, and detaching pauses it until reattached.
                    text = "$text|"
                } else {
                    text = text.removeSuffix("|")
                }
                isCursorVisible = !isCursorVisible
                handler.postDelayed(this, 500)
            }
        }.also { pendingRunnable = it })
    }

    /**
     * 打字机文本动画
     */
    fun animateText(text: String) {
        // Empty input returns before anything is cleared, so the current text and any cursor loop
        // carry on.
        if (text.isEmpty()) {
            return
        }
        setText("")

        isCursorBlinking = false
        // Clearing all callbacks stops a previous typing or cursor loop, so two loops never
        // interleave their characters.
        handler.removeCallbacksAndMessages(null)

        var index = 0
        handler.post(object : Runnable {
            override fun run() {
                if (index < text.length) {
                    // Appends to the text already shown. For "ab", the view shows "a", then "ab"
                    // 100ms later, and blinking starts on the next tick.
                    setText("${this@TypewriterTextView.text}${text[index]}")
                    index++
                    handler.postDelayed(this, 100)
                } else {
                    blinkCursor()
                }
            }
        }.also { pendingRunnable = it })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        pendingRunnable?.let {
            // Removing first ensures the runnable is never queued twice if it was still pending.
            handler.removeCallbacks(it)
            handler.post(it)
        }
    }

    override fun onDetachedFromWindow() {
        // Captured state survives detaching, so on reattach typing resumes from the next unwritten
        // character.
        handler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

}
