/*
 * Gathers app, device, geo and SDK details into one immutable value and turns it into a JSON
 * object for telemetry. The companion's create maps AppInfo, DeviceInfo, GeoInfo and
 * caller-supplied IDs onto the fields, and toJson serializes them. No state is shared, and
 * instances are not changed after construction.
 */
package io.cloudx.sdk.internal.telemetry

import io.cloudx.sdk.internal.appinfo.AppInfo
import io.cloudx.sdk.internal.deviceinfo.DeviceInfo
import io.cloudx.sdk.internal.geo.GeoInfo
import org.json.JSONObject

internal data class TelemetrySdkContext(
    val appBundle: String,
    val appVersion: String,
    val appBuildNumber: String,
    val sdkVersion: String,
    val pluginVersion: String?,
    val deviceOS: String,
    val deviceCountry: String?,
    val deviceName: String,
    val deviceType: String,
    val osVersion: String,
    val deviceIFA: String,
    val deviceIFV: String?,
    val deviceLanguage: String?,
    val screenScale: Float,
    val isVirtualDevice: Boolean,
    val androidApiLevel: Int,
    val appDistribution: String?
) {
    /**
     * Returns a new JSONObject each call. Non-optional strings such as appBundle, sdkVersion and
     * deviceIFA are written even when empty, while optional ones and non-positive numbers are
     * omitted, so readers must treat absent keys as unknown.
     */
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("appBundle", appBundle)
            // Optional values that are null or blank are left out of the payload.
            appVersion.takeIf { !it.isNullOrBlank() }?.let { put("appVersion", it) }
            appBuildNumber.takeIf { !it.isNullOrBlank() }?.let { put("appBuildNumber", it) }
            put("sdkVersion", sdkVersion)
            pluginVersion.takeIf { !it.isNullOrBlank() }?.let { put("pluginVersion", it) }
            put("deviceOS", deviceOS)
            deviceCountry.takeIf { !it.isNullOrBlank() }?.let { put("deviceCountry", it) }
            put("deviceName", deviceName)
            put("deviceType", deviceType)
            put("osVersion", osVersion)
            put("deviceIFA", deviceIFA)
            deviceIFV.takeIf { !it.isNullOrBlank() }?.let { put("deviceIFV", it) }
            deviceLanguage.takeIf { !it.isNullOrBlank() }?.let { put("deviceLanguage", it) }
            // A scale of 0f or less is skipped; a positive one like 2.75f is widened to Double and
            // written as 2.75.
            if (screenScale > 0f) put("screenScale", screenScale.toDouble())
            put("isVirtualDevice", isVirtualDevice)
            // An API level of 0 or below is left out rather than sent as a real level.
            if (androidApiLevel > 0) put("androidApiLevel", androidApiLevel)
            appDistribution.takeIf { !it.isNullOrBlank() }?.let { put("appDistribution", it) }
        }
    }

    companion object {
        fun create(
            appInfo: AppInfo,
            deviceInfo: DeviceInfo,
            geoInfo: GeoInfo,
            advertisingId: String,
            sdkVersion: String,
            pluginVersion: String?,
            appSetId: String?,
            isVirtualDevice: Boolean,
            appDistribution: String?
        ): TelemetrySdkContext {
            // deviceName joins manufacturer and model with one space, so "Google" and "Pixel 7"
            // give "Google Pixel 7". deviceOS is always "Android", isTablet picks "tablet" or
            // "phone", and appSetId is stored as deviceIFV.
            return TelemetrySdkContext(
                appBundle = appInfo.packageName,
                appVersion = appInfo.appVersion,
                appBuildNumber = appInfo.versionCode,
                sdkVersion = sdkVersion,
                pluginVersion = pluginVersion,
                deviceOS = "Android",
                deviceCountry = geoInfo.country,
                deviceName = "${deviceInfo.manufacturer} ${deviceInfo.model}",
                deviceType = if (deviceInfo.isTablet) "tablet" else "phone",
                osVersion = deviceInfo.osVersion,
                deviceIFA = advertisingId,
                deviceIFV = appSetId,
                deviceLanguage = deviceInfo.language,
                screenScale = deviceInfo.screenDensity,
                isVirtualDevice = isVirtualDevice,
                androidApiLevel = deviceInfo.apiLevel,
                appDistribution = appDistribution
            )
        }
    }
}
