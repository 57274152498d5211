package io.cloudx.sdk.internal.telemetry

import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.util.ThreadUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Collects telemetry metrics through a shared instance.
 *
 * Metrics are queued (up to [maxPendingMetrics]) until a [MetricsTelemetryTracker]
 * is attached, then forwarded to it.
 */
internal class TelemetryMetricsCollector(
    private val scope: CoroutineScope = ThreadUtils.createMainScope("TelemetryMetricsCollector"),
    private val maxPendingMetrics: Int = 100
) {

    companion object {
        /**
         * Created on first access to instance; Kotlin's lazy is synchronized, so only one shared
         * collector exists.
         */
        private val lazyInstance = lazy { TelemetryMetricsCollector() }
        val instance: TelemetryMetricsCollector by lazyInstance
    }

    private var tracker: MetricsTelemetryTracker? = null
    private val pendingMetrics = mutableListOf<TelemetryMetric>()
    private val logger: CloudXLogger = CXLogger.forComponent("TelemetryMetricsCollector")

    /**
     * Attaches the tracker and flushes any pending metrics.
     */
    fun attachTracker(metricsTelemetryTracker: MetricsTelemetryTracker) {
        scope.launch {
            pendingMetrics.forEach { metric ->
                metricsTelemetryTracker.track(metric)
            }
            pendingMetrics.clear()
            // Set after the flush, so queued metrics reach the tracker before direct tracking
            // starts.
            this@TelemetryMetricsCollector.tracker = metricsTelemetryTracker
        }
    }

    fun detachTracker() {
        scope.launch {
            tracker = null
            // Queued metrics are discarded; later track calls queue again until the next attach.
            pendingMetrics.clear()
        }
    }

    /**
     * Track a metric. Queued if tracker not yet attached.
     */
    fun track(metric: TelemetryMetric) {
        scope.launch {
            val currentTracker = tracker
            if (currentTracker != null) {
                currentTracker.track(metric)
            } else {
                // When full, the new metric is dropped and older queued ones are kept.
                if (pendingMetrics.size >= maxPendingMetrics) {
                    logger.w("Metrics queue full, dropping metric: ${metric.name}")
                } else {
                    pendingMetrics.add(metric)
                }
            }
        }
    }
}
