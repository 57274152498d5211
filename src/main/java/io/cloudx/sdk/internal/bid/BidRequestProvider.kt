/*
 * Builds the OpenRTB-style JSON bid request for one auction, running on Dispatchers.IO and reading
 * device, app, screen, connection, advertising-ID, install-ID, geo, privacy and key-value state
 * from injected providers. createBidRequest writes the request in this order: source, app, device
 * with geo, one impression with per-format sizing and session metrics, regulations, SDK
 * extensions, then user and app key-values and a hashed-user EID. One privacy check taken at the
 * start decides every personal field: the advertising ID, coordinates, the Android ID, user
 * key-values and the EID. The key-value steps reuse objects created earlier, so that order must be
 * kept.
 */
package io.cloudx.sdk.internal.bid

import android.content.Context
import io.cloudx.sdk.adapter.CloudXAdapterBidRequestExtrasProvider
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.toCloudXAdFormat
import io.cloudx.sdk.internal.advertisingid.AdvertisingIdProvider
import io.cloudx.sdk.internal.appinfo.AppInfoProvider
import io.cloudx.sdk.internal.connectioninfo.ConnectionInfoProvider
import io.cloudx.sdk.internal.connectioninfo.toOrtbConnectionType
import io.cloudx.sdk.internal.deviceinfo.AndroidIdProvider
import io.cloudx.sdk.internal.deviceinfo.DeviceInfoProvider
import io.cloudx.sdk.internal.deviceinfo.toOrtbDeviceType
import io.cloudx.sdk.internal.geo.GeoInfo
import io.cloudx.sdk.internal.httpclient.UserAgentProvider
import io.cloudx.sdk.internal.privacy.LocationSharingState
import io.cloudx.sdk.internal.privacy.PrivacyService
import io.cloudx.sdk.internal.screen.ScreenInfoProvider
import io.cloudx.sdk.internal.state.InstallIdProvider
import io.cloudx.sdk.internal.state.SdkKeyValueState
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryTracker
import io.cloudx.sdk.internal.tracker.SessionMetricsTracker
import io.cloudx.sdk.internal.tracker.metrics.MetricsTracking
import io.cloudx.sdk.internal.util.toInt
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Apart from context and the required trackers, each provider defaults to its shared instance for
 * the same context, so tests can pass their own.
 */
internal class BidRequestProvider(
    private val context: Context,
    private val sessionMetricsTracker: SessionMetricsTracker,
    private val adapterBidRequestExtrasProviders: Map<AdNetwork, CloudXAdapterBidRequestExtrasProvider>,
    private val geoInfo: GeoInfo,
    private val privacyService: PrivacyService,
    private val sessionId: String,
    private val metricsTracker: MetricsTracking? = null,
    private val metricsTelemetryTracker: MetricsTelemetryTracker? = null,
    private val sdkVersion: String = "3.2.0",
    private val pluginVersion: String? = null,
    private val testMode: Int = 0,

    private val appInfoProvider: AppInfoProvider = AppInfoProvider.instance(context),
    private val deviceInfoProvider: DeviceInfoProvider = DeviceInfoProvider.instance(context),
    private val screenInfoProvider: ScreenInfoProvider = ScreenInfoProvider.instance(context),
    private val connectionInfoProvider: ConnectionInfoProvider = ConnectionInfoProvider.instance(context),
    private val userAgentProvider: UserAgentProvider = UserAgentProvider.instance(context),
    private val advertisingIdProvider: AdvertisingIdProvider = AdvertisingIdProvider.instance(context),
    private val installIdProvider: InstallIdProvider = InstallIdProvider.instance(context),
    private val androidIdProvider: AndroidIdProvider = AndroidIdProvider.instance(context),
) {

    /**
     * Per-request inputs. A null tmaxMs leaves "tmax" out of the request, and the default extras
     * provider supplies an empty map.
     */
    data class Params(
        val adUnitId: String,
        val adType: AdType,
        val accountId: String,
        val appKey: String,
        val appId: String,
        val tmaxMs: Int? = null,
        val pubBidRequestExtrasProvider: () -> Map<String, Any> = { emptyMap() },
    )

    /**
     * The auctionId is written both as the request "id" and as "source.tid". The work runs on
     * Dispatchers.IO, so the caller's thread does not run the provider reads.
     */
    suspend fun createBidRequest(params: Params, auctionId: String): JSONObject = withContext(Dispatchers.IO) {
        // Read once, so every personal field in this request follows the same decision, even if
        // consent changes while the request is being built.
        val shouldClearPersonalData = privacyService.shouldClearPersonalData()
        // One metrics snapshot feeds both putSessionMetrics and "sess_time", so the two always
        // agree.
        val sessionMetrics = sessionMetricsTracker.getMetrics()

        // The publisher lambda is called exactly once per request. A null result leaves
        // "local_extra_parameters" out.
        val pubBidRequestExtrasJson = params.pubBidRequestExtrasProvider().toPubBidRequestExtrasJson()

        val bidRequest = JSONObject().apply {
            put("id", auctionId)
            put("test", testMode) // 0 = real traffic, 1 = test mode
            put("at", 1) // Auction type
            // The JSON key is "tmax" and Params names it tmaxMs, so the value is treated as
            // milliseconds.
            params.tmaxMs?.let { put("tmax", it) }

            // Source with install_id in ext
            put("source", JSONObject().apply {
                put("fd", 1) // Final sale decision
                put("tid", auctionId)
                put("ext", JSONObject().apply {
                    put("cx", JSONObject().apply {
                        put("install_id", installIdProvider.installId)
                    })
                })
            })

            // App
            val deviceInfo = deviceInfoProvider.deviceInfo
            // The app name read here and the one read again for the EID source come from separate
            // getAppInfo calls.
            val appInfo = appInfoProvider.getAppInfo()
            put("app", JSONObject().apply {
                put("id", params.appId)
                put("bundle", appInfo.packageName)
                put("ver", appInfo.appVersion)
                put("content", JSONObject().apply {
                    put("language", deviceInfo.language)
                })
                put("publisher", JSONObject().apply {
                    put("ext", JSONObject().apply {
                        put("prebid", JSONObject().apply {
                            put("parentAccount", params.accountId)
                        })
                    })
                })
            })

            // Device
            val advertisingId = advertisingIdProvider.getAdvertisingId()
            // A limited-ad-tracking flag of true becomes 1, and that value fills both "dnt" and
            // "lmt". It also blocks the Android ID extension further down.
            val dntValue = advertisingId.isLimitAdTrackingEnabled.toInt()
            val screenInfo = screenInfoProvider.screenInfo
            put("device", JSONObject().apply {
                put("carrier", deviceInfo.mobileCarrier)
                // When connection info is null, a null type goes to toOrtbConnectionType, which
                // decides the value written.
                put("connectiontype", connectionInfoProvider.getConnectionInfo()?.type.toOrtbConnectionType())
                put("devicetype", deviceInfo.toOrtbDeviceType())
                put("dnt", dntValue)
                put("lmt", dntValue)
                put("h", screenInfo.heightPx)
                put("w", screenInfo.widthPx)
                put("pxratio", screenInfo.density)
                put("ppi", screenInfo.densityDpi)
                put("make", deviceInfo.manufacturer)
                put("os", deviceInfo.os)
                put("osv", deviceInfo.osVersion)
                put("model", deviceInfo.model)
                put("hwv", deviceInfo.hwVersion)
                put("ua", userAgentProvider.userAgent)
                put("language", deviceInfo.language)
                // The "ifa" key is written in both cases, but the advertising ID itself goes in
                // only when personal data need not be cleared.
                put("ifa", if (shouldClearPersonalData) "" else advertisingId.advertisingId)

                // "utcoffset" is in minutes: the zone's offset now in milliseconds divided by
                // 60000. For example, UTC+5:30 gives 19800000 / 60000 = 330, and daylight saving
                // is included because the current time is used.
                put("geo", JSONObject().apply {
                    // Coordinates need both consent to keep personal data and location sharing
                    // switched on.
                    if (!shouldClearPersonalData && LocationSharingState.isEnabled) {
                        val lat = geoInfo.lat
                        val lon = geoInfo.lon
                        // Either coordinate alone is enough. Each one is narrowed to Float before
                        // formatting, and "type" 2 appears only when at least one coordinate was
                        // written.
                        if (lat != null || lon != null) {
                            lat?.let { put("lat", formatCoordinate(it.toFloat())) }
                            lon?.let { put("lon", formatCoordinate(it.toFloat())) }
                            put("type", 2) // Location type
                        }
                    }

                    // Always write these ones
                    put("utcoffset", TimeZone.getDefault().let { it.getOffset(Date().time) / 60000 })
                    // JSONObject.put replaces existing keys, so a processed entry named "lat",
                    // "lon" or "utcoffset" overrides the value written above.
                    geoInfo.processedGeoInfo.forEach { (key, value) -> put(key, value) }
                })

                // Android hardware ID (ANDROID_ID) — separate from advertising ID
                if (!shouldClearPersonalData && dntValue == 0) {
                    // "ifv" is sent only when personal data is kept and limited ad tracking is off
                    // (dntValue 0).
                    put("ext", JSONObject().apply {
                        put("ifv", androidIdProvider.androidId)
                    })
                }
            })

            // Impressions
            put("imp", JSONArray().apply {
                put(JSONObject().apply {
                    put("id", "1")
                    put("tagid", params.adUnitId)
                    put("secure", 1) // HTTPS
                    put("displaymanager", "cloudx")
                    put("displaymanagerver", sdkVersion)
                    put("bidfloorcur", "USD")
                    // Only one of these flags can be true, because adType matches a single
                    // subtype.
                    val isBanner = params.adType is AdType.Banner
                    val isRewarded = params.adType is AdType.Rewarded
                    val isNative = params.adType is AdType.Native

                    // Any type that is neither banner nor native counts as fullscreen, rewarded
                    // included, so a rewarded unit gets "instl" 1 as well as "rwdd" 1.
                    val isInterstitial = !isBanner && !isNative
                    put("instl", if (isInterstitial) 1 else 0)
                    if (isRewarded) {
                        put("rwdd", 1)
                    }

                    // A banner uses its declared view size. Every other format falls back to the
                    // screen size in dp, not pixels.
                    val defaultSize = if (isBanner) {
                        val viewSize = (params.adType as AdType.Banner).size
                        viewSize.w to viewSize.h
                    } else {
                        screenInfo.widthDp to screenInfo.heightDp
                    }

                    // Ad position: 7 for fullscreen formats, 0 for banner and native
                    val position = if (isBanner || isNative) 0 else 7

                    // Native goes first, so a native unit never reaches the banner or rewarded
                    // builders. Those two share the same default formats, size and position.
                    if (isNative) {
                        putNativeImp()
                    } else if (isRewarded) {
                        putRewardedImp(defaultFormats, defaultSize, position)
                    } else {
                        putBannerImp(defaultFormats, defaultSize, position)
                    }

                    // Runs after the format-specific fields, so session metrics land on the same
                    // impression object.
                    putSessionMetrics(sessionMetrics)

                    put("ext", JSONObject().apply {
                        put("cx", JSONObject().apply {
                            put("format", params.adType.toFormatName())
                            put("ad_unit_id", params.adUnitId)
                            put("sess_id", sessionId)
                            // With the Long literal the product is a Long. For example, 42 seconds
                            // is written as 42000.
                            put("sess_time", sessionMetrics.durationSeconds * 1000L) // sec to ms
                            pubBidRequestExtrasJson?.let { put("local_extra_parameters", it) }
                        })

                        // Adapter extras sit beside "cx" inside the impression's "ext", not inside
                        // "cx".
                        putAdapterExtras(adapterBidRequestExtrasProviders)
                    })
                })
            })

            // Regulations
            putOrtbRegsExtension(privacyService)

            // Extensions
            put("ext", JSONObject().apply {
                // Asks the Prebid-side auction to report the status of every bid.
                put("prebid", JSONObject().apply {
                    put("returnallbidstatus", true)
                })
                put("cloudx", JSONObject().apply {
                    put("sdkReleaseVersion", sdkVersion)
                    pluginVersion?.let { put("pluginVersion", it) }
                    // Request-level adapter extras are keyed by the CloudX form of the ad type.
                    // Both metrics trackers may be null.
                    putBidRequestAdapterExtras(
                        context,
                        adapterBidRequestExtrasProviders,
                        params.adType.toCloudXAdFormat(),
                        metricsTracker,
                        metricsTelemetryTracker
                    )
                })
            })

            // Key-value data
            val userKv = SdkKeyValueState.getUserKeyValues().toMap()
            // Both maps are copied with toMap before iteration, so the request works from a
            // snapshot.
            val appKv = SdkKeyValueState.getAppKeyValues().toMap()
            val hashedUserId = SdkKeyValueState.getHashedUserId()

            // User key-values are dropped entirely when personal data must be cleared. App
            // key-values below are not.
            if (!shouldClearPersonalData && userKv.isNotEmpty()) {
                getOrCreateObject("user").getOrCreateObject("ext").put("data", JSONObject().apply {
                    userKv.forEach { (key, value) -> put(key, value) }
                })
            }

            // getJSONObject expects "app" to exist already, which holds only because the app
            // object was written earlier. Moving this block above it would throw a JSONException.
            if (appKv.isNotEmpty()) {
                getJSONObject("app").getOrCreateObject("ext").put("data", JSONObject().apply {
                    appKv.forEach { (key, value) -> put(key, value) }
                })
            }

            // User EID (hashed user ID)
            if (!shouldClearPersonalData && hashedUserId?.isNotEmpty() == true) {
                // getOrCreateObject reuses any "user.ext" made for key-values, so "data" and
                // "eids" share one user object. The EID is skipped when the hashed ID is null or
                // empty.
                getOrCreateObject("user").getOrCreateObject("ext").getOrCreateArray("eids").put(JSONObject().apply {
                    put("source", appInfoProvider.getAppInfo().packageName)
                    put("uids", JSONArray().apply {
                        put(JSONObject().apply {
                            put("id", hashedUserId)
                            put("atype", 3) // Agent type
                        })
                    })
                })
            }
        }

        // The complete request is built before it is returned, and nothing here sends it.
        return@withContext bidRequest
    }
}
