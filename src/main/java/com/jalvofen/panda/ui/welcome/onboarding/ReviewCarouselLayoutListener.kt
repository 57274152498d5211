/*
 * One-shot layout listener that sets up the review carousel after its first layout. It installs
 * ReviewPageTransformer, jumps to page size*300 without animation (1500 for 5 reviews), and
 * registers a transform request that runs before the next draw.
 */
package com.jalvofen.panda.ui.welcome.onboarding

import android.view.View
import androidx.core.view.OneShotPreDrawListener

import com.jalvofen.panda.databinding.ViewOnboardingSocialBinding

internal class ReviewCarouselLayoutListener(private val binding: ViewOnboardingSocialBinding, private val reviewItems: List<OnboardingReviews.Review>, private val offsetPx: Int, private val activity: NewOnboardingActivity, private val flat: Boolean) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        view: View,
        left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        // Removed first so that later layout passes do not reset the carousel position or the
        // transformer.
        view.removeOnLayoutChangeListener(this)
        binding.reviews.setPageTransformer(
            ReviewPageTransformer(offsetPx, activity, flat),
        )
        binding.reviews.setCurrentItem(reviewItems.size * 300, false)
        // Re-trigger transformer before the next draw
        OneShotPreDrawListener.add(
            binding.reviews, ReviewCarouselPreDraw(binding.reviews, binding),
        )
    }
}
