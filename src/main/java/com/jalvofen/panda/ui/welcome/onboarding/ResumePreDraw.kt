/*
 * Once the activity is at least resumed, it reports the page as visible and runs any pending
 * social update; otherwise it does nothing.
 */
package com.jalvofen.panda.ui.welcome.onboarding

import androidx.lifecycle.Lifecycle

class ResumePreDraw(val view: android.view.View, val activity: NewOnboardingActivity) : Runnable
{

    override fun run() {
        if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            activity.onboardingModel.pageVisible()
            activity.pendingSocialUpdate?.invoke()
        }
    }
}
