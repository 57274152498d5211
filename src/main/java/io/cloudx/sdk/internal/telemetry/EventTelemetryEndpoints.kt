/*
 * Holds one nullable endpoint URL for each kind of telemetry event. create copies them from a
 * Config, so callers can look up where each event type is posted.
 */
package io.cloudx.sdk.internal.telemetry

import io.cloudx.sdk.internal.config.Config

/**
 * Centralized container for all event telemetry endpoints.
 */
internal data class EventTelemetryEndpoints(
    val init: String?,
    val bidReq: String?,
    val loadSuccess: String?,
    val loss: String?,
    val impression: String?,
    val click: String?,
    val reward: String?,
    val error: String?,
) {
    companion object {
        /**
         * Each property is taken from Config as it is, so a null there stays null here.
         */
        fun create(config: Config) = EventTelemetryEndpoints(
            init = config.sdkInitEndpointUrl,
            bidReq = config.sdkBidReqEndpointUrl,
            loadSuccess = config.sdkLoadSuccessEndpointUrl,
            loss = config.sdkLossEndpointUrl,
            impression = config.sdkImpressionEndpointUrl,
            click = config.sdkClickEndpointUrl,
            reward = config.sdkRewardEndpointUrl,
            error = config.sdkErrorEndpointUrl,
        )
    }
}
