/*
 * Runnable that asks the review ViewPager2 to reapply its page transformer to the pages it shows.
 */
package com.jalvofen.panda.ui.welcome.onboarding

import com.jalvofen.panda.databinding.ViewOnboardingSocialBinding

class ReviewCarouselPreDraw(val view: android.view.View, val binding: ViewOnboardingSocialBinding) : Runnable
{

    override fun run() {
        binding.reviews.requestTransform()
    }
}
