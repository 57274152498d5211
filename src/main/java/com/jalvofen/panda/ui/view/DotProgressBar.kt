/*
 * Shows a centered horizontal row of round dots that pulse between a minimum and a maximum scale
 * one after another. Each constructor reads optional XML attributes and then builds the dots once,
 * with one scale animator per dot and a master animator that counts across the dot indices. While
 * the master animator runs, its update callback starts the animator of the dot whose index matches
 * its current value. The master animator is started or cancelled by startAnimation and
 * stopAnimation, by visibility changes and by detaching from the window.
 */
package com.jalvofen.panda.ui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.jalvofen.panda.R

class DotProgressBar : FrameLayout {
    /**
     * Master animator that counts from 0 to dotCount and repeats forever; created in setupDots.
     */
    private var animator: ValueAnimator? = null
    /**
     * One scale animator per dot, kept in the same order as the dots, so a dot's index also
     * selects its animator.
     */
    private var dotAnimators: MutableList<Animator> = ArrayList()

    // Attributes - to adjust from xml
    var duration = 1000L
    var dotCount = 3
    /**
     * These initializers run before any constructor body, so XML attributes read in the
     * constructor override them.
     */
    var dotRadius = convertDpToPixel(8F, context)
    var dotMargin = convertDpToPixel(4F, context)
    var dotColor = ContextCompat.getColor(context, R.color.c_cae3ff)
    var maxScale = 1F
    var minScale = 0.5F

    constructor(context: Context) : super(context) {
        setupDots()
    }
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The numbers passed to the getters are positional indices into the DotProgressBar
        // styleable array.
        context.obtainStyledAttributes(attrs, R.styleable.DotProgressBar, defStyleAttr, 0).apply {
            try {
                minScale = getFloat(6, minScale)
                maxScale = getFloat(5, maxScale)
                dotMargin = getDimensionPixelSize(3, dotMargin)
                duration = getInteger(0, duration.toInt()).toLong()
                dotColor = getColor(2, dotColor)
                dotCount = getInt(7, dotCount)
                dotRadius = getDimensionPixelSize(4, dotRadius)
            } finally {
                recycle()
            }
        }
        // The dots are built after the attributes are read, so they use the XML values.
        setupDots()
    }

    fun startAnimation() {
        animator?.start()
    }

    fun stopAnimation() {
        animator?.cancel()
    }

    fun isAnimationRunning(): Boolean {
        // animator is set by setupDots, which every constructor calls.
        return animator!!.isRunning
    }

    /**
     * Starts the animation when the view becomes visible and stops it otherwise.
     */
    override fun setVisibility(visibility: Int) {
        if (visibility == View.VISIBLE) {
            startAnimation()
        } else {
            stopAnimation()
        }
        super.setVisibility(visibility)
    }

    override fun onDetachedFromWindow() {
        stopAnimation()
        super.onDetachedFromWindow()
    }

    private fun setupDots() {
        // Turning off clipping on both containers lets a dot scaled above 1 draw beyond its own
        // bounds.
        clipChildren = false
        clipToPadding = false
        val layout = LinearLayout(context)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
        )
        layoutParams.gravity = Gravity.CENTER
        layout.layoutParams = layoutParams
        layout.clipChildren = false
        layout.clipToPadding = false

        addView(layout)

        // dotAnimators index i must match dot i, because startNextDot looks animators up by index.
        dotAnimators.clear()
        for (i in 0 until dotCount) {
            val dot = View(context)
            // Each dot is a square of side 2 × dotRadius, made round by an oval background and
            // spaced by dotMargin on every side.
            val layoutParams = FrameLayout.LayoutParams(dotRadius * 2, dotRadius * 2)
            layoutParams.setMargins(dotMargin, dotMargin, dotMargin, dotMargin)
            dot.layoutParams = layoutParams
            // Dots rest at minScale until their animator first runs.
            dot.scaleX = minScale
            dot.scaleY = minScale
            val shape = ShapeDrawable(OvalShape()).also { it.paint.color = dotColor }
            dot.background = shape
            layout.addView(dot)

            val dotAnimator = createScaleAnimator(dot)
            dotAnimators.add(dotAnimator)
        }

        // Cancels any earlier master animator before replacing it.
        animator?.cancel()
        // An integer evaluator truncates the animated value; with 3 dots the value is 0 for the
        // first third of the cycle, 1 for the second, 2 for the third and 3 only at the end.
        animator = ValueAnimator.ofInt(0, dotCount).apply {
            addUpdateListener { startNextDot(this@DotProgressBar, it) }
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
            duration = this@DotProgressBar.duration
            /**
             *  The linear interpolator keeps a constant animation speed over the interval,
             *  so each view scales up and then shrinks back down at an even speed.
             */
            interpolator = LinearInterpolator()
        }
    }

    private fun createScaleAnimator(view: View): Animator {
        return ValueAnimator.ofFloat(minScale, maxScale).apply {
            addUpdateListener { applyScale(view, it) }
            // dotCount must be positive here because it divides the duration. With duration 1000
            // and 3 dots, each dot grows for 333 ms and then shrinks back for another 333 ms.
            duration = this@DotProgressBar.duration / dotCount
            repeatCount = 1
            repeatMode = ValueAnimator.REVERSE
            interpolator = LinearInterpolator()
        }
    }

    companion object {
        fun convertDpToPixel(dp: Float, context: Context): Int {
            // densityDpi divided by the default density of 160 gives the scale factor, so 8dp at
            // 480 dpi is 24 px, with the fraction truncated.
            return (dp * (context.resources
                .displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt()
        }

        private fun applyScale(view: View, animation: ValueAnimator) {
            val value = animation.animatedValue as Float
            view.scaleX = value
            view.scaleY = value
        }

        private fun startNextDot(dotProgressBar: DotProgressBar, animation: ValueAnimator) {
            val value = animation.animatedValue as Int
            // The final value equals dotCount, which has no dot or animator at that index, so it
            // is skipped.
            if (value != dotProgressBar.dotCount) {
                val nextViewAnimator = dotProgressBar.dotAnimators[value]
                nextViewAnimator.start()
            }
        }
    }
}
