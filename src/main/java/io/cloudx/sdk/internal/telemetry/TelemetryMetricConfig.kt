package io.cloudx.sdk.internal.telemetry

/**
 * Sampling configuration.
 */
data class TelemetryMetricConfig(
    val sampleRate: Double,
)
