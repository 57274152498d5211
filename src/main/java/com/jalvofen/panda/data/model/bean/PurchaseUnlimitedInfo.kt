/*
 * Holds the unlimited membership record and offers two conversions. toSubscriptionInfo derives
 * expiry by comparing against the clock. toExpiredEligibilityInfo always marks the record expired
 * but keeps the free-trial and discount flags. isPauseNoSubFlag reads the loosely typed pause
 * field so PurchaseInfoV2 can skip paused records.
 */
package com.jalvofen.panda.data.model.bean

import com.google.gson.annotations.JsonAdapter

/**
 * 会员订阅信息
 */
data class PurchaseUnlimitedInfo(
    val expiresTime: Long = 0L,
    @JsonAdapter(PurchaseCancellationAdapter::class)
    val isCancelled: Boolean = false,
    val period: Double = 0.0,
    val isPauseNoSub: Any? = null,
    val paymentMethod: String? = null,
    val spSubscriptionIds: List<String>? = null,
    val isEnjoyedSpFreeTrial: Boolean = false,
    val isEnjoyedSpDiscount: Boolean = false
) {
    /**
     * A Boolean is used as is. Numbers count as true when toInt is nonzero, so 2 gives true and
     * 0.9 gives false. Strings count as true for "true" in any case or "1". Null and other types
     * give false.
     */
    fun isPauseNoSubFlag(): Boolean {
        return when (isPauseNoSub) {
            is Boolean -> isPauseNoSub
            is Number -> isPauseNoSub.toInt() != 0
            is String -> isPauseNoSub.equals("true", ignoreCase = true) || isPauseNoSub == "1"
            else -> false
        }
    }

    fun toExpiredEligibilityInfo(): SubscriptionInfo {
        return SubscriptionInfo(
            isExpired = true,
            expiredTimestamp = normalizeToMillis(expiresTime),
            isEnjoyedSpFreeTrial = isEnjoyedSpFreeTrial,
            isEnjoyedSpDiscount = isEnjoyedSpDiscount
        )
    }

    fun toSubscriptionInfo(): SubscriptionInfo {
        val expiresMs = normalizeToMillis(expiresTime)
        val expired = expiresMs <= System.currentTimeMillis()
        val normalizedPeriod = normalizeUnlimitedPeriod(period)
        return SubscriptionInfo(
            isExpired = expired,
            isCancel = isCancelled,
            period = normalizedPeriod,
            expiredTimestamp = expiresMs,
            paymentMethod = paymentMethod,
            spSubscriptionId = spSubscriptionIds?.firstOrNull(),
            isEnjoyedSpFreeTrial = isEnjoyedSpFreeTrial,
            isEnjoyedSpDiscount = isEnjoyedSpDiscount
        )
    }
}
