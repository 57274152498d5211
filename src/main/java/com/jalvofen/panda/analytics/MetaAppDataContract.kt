package com.jalvofen.panda.analytics

import com.google.gson.GsonBuilder
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Meta App Events App Data Parameters — pure contract layer.
 *
 * Every input is plain data (boolean flags, [AdvertisingIdState], [DeviceInfo]); there is no
 * android.* type here.
 *
 * Contract decisions:
 * - gpsAdid is sent only when advertiser_tracking == "1" and the advertising ID is a valid,
 *   non-zero UUID; otherwise it is "0".
 * - meta_anon_id: the Meta SDK anonymous ID ("XZ" form). It is "none" when
 *   advertiser_tracking == "0" or when the ID is missing or does not match the XZ pattern.
 * - meta_web_uuid: the Adjust click label when it is a UUID, else "none".
 *
 * meta_extinfo spec — JSON string array of positions fixed by this contract:
 *   [0]  "a2"           — fixed
 *   [1]  packageName
 *   [2]  shortVersion
 *   [3]  longVersion
 *   [4]  osVersion
 *   [5]  deviceModel
 *   [6]  locale
 *   [7]  timezoneAbbr
 *   [8]  carrier
 *   [9]  screenWidth
 *   [10] screenHeight
 *   [11] screenDensity
 *   [12] cpuCores
 *   [13] totalStorageGb
 *   [14] freeStorageGb
 *   [15] timezoneId
 * The array is always exactly EXTINFO_SIZE entries; each entry is control-char stripped,
 * trimmed and length-capped.
 */
object MetaAppDataContract {

    const val KEY_EXTINFO = "meta_extinfo"
    const val KEY_ADVERTISER_TRACKING = "meta_advertiser_tracking"
    const val KEY_APPLICATION_TRACKING = "meta_application_tracking"
    const val KEY_ANON_ID = "meta_anon_id"
    const val KEY_WEB_UUID = "meta_web_uuid"
    const val KEY_GPS_ADID = "gpsAdid"

    const val UNKNOWN = "unknown"
    const val NONE = "none"
    const val GAID_NONE = "0"

    const val EXTINFO_SIZE = 16
    /**
     * Applied per item after stripping, not to the serialized array.
     */
    const val EXTINFO_ITEM_MAX = 60

    /** Maximum length of a property value. */
    const val PROPERTY_MAX_LENGTH = 2048

    /**
     * Accepts either hex case. It is shared by the advertising ID check and the web UUID check.
     */
    private val uuidPattern =
        Regex("^[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}$")

    // Meta SDK anonymous ID: "XZ" followed by 36 hex digits or dashes.
    private val xzIdPattern = Regex("^XZ[a-fA-F0-9-]{36}$")

    private val gson = GsonBuilder().disableHtmlEscaping().create()

    /** Advertising ID as read on the device. */
    data class AdvertisingIdState(val id: String?, val limitAdTracking: Boolean, val readFailed: Boolean)

    /** Device/app snapshot. Field order follows the extinfo positions above. */
    data class DeviceInfo(
        val packageName: String?,
        val shortVersion: String?,
        val longVersion: String?,
        val osVersion: String?,
        val deviceModel: String?,
        val locale: String?,
        val timezoneAbbr: String?,
        val carrier: String?,
        val screenWidth: String?,
        val screenHeight: String?,
        val screenDensity: String?,
        val cpuCores: String?,
        val totalStorageGb: String?,
        val freeStorageGb: String?,
        val timezoneId: String?
    )

    /**
     * All upstream signals needed to build the six App Data properties.
     *
     * @param sdkAdvertiserIdCollectionEnabled the advertiser ID collection flag. Null → not yet observed.
     * @param sdkLimitEventAndDataUsage the limit-event-and-data-usage flag. Null → not yet observed.
     * @param facebookAnonymousId the Meta SDK's own anonymous ID. Null when unavailable.
     * @param adjustClickLabel the Adjust click label used as web UUID. Null when unavailable.
     */
    data class Signals(
        val device: DeviceInfo,
        val advertisingId: AdvertisingIdState,
        val sdkAdvertiserIdCollectionEnabled: Boolean?,
        val sdkLimitEventAndDataUsage: Boolean?,
        val facebookAnonymousId: String?,
        val adjustClickLabel: String?
    )

    /**
     * advertiser_tracking semantics:
     *   - sdkAdvertiserIdCollectionEnabled == false → "0"
     *   - adId read failed                          → "unknown"
     *   - limitAdTracking == true                   → "0"
     *   - sdkAdvertiserIdCollectionEnabled == null  → "unknown"
     *   - valid uuid-formed adId                    → "1"
     *   - any other adId form                       → "unknown"
     */
    fun advertiserTracking(
        advertisingId: AdvertisingIdState,
        sdkAdvertiserIdCollectionEnabled: Boolean?
    ): String = when {
        // Order matters: a disabled collection flag gives "0" before anything else, and a failed
        // read gives "unknown" before the limit flag is trusted. With the flag still null,
        // limitAdTracking true gives "0" but a valid ID gives "unknown".
        sdkAdvertiserIdCollectionEnabled == false -> "0"
        advertisingId.readFailed -> UNKNOWN
        advertisingId.limitAdTracking -> "0"
        sdkAdvertiserIdCollectionEnabled == null -> UNKNOWN
        isValidAdvertisingId(advertisingId.id) -> "1"
        else -> UNKNOWN
    }

    /**
     * application_tracking:
     *   - sdkLimitEventAndDataUsage == true  → "0"
     *   - sdkLimitEventAndDataUsage == false → "1"
     *   - null → "unknown": the flag has not been observed.
     */
    fun applicationTracking(sdkLimitEventAndDataUsage: Boolean?): String = when (sdkLimitEventAndDataUsage) {
        // Null is kept distinct from false so an unobserved flag is never reported as "1".
        null -> UNKNOWN
        true -> "0"
        false -> "1"
    }

    /**
     * A well-formed UUID of all zeros is rejected, so it leads to "unknown" tracking and a gpsAdid
     * of "0".
     */
    fun isValidAdvertisingId(id: String?): Boolean =
        id != null && uuidPattern.matches(id) && id != "00000000-0000-0000-0000-000000000000"

    /**
     * anon_id: the Meta SDK's own anonymous ID, sent whenever advertiserTracking is not "0".
     * "none" when advertiserTracking is "0" or when the ID is unavailable or fails the
     * xzIdPattern check.
     */
    fun anonymousId(facebookAnonymousId: String?, advertiserTracking: String): String =
        if (advertiserTracking == "0") NONE
        else facebookAnonymousId?.takeIf { it.matches(xzIdPattern) } ?: NONE

    /** web_uuid: the Adjust click label when it is a UUID, else "none". */
    fun webUuid(adjustClickLabel: String?): String = adjustClickLabel?.takeIf { it.matches(uuidPattern) } ?: NONE

    /** GiB rounded to the nearest whole number, as a digit string. */
    fun bytesToGb(bytes: Long): String =
        Math.round(bytes / (1024.0 * 1024.0 * 1024.0)).toString()

    /**
     * Remove ISO control characters and U+2028/U+2029 from an extinfo item, trim whitespace,
     * then cap its length. JSON serialization (HTML escaping disabled) handles escaping.
     */
    fun sanitizeExtinfoItem(value: String?): String {
        // An empty string keeps the slot rather than removing it.
        if (value == null) return ""
        val stripped = buildString(value.length) {
            for (ch in value) {
                // U+2028 and U+2029 are not ISO control characters, so they are tested separately.
                val isIllegal = Character.isISOControl(ch) || ch == '\u2028' || ch == '\u2029'
                if (!isIllegal) append(ch)
            }
        }.trim()
        // The cap is applied after trimming, so surrounding whitespace does not use up the limit.
        // A 70-character value keeps its first 60 characters.
        return stripped.take(EXTINFO_ITEM_MAX)
    }

    /** Serialize the device snapshot into the fixed-order extinfo JSON array. */
    fun extinfo(device: DeviceInfo): String {
        // This list's length must stay equal to EXTINFO_SIZE; nothing here checks it.
        val items = listOf(
            "a2",                 // [0]
            device.packageName,   // [1]
            device.shortVersion,  // [2]
            device.longVersion,   // [3]
            device.osVersion,     // [4]
            device.deviceModel,   // [5]
            device.locale,        // [6]
            device.timezoneAbbr,  // [7]
            device.carrier,       // [8]
            device.screenWidth,   // [9]
            device.screenHeight,  // [10]
            device.screenDensity, // [11]
            device.cpuCores,      // [12]
            device.totalStorageGb,// [13]
            device.freeStorageGb, // [14]
            device.timezoneId     // [15]
        )
        // Every position goes through sanitizeExtinfoItem, so a null field becomes "" rather than
        // JSON null or a dropped entry. This keeps the array at 16 entries with fixed positions.
        return gson.toJson(items.map { sanitizeExtinfoItem(it) })
    }

    /** US-fixed format so the decimal separator is stable: "2.75", "3". */
    fun formatDensity(density: Float): String =
        DecimalFormat("#.##", DecimalFormatSymbols(Locale.US)).format(density)

    /** gpsAdid: the advertising ID when advertiser tracking is "1" and the ID is valid, else "0". */
    fun gpsAdid(advertisingId: AdvertisingIdState, advertiserTracking: String): String =
        if (advertiserTracking == "1" && advertisingId.id != null &&
            isValidAdvertisingId(advertisingId.id)
        ) advertisingId.id
        else GAID_NONE

    /** Assemble all six App Data properties in contract order. */
    fun properties(signals: Signals): Map<String, String> {
        // Computed once so meta_anon_id and gpsAdid are gated on the same value reported as
        // meta_advertiser_tracking.
        val advertiserTracking = advertiserTracking(signals.advertisingId, signals.sdkAdvertiserIdCollectionEnabled)
        // A linked map keeps insertion order, so callers iterate the properties in contract order.
        return linkedMapOf(
            KEY_EXTINFO to extinfo(signals.device),
            KEY_ADVERTISER_TRACKING to advertiserTracking,
            KEY_APPLICATION_TRACKING to applicationTracking(signals.sdkLimitEventAndDataUsage),
            KEY_ANON_ID to anonymousId(signals.facebookAnonymousId, advertiserTracking),
            KEY_WEB_UUID to webUuid(signals.adjustClickLabel),
            KEY_GPS_ADID to gpsAdid(signals.advertisingId, advertiserTracking)
        )
    }
}
