/*
 * The outcome passed to a request callback: either result JSON text, possibly null, or an error
 * code string.
 */
package com.jalvofen.web.bridge

sealed class BridgeResult {
    data class Success(val resultJson: String?) : BridgeResult()

    data class Failure(val code: String) : BridgeResult()
}
