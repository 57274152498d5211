package io.cloudx.sdk.internal.telemetry

import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.time.TrustedClock
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.internal.util.randomUUID
import kotlin.random.Random
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Tracks and batches SDK telemetry metrics, flushing to a first-party endpoint.
 * Each tracked metric gets event metadata (UUID + timestamps) via a header.
 *
 * Metrics are only collected if they appear in [config.metrics]; others are skipped without side-effects.
 *
 * Queue size clamped to ≥1.
 *
 * @param context SDK/app context for telemetry payload.
 * @param endpointUrl Optional first-party URL; null disables.
 * @param api Network client for posting.
 * @param config Batching config (interval, queue size, metric names).
 * @param scope Optional scope for periodic flush; defaults to IO.
 *
 * @see TelemetryMetric for available metric types.
 */
internal class MetricsTelemetryTracker(
    private val context: TelemetrySdkContext,
    private val configTelemetryPayload: String,
    private val endpointUrl: String?, // null = metrics disabled
    private val api: MetricsTelemetryApi,
    private val config: TelemetryMetricsConfig = TelemetryMetricsConfig(),
    private val trustedClock: TrustedClock,
    private val random: Random = Random.Default,
    scope: CoroutineScope = ThreadUtils.createIOScope("MetricsTelemetryTracker")
) {

    private val logger = CXLogger.forComponent("MetricsTelemetryTracker")
    private val queue: ArrayDeque<QueueEntry> = ArrayDeque()

    data class QueueEntry(
        val header: JSONObject,
        val metric: TelemetryMetric,
    )

    @Volatile
    private var job: Job? = null

    init {
        if (endpointUrl != null) {
            logger.d("Starting metrics tracker (interval=${config.sendIntervalSeconds}s, maxQueue=${config.maxQueueSize}, sampleRate=${config.sampleRate}, metrics=${config.metrics.keys})")
            // Delay comes before flush, so the first send happens one interval after start.
            // Cancelling the job ends the loop at delay().
            job = scope.launch {
                while (isActive) {
                    delay(config.sendIntervalSeconds.seconds)
                    flush()
                }
            }
        }

    }

    fun track(metric: TelemetryMetric) {

        if (endpointUrl == null) return

        val configEntry = config.metrics[metric.name]
        if (configEntry == null) {
            logger.v("Skipping ${metric.name} (not in config)")
            return
        }

        // Global sampling
        if (config.sampleRate < 1.0 && random.nextDouble() > config.sampleRate) {
            logger.v("Sampled out ${metric.name} (global gate)")
            return
        }

        // Per-metric sampling
        if (configEntry.sampleRate < 1.0 && random.nextDouble() > configEntry.sampleRate) {
            logger.v("Sampled out ${metric.name} (per-metric gate)")
            return
        }

        // The header is built outside the lock. currentTimestamp records track time, not send
        // time.
        val queueEntry = QueueEntry(
            header = newTelemetryHeader(
                eventId = randomUUID(),
                timestamp = metric.timestamp,
                trustedNow = trustedClock.now()
            ),
            metric = metric
        )
        // Clamp so a zero or negative maxQueueSize still holds one entry. Without it, an empty
        // queue would pass the size check and removeFirst() would throw. For example, 0 becomes 1.
        val validMaxQueueSize = config.maxQueueSize.coerceAtLeast(1)

        synchronized(this) {
            // Drop oldest first. For example, with max 3 and three queued, the oldest is removed
            // and the size stays 3.
            if (queue.size >= validMaxQueueSize) {
                val dropped = queue.removeFirst()
                logger.d("Queue full, dropped oldest metric: ${dropped.metric.name}")
            }
            queue.addLast(queueEntry)
            logger.v("Queued ${metric.name} (queue size: ${queue.size})")
        }
    }

    internal suspend fun flush() {

        if (endpointUrl == null) return

        // Snapshot and clear under the same lock, so a metric tracked concurrently lands in the
        // next batch and is never lost between copy and clear. Entries are not re-queued after a
        // failed post.
        val currentEntries = synchronized(this) {
            queue.toList().also { queue.clear() }
        }

        if (currentEntries.isEmpty()) return

        val json = JSONObject().apply {
            put("sdk", context.toJson())
            if (configTelemetryPayload.isNotEmpty()) {
                put("configTelemetryPayload", configTelemetryPayload)
            }

            // Group entries by metric name and write each group as a JSON array
            currentEntries.groupBy { it.metric.name }.forEach { (metricName, entries) ->
                put(metricName, JSONArray().apply {
                    entries.forEach { entry ->
                        // Metric attributes plus metadata (UUID + timestamps) under "header"
                        put(entry.metric.toJson().apply {
                            put("header", entry.header)
                        })
                    }
                })
            }
        }

        logger.d("Flushing ${currentEntries.size} metrics")
        when (val res = api.post(endpointUrl, json)) {
            is CXResult.Success -> logger.d("Successfully sent ${currentEntries.size} metrics (first-party)")
            is CXResult.Failure -> logger.w("First-party metrics send failed: ${res.error.formattedMessage}")
        }
    }


    fun stop() {
        logger.d("Stopping metrics tracker")
        // Only the periodic loop stops. Queued entries remain until flush() is called.
        job?.cancel()
        job = null
    }
}
