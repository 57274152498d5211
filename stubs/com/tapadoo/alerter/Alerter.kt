// Stand-in for Alerter (com.tapadoo.alerter): a banner with a custom layout shown over the top of an activity's
// window for three seconds; a tap runs the click listener, a sideways swipe dismisses it.
package com.tapadoo.alerter

import android.annotation.SuppressLint
import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import kotlin.math.abs

class Alerter private constructor(private val activity: Activity, @LayoutRes layoutId: Int) {

    private val alert = FrameLayout(activity).apply { tag = TAG }

    /** The inflated custom layout. */
    val layoutContainer: View? = LayoutInflater.from(activity).inflate(layoutId, alert, true)
    private var swipeToDismiss = false
    private var clickListener: View.OnClickListener? = null

    fun setBackgroundColorRes(@ColorRes colorResId: Int) = apply {
        alert.setBackgroundColor(ContextCompat.getColor(activity, colorResId))
    }

    /** The click animation is a visual nicety this banner does not play. */
    fun enableClickAnimation(enable: Boolean) = this

    fun enableSwipeToDismiss() = apply { swipeToDismiss = true }

    fun setOnClickListener(onClickListener: View.OnClickListener) = apply { clickListener = onClickListener }

    @SuppressLint("ClickableViewAccessibility")
    fun show(): Alerter {
        val decor = activity.window.decorView as ViewGroup
        clearCurrent(activity)
        var downX = 0f
        alert.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> downX = event.rawX
                MotionEvent.ACTION_MOVE -> if (swipeToDismiss) view.translationX = event.rawX - downX
                MotionEvent.ACTION_UP -> {
                    val dx = event.rawX - downX
                    if (swipeToDismiss && abs(dx) > view.width / 3f) hide()
                    else {
                        view.translationX = 0f
                        if (abs(dx) < TAP_SLOP) clickListener?.onClick(view)
                    }
                }
            }
            true
        }
        decor.addView(alert, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
        alert.postDelayed({ hide() }, DURATION_MS)
        return this
    }

    private fun hide() {
        (alert.parent as? ViewGroup)?.removeView(alert)
    }

    companion object {
        private const val TAG = "com.tapadoo.alerter"
        private const val DURATION_MS = 3000L
        private const val TAP_SLOP = 16f

        @JvmStatic
        fun create(activity: Activity, @LayoutRes layoutId: Int) = Alerter(activity, layoutId)

        /** Removes a banner still showing in [activity]. */
        @JvmStatic
        fun clearCurrent(activity: Activity) {
            val decor = activity.window.decorView as ViewGroup
            decor.findViewWithTag<View>(TAG)?.let { decor.removeView(it) }
        }
    }
}
