/*
 * Converts a Plus subscription record into a SubscriptionInfo, treating it as expired when the
 * server flag says so or the normalized expiry is not later than now.
 */
package com.jalvofen.panda.data.model.bean

import com.google.gson.annotations.JsonAdapter

data class PurchaseSubscriptionInfo(
    val isExpired: Boolean = true,
    val period: Double = 0.0,
    @JsonAdapter(PurchaseCancellationAdapter::class)
    val isCancelled: Boolean = false,
    val expiresTime: Long = 0L
) {
    fun toSubscriptionInfo(): SubscriptionInfo {
        val expiresMs = normalizeToMillis(expiresTime)
        // For example, isExpired false with expiresMs equal to now still counts as expired.
        val actuallyExpired = isExpired || expiresMs <= System.currentTimeMillis()
        
        return SubscriptionInfo(
            isExpired = actuallyExpired,
            isCancel = isCancelled,
            period = period,
            expiredTimestamp = expiresMs
        )
    }
}
