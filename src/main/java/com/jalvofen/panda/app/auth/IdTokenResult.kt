/*
 * Result of a token request: either the token, or a reason with a message.
 */
package com.jalvofen.panda.app.auth

sealed class IdTokenResult {
    data class Success(val token: String) : IdTokenResult()
    data class Failure(
        val reason: IdTokenFailureReason,
        val message: String
    ) : IdTokenResult()
}
