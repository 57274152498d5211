/*
 * When run, invokes the activity's pendingSocialUpdate if it is non-null, and otherwise does
 * nothing.
 */
package com.jalvofen.panda.ui.welcome.onboarding

class BuildSocialPreDraw(val view: android.view.View, val activity: NewOnboardingActivity) : Runnable
{

    override fun run() {
        activity.pendingSocialUpdate?.invoke()
    }
}
