package io.cloudx.sdk.internal.config

import android.os.Bundle
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.internal.AdNetwork

/**
 * Being a data class, equals and copy() cover every field, including rawJson; JSONObject does not
 * override equals, so two configs parsed from identical text still compare unequal.
 * ilrdEndpointUrl is nullable but has no default, so every caller must pass it, while the
 * sdk*EndpointUrl fields and serverTimeMs stay null when omitted. locationSharingEnabled defaults
 * to true.
 */
internal data class Config(
    val accountId: String,
    val organizationId: String,
    val sessionId: String,
    val appId: String,
    val accountName: String,
    val configTelemetryPayload: String,
    val auctionEndpointUrl: String,
    val trackingEndpointUrl: String,
    val winLossEndpointUrl: String,
    val geoEndpointUrl: String,
    val ilrdEndpointUrl: String?,
    val sdkInitEndpointUrl: String? = null,
    val sdkBidReqEndpointUrl: String? = null,
    val sdkLoadSuccessEndpointUrl: String? = null,
    val sdkLossEndpointUrl: String? = null,
    val sdkImpressionEndpointUrl: String? = null,
    val sdkClickEndpointUrl: String? = null,
    val sdkRewardEndpointUrl: String? = null,
    val sdkErrorEndpointUrl: String? = null,
    val sdkMetricsEndpointUrl: String? = null,
    val sdkCrashEndpointUrl: String? = null,
    val sdkLogEndpointUrl: String? = null,
    val bidders: Map<AdNetwork, Bidder>,
    val adUnits: Map<String, AdUnit>,
    val trackers: List<String>,
    val geoHeaders: List<GeoHeader>,
    val winLossNotificationPayloadConfig: Map<String, String>,
    val metrics: MetricsConfig,
    val deviceConfig: DeviceConfig = DeviceConfig(),
    val locationSharingEnabled: Boolean = true,
    val remoteLogConfig: io.cloudx.sdk.internal.remotelog.RemoteLogConfig? = null,
    val telemetryMetricsConfig: io.cloudx.sdk.internal.telemetry.TelemetryMetricsConfig = io.cloudx.sdk.internal.telemetry.TelemetryMetricsConfig(),
    val telemetryEventsConfig: io.cloudx.sdk.internal.telemetry.TelemetryEventsConfig = io.cloudx.sdk.internal.telemetry.TelemetryEventsConfig(),
    val telemetryLogsConfig: io.cloudx.sdk.internal.telemetry.TelemetryLogsConfig = io.cloudx.sdk.internal.telemetry.TelemetryLogsConfig(),
    val rawJson: org.json.JSONObject,
    val serverTimeMs: Long? = null
) {
    // Held in a list, so order is kept and duplicate pairs are not removed.
    data class GeoHeader(val source: String, val target: String)

    /**
     * Bidder configuration.
     * @property initData Bidder-specific initialization data
     * @property initTimeoutMs Initialization timeout in milliseconds, or null if not set.
     */
    data class Bidder(
        val initData: Bundle,
        val initTimeoutMs: Long? = null
    )

    /**
     * Device configuration parameters.
     * @property test Test mode flag
     * @property debug Debug flag
     */
    data class DeviceConfig(
        val test: Int = 0,
        val debug: Boolean = false
    )

    /**
     * Metrics configuration.
     * Controls SDK metrics collection behavior.
     *
     * @property sendIntervalSeconds How often to send metrics (default 60s)
     * @property maxQueueSize Maximum metrics to queue (default 300)
     * @property sampleRate Probability of collecting metrics 0.0-1.0 (default 1.0 = 100%)
     * @property sdkApiCallsEnabled Whether to track SDK API calls
     * @property networkCallsEnabled Whether to track network calls
     * @property networkCallsBidReqEnabled Whether to track bid request calls
     * @property networkCallsInitSdkReqEnabled Whether to track SDK init request calls
     * @property networkCallsGeoReqEnabled Whether to track geo request calls
     * @property networkCallsAdapterInitEnabled Whether to track adapter init calls
     * @property networkCallsAdapterLoadEnabled Whether to track adapter load calls
     * @property networkCallsAdapterErrorEnabled Whether to track adapter errors
     * @property networkCallsTimeToFirstAdEnabled Whether to track time to first ad
     * @property networkCallsBidTokenEnabled Whether to track bid token calls
     */
    data class MetricsConfig(
        val sendIntervalSeconds: Long = 60L,
        val maxQueueSize: Int = 300,
        val sampleRate: Double = 1.0,
        val sdkApiCallsEnabled: Boolean? = null,
        val networkCallsEnabled: Boolean? = null,
        val networkCallsBidReqEnabled: Boolean? = null,
        val networkCallsInitSdkReqEnabled: Boolean? = null,
        val networkCallsGeoReqEnabled: Boolean? = null,
        val networkCallsAdapterInitEnabled: Boolean? = null,
        val networkCallsAdapterLoadEnabled: Boolean? = null,
        val networkCallsAdapterErrorEnabled: Boolean? = null,
        val networkCallsTimeToFirstAdEnabled: Boolean? = null,
        val networkCallsBidTokenEnabled: Boolean? = null
    )

    // Sealed, so a when over AdUnit can be exhaustive, and adding a subtype breaks such
    // expressions until they handle it. Not a data class: equality is by reference and there is no
    // copy(). The timeouts and retry count are plain Ints with no range check here, so zero or
    // negative values pass through unchanged.
    sealed class AdUnit(
        val id: String,
        val name: String? = null,
        val bidResponseTimeoutMillis: Int,
        val adapterLoadTimeoutMillis: Int,
        val bidRequestMaxRetries: Int,
    ) {
        /**
         * Adds no fields beyond the shared ones.
         */
        class Interstitial(
            id: String,
            name: String? = null,
            bidResponseTimeoutMillis: Int,
            adapterLoadTimeoutMillis: Int,
            bidRequestMaxRetries: Int,
        ) : AdUnit(id, name, bidResponseTimeoutMillis, adapterLoadTimeoutMillis, bidRequestMaxRetries)

        /**
         * The only ad unit type that carries a reward, and the reward is required.
         */
        class Rewarded(
            id: String,
            name: String? = null,
            bidResponseTimeoutMillis: Int,
            adapterLoadTimeoutMillis: Int,
            bidRequestMaxRetries: Int,
            val reward: CloudXReward,
        ) : AdUnit(id, name, bidResponseTimeoutMillis, adapterLoadTimeoutMillis, bidRequestMaxRetries)

        class Native(
            id: String,
            name: String? = null,
            bidResponseTimeoutMillis: Int,
            adapterLoadTimeoutMillis: Int,
            bidRequestMaxRetries: Int,
        ) : AdUnit(id, name, bidResponseTimeoutMillis, adapterLoadTimeoutMillis, bidRequestMaxRetries)

        /**
         * Also sealed; refreshRateMillis exists only on banner units, so code must narrow to
         * Banner before reading it. Nothing here checks that it is positive.
         */
        sealed class Banner(
            id: String,
            name: String? = null,
            bidResponseTimeoutMillis: Int,
            adapterLoadTimeoutMillis: Int,
            bidRequestMaxRetries: Int,
            val refreshRateMillis: Int,
        ) : AdUnit(id, name, bidResponseTimeoutMillis, adapterLoadTimeoutMillis, bidRequestMaxRetries) {
            /**
             * Standard and MREC hold the same fields, so the format is told apart only by
             * subclass, not by any value.
             */
            class Standard(
                id: String,
                name: String? = null,
                bidResponseTimeoutMillis: Int,
                adapterLoadTimeoutMillis: Int,
                bidRequestMaxRetries: Int,
                refreshRateMillis: Int,
            ) : Banner(id, name, bidResponseTimeoutMillis, adapterLoadTimeoutMillis, bidRequestMaxRetries, refreshRateMillis)

            class MREC(
                id: String,
                name: String? = null,
                bidResponseTimeoutMillis: Int,
                adapterLoadTimeoutMillis: Int,
                bidRequestMaxRetries: Int,
                refreshRateMillis: Int,
            ) : Banner(id, name, bidResponseTimeoutMillis, adapterLoadTimeoutMillis, bidRequestMaxRetries, refreshRateMillis)
        }
    }
}
