/*
 * Scrolls image strips sideways in endless linear loops, one per row, each with its own drawable,
 * travel, duration and direction. A track builds its animator only after its viewport is laid out
 * with a nonzero width. The shared playing flag, set by resume and pause, decides whether a newly
 * built animator starts at once.
 */
package com.jalvofen.panda.ui.welcome.onboarding

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Matrix
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.annotation.DrawableRes
import androidx.core.view.updateLayoutParams
import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.ViewOnboardingLogoRowBinding
import kotlin.math.ceil

class OnboardingWelcomeAnimation(rows: List<ViewOnboardingLogoRowBinding>) {

    private data class Motion(
        @DrawableRes val image: Int,
        val distance: Float,
        val duration: Long,
        val rightward: Boolean,
    )

    private inner class Track(
        val binding: ViewOnboardingLogoRowBinding,
        val motion: Motion,
    ) {

        private var animator: ObjectAnimator? = null

        // Rebuild the animation whenever the viewport's size changes.
        private val layoutListener = View.OnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                updateLayout()
            }
        }

        fun bind() {
            binding.strip.setImageResource(motion.image)
            binding.viewport.addOnLayoutChangeListener(layoutListener)
        }

        fun dispose() {
            animator?.cancel()
            binding.viewport.removeOnLayoutChangeListener(layoutListener)
        }

        fun pause() {
            animator?.pause()
        }

        /**
         * A null animator means no layout has happened yet, and updateLayout will start it later
         * because playing is already true. An animator built while paused has never started, so it
         * needs start rather than resume.
         */
        fun resume() {
            val running = animator
            when {
                running == null -> Unit
                running.isPaused -> running.resume()
                !running.isStarted -> running.start()
            }
        }

        private fun updateLayout() {
            // Before the first real layout the width is zero, which would give a zero scale and
            // travel, so the build waits for the next size change.
            if (binding.viewport.width == 0) return

            // Keep the current position so the strip doesn't jump when restarted.
            val progress = animator?.animatedFraction ?: 0f
            animator?.cancel()

            // Scale the strip from its design width to the viewport width.
            val scale = binding.viewport.width / 1_572f
            binding.strip.imageMatrix = Matrix().apply { setScale(scale, scale) }
            binding.strip.updateLayoutParams<ViewGroup.LayoutParams> {
                width = ceil(binding.strip.drawable.intrinsicWidth * scale).toInt()
            }

            // Travel grows with the viewport width: a 786px viewport gives the first row 630 × 786
            // / 393 = 1260px.
            val travel = motion.distance * binding.viewport.width / 393f
            val startX = if (motion.rightward) -travel else 0f
            val endX = if (motion.rightward) 0f else -travel
            // Setting the position from progress keeps the strip in place. For a rightward travel
            // of 1260 at progress 0.5, translationX is -630 and the play time is half the
            // duration.
            binding.strip.translationX = startX + (endX - startX) * progress
            animator = ObjectAnimator.ofFloat(binding.strip, View.TRANSLATION_X, startX, endX).apply {
                duration = motion.duration
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                currentPlayTime = (motion.duration * progress).toLong()
                if (playing) start()
            }
        }
    }

    private val motions = listOf(
        Motion(R.drawable.ob_logo_row_1, 630f, 10_000L, false),
        Motion(R.drawable.ob_logo_row_2, 694.375f, 10_000L, true),
        Motion(R.drawable.ob_logo_row_3, 1_134f, 18_000L, false),
    )

    /**
     * zip pairs rows with motions in order, so there are only as many tracks as the shorter list,
     * and extra rows get no strip.
     */
    private val tracks = rows.zip(motions) { binding, motion -> Track(binding, motion) }
    private var playing = false

    init {
        tracks.forEach { it.bind() }
    }

    fun resume() {
        playing = true
        tracks.forEach { it.resume() }
    }

    fun pause() {
        playing = false
        tracks.forEach { it.pause() }
    }

    fun dispose() {
        tracks.forEach { it.dispose() }
    }
}
