/*
 * Runnable that calls the activity's pendingSocialUpdate callback if one is set.
 */
package com.jalvofen.panda.ui.welcome.onboarding

class ReviewDotsPreDraw54(val view: android.view.View, val activity: NewOnboardingActivity) : Runnable
{

    override fun run() {
        activity.pendingSocialUpdate?.invoke()
    }
}
