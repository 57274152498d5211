package com.jalvofen.panda.analytics

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.telephony.TelephonyManager
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.util.LogUtils
import com.qonversion.android.sdk.Qonversion
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object MetaAppDataCollector {
    @JvmField
    val refresher =
        MetaAppDataRefresher(
            scope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
            mainDispatcher = Dispatchers.Main,
            collect = ::collect,
            setProperty = ::setUserProperty,
            logDebug = ::logDebugInfo,
        )

    fun refresh(reason: String, attribution: AdjustAttribution? = null) {
        refresher.refresh(reason, attribution)
    }

    /**
     * A passed attribution takes precedence over the one Adjust has cached.
     */
    fun collect(attribution: AdjustAttribution?): MetaAppDataContract.Signals {
        val context = appContext
        // Each Facebook read below is skipped until the SDK reports initialized, and any throw
        // also yields null, so null means unknown rather than false.
        val fbInitialized =
            runCatching { FacebookSdk.isInitialized() }.getOrDefault(false)

        return MetaAppDataContract.Signals(
            deviceInfo = getDeviceInfo(context),
            advertisingId = getAdvertisingIdState(context),
            allowSharingData = runCatching {
                if (fbInitialized) FacebookSdk.getAdvertiserIDCollectionEnabled() else null
            }.getOrNull(),
            limitEventAndDataUsage = runCatching {
                if (fbInitialized) FacebookSdk.getLimitEventAndDataUsage(context) else null
            }.getOrNull(),
            anonymousId = runCatching {
                if (fbInitialized) AppEventsLogger.getAnonymousAppDeviceGUID(context) else null
            }.getOrNull(),
            adjustClickLabel = runCatching {
                (attribution ?: Adjust.getAttribution())?.clickLabel
            }.getOrNull(),
        )
    }

    fun setUserProperty(key: String, value: String) {
        Qonversion.getSharedInstance().setCustomUserProperty(key, value)
    }

    fun logDebugInfo(it: String) {
        LogUtils.debugInfo("MetaAppData", it)
    }

    fun getAdvertisingIdState(context: Context): MetaAppDataContract.AdvertisingIdState {
        // This is a blocking call, and the refresher runs collection on the IO scope. Any failure
        // leaves the state unavailable.
        val idInfo = runCatching {
            AdvertisingIdClient.getAdvertisingIdInfo(context)
        }.getOrNull()

        // When no id info could be read, isLimited reports false, so check unavailable first.
        return MetaAppDataContract.AdvertisingIdState(
            value = idInfo?.id,
            isLimited = idInfo?.isLimitAdTrackingEnabled ?: false,
            unavailable = idInfo == null,
        )
    }

    fun getDeviceInfo(context: Context): MetaAppDataContract.DeviceInfo {
        val metrics = context.resources.displayMetrics
        val timeZone = TimeZone.getDefault()

        // If the locale list is empty or the read fails, locale is null.
        val locale = runCatching {
            context.resources.configuration.locales.get(0)
        }.getOrNull()

        return MetaAppDataContract.DeviceInfo(
            bundleId = context.packageName,
            bundleVersion = "128",
            bundleShortVersion = "3.0.8",
            osVersion = Build.VERSION.RELEASE,
            deviceModelName = Build.MODEL,
            // language and country joined with "_", empty parts skipped
            locale = locale?.let {
                // For example, "en" and "US" become "en_US", and an empty country gives just "en".
                listOf(it.language, it.country).filter { part -> part.isNotEmpty() }.joinToString("_")
            },
            timezoneAbbreviation = runCatching {
                // The short name follows the current daylight state, so it can differ across a
                // season change.
                timeZone.getDisplayName(timeZone.inDaylightTime(Date()), TimeZone.SHORT)
            }.getOrNull(),
            carrierName = runCatching {
                // Without a telephony service the cast gives null, and so does carrierName.
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                tm?.networkOperatorName
            }.getOrNull(),
            resolutionWidth = metrics.widthPixels.toString(),
            resolutionHeight = metrics.heightPixels.toString(),
            dpi = MetaAppDataContract.formatDensity(metrics.density),
            cpuCount = Runtime.getRuntime().availableProcessors().toString(),
            totalStorage = readStorageGb(::getTotalStorageBytes),
            availableStorage = readStorageGb(::getAvailableStorageBytes),
            timeZoneIdentifier = timeZone.id,
        )
    }

    fun getTotalStorageBytes(it: StatFs) = it.totalBytes

    fun getAvailableStorageBytes(it: StatFs) = it.availableBytes

    /**
     * Returns null when external storage isn't mounted or reading it throws.
     */
    fun readStorageGb(read: (StatFs) -> Long): String? = runCatching {
        val state = Environment.getExternalStorageState()
        if (state != Environment.MEDIA_MOUNTED) return null
        MetaAppDataContract.bytesToGb(read(StatFs(Environment.getExternalStorageDirectory().path)))
    }.getOrNull()
}
