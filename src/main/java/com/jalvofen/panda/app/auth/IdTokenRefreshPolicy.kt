/*
 * Converts Firebase expiry seconds to milliseconds and treats a token as needing refresh when it
 * has no positive expiry or expires within ten minutes.
 */
package com.jalvofen.panda.app.auth

object IdTokenRefreshPolicy {
    const val REFRESH_THRESHOLD_MS = 10 * 60 * 1000L

    fun expiresAtMillis(expirationSeconds: Long): Long? {
        return if (expirationSeconds > 0L) expirationSeconds * 1000L else null
    }

    fun needsForceRefresh(expiresAtMillis: Long?, nowMillis: Long): Boolean {
        return expiresAtMillis == null || expiresAtMillis <= 0L ||
            nowMillis + REFRESH_THRESHOLD_MS >= expiresAtMillis
    }
}
