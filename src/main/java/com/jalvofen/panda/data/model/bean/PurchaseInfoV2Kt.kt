/*
 * Flags past trial or discount use and normalizes timestamps and period lengths.
 */
@file:JvmName("PurchaseInfoV2Kt")

package com.jalvofen.panda.data.model.bean

internal fun SubscriptionInfo.hasSpEligibilityHistory(): Boolean =
    isEnjoyedSpFreeTrial || isEnjoyedSpDiscount

/**
 * Positive values up to ten digits count as seconds, so 1700000000 becomes 1700000000000.
 */
internal fun normalizeToMillis(time: Long): Long =
    if (time in 1..9_999_999_999L) time * 1000 else time

/**
 * Multiples of seven are divided by 28, so 14 gives 0.5.
 */
internal fun normalizeUnlimitedPeriod(period: Double): Double =
    if (period >= 7 && period % 7.0 == 0.0) period / 28.0 else period
