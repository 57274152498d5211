/*
 * Gathers device details, advertising-ID state, Facebook SDK settings and the Adjust click label
 * into one MetaAppDataContract.Signals value. It also wires that gathering into a
 * MetaAppDataRefresher. The refresher receives collect as its signal source, setUserProperty as
 * its sink, which writes Qonversion custom user properties, and logDebugInfo as its logger.
 * refresh only forwards to that refresher. Many reads are wrapped in runCatching, so a failing
 * source becomes null or a default instead of aborting the whole collection.
 */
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
            writeContext = Dispatchers.Main,
            signals = ::collect,
            sink = ::setUserProperty,
            log = ::logDebugInfo,
        )

    fun refresh(reason: String, attribution: AdjustAttribution? = null) {
        refresher.refresh(reason, attribution)
    }

    /**
     * Each Facebook read is gated on isInitialized, so an uninitialized SDK yields null without
     * being called. An attribution passed in takes precedence, and Adjust.getAttribution() is
     * consulted only when it is null.
     */
    fun collect(attribution: AdjustAttribution?): MetaAppDataContract.Signals {
        val context = appContext
        // A throwing isInitialized counts as not initialized, which sends the three Facebook
        // fields to null.
        val fbInitialized =
            runCatching { FacebookSdk.isInitialized() }.getOrDefault(false)

        return MetaAppDataContract.Signals(
            device = getDeviceInfo(context),
            advertisingId = getAdvertisingIdState(context),
            sdkAdvertiserIdCollectionEnabled = runCatching {
                if (fbInitialized) FacebookSdk.getAdvertiserIDCollectionEnabled() else null
            }.getOrNull(),
            sdkLimitEventAndDataUsage = runCatching {
                if (fbInitialized) FacebookSdk.getLimitEventAndDataUsage(context) else null
            }.getOrNull(),
            facebookAnonymousId = runCatching {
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

    /**
     * getAdvertisingIdInfo blocks and rejects main-thread calls. Any such failure gives id null,
     * limitAdTracking false and readFailed true, so readFailed separates a failed read from a real
     * opt-out.
     */
    fun getAdvertisingIdState(context: Context): MetaAppDataContract.AdvertisingIdState {
        val idInfo = runCatching {
            AdvertisingIdClient.getAdvertisingIdInfo(context)
        }.getOrNull()

        return MetaAppDataContract.AdvertisingIdState(
            id = idInfo?.id,
            limitAdTracking = idInfo?.isLimitAdTrackingEnabled ?: false,
            readFailed = idInfo == null,
        )
    }

    fun getDeviceInfo(context: Context): MetaAppDataContract.DeviceInfo {
        val metrics = context.resources.displayMetrics
        val timeZone = TimeZone.getDefault()
        // This call sits outside runCatching, so a lookup failure propagates out of getDeviceInfo
        // and collect.
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)

        val locale = runCatching {
            context.resources.configuration.locales.get(0)
        }.getOrNull()

        return MetaAppDataContract.DeviceInfo(
            packageName = context.packageName,
            longVersion = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toString()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toString()
            },
            shortVersion = packageInfo.versionName.orEmpty(),
            osVersion = Build.VERSION.RELEASE,
            deviceModel = Build.MODEL,
            // language and country joined with "_", empty parts skipped
            locale = locale?.let {
                listOf(it.language, it.country).filter { part -> part.isNotEmpty() }.joinToString("_")
            },
            timezoneAbbr = runCatching {
                // The short name is the daylight one only while the zone is in daylight time at
                // this moment. A zone observing summer time therefore reports its summer
                // abbreviation.
                timeZone.getDisplayName(timeZone.inDaylightTime(Date()), TimeZone.SHORT)
            }.getOrNull(),
            carrier = runCatching {
                // The safe cast yields null when the service is missing or of another type, which
                // leaves carrier null.
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                tm?.networkOperatorName
            }.getOrNull(),
            screenWidth = metrics.widthPixels.toString(),
            screenHeight = metrics.heightPixels.toString(),
            screenDensity = MetaAppDataContract.formatDensity(metrics.density),
            cpuCores = Runtime.getRuntime().availableProcessors().toString(),
            totalStorageGb = readStorageGb(::getTotalStorageBytes),
            freeStorageGb = readStorageGb(::getAvailableStorageBytes),
            timezoneId = timeZone.id,
        )
    }

    fun getTotalStorageBytes(it: StatFs) = it.totalBytes

    fun getAvailableStorageBytes(it: StatFs) = it.availableBytes

    /**
     * read picks total or available bytes, and MetaAppDataContract.bytesToGb formats the result.
     * The result is null when storage is not mounted or when StatFs or read throws.
     */
    fun readStorageGb(read: (StatFs) -> Long): String? = runCatching {
        val state = Environment.getExternalStorageState()
        // runCatching is inline, so this return exits readStorageGb itself rather than just the
        // lambda.
        if (state != Environment.MEDIA_MOUNTED) return null
        MetaAppDataContract.bytesToGb(read(StatFs(Environment.getExternalStorageDirectory().path)))
    }.getOrNull()
}
