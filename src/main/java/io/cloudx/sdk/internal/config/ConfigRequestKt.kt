/*
 * Builds a ConfigRequest from app info, device info, the advertising ID data, the Android ID and
 * adapter metadata. Each source comes from a provider that defaults to the instance for the given
 * context but can be passed in. The function is suspend, so it must be called from a coroutine.
 */
@file:JvmName("ConfigRequestKt")

package io.cloudx.sdk.internal.config

import android.content.Context
import io.cloudx.sdk.internal.advertisingid.AdvertisingIdProvider
import io.cloudx.sdk.internal.appinfo.AppInfoProvider
import io.cloudx.sdk.internal.deviceinfo.AndroidIdProvider
import io.cloudx.sdk.internal.deviceinfo.DeviceInfoProvider
import io.cloudx.sdk.internal.initialization.AdapterMetadataResolver

/**
 * Default for sdkVersion when the caller passes none; it is copied into the request unchanged.
 */
private const val SdkVersion = "3.2.0"

internal suspend fun createConfigRequest(
    context: Context,
    pluginVersion: String? = null,
    sdkVersion: String = SdkVersion,
    appInfoProvider: AppInfoProvider = AppInfoProvider.instance(context),
    deviceInfoProvider: DeviceInfoProvider = DeviceInfoProvider.instance(context),
    advertisingIdProvider: AdvertisingIdProvider = AdvertisingIdProvider.instance(context),
    androidIdProvider: AndroidIdProvider = AndroidIdProvider.instance(context),
    adapterMetadataResolver: AdapterMetadataResolver = AdapterMetadataResolver()
): ConfigRequest {
    val appInfo = appInfoProvider.getAppInfo()
    val deviceInfo = deviceInfoProvider.deviceInfo
    val advertisingIdData = advertisingIdProvider.getAdvertisingId()

    val packageName = appInfo.packageName
    val os = deviceInfo.os
    val osVersion = deviceInfo.osVersion
    val model = deviceInfo.model
    val manufacturer = deviceInfo.manufacturer
    // The advertising ID is always copied through, whether or not limited ad tracking is on.
    val advertisingId = advertisingIdData.advertisingId

    // The Android ID is only shared when limited ad tracking is off
    val androidId = androidIdProvider.androidId
    // Example: with isLimitAdTrackingEnabled true, ifv is null and toJson omits the ifv key; with
    // false, ifv is the Android ID as read.
    val ifv: String? = if (advertisingIdData.isLimitAdTrackingEnabled) null else androidId
    // The same flag becomes dnt, so limited tracking yields dnt true together with no ifv.
    val limitAdTrackingEnabled = advertisingIdData.isLimitAdTrackingEnabled

    val adapterMetadataList = adapterMetadataResolver.resolve()

    return ConfigRequest(
        bundle = packageName,
        os = os,
        osVersion = osVersion,
        deviceModel = model,
        deviceManufacturer = manufacturer,
        sdkVersion = sdkVersion,
        pluginVersion = pluginVersion,
        advertisingId = advertisingId,
        ifv = ifv,
        dnt = limitAdTrackingEnabled,
        adapterMetadata = adapterMetadataList
    )
}
