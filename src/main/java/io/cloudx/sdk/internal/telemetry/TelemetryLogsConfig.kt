package io.cloudx.sdk.internal.telemetry

/**
 * Configuration for log collection within metrics.
 */
data class TelemetryLogsConfig(
    val maxBufferSize: Int = 300,
    val flushIntervalSeconds: Long = 10L,
)
