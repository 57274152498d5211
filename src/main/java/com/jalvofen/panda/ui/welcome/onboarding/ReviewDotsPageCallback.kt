/*
 * Recolors the review dots on each page change, keeping the dot highlighted for the current review
 * while the pager's item positions run well past the review count.
 */
package com.jalvofen.panda.ui.welcome.onboarding

import androidx.viewpager2.widget.ViewPager2
import com.hjq.shape.view.ShapeView
import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.ViewOnboardingSocialBinding

/**
 * Onboarding 评价轮播指示点回调
 *
 * 监听 ViewPager2 页面切换，更新指示点颜色：
 * - 当前页（position % dotCount == 对应索引）使用品牌色
 * - 其余使用未选中色
 */
internal class ReviewDotsPageCallback(
    private val dotCount: Int,
    private val binding: ViewOnboardingSocialBinding,
    private val activity: NewOnboardingActivity,
) : ViewPager2.OnPageChangeCallback() {

    /**
     * The first dotCount children of dots must each be a ShapeView, or the cast fails. Example:
     * dotCount 5 and position 1502 give 1502 % 5 = 2, so dot 2 gets the brand color.
     */
    override fun onPageSelected(position: Int) {
        // Every dot is repainted on each call, so the previous highlight is cleared without
        // keeping track of which dot it was.
        repeat(dotCount) { i ->
            (binding.dots.getChildAt(i) as ShapeView).shapeDrawableBuilder
                .setSolidColor(
                    activity.resolveColor(
                        if (i == (position % dotCount))
                            R.color.ob_brand
                        else
                            R.color.ob_dot_inactive,
                    ),
                )
                .intoBackground()
        }
    }
}
