/*
 * Passes each OnboardingState it is invoked with straight to the activity's render; being a
 * function type, it fits ObserverFunctionAdapter's Function1 parameter.
 */
package com.jalvofen.panda.ui.welcome.onboarding

/**
 * Onboarding 状态观察者，把状态转交给 NewOnboardingActivity.render
 */
internal class OnboardingStateObserver(
    private val receiver: NewOnboardingActivity,
) : (OnboardingState) -> Unit {
    override fun invoke(value: OnboardingState) {
        renderState(value)
    }

    private fun renderState(value: OnboardingState) {
        receiver.render(value)
    }
}
