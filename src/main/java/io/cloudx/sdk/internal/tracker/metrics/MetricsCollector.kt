/*
 * Buffers metric calls until a real tracker is attached, then forwards them to it. Every read and
 * write of tracker and pendingMetrics happens inside a coroutine launched on scope. Calls made
 * before attachTracker are kept as closures, capped at maxPendingMetrics, and replayed in arrival
 * order on attach. detachTracker drops both the tracker and any buffered closures.
 */
package io.cloudx.sdk.internal.tracker.metrics

import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.util.ThreadUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MetricsCollector(
    private val scope: CoroutineScope = ThreadUtils.createMainScope("MetricsCollector"),
    private val maxPendingMetrics: Int = MAX_PENDING_METRICS,
) : MetricsTracking {

    companion object {
        private const val MAX_PENDING_METRICS = 100

        val instance: MetricsCollector by lazy {
            MetricsCollector()
        }
    }

    private var tracker: MetricsTracking? = null
    private val pendingMetrics = mutableListOf<(MetricsTracking) -> Unit>()
    private val logger: CloudXLogger = CXLogger.forComponent("MetricsCollector")

    /**
     * With no tracker, the closure is buffered. Once the buffer holds maxPendingMetrics entries
     * (100 by default), new metrics are dropped with a warning and older ones are kept.
     */
    private fun enqueue(type: String, metricBlock: (MetricsTracking) -> Unit) {
        scope.launch {
            val t = tracker
            if (t != null) {
                metricBlock(t)
            } else {
                if (pendingMetrics.size < maxPendingMetrics) {
                    pendingMetrics += metricBlock
                } else {
                    logger.w("Metrics queue full, dropping metric: $type")
                }
            }
        }
    }

    fun attachTracker(metricsTracker: MetricsTracking) {
        scope.launch {
            // Buffered metrics are replayed before tracker is set, so they reach the new tracker
            // ahead of any metric that arrives afterwards.
            pendingMetrics.forEach { it.invoke(metricsTracker) }
            pendingMetrics.clear()
            tracker = metricsTracker
        }
    }

    fun detachTracker() {
        scope.launch {
            // From now on, new metrics are buffered again until the next attachTracker.
            tracker = null
            pendingMetrics.clear()
        }
    }

    override fun trackMethodCall(type: MetricsType.Method, data: MetricsData?) {
        enqueue(type.toString()) { it.trackMethodCall(type, data) }
    }

    override fun trackNetworkCall(type: MetricsType.Network, data: MetricsData?) {
        enqueue(type.toString()) { it.trackNetworkCall(type, data) }
    }
}
