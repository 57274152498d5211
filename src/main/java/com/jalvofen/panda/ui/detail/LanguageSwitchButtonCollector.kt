/*
 * Creates a flow collector that renders each emitted language button state on this activity.
 */
package com.jalvofen.panda.ui.detail

import kotlinx.coroutines.flow.FlowCollector

/**
 * 监听语言切换按钮状态Flow，更新按钮
 */
internal fun SolveyStreamDetailActivityV2.languageSwitchButtonCollector(): FlowCollector<SolveyDetailViewModel.LanguageButtonState> {
    return object : FlowCollector<SolveyDetailViewModel.LanguageButtonState> {
        override suspend fun emit(value: SolveyDetailViewModel.LanguageButtonState) {
            handleLanguageButtonState(value)
        }

        private suspend fun handleLanguageButtonState(
            languageButtonState: SolveyDetailViewModel.LanguageButtonState
        ) {
            // Checked on every emission, so a state arriving after teardown is dropped instead of
            // touching views.
            if (isFinishing || isDestroyed) return

            this@languageSwitchButtonCollector.renderLanguageButton(languageButtonState)
        }
    }
}
