/*
 * Watches one bound web engine and, while its page is visible, healthy and finished loading,
 * schedules one delayed surface sample per checkpoint and reports each result to the render health
 * session. Engine callbacks, visibility changes and timer runnables all share the same state: the
 * bound engine, current URL, loading and error flags, the pending timer map and the set of
 * checkpoints already sampled. Call bind before engine events arrive, because events from any
 * other engine are ignored. Dispose is final and turns every later call into a no-op. A generation
 * counter is bumped on each cancellation so that late sample results can be discarded.
 */
package com.jalvofen.web.page

import android.os.Handler
import android.os.Looper
import android.view.View
import com.jalvofen.web.engine.WebEngine
import com.jalvofen.web.engine.WebEngineObserver

internal class WebPageSupervisor(
    private val session: RenderHealthSession,
    private val trusted: (String?) -> Boolean,
    private val scene: (String?) -> String,
    private val sampleSurface: (View, (Boolean?) -> Unit) -> Unit = { view, result ->
        WebSurfaceProbe.sample(view, result)
    },
) : WebEngineObserver {
    private val handler = Handler(Looper.getMainLooper())
    // Queued timers, keyed by checkpoint, so each checkpoint has at most one waiting at a time.
    private val pendingRunnables = linkedMapOf<SurfaceCheckpoint, Runnable>()
    // Checkpoints already sampled for the current document. It is cleared on reset so that a new
    // document gets fresh samples.
    private val sampledCheckpoints = linkedSetOf<SurfaceCheckpoint>()
    private var engine: WebEngine? = null
    private var currentUrl: String? = null
    private var visible = false
    private var disposed = false
    private var errored = false
    private var documentLoading = false
    private var generation = 0

    fun bind(value: WebEngine) {
        if (disposed) return
        // Detaching first cancels the previous engine's timers. The error flag is reset here
        // because detach leaves it untouched.
        detach()
        engine = value
        currentUrl = value.url
        errored = false
        sampledCheckpoints.clear()
    }

    // The default URL is read at call time and falls back to the engine's URL when none has been
    // recorded.
    fun setVisible(
        value: Boolean,
        url: String? = currentUrl ?: engine?.url,
    ) {
        if (disposed) return
        if (!value) {
            visible = false
            // Hiding cancels queued timers but keeps the sampled set, so showing the page again
            // only schedules checkpoints not yet taken.
            cancelPending()
            return
        }
        visible = true
        val current = engine
        // With a healthy engine and no load in progress, showing the page goes through location handling
        // so the checks get scheduled. Otherwise the session is only entered.
        if (current != null && !errored && !documentLoading) {
            onLocationChanged(current, url)
            return
        }
        enterDocument(url)
    }

    fun scheduleChecks() {
        if (disposed || !visible || engine == null || errored || documentLoading) return
        SurfaceCheckpoint.entries.forEach { checkpoint ->
            if (checkpoint in sampledCheckpoints || pendingRunnables.containsKey(checkpoint)) return@forEach
            val runnable =
                Runnable {
                    pendingRunnables.remove(checkpoint)
                    requestSample(checkpoint)
                }
            // For example, a 3000 ms checkpoint 1200 ms into the attempt fires after 1800 ms. One
            // already overdue fires at once.
            pendingRunnables[checkpoint] = runnable
            // Delay is measured from the start of the current attempt
            handler.postDelayed(
                runnable,
                (checkpoint.delayMs - session.attemptElapsedMs()).coerceAtLeast(0L),
            )
        }
    }

    fun resetPending() {
        cancelPending()
        sampledCheckpoints.clear()
    }

    fun detach() {
        resetPending()
        engine = null
        currentUrl = null
        // Visibility and the error flag survive detach.
        documentLoading = false
    }

    fun dispose() {
        if (disposed) return
        disposed = true
        detach()
        session.leave()
    }

    override fun onStarted(engine: WebEngine) {
        if (this.engine !== engine || disposed) return
        resetPending()
        errored = false
        documentLoading = true
        session.documentStarted()
    }

    fun onLocationChanged(
        engine: WebEngine,
        url: String?,
    ) {
        if (this.engine !== engine || disposed || errored) return
        // A URL change with no load in progress is treated as a new document, so its checkpoints
        // are sampled again.
        if (currentUrl != url && !documentLoading) {
            resetPending()
            session.documentStarted()
        }
        currentUrl = url
        documentLoading = false
        // Only trusted URLs enter the session and get checks.
        if (visible && trusted(url)) {
            enterDocument(url)
            scheduleChecks()
        }
    }

    override fun onError(
        engine: WebEngine,
        code: Int,
        http: Boolean,
    ) {
        if (this.engine !== engine || disposed) return
        // While this flag is set, location changes and sampling are blocked until onStarted or
        // bind clears it.
        errored = true
        if (visible) enterDocument(currentUrl ?: engine.url)
        session.error(
            when {
                http -> "http_main_frame"
                // WebViewClient.ERROR_FAILED_SSL_HANDSHAKE
                code == -11 -> "ssl_error"
                else -> "load_main_frame"
            },
            extra = mapOf("error_code" to code),
        )
        // Cancelling also bumps the generation, so a sample already in flight is dropped.
        cancelPending()
    }

    private fun enterDocument(url: String?) {
        // The scene changes only for trusted URLs, but the session is entered either way.
        if (trusted(url)) session.changeScene(scene(url))
        session.enter()
    }

    private fun requestSample(checkpoint: SurfaceCheckpoint) {
        val current = engine ?: return
        if (!visible || disposed || errored || !trusted(currentUrl)) return
        // Adding returns false for a repeat, so each checkpoint is reported at most once per
        // document.
        if (!sampledCheckpoints.add(checkpoint)) return
        // Generation and URL are captured so the callback can tell whether the page changed
        // meanwhile.
        val sampleGeneration = generation
        val sampleUrl = currentUrl
        sampleSurface(current.view) { sampled ->
            // Drop results that arrive after the page state has moved on
            if (disposed ||
                engine !== current ||
                !visible ||
                generation != sampleGeneration ||
                sampleUrl != currentUrl ||
                errored
            ) {
                return@sampleSurface
            }
            session.sampleCheckpoint(checkpoint, sampled)
        }
    }

    private fun cancelPending() {
        pendingRunnables.values.forEach(handler::removeCallbacks)
        pendingRunnables.clear()
        generation++
    }
}
