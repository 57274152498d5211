/*
 * Shrinks each review card by its distance from the center page and, unless isFlat, fades the side
 * cards too.
 */
package com.jalvofen.panda.ui.welcome.onboarding

import android.view.View
import androidx.viewpager2.widget.ViewPager2

/**
 * 评价轮播页面变换器
 *
 * 按卡片离中心的距离等比缩小卡片；isFlat 为 false 时两侧卡片同时降低透明度。
 */
internal class CarouselPageTransformer(
    private val pageOffset: Int,
    private val activity: NewOnboardingActivity,
    private val isFlat: Boolean,
) : ViewPager2.PageTransformer {
    override fun transformPage(
        page: View,
        position: Float,
    ) {
        // Distance grows with |position| times the page offset plus toDp(12), divided by screen
        // density.
        val distance =
            Math.abs(position) * (pageOffset + activity.toDp(12)) /
                    activity.resources.displayMetrics.density
        val factor = if (isFlat) 0.0007f else 0.0003f
        // For distance 100: flat gives 1/(1 + 0.07) ≈ 0.935, not flat 1/(1 + 0.03) ≈ 0.971.
        val scale = 1f / (1f + factor * distance)

        page.scaleX = scale
        page.scaleY = scale

        // When not flat, alpha is 0.8 at position 0.25 and stays at 0.6 once |position| reaches
        // 0.5.
        page.alpha =
            if (isFlat) 1f else 1f - (Math.abs(position) * 2f).coerceAtMost(1f) * 0.4f
    }
}
