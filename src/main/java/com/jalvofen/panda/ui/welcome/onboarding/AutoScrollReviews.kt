/*
 * Loops until its coroutine is cancelled (delay is where cancellation takes effect), moving the
 * review pager forward one page with animation every 3 s, but only while the pager is idle.
 */
package com.jalvofen.panda.ui.welcome.onboarding

import androidx.viewpager2.widget.ViewPager2
import com.jalvofen.panda.databinding.ViewOnboardingSocialBinding
import kotlinx.coroutines.delay

/**
 * Onboarding 评价自动轮播
 *
 * 每隔 3s 在 ViewPager2 空闲时切换下一条评价，
 * 到达末尾时无动画跳回 reviews.size * 300 - 1 处，然后继续滚动。
 */
internal suspend fun autoScrollReviews(
    social: ViewOnboardingSocialBinding,
    adapter: NewOnboardingActivity.ReviewAdapter,
    reviews: List<OnboardingReviews.Review>,
) {
    while (true) {
        delay(3000L)
        if (social.reviews.scrollState == ViewPager2.SCROLL_STATE_IDLE) {
            // At the last adapter item it first jumps, without animation, to reviews.size * 300 -
            // 1; with 5 reviews that is 1499, then the animated step lands on 1500, and 1500 % 5
            // == 0.
            if (social.reviews.currentItem >= adapter.itemCount - 1) {
                social.reviews.setCurrentItem(reviews.size * 300 - 1, false)
            }
            social.reviews.setCurrentItem(social.reviews.currentItem + 1, true)
        }
    }
}
