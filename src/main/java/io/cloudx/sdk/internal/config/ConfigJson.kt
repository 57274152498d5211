/*
 * Builds a Config from the init server's JSON and provides small JSON helpers that the bid
 * response parser also uses. Required keys are read with getString or getJSONObject, so a missing
 * one throws and the whole parse becomes a NETWORK_INVALID_RESPONSE failure. Optional keys fall
 * back to null, defaults or empty collections. Ad units of an unknown type are skipped instead of
 * failing the parse.
 */
package io.cloudx.sdk.internal.config

import android.os.Bundle
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogLevel
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.remotelog.RemoteLogConfig
import io.cloudx.sdk.internal.telemetry.TelemetryEventsConfig
import io.cloudx.sdk.internal.telemetry.TelemetryLogsConfig
import io.cloudx.sdk.internal.telemetry.TelemetryMetricsConfig
import io.cloudx.sdk.internal.toBidRequestString
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toFailure
import org.json.JSONArray
import org.json.JSONObject

/**
 * Parses the init server's answer. Keys are the [Config] property names; "bidders" maps a network
 * id ("cloudx", "meta", ...) to {initData, initTimeoutMs}; "adUnits" is a list of
 * {id, name, type (INTERSTITIAL, REWARDED, NATIVE, BANNER, MREC), bidResponseTimeoutMillis,
 * adapterLoadTimeoutMillis, bidRequestMaxRetries, refreshRateMillis, reward {label, amount}}.
 */
internal fun jsonToConfig(json: String): CXResult<Config> = try {
    // Text that is not a JSON object throws here and lands in the catch.
    val root = JSONObject(json)
    // accountId, sessionId, appId and the auction, tracking, win/loss and geo endpoints are
    // required; fields read with optStringOrNull become null when absent or empty.
    CXResult.Success(
        Config(
            accountId = root.getString("accountId"),
            organizationId = root.optString("organizationId"),
            sessionId = root.getString("sessionId"),
            appId = root.getString("appId"),
            accountName = root.optString("accountName"),
            configTelemetryPayload = root.optString("configTelemetryPayload"),
            auctionEndpointUrl = root.getString("auctionEndpointUrl"),
            trackingEndpointUrl = root.getString("trackingEndpointUrl"),
            winLossEndpointUrl = root.getString("winLossEndpointUrl"),
            geoEndpointUrl = root.getString("geoEndpointUrl"),
            ilrdEndpointUrl = root.optStringOrNull("ilrdEndpointUrl"),
            sdkInitEndpointUrl = root.optStringOrNull("sdkInitEndpointUrl"),
            sdkBidReqEndpointUrl = root.optStringOrNull("sdkBidReqEndpointUrl"),
            sdkLoadSuccessEndpointUrl = root.optStringOrNull("sdkLoadSuccessEndpointUrl"),
            sdkLossEndpointUrl = root.optStringOrNull("sdkLossEndpointUrl"),
            sdkImpressionEndpointUrl = root.optStringOrNull("sdkImpressionEndpointUrl"),
            sdkClickEndpointUrl = root.optStringOrNull("sdkClickEndpointUrl"),
            sdkRewardEndpointUrl = root.optStringOrNull("sdkRewardEndpointUrl"),
            sdkErrorEndpointUrl = root.optStringOrNull("sdkErrorEndpointUrl"),
            sdkMetricsEndpointUrl = root.optStringOrNull("sdkMetricsEndpointUrl"),
            sdkCrashEndpointUrl = root.optStringOrNull("sdkCrashEndpointUrl"),
            sdkLogEndpointUrl = root.optStringOrNull("sdkLogEndpointUrl"),
            bidders = parseBidders(root.optJSONObject("bidders")),
            adUnits = parseAdUnits(root.optJSONArray("adUnits")),
            trackers = root.optJSONArray("trackers").strings(),
            geoHeaders = root.optJSONArray("geoHeaders").objects().map {
                // Each geo header needs both source and target; one missing either fails the whole
                // config.
                Config.GeoHeader(it.getString("source"), it.getString("target"))
            },
            winLossNotificationPayloadConfig = root.optJSONObject("winLossNotificationPayloadConfig").stringMap(),
            metrics = parseMetrics(root.optJSONObject("metrics")),
            deviceConfig = root.optJSONObject("deviceConfig")?.let {
                // Inside the object, a missing test defaults to 0 and a missing debug to false.
                Config.DeviceConfig(test = it.optInt("test", 0), debug = it.optBoolean("debug", false))
            } ?: Config.DeviceConfig(),
            locationSharingEnabled = root.optBoolean("locationSharingEnabled", true),
            remoteLogConfig = root.optJSONObject("remoteLogConfig")?.let {
                // An unknown or missing minLevel makes valueOf throw, and runCatching turns that
                // into NONE; durationSeconds and maxEntries stay null when absent rather than
                // becoming 0.
                RemoteLogConfig(
                    minLevel = runCatching { CloudXLogLevel.valueOf(it.optString("minLevel")) }.getOrDefault(CloudXLogLevel.NONE),
                    messageFilters = it.optJSONArray("messageFilters").strings(),
                    durationSeconds = if (it.has("durationSeconds")) it.optLong("durationSeconds") else null,
                    maxEntries = if (it.has("maxEntries")) it.optInt("maxEntries") else null,
                )
            },
            telemetryMetricsConfig = root.optJSONObject("telemetryMetricsConfig")?.let {
                // Each missing key takes its own default: 60 s, 300 entries, sample rate 1.0.
                TelemetryMetricsConfig(
                    sendIntervalSeconds = it.optLong("sendIntervalSeconds", 60),
                    maxQueueSize = it.optInt("maxQueueSize", 300),
                    sampleRate = it.optDouble("sampleRate", 1.0),
                )
            } ?: TelemetryMetricsConfig(),
            telemetryEventsConfig = root.optJSONObject("telemetryEventsConfig")?.let {
                // Event names go into a set, so duplicates collapse.
                TelemetryEventsConfig(oncePerAuctionEvents = it.optJSONArray("oncePerAuctionEvents").strings().toSet())
            } ?: TelemetryEventsConfig(),
            telemetryLogsConfig = TelemetryLogsConfig(),
            rawJson = root,
            serverTimeMs = if (root.has("serverTimeMs")) root.optLong("serverTimeMs") else null,
        )
    )
} catch (e: Exception) {
    // The message carries the underlying exception's text.
    CloudXErrorCode.NETWORK_INVALID_RESPONSE.toFailure("Invalid SDK configuration: ${e.message}", e)
}

/**
 * Keys must equal a network's bid request string exactly, with no lowercasing, unlike the bid
 * response parser; any other key becomes AdNetwork.Unknown(key), and a value that is not an object
 * fails the whole config.
 */
private fun parseBidders(json: JSONObject?): Map<AdNetwork, Config.Bidder> {
    json ?: return emptyMap()
    return json.keys().asSequence().associate { key ->
        val network = AdNetwork.entries.firstOrNull { it.toBidRequestString() == key } ?: AdNetwork.Unknown(key)
        val bidder = json.getJSONObject(key)
        // initTimeoutMs is null when absent, not 0.
        network to Config.Bidder(
            initData = bidder.optJSONObject("initData").toBundle(),
            initTimeoutMs = if (bidder.has("initTimeoutMs")) bidder.optLong("initTimeoutMs") else null,
        )
    }
}

/**
 * A unit without an id throws and fails the whole config; if two units share an id, toMap keeps
 * the later one.
 */
private fun parseAdUnits(json: JSONArray?): Map<String, Config.AdUnit> =
    json.objects().mapNotNull { unit ->
        val id = unit.getString("id")
        val name = unit.optStringOrNull("name")
        // Defaults: 3000 ms for bids, 5000 ms for adapter loads, no retries and a 30000 ms
        // refresh, which only banner and MREC units use.
        val bidTimeout = unit.optInt("bidResponseTimeoutMillis", 3000)
        val loadTimeout = unit.optInt("adapterLoadTimeoutMillis", 5000)
        val retries = unit.optInt("bidRequestMaxRetries", 0)
        val refresh = unit.optInt("refreshRateMillis", 30_000)
        // Type matching ignores case; an unknown type yields null and the unit is dropped, and a
        // rewarded unit without a reward object gets a reward with amount 0.
        when (unit.optString("type").uppercase()) {
            "INTERSTITIAL" -> Config.AdUnit.Interstitial(id, name, bidTimeout, loadTimeout, retries)
            "REWARDED" -> Config.AdUnit.Rewarded(
                id, name, bidTimeout, loadTimeout, retries,
                unit.optJSONObject("reward")?.let { CloudXReward(it.optString("label"), it.optInt("amount")) }
                    ?: CloudXReward("", 0),
            )
            "NATIVE" -> Config.AdUnit.Native(id, name, bidTimeout, loadTimeout, retries)
            "BANNER" -> Config.AdUnit.Banner.Standard(id, name, bidTimeout, loadTimeout, retries, refresh)
            "MREC" -> Config.AdUnit.Banner.MREC(id, name, bidTimeout, loadTimeout, retries, refresh)
            else -> null
        }?.let { id to it }
    }.toMap()

/**
 * An absent metrics object gives Config.MetricsConfig(); otherwise numeric keys take their
 * defaults one by one.
 */
private fun parseMetrics(json: JSONObject?): Config.MetricsConfig {
    json ?: return Config.MetricsConfig()
    // Null when the key is absent, so "not set" differs from false: {"networkCallsEnabled": false}
    // gives false for that flag and null for the others.
    fun flag(key: String): Boolean? = if (json.has(key)) json.optBoolean(key) else null
    return Config.MetricsConfig(
        sendIntervalSeconds = json.optLong("sendIntervalSeconds", 60L),
        maxQueueSize = json.optInt("maxQueueSize", 300),
        sampleRate = json.optDouble("sampleRate", 1.0),
        sdkApiCallsEnabled = flag("sdkApiCallsEnabled"),
        networkCallsEnabled = flag("networkCallsEnabled"),
        networkCallsBidReqEnabled = flag("networkCallsBidReqEnabled"),
        networkCallsInitSdkReqEnabled = flag("networkCallsInitSdkReqEnabled"),
        networkCallsGeoReqEnabled = flag("networkCallsGeoReqEnabled"),
        networkCallsAdapterInitEnabled = flag("networkCallsAdapterInitEnabled"),
        networkCallsAdapterLoadEnabled = flag("networkCallsAdapterLoadEnabled"),
        networkCallsAdapterErrorEnabled = flag("networkCallsAdapterErrorEnabled"),
        networkCallsTimeToFirstAdEnabled = flag("networkCallsTimeToFirstAdEnabled"),
        networkCallsBidTokenEnabled = flag("networkCallsBidTokenEnabled"),
    )
}

/**
 * Null for a missing key, a JSON null or an empty value; other values come back as text, so 42
 * gives "42".
 */
internal fun JSONObject.optStringOrNull(key: String): String? =
    if (has(key) && !isNull(key)) optString(key).takeIf { it.isNotEmpty() } else null

/**
 * A null array gives an empty list, and elements that are not objects are dropped.
 */
internal fun JSONArray?.objects(): List<JSONObject> =
    this?.let { array -> (0 until array.length()).mapNotNull { array.optJSONObject(it) } } ?: emptyList()

internal fun JSONArray?.strings(): List<String> =
    this?.let { array -> (0 until array.length()).map { array.optString(it) } } ?: emptyList()

/**
 * Every value is returned as text, and a null object gives an empty map.
 */
internal fun JSONObject?.stringMap(): Map<String, String> =
    this?.let { obj -> obj.keys().asSequence().associateWith { obj.optString(it) } } ?: emptyMap()

/** Strings, numbers and booleans of a JSON object as a Bundle (nested values as their JSON text). */
internal fun JSONObject?.toBundle(): Bundle = Bundle().also { bundle ->
    this?.keys()?.forEach { key ->
        when (val v = opt(key)) {
            is Boolean -> bundle.putBoolean(key, v)
            is Int -> bundle.putInt(key, v)
            is Long -> bundle.putLong(key, v)
            is Double -> bundle.putDouble(key, v)
            // JSON nulls are left out of the bundle, and a null receiver gives an empty Bundle.
            null, JSONObject.NULL -> Unit
            else -> bundle.putString(key, v.toString())
        }
    }
}
