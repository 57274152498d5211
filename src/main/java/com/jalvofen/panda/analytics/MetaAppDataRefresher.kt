/*
 * Recomputes property values from attribution signals and forwards only changed key/value pairs to
 * a sink. Each refresh call takes a generation number, then launches a coroutine that runs under a
 * mutex, builds properties through MetaAppDataContract and hands them to write on writeContext.
 * The last applied generation and previous values are only read or changed inside the mutex.
 * Failures other than cancellation are logged and not rethrown.
 */
package com.jalvofen.panda.analytics

import com.adjust.sdk.AdjustAttribution
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.CoroutineContext

class MetaAppDataRefresher(
    private val scope: CoroutineScope,
    private val writeContext: CoroutineContext,
    private val signals: (AdjustAttribution?) -> MetaAppDataContract.Signals,
    private val sink: (String, String) -> Unit,
    private val log: (String) -> Unit,
) {
    private val mutex = Mutex()
    private val generationCounter = AtomicLong()
    private var lastAppliedGeneration = 0L
    private var previousValues: Map<String, String> = emptyMap()

    fun refresh(reason: String, attribution: AdjustAttribution? = null) {
        // The generation is taken before launching, so call order decides which snapshot is
        // newest: if calls 1 and 2 launch and 2 applies first, 1 is skipped.
        val generation = generationCounter.incrementAndGet()
        scope.launch {
            try {
                mutex.withLock {
                    if (generation < lastAppliedGeneration) return@withLock
                    val values = MetaAppDataContract.properties(signals(attribution))
                    previousValues = write(generation, values, previousValues)
                    lastAppliedGeneration = generation
                }
            } catch (error: CancellationException) {
                // Rethrown so scope cancellation is not swallowed by the generic catch below.
                throw error
            } catch (error: Exception) {
                log("refresh failed, reason:$reason, error:${error.javaClass.simpleName}")
            }
        }
    }

    // Pushes only changed properties to the sink; a snapshot superseded by a newer refresh is dropped.
    private suspend fun write(
        generation: Long,
        values: Map<String, String>,
        previous: Map<String, String>,
    ): Map<String, String> = withContext(writeContext) {
        // Any later request, even one not yet run, makes this snapshot stale.
        if (generation < generationCounter.get()) {
            log("stale meta snapshot skipped")
            return@withContext previous
        }
        val next = previous.toMutableMap()
        try {
            values.forEach { (key, value) ->
                if (previous[key] != value) {
                    sink(key, value)
                    next[key] = value
                }
            }
        } catch (error: Exception) {
            // Keys sent before the failure stay in next; the rest still differ next time and are
            // resent.
            log("Qonversion not ready, retry on next refresh")
        }
        val updated = next.keys.count { key -> previous[key] != next[key] }
        log("meta properties updated:$updated")
        next
    }
}
