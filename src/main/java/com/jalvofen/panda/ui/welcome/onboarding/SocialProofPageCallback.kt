/*
 * Forwards ViewPager2 page events: a selection reports its position and reaching idle reports
 * settling. Any other scroll state counts as a swipe only while isActive returns true.
 */
package com.jalvofen.panda.ui.welcome.onboarding

import androidx.viewpager2.widget.ViewPager2

internal class SocialProofPageCallback(
    private val isActive: () -> Boolean,
    private val onSelected: (Int) -> Unit,
    private val onSettled: () -> Unit,
    private val onSwiped: () -> Unit,
) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) = onSelected(position)

    override fun onPageScrollStateChanged(state: Int) {
        if (state == ViewPager2.SCROLL_STATE_IDLE) {
            onSettled()
        } else if (isActive()) {
            onSwiped()
        }
    }
}
