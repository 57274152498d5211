/*
 * Wraps a recent-item row in a frame that can be swiped left to reveal a delete action, but only
 * while the row is bound as owned. onInterceptTouchEvent watches each gesture and claims it once a
 * mostly horizontal move passes the slop. onTouchEvent then drags the row within the reveal range
 * and, on release, animates it fully open or shut. bind must be called for every item, because it
 * sets owned and resets the row. close cancels any animation, zeroes the translation and hides the
 * action, and it also runs on detach.
 */
package com.jalvofen.panda.ui.main.home

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.ItemNewHomeRecentBinding
import com.jalvofen.panda.databinding.ViewRecentSwipeBinding
import kotlin.math.abs

class RecentSwipeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val binding = ViewRecentSwipeBinding.inflate(LayoutInflater.from(context), this)
    val row: ItemNewHomeRecentBinding get() = binding.card
    /**
     * Reveal width of 80dp in pixels (160px at density 2); the row translation is always clamped
     * to the range from minus this value to zero, so the row only moves left.
     */
    private val maxSwipe = 80f * resources.displayMetrics.density
    private var owned = false
    private var downX = 0f
    private var downY = 0f
    private var startTranslationX = 0f
    private var swiping = false

    var onDelete: (() -> Unit)? = null
    var onOpened: (() -> Unit)? = null

    init {
        // The cast assumes the card root was inflated with margin layout params and would throw
        // otherwise.
        val params = row.root.layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = 0
        row.root.layoutParams = params

        binding.deleteAction.setOnClickListener {
            if (owned) {
                close()
                onDelete?.invoke()
            }
        }
        // Unlike the button, this deletes without closing the row, and it reports the action as
        // unhandled when the row is not owned.
        ViewCompat.addAccessibilityAction(
            row.root,
            context.getString(R.string.ep_home_delete)
        ) { _, _ ->
            if (owned) {
                onDelete?.invoke()
                true
            } else {
                false
            }
        }
    }

    fun bind(owned: Boolean) {
        this.owned = owned
        close()
    }

    fun close() {
        row.root.animate().cancel()
        row.root.translationX = 0f
        binding.deleteAction.visibility = GONE
    }

    override fun onDetachedFromWindow() {
        close()
        super.onDetachedFromWindow()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!owned) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                row.root.animate().cancel()
                downX = ev.x
                downY = ev.y
                startTranslationX = row.root.translationX
                swiping = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - downX
                val touchSlop = 30f * resources.displayMetrics.density
                // The gesture is claimed when moving left, or in either direction if the row
                // started open so it can be dragged shut. It also needs more than 30dp of
                // horizontal travel, exceeding the vertical travel. Returning true sends later
                // events to onTouchEvent, and the parent is told not to steal them.
                if ((dx < 0 || startTranslationX < 0) && abs(dx) > touchSlop && abs(dx) > abs(ev.y - downY)) {
                    swiping = true
                    parent.requestDisallowInterceptTouchEvent(true)
                    return true
                }
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!owned || !swiping) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // With maxSwipe 160: starting at -160 and moving right 40 gives -120; starting at
                // 0 and moving left 200 clamps to -160.
                val translation = (startTranslationX + event.x - downX).coerceIn(-maxSwipe, 0f)
                binding.deleteAction.visibility = if (translation == 0f) GONE else VISIBLE
                row.root.translationX = translation
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The row opens only if released past 45% of the reveal width (72px of 160), and a
                // cancel always closes it.
                val open = event.actionMasked != MotionEvent.ACTION_CANCEL &&
                    abs(row.root.translationX) >= maxSwipe * 0.45f
                if (open) {
                    onOpened?.invoke()
                }
                row.root.animate()
                    .translationX(if (open) -maxSwipe else 0f)
                    .setDuration(160)
                    .withEndAction {
                        // When open, the action stays visible; it is hidden only after the closing
                        // animation ends.
                        if (!open) {
                            binding.deleteAction.visibility = GONE
                        }
                    }
                    .start()
                swiping = false
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        return true
    }
}
