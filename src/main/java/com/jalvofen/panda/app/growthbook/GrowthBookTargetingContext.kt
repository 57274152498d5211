/*
 * Holds the user and device facts used for GrowthBook targeting and turns them into the SDK's
 * attribute map. Free-form inputs are normalized into derived properties when the object is built,
 * and toAttributes reads those rather than the raw fields. planOf maps a premium flag and a
 * subscription period to the label meant for subscriptionPlan.
 */
package com.jalvofen.panda.app.growthbook

import com.sdk.growthbook.model.GBBoolean
import com.sdk.growthbook.model.GBNumber
import com.sdk.growthbook.model.GBString
import com.sdk.growthbook.model.GBValue
import java.util.Locale

public data class GrowthBookTargetingContext(
    val deviceId: String,
    val userId: String,
    val appVersion: String,
    val buildVersion: String,
    val country: String,
    val isPremium: Boolean,
    val isLoggedIn: Boolean,
    val channel: String?,
    val subscriptionPlan: String = PLAN_NONE,
    val locale: String = "",
    val deviceType: String = "phone",
    val isAnonymous: Boolean = false,
    val firstSeenAt: Long = 0L,
) {
    /**
     * Both "id" and "deviceId" carry the device id, so the device stays the identifier even after
     * login; "userId" is an empty string when logged out.
     */
    fun toAttributes(): Map<String, GBValue> {
        val subscriptionStatus = if (isPremium) "premium" else "free"
        return mapOf(
            "id" to GBString(deviceId),
            "deviceId" to GBString(deviceId),
            "userId" to GBString(accountId),
            "platform" to GBString("android"),
            "appVersion" to GBString(appVersion),
            "buildVersion" to GBString(buildVersion),
            "country" to GBString(countryCode),
            "isPremium" to GBBoolean(isPremium),
            "subscriptionStatus" to GBString(subscriptionStatus),
            "channel" to GBString(channelName),
            "isLoggedIn" to GBBoolean(isLoggedIn),
            "subscriptionPlan" to GBString(subscriptionPlan),
            "locale" to GBString(localeCode),
            "deviceType" to GBString(deviceType),
            "isAnonymous" to GBBoolean(isAnonymous),
            "firstSeenAt" to GBNumber(firstSeenAt),
        )
    }

    /**
     * For example " us " becomes "US", and a blank country becomes "ZZ".
     */
    val countryCode: String = country.trim().uppercase(Locale.ROOT).ifEmpty { UNKNOWN_COUNTRY }

    /**
     * A null, empty or whitespace-only channel all fall back to "unknown"; " Play " becomes
     * "play".
     */
    val channelName: String = channel?.trim()?.lowercase(Locale.ROOT)?.ifEmpty { UNKNOWN_CHANNEL } ?: UNKNOWN_CHANNEL

    // Only logged-in users expose their user id.
    val accountId = if (isLoggedIn) userId.trim() else ""
    /**
     * No fallback here: a blank locale is sent as an empty string.
     */
    val localeCode: String = locale.trim().lowercase(Locale.ROOT)

    companion object {
        private const val PLAN_NONE = "none"
        const val UNKNOWN_COUNTRY = "ZZ"
        const val UNKNOWN_CHANNEL = "unknown"

        // Period thresholds for premium users: 0.25 gives weekly, 1.0 and 11.9 give monthly, 12.0
        // gives yearly, and null or 0.0 gives other. Non-premium users always get none, whatever
        // the period.
        fun planOf(isPremium: Boolean, periodMonths: Double?): String = when {
            !isPremium -> PLAN_NONE
            periodMonths == null || periodMonths <= 0.0 -> "other"
            periodMonths < 1.0 -> "weekly"
            periodMonths < 12.0 -> "monthly"
            else -> "yearly"
        }
    }
}
