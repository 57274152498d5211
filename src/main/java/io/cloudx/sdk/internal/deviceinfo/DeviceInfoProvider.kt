/*
 * Builds a single DeviceInfo snapshot from BuildInfoProvider fields, the app's resources, the
 * default locale and the telephony carrier name. The lazy deviceInfo property runs
 * collectDeviceInfo once and then returns that same object, so later locale or carrier changes are
 * not reflected by this instance. Only the carrier lookup is guarded; the resource and locale
 * reads are not.
 */
package io.cloudx.sdk.internal.deviceinfo

import android.content.Context
import android.telephony.TelephonyManager

import androidx.core.content.ContextCompat

import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.R
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.buildinfo.BuildInfoProvider
import io.cloudx.sdk.internal.util.ContextSingleton

import java.util.Locale

/**
 * Collects device metadata (manufacturer, model, OS version, locale, carrier, density).
 *
 * **Lazy Initialization:**
 * Data is lazily loaded on first access of [deviceInfo].
 *
 * @see BuildInfoProvider for Android API abstraction used by this provider.
 */
internal class DeviceInfoProvider internal constructor(
    private val appContext: Context,
    private val buildInfo: BuildInfoProvider,
) {

    private val logger: CloudXLogger = CXLogger.forComponent("DeviceInfoProvider")

    val deviceInfo: DeviceInfo by lazy { collectDeviceInfo() }

    private fun collectDeviceInfo(): DeviceInfo {
        // Starts empty so that a missing TelephonyManager, a null operator name or a thrown
        // exception all leave the carrier as "" rather than null.
        var mobileCarrier = ""
        try {
            val telephonyManager = ContextCompat.getSystemService(appContext, TelephonyManager::class.java)
            val carrierName = telephonyManager?.networkOperatorName
            if (carrierName != null) {
                mobileCarrier = carrierName
            }
        } catch (e: Exception) {
            logger.w("Failed to get mobile carrier", e)
        }

        // isTablet comes from a resource boolean, so its value follows whichever resource
        // qualifier matches the device configuration. language is a BCP 47 tag such as "en-US",
        // and density is the display scale factor, for example 2.0 on an xhdpi screen.
        return DeviceInfo(
            manufacturer = buildInfo.manufacturer,
            model = buildInfo.model,
            hardware = buildInfo.hardware,
            isTablet = appContext.resources.getBoolean(R.bool.isTablet),
            os = "android",
            versionRelease = buildInfo.versionRelease,
            apiLevel = buildInfo.sdkInt,
            language = Locale.getDefault().toLanguageTag(),
            mobileCarrier = mobileCarrier,
            density = appContext.resources.displayMetrics.density
        )
    }

    companion object {
        private fun createFromContext(context: Context): DeviceInfoProvider {
            return DeviceInfoProvider(
                appContext = context,
                buildInfo = BuildInfoProvider()
            )
        }

        /**
         * Each shared instance is built through createFromContext with a default
         * BuildInfoProvider, so supplying any other BuildInfoProvider requires the internal
         * constructor.
         */
        private val singleton = ContextSingleton(::createFromContext)

        fun instance(context: Context): DeviceInfoProvider = singleton.get(context)
    }
}
