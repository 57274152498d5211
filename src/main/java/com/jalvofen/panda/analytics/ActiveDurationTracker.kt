/*
 * Measures, per string key, how long the app process spends in the started (foreground) state
 * between start and stop. Each key maps to a TrackerState that adds closed spans to accumulatedMs
 * and marks an open span with runningSinceMs. One ProcessLifecycleOwner observer is attached when
 * a key starts tracking and removed once the map is empty; its onStart opens a span for every
 * tracked key and onStop closes them. All map and state access, including the observer callbacks,
 * runs under one lock.
 */
package com.jalvofen.panda.analytics

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

object ActiveDurationTracker {

    /**
     * runningSinceMs is non-null only while a span is open, that is while the key is tracked and
     * the process has started.
     */
    private data class TrackerState(
        var accumulatedMs: Long = 0L,
        var runningSinceMs: Long? = null,
        var isTracking: Boolean = false
    )

    private val trackers = mutableMapOf<String, TrackerState>()
    private val lock = Any()
    private var observerAttached = false

    private val processObserver = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            resumeAll()
        }

        override fun onStop(owner: LifecycleOwner) {
            pauseAll()
        }
    }

    /**
     * A second start for a tracked key changes nothing, so an open span keeps its start time; if
     * the app is in the background, the span opens on the next process onStart.
     */
    fun start(key: String) {
        if (key.isBlank()) {
            return
        }
        synchronized(lock) {
            val state = trackers.getOrPut(key) { TrackerState() }
            if (!state.isTracking) {
                state.isTracking = true
                addProcessObserver()
                if (isAppStarted()) {
                    resumeIfStarted(state)
                }
            }
        }
    }


    /**
     * Drops the key without reporting its time; unknown keys are ignored and leave the observer as
     * it is.
     */
    fun cancel(key: String) {
        if (key.isBlank()) {
            return
        }
        synchronized(lock) {
            if (trackers.remove(key) != null) {
                removeObserverIfIdle()
            }
        }
    }

    fun activeDurationMs(key: String): Long {
        if (key.isBlank()) {
            return 0L
        }
        synchronized(lock) {
            val state = trackers[key] ?: return 0L
            return computeElapsedMs(state)
        }
    }

    /**
     * Returns banked time plus any open span and forgets the key, e.g. 4000 ms banked and a span
     * opened 1500 ms ago gives 5500; blank or unknown keys give 0.
     */
    fun stop(key: String): Long {
        if (key.isBlank()) {
            return 0L
        }
        synchronized(lock) {
            val state = trackers.remove(key) ?: return 0L
            val elapsed = computeElapsedMs(state)
            resetState(state)
            removeObserverIfIdle()
            return elapsed
        }
    }

    private fun resumeIfStarted(state: TrackerState) {
        // Skipping an already open span keeps a repeated onStart from moving its start forward and
        // losing time.
        if (!state.isTracking || state.runningSinceMs != null) {
            return
        }
        if (!isAppStarted()) {
            return
        }
        state.runningSinceMs = System.currentTimeMillis()
    }

    private fun computeElapsedMs(state: TrackerState): Long {
        var total = state.accumulatedMs
        val runningSince = state.runningSinceMs
        if (runningSince != null) {
            // Clamping at zero keeps a wall clock that moved backwards from making the total
            // shrink.
            total += (System.currentTimeMillis() - runningSince).coerceAtLeast(0L)
        }
        return total
    }

    private fun pauseAll() {
        synchronized(lock) {
            trackers.values.forEach { accumulateAndPause(it) }
        }
    }

    private fun resumeAll() {
        synchronized(lock) {
            trackers.values.forEach { resumeIfStarted(it) }
        }
    }

    private fun accumulateAndPause(state: TrackerState) {
        val runningSince = state.runningSinceMs ?: return
        state.accumulatedMs += (System.currentTimeMillis() - runningSince).coerceAtLeast(0L)
        state.runningSinceMs = null
    }

    private fun resetState(state: TrackerState) {
        state.isTracking = false
        state.accumulatedMs = 0L
        state.runningSinceMs = null
    }

    private fun addProcessObserver() {
        // The flag stops the same observer from being added twice when several keys start.
        if (observerAttached) {
            return
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(processObserver)
        observerAttached = true
    }

    private fun removeObserverIfIdle() {
        // The observer stays attached while any key remains, tracked or not.
        if (trackers.isEmpty() && observerAttached) {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(processObserver)
            observerAttached = false
        }
    }

    private fun isAppStarted(): Boolean {
        return ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
    }
}
