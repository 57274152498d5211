package io.cloudx.sdk.internal.telemetry

/**
 * Configuration for event tracking within metrics.
 */
data class TelemetryEventsConfig(
    val maxRetries: Int = 3,
    val retryBaseDelaySeconds: Double = 1.0,
    val maxPendingStoreSizeBytes: Long = 5_242_880,
    val oncePerAuctionEvents: Set<String> = emptySet(),
)
