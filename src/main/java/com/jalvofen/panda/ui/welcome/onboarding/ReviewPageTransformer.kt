/*
 * Shrinks each review page as it moves off center and, unless flat, fades it to 0.6 alpha once it
 * is half a page or more away.
 */
package com.jalvofen.panda.ui.welcome.onboarding

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

internal class ReviewPageTransformer(private val offsetPx: Int, private val activity: NewOnboardingActivity, private val flat: Boolean) : ViewPager2.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        val absPos = abs(position)
        val spreadDp = ((offsetPx + activity.toDp(12)) / activity.resources.displayMetrics.density) * absPos
        // For example, a spreadDp of 100 gives a scale of 1/1.03 ≈ 0.97, or 1/1.07 ≈ 0.93 when
        // flat.
        val scale = 1f / (1f + spreadDp * if (flat) 0.0007f else 0.0003f)
        page.scaleX = scale
        page.scaleY = scale
        page.alpha = if (flat) 1f else 1f - 0.4f * absPos.times(2f).coerceAtMost(1f)
    }
}
