/*
 * Records one visit at a time, keyed by a random session id, and reports lifecycle and
 * render-health events through the report callback. Every event carries the session id, scene,
 * attempt number and time since enter. Render state comes from checkpoint samples taken in
 * increasing delay order. documentStarted resets that state and counts a new attempt. Errors
 * reported outside a visit are held, up to eight, until the next enter.
 */
package com.jalvofen.web.page

import java.util.UUID

/**
 * Tracks one page visit and reports its enter, render, white-screen, error and leave events.
 * Errors raised before the visit starts are queued and replayed on enter.
 */
internal class RenderHealthSession(
    scene: String,
    private val activeMs: () -> Long,
    private val report: (String, Map<String, Any>) -> Unit,
) {
    private var scene = scene
    /**
     * Null means no visit is active. While it is null, emit drops every event.
     */
    private var sessionId: String? = null
    private var enterTimeMs = 0L
    private var attemptStartMs = 0L
    /**
     * This starts at 1 on enter. It is not reset by leave, so a later enter sets it back to 1.
     */
    private var renderAttempt = 0
    private var renderReported = false
    private var hadRendered = false
    private var hadFailed = false
    /**
     * Checkpoints are accepted only with a larger delay than this. For example, after 500 is
     * sampled, a 300 checkpoint is ignored.
     */
    private var lastCheckpointMs = 0L
    /**
     * Nothing here resets this count, so it limits recoveries for the life of the object.
     */
    private var recoveryCount = 0
    private val pendingErrors = mutableListOf<Triple<String, String, Map<String, Any>>>()

    fun enter() {
        if (sessionId != null) return
        sessionId = UUID.randomUUID().toString()
        enterTimeMs = activeMs()
        attemptStartMs = enterTimeMs
        renderAttempt = 1
        emit("solve_page_enter", mapOf("data_status" to "success"))
        // The queue is copied and cleared first. Replay then runs with sessionId set, so each
        // queued error is emitted once.
        val queued = pendingErrors.toList()
        pendingErrors.clear()
        queued.forEach { error(it.first, it.second, it.third) }
    }

    fun leave() {
        if (sessionId == null) return
        emit(
            "solve_page_leave",
            mapOf(
                "had_rendered" to hadRendered,
                "had_fail" to hadFailed,
            ),
        )
        // renderAttempt and recoveryCount are kept; everything else about the visit is reset.
        sessionId = null
        hadRendered = false
        hadFailed = false
        renderReported = false
        lastCheckpointMs = 0L
        pendingErrors.clear()
    }

    fun changeScene(value: String) {
        if (scene == value) return
        // The leave event carries the old scene and the enter event carries the new one.
        leave()
        scene = value
        enter()
    }

    fun documentStarted() {
        // Errors queued before the visit began are dropped here, so only errors after the latest
        // document start are replayed.
        pendingErrors.clear()
        if (sessionId != null) renderAttempt += 1
        attemptStartMs = activeMs()
        renderReported = false
        lastCheckpointMs = 0L
    }

    internal fun sampleCheckpoint(checkpoint: SurfaceCheckpoint, blank: Boolean?) {
        if (sessionId == null || checkpoint.delayMs <= lastCheckpointMs) return
        lastCheckpointMs = checkpoint.delayMs
        // A null result still advances lastCheckpointMs, so that delay is not retried.
        if (blank == null) return
        val base = mapOf(
            "elapsed_ms" to attemptElapsedMs(),
            "checkpoint_ms" to checkpoint.delayMs,
            "stage" to checkpoint.stage,
            "observation_mode" to "fixed_checkpoint",
        )
        when (blank) {
            true -> {
                hadFailed = true
                // Clearing this lets a later non-blank checkpoint report a render again after a
                // white screen.
                renderReported = false
                emit("white_screen_detected", base + ("detection_method" to "surface_uniform"))
            }
            false -> if (!renderReported) {
                renderReported = true
                hadRendered = true
                emit(
                    "solve_page_rendered",
                    base + mapOf(
                        "render_delay_ms" to attemptElapsedMs(),
                        "detection_method" to "surface_pixels",
                        "render_timing" to "checkpoint_upper_bound",
                    ),
                )
            }
        }
    }

    fun error(reason: String, source: String = "android_webview", extra: Map<String, Any> = emptyMap()) {
        if (sessionId == null) {
            // Past eight queued errors, further ones are silently dropped.
            if (pendingErrors.size < 8) pendingErrors += Triple(reason, source, extra)
            return
        }
        hadFailed = true
        emit(
            "render_error",
            mapOf(
                "component_name" to "web_container",
                "error_message" to reason,
                "error_source" to source,
                "is_critical" to true,
                "had_rendered" to hadRendered,
            ) + extra,
        )
    }

    /**
     * The first three calls return true and increment the count; the fourth and later calls return
     * false.
     */
    fun allowRecovery(): Boolean = (recoveryCount < 3)
        .also { if (it) recoveryCount += 1 }

    internal fun attemptElapsedMs(): Long = attemptStartMs.takeIf { sessionId != null }
        ?.let { (activeMs() - it).coerceAtLeast(0L) }
        ?: 0L

    private fun emit(event: String, extra: Map<String, Any>) {
        val id = sessionId ?: return
        report(
            event,
            extra + mapOf(
                "session_id" to id,
                "render_scene" to scene,
                "render_attempt" to renderAttempt,
                "monitor_protocol" to "web_container_monitor_v4",
                "client_platform" to "android",
                "elapsed_since_enter_ms" to (activeMs() - enterTimeMs).coerceAtLeast(0),
            ),
        )
    }
}
