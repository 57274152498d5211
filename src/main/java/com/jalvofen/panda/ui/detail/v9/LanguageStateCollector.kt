/*
 * Collects language button states from the view model's flow and passes each one to the activity.
 * Values that arrive after the activity is finishing or destroyed are dropped.
 */
package com.jalvofen.panda.ui.detail.v9

import kotlinx.coroutines.flow.FlowCollector

/**
 * 收到 [SolveDetailV9ViewModel.LanguageButtonState] 后转交
 * [SolveyStreamDetailActivityV9.updateLanguageSwitchButton] 刷新语言按钮。
 */
internal class LanguageStateCollector(
    private val activity: SolveyStreamDetailActivityV9,
) : FlowCollector<SolveDetailV9ViewModel.LanguageButtonState> {
    override suspend fun emit(value: SolveDetailV9ViewModel.LanguageButtonState) {
        if (activity.isFinishing || activity.isDestroyed) return
        activity.updateLanguageSwitchButton(value)
    }
}
