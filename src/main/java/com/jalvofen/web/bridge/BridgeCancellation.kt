/*
 * Handle that a scheduler returns so a delayed action can be called off.
 */
package com.jalvofen.web.bridge

fun interface BridgeCancellation {
    fun cancel()
}
