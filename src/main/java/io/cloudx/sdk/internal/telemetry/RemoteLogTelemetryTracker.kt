package io.cloudx.sdk.internal.telemetry

import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.time.TrustedClock
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.internal.util.randomUUID
import kotlin.jvm.Volatile
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Buffers log entries and periodically posts them in batches to a custom endpoint URL
 * with a configurable payload.
 */
internal class RemoteLogTelemetryTracker(
    private val context: TelemetrySdkContext,
    private val configTelemetryPayload: String,
    private val endpointUrl: String,
    private val api: RemoteLogTelemetryApi,
    private val config: TelemetryLogsConfig = TelemetryLogsConfig(),
    private val trustedClock: TrustedClock,
    private val scope: CoroutineScope = ThreadUtils.createIOScope("RemoteLogTelemetryTracker")
) {
    private val logger: CloudXLogger = CXLogger.forComponent("RemoteLogTelemetryTracker")
    private val pendingEntries = ArrayDeque<JSONObject>()
    @Volatile private var flushJob: Job? = null

    /**
     * Starts periodic flush loop. Idempotent; safe to call repeatedly.
     */
    fun start() {
        if (flushJob != null) return
        logger.d("Starting remote log tracker (interval=${config.flushIntervalSeconds}s, maxQueue=${config.maxBufferSize})")
        flushJob = scope.launch {
            while (isActive) {
                // The delay comes first, so the first send happens one full interval after start.
                delay(config.flushIntervalSeconds.seconds)
                flush()
            }
        }
    }

    /**
     * Stops the periodic flush loop. Safe to call without a matching [start] (no-op).
     */
    fun stop() {
        // Cancelling during a flush drops that batch, because it was already removed from the
        // queue.
        flushJob?.cancel()
        flushJob = null
    }

    /**
     * Queues a log entry for the next flush. If the queue is at [TelemetryLogsConfig.maxBufferSize],
     * the oldest entry is dropped (drop-oldest).
     */
    fun trackLogEntry(
        level: String,
        message: String,
        timestamp: Long,
        throwable: String? = null
    ) {
        val payload = JSONObject().apply {
            put("header", newTelemetryHeader(eventId = randomUUID(), timestamp = timestamp, trustedNow = trustedClock.now()))
            put("level", level)
            put("message", message)
            throwable?.let { put("throwable", it) }
        }
        synchronized(this) {
            // coerceAtLeast(1) stops a zero or negative maxBufferSize from emptying the deque and
            // then calling removeFirst on it, which throws; with maxBufferSize = 0 the queue still
            // holds the newest entry.
            if (pendingEntries.size >= config.maxBufferSize.coerceAtLeast(1)) {
                pendingEntries.removeFirst()
            }
            pendingEntries.addLast(payload)
        }
    }

    /**
     * Flushes queued log entries to the endpoint.
     *
     * Returns silently if the queue is empty. A failure (network, 4xx, 5xx, timeout) is logged
     * and the batch is not re-queued.
     */
    internal suspend fun flush() {
        // Copy and clear under the same lock as trackLogEntry, so entries queued while the post is
        // running wait for the next batch instead of being lost or sent twice.
        val batch = synchronized(this) {
            val entries = pendingEntries.toList()
            pendingEntries.clear()
            entries
        }
        if (batch.isEmpty()) return

        val payload = JSONObject().apply {
            put("sdk", context.toJson())
            // An empty payload string leaves the key out rather than sending an empty value.
            if (configTelemetryPayload.isNotEmpty()) {
                put("configTelemetryPayload", configTelemetryPayload)
            }
            val logsArray = JSONArray()
            batch.forEach { logsArray.put(it) }
            put("logs", logsArray)
        }

        logger.d("Flushing ${batch.size} remote log entries")
        val result = api.post(endpointUrl, payload)
        if (result is CXResult.Success) logger.d("Successfully sent ${batch.size} log entries")
        if (result is CXResult.Failure) logger.w("Remote log send failed: ${result.error.formattedMessage}")
    }
}
