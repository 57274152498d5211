/*
 * Reports the current page as visible to the onboarding model, but only while the activity is
 * resumed.
 */
package com.jalvofen.panda.ui.welcome.onboarding

import androidx.lifecycle.Lifecycle

class RenderPreDraw(val view: android.view.View, val activity: NewOnboardingActivity) : Runnable
{

    override fun run() {
        if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            activity.onboardingModel.pageVisible()
        }
    }
}
