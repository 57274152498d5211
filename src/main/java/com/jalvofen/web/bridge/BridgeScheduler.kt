/*
 * Runs an action after a delay and returns a handle that cancels it.
 */
package com.jalvofen.web.bridge

fun interface BridgeScheduler {
    fun schedule(delayMs: Long, action: () -> Unit): BridgeCancellation
}
