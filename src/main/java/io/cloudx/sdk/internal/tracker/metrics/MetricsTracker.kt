package io.cloudx.sdk.internal.tracker.metrics

import androidx.annotation.VisibleForTesting
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.config.Config
import io.cloudx.sdk.internal.tracker.EventType
import io.cloudx.sdk.internal.tracker.PayloadBuilder
import io.cloudx.sdk.internal.tracker.XorEncryption
import io.cloudx.sdk.internal.tracker.bulk.EventAM
import io.cloudx.sdk.internal.tracker.bulk.EventTrackerBulkApi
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

/**
 * The MetricsTracker class is responsible for tracking and managing metrics within the application.
 * It handles the queuing, sampling, and periodic sending of metrics to the server.
 *
 * @property accountId The account ID for the current session.
 * @property metricConfig Metrics configuration.
 * @property payloadBuilder Builder for constructing event payloads.
 * @property eventTrackerBulkApi API for sending bulk events to the server.
 * @property scope Coroutine scope for managing coroutines.
 * @property logger Logger for logging debug information.
 * @property queue Queue for storing metrics before they are sent.
 */
internal class MetricsTracker(
    private val accountId: String,
    private val metricConfig: Config.MetricsConfig,
    private val payloadBuilder: PayloadBuilder,
    private val eventTrackerBulkApi: EventTrackerBulkApi,
    scope: CoroutineScope = ThreadUtils.createIOScope("MetricsTracker"),
    private val random: Random = Random.Default
) : MetricsTracking {

    private val logger: CloudXLogger = CXLogger.forComponent("MetricsTracker")

    data class Metric(
        val name: String,
        val data: MetricsData?,
        val eventId: String = randomUUID(),
        val timestamp: Long = System.currentTimeMillis()
    )

    private val queue = ArrayDeque<Metric>()

    private var sendJob: Job? = null

    init {
        val sendCycleSeconds = metricConfig.sendIntervalSeconds
        logger.d("Starting metrics tracker with cycle duration: $sendCycleSeconds seconds, maxQueueSize: ${metricConfig.maxQueueSize}, sampleRate: ${metricConfig.sampleRate}")

        sendJob = scope.launch {
            while (isActive) {
                // The delay comes before the flush, so the first send happens one full interval
                // after construction. Cancelling the scope or sendJob ends the loop at the next
                // suspension.
                delay(sendCycleSeconds.seconds)
                flush()
            }
        }
    }

    /**
     * Enqueues a metric directly to the queue, bypassing sampling.
     * Drops the oldest metric when the queue is full.
     *
     * @param name The metric name.
     * @param data The metrics data.
     */
    private fun enqueueDirectly(name: String, data: MetricsData?) {
        // Same monitor as flush and queueSize, so size checks and eviction stay consistent across
        // threads.
        synchronized(this) {
            // Clamped so a zero or negative config still keeps one metric. Otherwise, with a limit
            // of 0, removeFirst on the empty queue would throw NoSuchElementException.
            val maxQueueSize = metricConfig.maxQueueSize.coerceAtLeast(1)
            if (queue.size >= maxQueueSize) {
                val dropped = queue.removeFirst()
                logger.d("Queue full, dropped oldest metric: ${dropped.name}")
            }
            queue.addLast(Metric(name, data))
            logger.d("Metric queued: $name (queue size: ${queue.size})")
        }
    }

    /**
     * Enqueue metric with sampling.
     * Individual pipelines control enablement - check before calling this method.
     *
     * @param name The metric name
     * @param data The metrics data
     */
    private fun enqueueMetric(name: String, data: MetricsData?) {
        // Sampling only (individual pipelines already checked)
        val sampleRate = metricConfig.sampleRate.coerceIn(0.0, 1.0)
        // The rate is clamped to 0..1. At 1.0 no random draw is made, and every metric is kept.
        // For example, at 0.25 a metric is kept only when nextDouble() is at most 0.25, so about a
        // quarter survive.
        if (sampleRate < 1.0 && random.nextDouble() > sampleRate) {
            logger.d("Metric $name dropped due to sample rate ($sampleRate)")
            return
        }

        enqueueDirectly(name, data)
    }

    private fun toLegacyEvent(metric: Metric): EventAM {
        // Metrics without data are sent with an empty JSON object.
        val dataJson = metric.data?.toJson() ?: "{}"
        val payload = payloadBuilder.buildMetricPayload(metric.eventId, metric.name, dataJson)
        // Each metric is encrypted on its own with a secret derived from accountId.
        val xorSecret = XorEncryption.generateXorSecret(accountId)
        val campaignId = XorEncryption.generateCampaignIdBase64(accountId)
        val encrypted = XorEncryption.encrypt(payload, xorSecret)
        return EventAM(
            encrypted,
            campaignId,
            EventType.SDK_METRICS.pathSegment,
            EventType.SDK_METRICS.pathSegment
        )
    }

    @VisibleForTesting
    internal suspend fun flush() {
        // Snapshot and clear under the lock, then build and send outside it, so tracking calls are
        // not blocked during the network call. A failed send only logs, so that batch is not
        // re-queued.
        val toSend = synchronized(this) { queue.toList().also { queue.clear() } }
        if (toSend.isEmpty()) {
            logger.d("No metrics to send")
            return
        }

        logger.d("Flushing ${toSend.size} metrics")
        val eventsToSend = toSend.map { metric -> toLegacyEvent(metric) }
        when (val result = eventTrackerBulkApi.send(eventsToSend)) {
            is CXResult.Success -> {
                @Suppress("UNUSED_VARIABLE")
                val success = result.value
                logger.d("Successfully sent ${eventsToSend.size} metrics")
            }
            is CXResult.Failure -> {
                val error = result.error
                logger.w("Metrics send failed: ${error.formattedMessage}")
            }
        }
    }

    @VisibleForTesting
    internal fun queueSize(): Int = synchronized(this) { queue.size }

    /**
     * Only the periodic loop stops. Metrics still queued are not sent, and later tracking calls
     * keep filling the queue up to maxQueueSize.
     */
    fun stop() {
        sendJob?.cancel()
        sendJob = null
    }

    override fun trackMethodCall(type: MetricsType.Method, data: MetricsData?) {
        // Check if tracking is enabled for this type
        val isEnabled = metricConfig.sdkApiCallsEnabled == true

        if (!isEnabled) {
            logger.d("SDK API call metrics tracking is disabled for ${type.typeCode}")
            return
        }

        logger.d("Tracking SDK API call: ${type.typeCode}")
        enqueueMetric(type.typeCode, data)
    }

    override fun trackNetworkCall(type: MetricsType.Network, data: MetricsData?) {
        // Master switch
        if (metricConfig.networkCallsEnabled != true) {
            logger.d("Network call metrics tracking is disabled for ${type.typeCode}")
            return
        }

        // Check type-specific property
        val isTypeEnabled = when (type) {
            MetricsType.Network.SdkInit -> metricConfig.networkCallsInitSdkReqEnabled == true
            MetricsType.Network.GeoApi -> metricConfig.networkCallsGeoReqEnabled == true
            MetricsType.Network.BidRequest -> metricConfig.networkCallsBidReqEnabled == true
            MetricsType.Network.AdapterInit -> metricConfig.networkCallsAdapterInitEnabled == true
            MetricsType.Network.AdapterLoad -> metricConfig.networkCallsAdapterLoadEnabled == true
            MetricsType.Network.AdapterError -> metricConfig.networkCallsAdapterErrorEnabled == true
            MetricsType.Network.TimeToFirstAd -> metricConfig.networkCallsTimeToFirstAdEnabled == true
            MetricsType.Network.BidTokenCollection -> metricConfig.networkCallsBidTokenEnabled == true
        }

        if (!isTypeEnabled) {
            logger.d("Network call metrics tracking is disabled for ${type.typeCode}")
            return
        }

        logger.d("Tracking network request: ${type.typeCode}")
        enqueueMetric(type.typeCode, data)
    }
}
