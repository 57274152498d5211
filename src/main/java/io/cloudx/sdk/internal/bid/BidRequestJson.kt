/*
 * Helpers that fill parts of a bid request JSONObject: banner, rewarded and native impressions,
 * session counters, regs and consent, the bidder list and per-adapter extras. Each writes into its
 * receiver. Helpers that share "ext" or "user" reach them through getOrCreateObject, so they add
 * to what is there instead of replacing it. putBidRequestAdapterExtras is the only suspending one;
 * it asks adapters one at a time, each bounded by a timeout.
 */
package io.cloudx.sdk.internal.bid

import android.content.Context
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasListener
import io.cloudx.sdk.adapter.CloudXAdapterBidRequestExtrasProvider
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.adapter.BidExtrasParamsImpl
import io.cloudx.sdk.internal.privacy.PrivacyService
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryTracker
import io.cloudx.sdk.internal.toBidRequestString
import io.cloudx.sdk.internal.tracker.SessionMetrics
import io.cloudx.sdk.internal.tracker.metrics.MetricsData
import io.cloudx.sdk.internal.tracker.metrics.MetricsTracking
import io.cloudx.sdk.internal.tracker.metrics.MetricsType
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONArray
import org.json.JSONObject

/** Sizes (dp) offered for full-screen impressions besides the screen size: portrait and landscape. */
internal val defaultFormats: List<Pair<Int, Int>> = listOf(320 to 480, 480 to 320, 768 to 1024, 1024 to 768)

/** How long one adapter may take to hand over its bid request extras (bid token). */
private const val ADAPTER_EXTRAS_TIMEOUT_MS = 1_000L

/**
 * Uses AdType's name unchanged.
 */
internal fun AdType.toFormatName(): String = name

/** Coordinates go out with four decimals (about 11 m). */
internal fun formatCoordinate(value: Float): Double = String.format(Locale.US, "%.4f", value).toDouble()

/**
 * Returns the object already under key, or puts a new empty one and returns that, so later writes
 * land in the request; a non-object value under key is replaced.
 */
internal fun JSONObject.getOrCreateObject(key: String): JSONObject =
    optJSONObject(key) ?: JSONObject().also { put(key, it) }

internal fun JSONObject.getOrCreateArray(key: String): JSONArray =
    optJSONArray(key) ?: JSONArray().also { put(key, it) }

/**
 * Each (w, h) pair becomes {"w", "h"}, in list order.
 */
private fun formatArray(formats: List<Pair<Int, Int>>) = JSONArray().apply {
    formats.forEach { (w, h) -> put(JSONObject().put("w", w).put("h", h)) }
}

/** A display impression of [size], also accepting [formats]. */
internal fun JSONObject.putBannerImp(formats: List<Pair<Int, Int>>, size: Pair<Int, Int>, position: Int) {
    put("banner", JSONObject().apply {
        put("w", size.first)
        put("h", size.second)
        put("pos", position)
        // The requested size goes first, then the others without it: size 320x480 with
        // defaultFormats gives four entries led by 320x480, while 360x640 gives five led by
        // 360x640.
        put("format", formatArray(listOf(size) + formats.filter { it != size }))
    })
}

/** A rewarded impression: display plus rewarded video. */
internal fun JSONObject.putRewardedImp(formats: List<Pair<Int, Int>>, size: Pair<Int, Int>, position: Int) {
    // The rewarded impression carries both a banner and a video object of the same size and
    // position.
    putBannerImp(formats, size, position)
    put("video", JSONObject().apply {
        put("w", size.first)
        put("h", size.second)
        put("pos", position)
        put("mimes", JSONArray(listOf("video/mp4")))
        put("protocols", JSONArray(listOf(2, 3, 5, 6)))
    })
}

/** A native impression asking for title, image, icon, body and call to action. */
internal fun JSONObject.putNativeImp() {
    // Assets 1 and 2 are required, assets 3 to 5 optional.
    val assets = JSONArray().apply {
        put(JSONObject().put("id", 1).put("required", 1).put("title", JSONObject().put("len", 90)))
        put(JSONObject().put("id", 2).put("required", 1).put("img", JSONObject().put("type", 3)))
        put(JSONObject().put("id", 3).put("required", 0).put("img", JSONObject().put("type", 1)))
        put(JSONObject().put("id", 4).put("required", 0).put("data", JSONObject().put("type", 2)))
        put(JSONObject().put("id", 5).put("required", 0).put("data", JSONObject().put("type", 12)))
    }
    put("native", JSONObject().apply {
        put("ver", "1.2")
        // The native request is sent as JSON text inside a string, not as a nested object.
        put("request", JSONObject().put("ver", "1.2").put("assets", assets).toString())
    })
}

internal fun JSONObject.putSessionMetrics(metrics: SessionMetrics) {
    // Merges into any existing ext.cx but replaces an earlier session object.
    getOrCreateObject("ext").getOrCreateObject("cx").put("session", JSONObject().apply {
        put("total_imps", metrics.totalImpressions)
        put("banner_imps", metrics.bannerImpressions)
        put("mrec_imps", metrics.mrecImpressions)
        put("inter_imps", metrics.interImpressions)
        put("rewarded_imps", metrics.rewardedImpressions)
        put("native_imps", metrics.nativeImpressions)
        put("session_seconds", metrics.timeFromSessionStart.toDouble())
    })
}

/** Names the networks that can bid for this impression (those with an extras provider). */
internal fun JSONObject.putAdapterExtras(providers: Map<AdNetwork, CloudXAdapterBidRequestExtrasProvider>) {
    put("bidders", JSONArray(providers.keys.map { it.toBidRequestString() }))
}

/** OpenRTB regs: GDPR applicability, CCPA string and GPP. */
internal fun JSONObject.putOrtbRegsExtension(privacyService: PrivacyService) {
    // regs is replaced whole on each call; us_privacy goes into regs.ext only when present, while
    // gpp and gpp_sid sit directly in regs.
    put("regs", JSONObject().apply {
        val gdpr = privacyService.resolveGdprApplies()
        val ext = JSONObject()
        ext.put("gdpr", if (gdpr) 1 else 0)
        privacyService.resolveUsPrivacyString()?.let { ext.put("us_privacy", it) }
        privacyService.resolveGppString()?.let { put("gpp", it) }
        privacyService.resolveGppSid()?.let { put("gpp_sid", JSONArray(it)) }
        put("ext", ext)
    })
    // The TCF consent string is added under user.ext only when GDPR applies.
    if (privacyService.resolveGdprApplies()) {
        privacyService.tcString()?.let { getOrCreateObject("user").getOrCreateObject("ext").put("consent", it) }
    }
}

/**
 * Asks each network's adapter for its bid request extras (e.g. a bid token) and writes them under
 * "adapter_extras.<network>"; an adapter that fails or does not answer in time is left out.
 */
internal suspend fun JSONObject.putBidRequestAdapterExtras(
    context: Context,
    providers: Map<AdNetwork, CloudXAdapterBidRequestExtrasProvider>,
    adFormat: CloudXAdFormat,
    metricsTracker: MetricsTracking?,
    metricsTelemetryTracker: MetricsTelemetryTracker?,
) {
    val logger = CXLogger.forComponent("BidRequestProvider")
    val extras = JSONObject()
    // Adapters are asked one after another, so waiting can add up: three silent adapters take
    // about 3 s.
    for ((network, provider) in providers) {
        val startedAt = System.currentTimeMillis()
        // A timeout gives null, the same as a failure, and cancels the waiting coroutine.
        val provided = withTimeoutOrNull(ADAPTER_EXTRAS_TIMEOUT_MS) {
            suspendCancellableCoroutine<Map<String, String>?> { cont ->
                val listener = object : CloudXAdapterBidExtrasListener {
                    override fun onExtrasProvided(extras: Map<String, String>) {
                        // The isActive checks drop a second callback, or one that comes after the
                        // timeout, instead of resuming twice.
                        if (cont.isActive) cont.resume(extras)
                    }

                    override fun onExtrasProvisionFailed(error: CloudXError) {
                        logger.w("${network.networkName} bid extras failed: ${error.formattedMessage}")
                        if (cont.isActive) cont.resume(null)
                    }
                }
                // An adapter that throws synchronously is treated as providing nothing.
                try {
                    provider.provideExtras(BidExtrasParamsImpl(context, adFormat, listener, logger))
                } catch (e: Exception) {
                    logger.w("${network.networkName} bid extras threw", e)
                    if (cont.isActive) cont.resume(null)
                }
            }
        }
        // Duration is tracked for every adapter, including ones that timed out or failed.
        metricsTracker?.trackNetworkCall(
            MetricsType.Network.BidTokenCollection,
            MetricsData().durationMs(System.currentTimeMillis() - startedAt).adNetwork(network),
        )
        // Only adapters that answered are written, keyed by their bid request string.
        provided?.let { map -> extras.put(network.toBidRequestString(), JSONObject(map)) }
    }
    // Written even when empty, as an empty object.
    put("adapter_extras", extras)
}
