/*
 * Suspending loop that moves the review pager forward one page every three seconds, only while it
 * is idle. It ends only when its coroutine is cancelled.
 */
package com.jalvofen.panda.ui.welcome.onboarding

import androidx.viewpager2.widget.ViewPager2
import com.jalvofen.panda.databinding.ViewOnboardingSocialBinding
import kotlinx.coroutines.delay

suspend fun autoScrollReviews(
    social: ViewOnboardingSocialBinding,
    adapter: NewOnboardingActivity.ReviewAdapter,
    reviewItems: List<OnboardingReviews.Review>,
) {
    delay(3000L)
    while (true) {
        if (social.reviews.scrollState == ViewPager2.SCROLL_STATE_IDLE) {
            // Boundary reset
            if (social.reviews.currentItem >= adapter.itemCount - 1) {
                // Rewinds without animation to size*300-1 (1499 for 5 reviews), so the animated
                // step below lands on size*300, the page the layout listener starts on.
                social.reviews.setCurrentItem(reviewItems.size * 300 - 1, false)
            }
            social.reviews.setCurrentItem(social.reviews.currentItem + 1, true)
        }
        delay(3000L)
    }
}
