package io.cloudx.sdk.internal.advertisingid

/**
 * Data class containing advertising ID information.
 *
 * @property advertisingId The Google Advertising ID for the device.
 * @property isLimitAdTrackingEnabled Whether limit ad tracking is enabled for the device.
 */
internal data class AdvertisingIdData(val advertisingId: String, val isLimitAdTrackingEnabled: Boolean)
