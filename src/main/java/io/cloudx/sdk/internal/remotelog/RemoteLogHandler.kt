package io.cloudx.sdk.internal.remotelog

import io.cloudx.sdk.CloudXLogLevel
import io.cloudx.sdk.internal.CXLogHandler
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.telemetry.RemoteLogTelemetryTracker
import io.cloudx.sdk.internal.util.ThreadUtils
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * CXLogHandler that sends qualifying log entries via RemoteLogTelemetryTracker.
 * 
 * Filters log entries based on:
 * - minLevel: Only logs at or above this level are sent
 * - messageFilters: Only logs containing any of these keywords are sent (if list is not empty)
 * 
 * Handler stops after:
 * - durationSeconds has elapsed (auto-stop coroutine)
 * - maxEntries have been sent (count check before sending)
 * - stop() is called or the handler is removed
 * 
 * Sends logs individually via RemoteLogTelemetryTracker.
 */
internal class RemoteLogHandler(
    private val config: RemoteLogConfig,
    private val remoteLogTracker: RemoteLogTelemetryTracker,
    private val scope: CoroutineScope = ThreadUtils.createIOScope("RemoteLogHandler")
) : CXLogHandler {
    
    private val logger = CXLogger.forComponent("RemoteLogHandler")
    /**
     * Counts reserved send slots, including the one that trips the limit. It is only touched when
     * maxEntries is set.
     */
    private val entryCount = AtomicInteger(0)
    /**
     * log() may run on several threads, and the auto-stop coroutine writes stopped from the IO
     * scope, so both fields are volatile.
     */
    @Volatile
    private var job: Job? = null
    @Volatile
    private var stopped = false
    
    init {
        logger.i("Created: minLevel=${config.minLevel}, filters=${config.messageFilters}, durationSeconds=${config.durationSeconds}, maxEntries=${config.maxEntries}")
    }
    
    /**
     * Check if log entry matches filter criteria.
     * Matches minimum level. If messageFilters is not empty, message must contain any of the keywords.
     */
    private fun shouldLog(entry: CXLogger.LogEntry): Boolean {
        // Don't log NONE level - it's used for silencing logs, not as a level filter
        if (entry.level == CloudXLogLevel.NONE) return false

        // Check minimum level (entry level must be >= min level)
        if (entry.level.priority < config.minLevel.priority) return false
        
        // Filter out logs from RemoteLogTelemetryTracker to prevent infinite recursion
        if (entry.message.startsWith("[RemoteLogTelemetryTracker]")) return false
        
        // Check message filters (case-insensitive)
        if (config.messageFilters.isNotEmpty()) {
            // Stops at the first keyword found; an empty keyword matches every message.
            val matchesAny = config.messageFilters.any { keyword ->
                entry.message.contains(keyword, ignoreCase = true)
            }
            if (!matchesAny) return false
        }
        
        return true
    }
    
    /**
     * Map CloudXLogLevel to level string for RemoteLogEntry.
     */
    private fun levelName(level: CloudXLogLevel): String = when (level) {
        CloudXLogLevel.ERROR -> "ERROR"
        CloudXLogLevel.WARN -> "WARNING"
        CloudXLogLevel.INFO -> "INFO"
        CloudXLogLevel.DEBUG -> "DEBUG"
        // VERBOSE and NONE both map to DEBUG, so DEBUG on the receiving side can mean any of the
        // three.
        CloudXLogLevel.VERBOSE -> "DEBUG" // Map VERBOSE to DEBUG for backend
        CloudXLogLevel.NONE -> "DEBUG" // NONE should never reach here, but map to DEBUG as fallback
    }
    
    /**
     * Drops entries in order: after stopping, then by filter, then over the limit. Filtered
     * entries use up no slot. With maxEntries = 3, the first three qualifying entries are sent and
     * the fourth sets stopped and is dropped. With maxEntries = 0, nothing is sent.
     */
    override fun log(entry: CXLogger.LogEntry) {
        // Check if stopped (maxEntries reached or duration elapsed)
        if (stopped) {
            return
        }
        
        // Check filter criteria
        if (!shouldLog(entry)) {
            return
        }
        
        // Check maxEntries before tracking (reserve slot immediately)
        config.maxEntries?.let { max ->
            if (entryCount.incrementAndGet() > max) {
                // Exceeded limit, stop immediately
                stopped = true
                return
            }
        }
        
        // Track entry via RemoteLogTelemetryTracker (tracks individually)
        remoteLogTracker.trackLogEntry(
            level = levelName(entry.level),
            message = entry.message,
            timestamp = entry.timestamp,
            throwable = entry.throwable?.toString()
        )
    }

    /**
     * Called when handler is added to CXLogger.
     * Starts auto-stop coroutine if durationSeconds is configured.
     */
    override fun onAdded() {
        // Start telemetry tracker
        remoteLogTracker.start()
        
        // Start auto-stop coroutine if duration is configured
        config.durationSeconds?.let { seconds ->
            job = scope.launch {
                // Only the flag is set when the time runs out. The tracker stays started until
                // stop() runs.
                delay(seconds.toDuration(DurationUnit.SECONDS))
                stopped = true
            }
        }
    }

    /**
     * Called when handler is removed from CXLogger.
     * Cleans up resources and cancels coroutines.
     */
    override fun onRemoved() {
        stop()
    }
    
    /**
     * Manual stop method. Cancels coroutine and stops the tracker.
     */
    fun stop() {
        stopped = true
        // Cancelling a finished or missing job does nothing, so stop() can run more than once, for
        // example manually and then from onRemoved().
        job?.cancel()
        job = null
        remoteLogTracker.stop()
    }
}
