/*
 * Forwards each collected loading flag to the fragment's setTutorVoiceLoading, with one call per
 * emitted value, in emission order.
 */
package com.jalvofen.panda.ui.appweb

import kotlinx.coroutines.flow.FlowCollector

class TutorVoiceLoadingCollector(
    private val fragment: AppWebFragment,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        onFlagChanged(value)
    }

    private suspend fun onFlagChanged(flag: Boolean) {
        fragment.setTutorVoiceLoading(flag)
    }
}
