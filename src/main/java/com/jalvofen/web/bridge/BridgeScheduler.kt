package com.jalvofen.web.bridge

interface BridgeScheduler {
    /**
     * BridgeRuntime uses this for both request timeouts and expiry of queued messages.
     */
    fun schedule(delayMs: Long, action: () -> Unit): BridgeCancellation
}
