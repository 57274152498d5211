/*
 * Adapts the fragment's bridge-message handling to a two-argument function, forwarding a raw,
 * possibly null message and its runtime unchanged to onBridgeMessage.
 */
package com.jalvofen.panda.ui.appweb

import com.jalvofen.web.bridge.BridgeRuntime

class RemoteBridgeMessageHandler(
    private val fragment: AppWebFragment,
) : Function2<String?, BridgeRuntime, Unit> {

    override fun invoke(rawMessage: String?, runtime: BridgeRuntime) {
        dispatchBridgeMessage(rawMessage, runtime)
    }

    private fun dispatchBridgeMessage(rawMessage: String?, runtime: BridgeRuntime) {
        fragment.onBridgeMessage(rawMessage, runtime)
    }
}
