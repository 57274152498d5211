/*
 * Function object that forwards each OnboardingState it receives to the activity's render method.
 */
package com.jalvofen.panda.ui.welcome.onboarding

internal class RenderStateObserver(private val activity: NewOnboardingActivity) : (OnboardingState) -> Unit {

    override fun invoke(state: OnboardingState) = activity.render(state)
}
