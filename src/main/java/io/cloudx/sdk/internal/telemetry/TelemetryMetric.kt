/*
 * Defines the telemetry events the SDK can report as one sealed class, where each subclass fixes
 * its event name through the superclass constructor and turns its fields into a JSON body in
 * toJson. Every instance records its creation time, while the body holds only the event-specific
 * fields. Nullable auction and error parts are left out when null, and telemetry payload strings
 * are left out when empty. Network-call events hand their body entirely to TelemetryHttp. The
 * argument-less setter events are data objects with empty bodies.
 */
package io.cloudx.sdk.internal.telemetry

import org.json.JSONObject

/**
 * The name is the event identifier string, and each subclass passes a fixed literal for it, so one
 * subclass always maps to one event name.
 */
internal sealed class TelemetryMetric(val name: String) {
    /**
     * Milliseconds since the epoch, taken when the instance is constructed. It is declared outside
     * any data class primary constructor, so it plays no part in equals, hashCode or copy. Two
     * SdkInit(50) values made at different times therefore compare equal.
     */
    val timestamp: Long = System.currentTimeMillis()

    /**
     * None of the subclasses put name or timestamp into the returned object, so both stay
     * available only on the instance itself.
     */
    abstract fun toJson(): JSONObject

    // SDK initialization metrics
    data class SdkInit(val duration: Long) : TelemetryMetric("method_init") {
        override fun toJson() = JSONObject().apply {
            put("duration", duration)
        }
    }

    // Ad loading method metrics
    data class MethodLoad(
        val duration: Long,
        val auction: TelemetryAuctionContext? = null,
        val auctionTelemetryPayload: String = "",
        val error: TelemetryError? = null
    ) : TelemetryMetric("method_load") {
        /**
         * Example: MethodLoad(120) with all defaults yields {"duration":120}. Adding an error adds
         * an "error" key holding that error's own JSON.
         */
        override fun toJson() = JSONObject().apply {
            put("duration", duration)
            auction?.let { put("auction", it.toJson()) }
            // The empty default means the key is omitted rather than sent as an empty string. The
            // same rule applies to every payload field in this class.
            if (auctionTelemetryPayload.isNotEmpty()) {
                put("auctionTelemetryPayload", auctionTelemetryPayload)
            }
            error?.let { put("error", it.toJson()) }
        }
    }

    // Ad show method metrics
    data class MethodShow(
        val duration: Long,
        val auction: TelemetryAuctionContext? = null,
        val auctionTelemetryPayload: String = "",
        val error: TelemetryError? = null
    ) : TelemetryMetric("method_show") {
        /**
         * Builds the same body as MethodLoad, so the two differ only in their event name.
         */
        override fun toJson() = JSONObject().apply {
            put("duration", duration)
            auction?.let { put("auction", it.toJson()) }
            if (auctionTelemetryPayload.isNotEmpty()) {
                put("auctionTelemetryPayload", auctionTelemetryPayload)
            }
            error?.let { put("error", it.toJson()) }
        }
    }

    // Ad creation metrics for different formats
    data class CreateBanner(val duration: Long) : TelemetryMetric("method_create_banner") {
        override fun toJson() = JSONObject().apply {
            put("duration", duration)
        }
    }

    data class CreateMrec(val duration: Long) : TelemetryMetric("method_create_mrec") {
        override fun toJson() = JSONObject().apply {
            put("duration", duration)
        }
    }

    data class CreateInterstitial(val duration: Long) : TelemetryMetric("method_create_interstitial") {
        override fun toJson() = JSONObject().apply {
            put("duration", duration)
        }
    }

    data class CreateRewarded(val duration: Long) : TelemetryMetric("method_create_rewarded") {
        override fun toJson() = JSONObject().apply {
            put("duration", duration)
        }
    }

    data class CreateNative(val duration: Long) : TelemetryMetric("method_create_native") {
        override fun toJson() = JSONObject().apply {
            put("duration", duration)
        }
    }

    data class BidToAuction(val duration: Long) : TelemetryMetric("bid_to_auction_latency") {
        override fun toJson() = JSONObject().apply {
            put("duration", duration)
        }
    }

    data class LoadToBid(val duration: Long) : TelemetryMetric("ad_load_to_bid_latency") {
        override fun toJson() = JSONObject().apply {
            put("duration", duration)
        }
    }

    // Method stats for user data and settings
    data object SetUserKeyValues : TelemetryMetric("method_set_user_key_values") {
        /**
         * As a data object this is a single shared instance, so its timestamp is fixed when the
         * object is first initialised and is the same on every report of this event.
         */
        override fun toJson() = JSONObject()
    }

    data object SetAppKeyValues : TelemetryMetric("method_set_app_key_values") {
        override fun toJson() = JSONObject()
    }

    data object SetHashedUserId : TelemetryMetric("method_set_hashed_user_id") {
        override fun toJson() = JSONObject()
    }

    data object SetDoNotSell : TelemetryMetric("method_set_do_not_sell") {
        override fun toJson() = JSONObject()
    }

    data object SetHasUserConsent : TelemetryMetric("method_set_has_user_consent") {
        override fun toJson() = JSONObject()
    }

    // Banner refresh metrics
    data class BannerRefresh(val duration: Long) : TelemetryMetric("method_banner_refresh") {
        override fun toJson() = JSONObject().apply {
            put("duration", duration)
        }
    }

    // Network call metrics
    data class SdkInitRequest(
        val http: TelemetryHttp
    ) : TelemetryMetric("network_call_sdk_init_req") {
        /**
         * The body is exactly what TelemetryHttp produces, with no duration or other field added
         * here. The same holds for BidRequest and GeoRequest.
         */
        override fun toJson() = http.toJson()
    }

    data class BidRequest(
        val http: TelemetryHttp
    ) : TelemetryMetric("network_call_bid_req") {
        override fun toJson() = http.toJson()
    }

    data class GeoRequest(
        val http: TelemetryHttp
    ) : TelemetryMetric("network_call_geo_req") {
        override fun toJson() = http.toJson()
    }

    // Adapter-related metrics
    data class BidTokenCollection(
        val adNetwork: String,
        val duration: Long,
        val error: TelemetryError? = null
    ) : TelemetryMetric("network_call_bid_token") {
        /**
         * adNetwork and duration are always written, while error appears only when the token
         * collection reported one.
         */
        override fun toJson() = JSONObject().apply {
            put("adNetwork", adNetwork)
            put("duration", duration)
            error?.let { put("error", it.toJson()) }
        }
    }

    data class AdapterInit(
        val adNetwork: String,
        val duration: Long,
        val error: TelemetryError? = null
    ) : TelemetryMetric("network_call_adapter_init") {
        override fun toJson() = JSONObject().apply {
            put("adNetwork", adNetwork)
            put("duration", duration)
            error?.let { put("error", it.toJson()) }
        }
    }

    data class AdapterInitAll(
        val duration: Long,
        val adapterCount: Int
    ) : TelemetryMetric("adapter_init_all") {
        /**
         * adapterCount is reported next to the overall duration, for example
         * {"duration":300,"adapterCount":4}.
         */
        override fun toJson() = JSONObject().apply {
            put("duration", duration)
            put("adapterCount", adapterCount)
        }
    }

    data class AdapterLoad(
        val auction: TelemetryAuctionContext,
        val auctionTelemetryPayload: String = "",
        val bidTelemetryPayload: String = "",
        val duration: Long,
        val error: TelemetryError? = null
    ) : TelemetryMetric("network_call_adapter_load") {
        /**
         * Unlike MethodLoad, auction is non-nullable here, so the "auction" key is always present,
         * while the bid and auction payloads are each added only when non-empty.
         */
        override fun toJson() = JSONObject().apply {
            put("auction", auction.toJson())
            if (auctionTelemetryPayload.isNotEmpty()) {
                put("auctionTelemetryPayload", auctionTelemetryPayload)
            }
            if (bidTelemetryPayload.isNotEmpty()) {
                put("bidTelemetryPayload", bidTelemetryPayload)
            }
            put("duration", duration)
            error?.let { put("error", it.toJson()) }
        }
    }

    data class AdapterError(
        val auction: TelemetryAuctionContext,
        val auctionTelemetryPayload: String = "",
        val bidTelemetryPayload: String = "",
        val error: TelemetryError
    ) : TelemetryMetric("network_call_adapter_error") {
        /**
         * Here error is required and there is no duration, so every body of this event carries
         * "auction" and "error" keys and never a "duration" key.
         */
        override fun toJson() = JSONObject().apply {
            put("auction", auction.toJson())
            if (auctionTelemetryPayload.isNotEmpty()) {
                put("auctionTelemetryPayload", auctionTelemetryPayload)
            }
            if (bidTelemetryPayload.isNotEmpty()) {
                put("bidTelemetryPayload", bidTelemetryPayload)
            }
            put("error", error.toJson())
        }
    }

    data class AdapterDiscoveryFailure(
        val className: String,
        val error: TelemetryError
    ) : TelemetryMetric("adapter_discovery_failure") {
        /**
         * The className that failed discovery is sent verbatim next to the error body.
         */
        override fun toJson() = JSONObject().apply {
            put("className", className)
            put("error", error.toJson())
        }
    }

    data class TimeToFirstAd(
        val duration: Long
    ) : TelemetryMetric("network_call_time_to_first_ad") {
        /**
         * Only the measured duration is sent, and it has no auction or error context attached.
         */
        override fun toJson() = JSONObject().apply {
            put("duration", duration)
        }
    }
}
