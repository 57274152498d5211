/*
 * Holds telemetry metric settings, with a default for every field when none is given.
 */
package io.cloudx.sdk.internal.telemetry

internal data class TelemetryMetricsConfig(
    val sendIntervalSeconds: Long = 60,
    val maxQueueSize: Int = 300,
    val sampleRate: Double = 1.0,
    val metrics: Map<String, TelemetryMetricConfig> = emptyMap()
)
