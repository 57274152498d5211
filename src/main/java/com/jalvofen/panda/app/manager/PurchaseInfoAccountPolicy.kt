/*
 * Allows purchase-info writes only when a non-blank request uid equals the current uid of a real
 * login.
 */
package com.jalvofen.panda.app.manager

internal object PurchaseInfoAccountPolicy {
    fun canWrite(
        requestUid: String,
        currentUid: String?,
        isRealLoggedIn: Boolean,
    ): Boolean {
        return requestUid.isNotBlank() && isRealLoggedIn && requestUid == currentUid
    }
}
