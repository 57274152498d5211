/*
 * Tracks how the web-rendered solve page for each answer loads and reports each stage as an
 * analytics event, keeping one mutable session per answer id. activateSession opens a session and
 * logs the enter event. onRealPayloadDispatched arms a render attempt and starts a ten-second
 * no-response timer on the main looper. onH5Analytics validates and deduplicates the events sent
 * by the page and cancels that timer, while onWebViewRenderProcessGone logs a render error and
 * disarms the attempt. closeAllSessions, also run from onCleared, cancels pending timers, logs a
 * leave event for every open session and forgets them all.
 */
package com.jalvofen.panda.ui.detail.v9.monitor

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.ViewModel
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.ActiveDurationTracker
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.service.SolvedProblemStatus
import java.util.UUID
import org.json.JSONObject

class SolveRenderMonitoringCoordinator : ViewModel() {

    /**
     * Status-derived fields for the enter event; errorType is null for non-error statuses, and
     * logSessionEvent then leaves the error_type key out entirely.
     */
    data class EnterMapping(
        val renderMethod: String,
        val dataStatus: String,
        val errorType: String?
    ) {
        internal fun toAnalyticsParams(): Map<String, Any?> = mapOf(
            "render_method" to renderMethod,
            "data_status" to dataStatus,
            "error_type" to errorType
        )
    }

    /**
     * State for one answer's page. It is read and written by the public entry points and by the
     * delayed timeout runnable, and durationTrackerKey embeds the random sessionId so each session
     * gets its own tracker key.
     */
    data class RenderSession(
        val questionId: String,
        val answerId: String,
        val sessionId: String,
        val answerModel: String,
        val isMultipleQuestion: Boolean?,
        val enterAtMs: Long = SystemClock.elapsedRealtime(),
        val durationTrackerKey: String = "solve_render:$sessionId",
        var renderAttempt: Int = 0,
        var attemptArmed: Boolean = false,
        var hasTargetSignal: Boolean = false,
        var hasFailSignal: Boolean = false,
        var noResponseLogged: Boolean = false,
        var noResponseRunnable: Runnable? = null,
        var firstRenderedAtMs: Long? = null,
        val renderedAttempts: MutableSet<Int> = linkedSetOf(),
        // White screen stages keyed as "attempt:stage" so each is reported once
        val whiteStages: MutableSet<String> = linkedSetOf()
    )

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Keyed by answerId; insertion order makes closeAllSessions log leave events in the order
     * sessions were opened.
     */
    private val sessions = linkedMapOf<String, RenderSession>()

    fun activateSession(
        questionId: String,
        answerId: String,
        status: Int?,
        renderProtocol: String,
        answerModel: String?,
        isMultipleQuestion: Boolean?
    ): Boolean {
        /**
         * Blank ids, any protocol other than compat_v1 and unknown statuses all yield false.
         */
        if (questionId.isBlank() || answerId.isBlank()) return false
        if (renderProtocol != "compat_v1") return false
        /**
         * A repeated activation for an open answer reports success without logging a second enter
         * event.
         */
        if (sessions[answerId] != null) return true
        /**
         * For example, a null status maps to stream/success, the same as ANALYZING.
         */
        val mapping = mapStatusToEnterMapping(status)
        if (mapping == null) {
            LogUtils.debugInfo("SolveRenderMonitor", "ignore unknown status for render monitor: answerId=$answerId, status=$status")
            return false
        }

        val sessionId = UUID.randomUUID().toString()
        val session = RenderSession(
            questionId = questionId,
            answerId = answerId,
            sessionId = sessionId,
            answerModel = answerModel.orEmpty(),
            isMultipleQuestion = isMultipleQuestion
        )
        sessions[answerId] = session
        ActiveDurationTracker.start(session.durationTrackerKey)
        logSessionEvent(
            eventName = "solve_page_enter",
            session = session,
            extraParams = mapping.toAnalyticsParams()
        )
        return true
    }

    /**
     * Arming is idempotent until onWebViewRenderProcessGone clears the flag, so two dispatches
     * give renderAttempt 1, and a dispatch after a process loss gives 2.
     */
    private fun armRenderAttempt(session: RenderSession) {
        if (session.attemptArmed) return
        session.renderAttempt += 1
        session.attemptArmed = true
    }

    /**
     * With the default flag the session is marked as having a target signal, which stops
     * onRealPayloadDispatched from scheduling any later timer and makes an already running
     * runnable skip its log.
     */
    private fun clearNoResponseTimer(
        session: RenderSession,
        markTargetSignal: Boolean = true
    ) {
        session.noResponseRunnable?.let { mainHandler.removeCallbacks(it) }
        session.noResponseRunnable = null
        if (markTargetSignal) {
            session.hasTargetSignal = true
        }
    }

    fun closeAllSessions() {
        sessions.values.forEach { session ->
            clearNoResponseTimer(session, markTargetSignal = false)
            // A session that saw a timeout still counts as failed even without a fail event from
            // the page.
            val params = SolvePageLeaveParams.build(
                hasRendered = session.renderedAttempts.isNotEmpty(),
                hasFail = session.hasFailSignal || session.noResponseLogged,
                elapsedSinceEnterMs = ActiveDurationTracker.stop(session.durationTrackerKey)
            )
            logSessionEvent(
                eventName = "solve_page_leave",
                session = session,
                extraParams = params
            )
        }
        // Cleared after the loop, since removing entries inside forEach would throw
        // ConcurrentModificationException.
        sessions.clear()
    }

    private fun logSessionEvent(
        eventName: String,
        session: RenderSession,
        extraParams: Map<String, Any?>
    ) {
        val params = mutableMapOf<String, Any?>(
            "session_id" to session.sessionId,
            "question_id" to session.questionId,
            "answer_id" to session.answerId,
            "client_platform" to "android",
            "render_attempt" to session.renderAttempt,
            "answer_model" to session.answerModel,
            "android_sdk" to Build.VERSION.SDK_INT,
            "elapsed_since_enter_ms" to (SystemClock.elapsedRealtime() - session.enterAtMs)
        )
        session.isMultipleQuestion?.let { params["is_multiple_question"] = it }
        // Extras are copied after the base values, so an extra with the same key replaces the base
        // value.
        extraParams.forEach { (key, value) ->
            if (value == null) return@forEach
            params[key] = value
        }
        // Every value left in params is non-null: the base values always are, null extras are skipped.
        @Suppress("UNCHECKED_CAST")
        FirebaseLogger.logEvent(eventName, params as Map<String, Any>)
    }

    /**
     * Logs only a camelCase questionId key, without the session's common parameters.
     */
    internal fun logVideoCardExpose(session: RenderSession) {
        if (session.questionId.isBlank()) return
        FirebaseLogger.logEvent(
            "video_card_expose",
            mapOf("questionId" to session.questionId)
        )
    }

    /**
     * SUCCESS is the only status reported as history; every other known status is reported as
     * stream.
     */
    internal fun mapStatusToEnterMapping(status: Int?): EnterMapping? {
        return when (status) {
            SolvedProblemStatus.SUCCESS.value -> EnterMapping("history", "success", null)
            SolvedProblemStatus.ANALYZING.value, null -> EnterMapping("stream", "success", null)
            SolvedProblemStatus.RECOGNIZE_FAIL.value -> EnterMapping("stream", "error", "recognize_fail")
            SolvedProblemStatus.FAIL.value -> EnterMapping("stream", "error", "solve_fail")
            SolvedProblemStatus.REFUND.value -> EnterMapping("stream", "error", "refunded")
            else -> null
        }
    }

    /**
     * Each http or https link up to the next whitespace becomes [url], and runs of whitespace
     * collapse to one space, so "a\r\n\r\nb   c" becomes "a b c"; the result is capped at 200
     * characters.
     */
    internal fun sanitizeErrorMessage(message: String): String {
        return message
            .replace(Regex("https?://\\S+"), "[url]")
            .replace(Regex("[\\r\\n]+"), " ")
            .replace(Regex("\\s+"), " ")
            .trim()
            .take(200)
    }

    internal fun scheduleNoResponseTimeout(session: RenderSession) {
        // Any earlier timer is cancelled without marking a signal, so only one runnable is pending
        // per session.
        clearNoResponseTimer(session, markTargetSignal = false)
        val runnable = Runnable {
            // The flags are checked again when the runnable fires, because a target event may have
            // arrived during the wait.
            if (!session.noResponseLogged && !session.hasTargetSignal) {
                session.noResponseLogged = true
                session.hasFailSignal = true
                logSessionEvent(
                    eventName = "h5_no_response",
                    session = session,
                    extraParams = mapOf("timeout_ms" to NO_RESPONSE_TIMEOUT_MS)
                )
            }
        }
        session.noResponseRunnable = runnable
        mainHandler.postDelayed(runnable, NO_RESPONSE_TIMEOUT_MS)
    }

    /**
     * optString returns an empty string for a missing key, so an event with no component name is
     * dropped. A blank error_source defaults to h5_react, and any other unknown source also drops
     * the event.
     */
    internal fun buildRenderErrorParams(params: JSONObject): Map<String, Any>? {
        val componentName = params.optString("component_name")
        if (componentName.isBlank()) return null
        val message = sanitizeErrorMessage(
            params.optString("error_message", "unknown_render_error")
        )
        val errorSource = params.optString("error_source").ifBlank { "h5_react" }
        if (errorSource !in setOf("h5_react", "android_webview", "ios_webview")) return null
        return mapOf(
            "component_name" to componentName.take(80),
            "error_message" to message,
            "is_critical" to params.optBoolean("is_critical", false),
            "error_source" to errorSource
        )
    }

    internal fun buildRenderedParams(params: JSONObject): Map<String, Any>? {
        // Missing keys fall back to -1 so that they fail the check; a delay of 0 is accepted, but
        // the count must be at least 1.
        val renderDelayMs = params.optLong("render_delay_ms", -1L)
        val componentCount = params.optInt("component_count", -1)
        if (renderDelayMs < 0L || componentCount < 1) return null
        return mapOf(
            "render_delay_ms" to renderDelayMs,
            "component_count" to componentCount
        )
    }

    internal fun buildWhiteScreenParams(params: JSONObject): Map<String, Any>? {
        val elapsedMs = params.optInt("elapsed_ms", -1)
        val stage = params.optString("stage")
        val triggeredAfterRealContent = params.optBoolean("triggered_after_real_content", false)
        // Only the exact pairs 5000 with early_5s and 10000 with late_10s pass; for example,
        // elapsed 5000 with late_10s is rejected.
        val validStage = (elapsedMs == 5000 && stage == "early_5s") || (elapsedMs == 10000 && stage == "late_10s")
        if (!validStage || !triggeredAfterRealContent) return null
        return mapOf(
            "elapsed_ms" to elapsedMs,
            "stage" to stage,
            "triggered_after_real_content" to true
        )
    }

    companion object {
        private const val TAG = "SolveRenderMonitor"
        private const val MONITOR_PROTOCOL = "solve_render_monitor_v1"
        private const val PARAM_MONITOR_PROTOCOL = "monitor_protocol"
        /**
         * Serves both as the postDelayed delay and as the timeout_ms value reported in the event.
         */
        private const val NO_RESPONSE_TIMEOUT_MS = 10_000L
        private val H5_TARGET_EVENTS = setOf(
            "solve_page_rendered",
            "white_screen_detected",
            "render_error"
        )
    }

    override fun onCleared() {
        closeAllSessions()
        super.onCleared()
    }

    /**
     * Payloads for answers without an open session are ignored. video_card_expose skips both the
     * protocol check and validation.
     */
    fun onH5Analytics(answerId: String, payload: JSONObject) {
        val session = sessions[answerId] ?: return
        val eventName = payload.optString("event")
        val params = payload.optJSONObject("params") ?: JSONObject()
        if (eventName == "video_card_expose") {
            logVideoCardExpose(session)
            return
        }
        if (eventName !in H5_TARGET_EVENTS) return

        // Protocol guard for target events
        if (params.optString(PARAM_MONITOR_PROTOCOL) != MONITOR_PROTOCOL) {
            LogUtils.debugInfo("SolveRenderMonitor", "ignore h5 analytics without monitor protocol: answerId=$answerId, event=$eventName")
            return
        }

        val validParams = when (eventName) {
            "solve_page_rendered" -> buildRenderedParams(params)
            "render_error" -> buildRenderErrorParams(params)
            "white_screen_detected" -> buildWhiteScreenParams(params)
            else -> null
        }
        if (validParams == null) {
            LogUtils.debugInfo("SolveRenderMonitor", "ignore invalid h5 analytics: answerId=$answerId, payload=$payload")
            return
        }

        // Before a dispatch arms the attempt, only a valid rendered event may arm it; a white
        // screen or an error arriving first is dropped.
        if (!session.attemptArmed) {
            if (eventName != "solve_page_rendered") {
                LogUtils.debugInfo("SolveRenderMonitor", "ignore h5 analytics before real payload: answerId=$answerId, event=$eventName")
                return
            }
            armRenderAttempt(session)
        }

        if (eventName == "solve_page_rendered") {
            // A second rendered event for the same attempt is dropped, and firstRenderedAtMs keeps
            // the first time across all attempts.
            if (!session.renderedAttempts.add(session.renderAttempt)) return
            if (session.firstRenderedAtMs == null) {
                session.firstRenderedAtMs = SystemClock.elapsedRealtime()
            }
        }

        if (eventName == "white_screen_detected") {
            val stage = validParams["stage"]?.toString().orEmpty()
            // For example, attempt 2 at stage late_10s gives "2:late_10s", so a retry after a
            // process loss can report the same stage again.
            val dedupKey = "${session.renderAttempt}:$stage"
            if (!session.whiteStages.add(dedupKey)) {
                return
            }
        }

        if (eventName == "white_screen_detected" || eventName == "render_error") {
            session.hasFailSignal = true
        }

        // Every target event logged here, failures included, cancels the timer and marks the
        // signal.
        clearNoResponseTimer(session)
        logSessionEvent(eventName, session, validParams)
    }

    fun onRealPayloadDispatched(answerId: String) {
        val session = sessions[answerId] ?: return
        armRenderAttempt(session)
        // A timer is started at most once per session: after any target signal or a logged
        // timeout, later attempts get no timeout.
        if (!session.hasTargetSignal && !session.noResponseLogged && session.noResponseRunnable == null) {
            scheduleNoResponseTimeout(session)
        }
    }

    fun onWebViewRenderProcessGone(answerId: String, didCrash: Boolean) {
        val session = sessions[answerId] ?: return
        // A loss before any dispatch is still reported as attempt 1.
        if (session.renderAttempt == 0) {
            session.renderAttempt = 1
        }
        clearNoResponseTimer(session)
        logSessionEvent(
            eventName = "render_error",
            session = session,
            extraParams = RenderProcessGoneParams.build(
                didCrash = didCrash,
                hasRendered = session.renderedAttempts.isNotEmpty(),
                firstRenderedAtMs = session.firstRenderedAtMs,
                nowMs = SystemClock.elapsedRealtime()
            )
        )
        session.hasFailSignal = true
        // Disarming lets the next dispatch or rendered event start a new attempt; because
        // clearNoResponseTimer marked a target signal, that attempt gets no timeout.
        session.attemptArmed = false
    }
}
