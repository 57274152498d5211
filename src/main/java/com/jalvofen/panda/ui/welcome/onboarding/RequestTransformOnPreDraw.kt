/*
 * When run, asks the review ViewPager2 to reapply its page transformer, so card scale and alpha
 * follow the current page positions.
 */
package com.jalvofen.panda.ui.welcome.onboarding

import android.view.View
import com.jalvofen.panda.databinding.ViewOnboardingSocialBinding

/**
 * 评价轮播 Viewpager2 预绘制回调
 *
 * 请求 ViewPager2 重新计算卡片 transform
 */
internal class RequestTransformOnPreDraw(
    private val view: View,
    private val binding: ViewOnboardingSocialBinding,
) : Runnable {
    override fun run() {
        binding.reviews.requestTransform()
    }
}
