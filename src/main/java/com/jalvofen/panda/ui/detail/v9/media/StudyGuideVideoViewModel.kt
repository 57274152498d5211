/*
 * Tracks one study guide video session for analytics. initialize must succeed before event does
 * anything. Web player events then drive startPlayback, pausePlayback and finishSession. These
 * methods share the started, ended and playing flags and the accumulated watch time. Every event
 * carries the context parsed at initialization. Event handling stops once the user who was current
 * at construction is no longer current.
 */
package com.jalvofen.panda.ui.detail.v9.media

import com.google.gson.JsonParser
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.analytics.ActiveDurationTracker
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.ui.appweb.AppWebSessions
import java.net.URI
import java.util.UUID

class StudyGuideVideoViewModel : BaseViewModel() {
    /**
     * A random suffix gives each instance its own timer in ActiveDurationTracker, so two screens
     * never share measured time.
     */
    private val durationKey = "ep_video:${UUID.randomUUID()}"
    private val uid = AppWebSessions.currentUid().orEmpty()
    private var initialized = false
    private var context: Map<String, Any> = emptyMap()
    private var expectedSeconds: Int? = null
    private var started = false
    private var ended = false
    private var playing = false
    private var watchedMs = 0L

    fun initialize(url: String, rawPayload: String): Boolean {
        // A repeated call does not reparse. The first payload's context and duration stay, and
        // only the session is checked again.
        if (initialized) return validSession()
        if (isPlaybackPage(url).not() || validSession().not()) return false
        // Malformed JSON or a non-object leaves initialized false, so every later event is
        // ignored.
        val payload = runCatching { JsonParser.parseString(rawPayload).asJsonObject }.getOrNull() ?: return false
        val params = payload.get("analyticsParams")
            ?.takeIf { it.isJsonObject }
            ?.asJsonObject
        // Only primitive values of these three keys are kept, each cut to 100 characters. For
        // example, plan_id 42 with an object topic_id yields plan_id "42" plus source.
        context = listOf("package_id", "plan_id", "topic_id").mapNotNull { key ->
            val value = params?.get(key) ?: return@mapNotNull null
            if (value.isJsonPrimitive) key to value.asString.take(100) else null
        }.toMap() + ("source" to "study_guide")
        // A missing, non-numeric or non-positive durationSeconds leaves expectedSeconds null.
        expectedSeconds = runCatching { payload.get("durationSeconds").asInt }.getOrNull()
            ?.takeIf { it > 0 }
        initialized = true
        return true
    }

    fun event(event: String) {
        if (initialized.not() || validSession().not()) return
        when (event) {
            "playStart" -> startPlayback()
            "playEnd" -> if (ended.not()) {
                // An end with no prior start still logs video_start, so finishSession has a
                // started session to close.
                startPlayback()
                finishSession("completed")
            }
            "playReplay" -> {
                startPlayback()
                logVideoEvent("video_replay")
            }
            "playOrPause" -> {
                // The action is computed before toggling, so it names what the user did: while
                // playing it is "pause".
                val action = if (playing) "pause" else "play"
                if (playing) pausePlayback() else startPlayback()
                logVideoEvent("video_pause_and_play", mapOf("playback_action" to action))
            }
            "playSeekForward" -> logVideoEvent("video_seek_forward")
            "playSeekBackward" -> logVideoEvent("video_seek_backward")
        }
    }

    fun pausePlayback() {
        if (playing.not()) return
        watchedMs += ActiveDurationTracker.stop(durationKey)
        playing = false
    }

    fun finishSession(reason: String = "closed") {
        // Only a started, unfinished session is closed, so a second call logs nothing.
        if (started.not() || ended) return
        pausePlayback()
        ended = true
        // For 95400 ms watched, the measured value is 95. With an expected 120, "closed" reports
        // 95 and "completed" reports 120. With no expected value, 95 is reported.
        val watchedDuration = (watchedMs / 1000).toInt().let { measured ->
            expectedSeconds?.let { expected ->
                if (reason == "completed") expected else minOf(expected, measured)
            } ?: measured
        }
        val extra = buildMap<String, Any> {
            put("end_reason", reason)
            put("watched_duration", watchedDuration)
            expectedSeconds?.let { put("video_duration", it) }
        }
        logVideoEvent("video_end", extra)
    }

    public override fun onCleared() {
        // cancel discards a running interval instead of adding it, and no video_end is logged
        // here.
        ActiveDurationTracker.cancel(durationKey)
        super.onCleared()
    }

    fun startPlayback() {
        // Playing after an end starts a fresh session: the time is reset and video_start is logged
        // again.
        if (ended) {
            started = false
            ended = false
            watchedMs = 0L
        }
        if (started.not()) {
            started = true
            logVideoEvent("video_start")
        }
        // Starting while already playing leaves the running timer untouched.
        if (playing) return
        playing = true
        ActiveDurationTracker.start(durationKey)
    }

    fun logVideoEvent(name: String, extra: Map<String, Any> = emptyMap()) {
        // On a key clash, the value from extra wins over context.
        FirebaseLogger.logEvent(name, context + extra)
    }

    fun validSession() = AppWebSessions.isCurrentUser(uid)

    companion object {
        // An https page with a host and no user info that is not a direct video file.
        fun isPlaybackPage(url: String) = runCatching {
            // A malformed URL throws and yields false. A path with no dot is compared whole
            // against the extensions.
            val uri = URI(url)
            uri.scheme.equals("https", true) &&
                !uri.host.isNullOrBlank() &&
                uri.rawUserInfo == null &&
                setOf("mp4", "m3u8", "mov", "webm").contains(uri.path.orEmpty().substringAfterLast('.').lowercase()).not()
        }.getOrDefault(false)
    }
}
