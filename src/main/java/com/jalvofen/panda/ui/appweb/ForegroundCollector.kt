/*
 * Forwards every Boolean a collected flow emits straight to the fragment's onStateChanged, in
 * emission order.
 */
package com.jalvofen.panda.ui.appweb

import kotlinx.coroutines.flow.FlowCollector

internal class ForegroundCollector(private val fragment: AppWebFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) = forwardForeground(value)

    private suspend fun forwardForeground(value: Boolean) = fragment.onStateChanged(value)
}
