/*
 * Picks one backend SubscriptionInfo out of a v2 purchase payload, choosing by subscribePlan. Each
 * plan value converts its matching nested record. The combined Plus and Black Friday plan keeps
 * whichever record expires later. The none plan falls back to the expired-eligibility form of
 * unlimitedInfo. Any chosen record is then discarded unless it has a positive expiry or
 * eligibility history.
 */
package com.jalvofen.panda.data.model.bean

/**
 * v2 版本的订阅信息，支持会员订阅 (unlimitedInfo) 和黑五订阅 (blackFridayInfo)
 */
data class PurchaseInfoV2(
    val subscribePlan: Int = 0,
    val subscriptionInfo: PurchaseSubscriptionInfo? = null,
    val blackFridayInfo: PurchaseBlackFridayInfo? = null,
    val unlimitedInfo: PurchaseUnlimitedInfo? = null,
    val examSubscribePlan: Int = 0
) {
    companion object {
        // subscribePlan 值约定
        const val SUBSCRIBE_PLAN_NONE = 0
        const val SUBSCRIBE_PLAN_PLUS = 1
        const val SUBSCRIBE_PLAN_BLACK_FRIDAY = 2
        // Plus 与黑五订阅同时存在时，取到期时间最晚的一个。
        const val SUBSCRIBE_PLAN_PLUS_AND_BLACK_FRIDAY = 3
        const val SUBSCRIBE_PLAN_UNLIMITED = 4
    }

    /**
     * 将 Purchase 数据转换为后端存储的 SubscriptionInfo 实例
     */
    fun toBackendSubscriptionInfo(): SubscriptionInfo? {
        // Any plan value outside 0 to 4 takes the else branch and yields null.
        val selected = when (subscribePlan) {
            SUBSCRIBE_PLAN_UNLIMITED -> {
                val unlimited = unlimitedInfo ?: return null
                // A paused-without-subscription unlimited record returns null at once, before any
                // conversion.
                if (unlimited.isPauseNoSubFlag()) {
                    return null
                }
                unlimited.toSubscriptionInfo()
            }
            SUBSCRIBE_PLAN_PLUS -> {
                subscriptionInfo?.toSubscriptionInfo()
            }
            SUBSCRIBE_PLAN_BLACK_FRIDAY -> {
                blackFridayInfo?.toSubscriptionInfo()
            }
            SUBSCRIBE_PLAN_PLUS_AND_BLACK_FRIDAY -> {
                // For example, Plus expiring at 2000 and Black Friday at 3000 selects Black
                // Friday; if both are null, maxByOrNull on the empty list gives null.
                listOfNotNull(
                    subscriptionInfo?.toSubscriptionInfo(),
                    blackFridayInfo?.toSubscriptionInfo()
                ).maxByOrNull { it.expiredTimestamp }
            }
            SUBSCRIBE_PLAN_NONE -> {
                unlimitedInfo?.toExpiredEligibilityInfo()
            }
            else -> null
        }

        if (selected == null) {
            return null
        }

        // A record whose expiredTimestamp is 0 is still kept when it carries eligibility history.
        return if (selected.expiredTimestamp > 0L || selected.hasSpEligibilityHistory()) selected else null
    }
}
