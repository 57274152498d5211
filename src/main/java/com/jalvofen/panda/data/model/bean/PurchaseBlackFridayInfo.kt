/*
 * Turns a stored expiry time into SubscriptionInfo, normalizing it to milliseconds before
 * comparing it with the device clock.
 */
package com.jalvofen.panda.data.model.bean

data class PurchaseBlackFridayInfo(
    val expiresTime: Long = 0,
) {
    fun toSubscriptionInfo(): SubscriptionInfo {
        val normalizedExpiresTime = normalizeToMillis(expiresTime)
        // A time equal to now already counts as expired, since the check is <=.
        return SubscriptionInfo(
            isExpired = normalizedExpiresTime <= System.currentTimeMillis(),
            expiredTimestamp = normalizedExpiresTime,
        )
    }
}
