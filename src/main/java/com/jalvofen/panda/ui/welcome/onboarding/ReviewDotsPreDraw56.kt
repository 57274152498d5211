/*
 * Runnable that runs the activity's pending social update, or does nothing when none is set.
 */
package com.jalvofen.panda.ui.welcome.onboarding

class ReviewDotsPreDraw56(val view: android.view.View, val activity: NewOnboardingActivity) : Runnable
{

    override fun run() {
        activity.pendingSocialUpdate?.invoke()
    }
}
