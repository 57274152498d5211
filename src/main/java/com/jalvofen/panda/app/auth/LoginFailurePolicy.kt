/*
 * Decides whether a login failure reason is worth retrying, using an exact match against short
 * codes or a case-insensitive substring match against error markers.
 */
package com.jalvofen.panda.app.auth

object LoginFailurePolicy {
    private val retryableErrorCodes = setOf("7", "15")
    private val retryableErrorMarkers = listOf(
        "Invalid Signature",
        "FirebaseNetworkException",
        "ERROR_NETWORK_REQUEST_FAILED",
        "net::ERR_",
        "SocketTimeout",
        "UnknownHost",
        "timed out"
    )

    fun isRetryable(reason: String?): Boolean {
        val normalized = reason?.trim().orEmpty()
        // Null, empty or whitespace-only reasons are never retryable, and codes match only after
        // trimming.
        if (normalized.isEmpty()) return false
        if (normalized in retryableErrorCodes) return true
        return retryableErrorMarkers.any { marker ->
            normalized.contains(marker, ignoreCase = true)
        }
    }
}
