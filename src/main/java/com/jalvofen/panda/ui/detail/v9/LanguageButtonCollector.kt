/*
 * Flow collector that passes each emitted language-button state to the activity, dropping states
 * that arrive once the activity is finishing or destroyed.
 */
package com.jalvofen.panda.ui.detail.v9

import kotlinx.coroutines.flow.FlowCollector

internal class LanguageButtonCollector(
    private val activity: SolveyStreamDetailActivityV9
) : FlowCollector<SolveDetailV9ViewModel.LanguageButtonState> {
    suspend fun applyButtonState(state: SolveDetailV9ViewModel.LanguageButtonState) {
        if (activity.isFinishing || activity.isDestroyed) return
        activity.updateLanguageSwitchButton(state)
    }

    override suspend fun emit(value: SolveDetailV9ViewModel.LanguageButtonState) {
        applyButtonState(value)
    }
}
