/*
 * Builds a WebPageMonitoring for one web page and passes it three things: a scene resolver, an
 * active-time accumulator, and an event logger that adds device and WebView package details. The
 * accumulator and the active flag live in locals captured by the nested functions. Active time is
 * banked across each ActiveDurationTracker start/stop cycle under a tab id unique to this
 * instance.
 */
package com.jalvofen.panda.app.web

import android.os.Build
import androidx.webkit.WebViewCompat
import com.jalvofen.libbase.appContext
import com.jalvofen.panda.analytics.ActiveDurationTracker
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.web.page.WebPageMonitoring
import java.net.URI
import java.net.URLDecoder
import java.util.UUID

internal object AppWebRenderHealth {

    fun monitoring(
        initialScene: String,
        origin: String,
        trusted: (String?) -> Boolean,
    ): WebPageMonitoring {
        // The random suffix gives each monitoring instance its own key in ActiveDurationTracker,
        // so two pages never share a timer.
        val tabId = "web_render:${UUID.randomUUID()}"
        var isActive = false
        var activeDurationBeforeGoneMs = 0L

        // Adds banked intervals to the running one. For example, 3000 ms banked plus 500 ms in the
        // current interval returns 3500.
        fun totalActiveDuration(): Long =
            activeDurationBeforeGoneMs + if (isActive) ActiveDurationTracker.activeDurationMs(tabId) else 0L

        fun onActiveChanged(nextActive: Boolean) {
            // A repeated call with the same state returns early, so start and stop strictly
            // alternate and no interval is counted twice.
            if (nextActive == isActive) return
            if (nextActive) {
                ActiveDurationTracker.start(tabId)
            } else {
                // The interval returned by stop is banked before isActive turns false, so
                // totalActiveDuration stops reading the tracker for this tab.
                activeDurationBeforeGoneMs += ActiveDurationTracker.stop(tabId)
            }
            isActive = nextActive
        }

        return WebPageMonitoring(
            initialScene,
            origin,
            trusted,
            { currentUrl -> scene(initialScene, currentUrl) },
            ::totalActiveDuration,
            ::onActiveChanged,
            ::logWebEvent,
        )
    }

    /**
     * Derives the study-set scene from the URL's page/tab/entrance query parameters;
     * any other fallback scene is returned unchanged.
     */
    internal fun scene(fallback: String, url: String?): String {
        // Only a blank scene and the three study-set scenes are derived from the URL.
        if (fallback !in setOf("", "study_set", "ep_flashcard", "ep_quiz")) return fallback
        // When the URL names no quiz or flashcard mode, ep_flashcard and ep_quiz map back to
        // study_set, while "" and study_set stay as they are.
        val defaultEntranceScene = if (fallback in setOf("ep_flashcard", "ep_quiz")) "study_set" else fallback

        // A null URL returns the fallback itself, not defaultEntranceScene, so ep_quiz stays
        // ep_quiz.
        if (url == null) return fallback
        // A malformed URI or bad percent-encoding yields an empty map, which leads to
        // defaultEntranceScene. With duplicate keys, the last value wins.
        val parameters = runCatching {
            URI(url).rawQuery.orEmpty().split('&').associate { parameter ->
                val parts = parameter.split('=', limit = 2)
                parts[0] to URLDecoder.decode(if (1 < parts.size) parts[1] else "", "UTF-8")
            }
        }.getOrDefault(emptyMap())
        val currentPage = parameters["page"].orEmpty()
        // A page value starting with quiz or flashcard takes priority. For example,
        // ?page=quiz-3&tab=home gives rawScene quiz-3, which maps to ep_quiz.
        val rawScene = if (currentPage.startsWith("quiz") || currentPage.startsWith("flashcard")) {
            currentPage
        } else {
            parameters["tab"] ?: parameters["entrance"] ?: currentPage
        }
        return when {
            // A value of "quizzes" matches neither branch. For example, tab=flashcards gives
            // ep_flashcard, and page=home gives defaultEntranceScene.
            rawScene == "quiz" || rawScene.startsWith("quiz-") -> "ep_quiz"
            rawScene == "flashcards" || rawScene.startsWith("flashcard") -> "ep_flashcard"
            else -> defaultEntranceScene
        }
    }

    private fun logWebEvent(event: String, params: Map<String, Any?>) {
        // A failed lookup or a null package is reported as "unknown".
        val webViewVersion = runCatching {
            WebViewCompat.getCurrentWebViewPackage(appContext)?.versionName ?: "unknown"
        }.getOrDefault("unknown")
        FirebaseLogger.logEvent(
            event,
            params + mapOf(
                "android_sdk" to Build.VERSION.SDK_INT,
                "manufacturer" to Build.MANUFACTURER,
                "model" to Build.MODEL,
                "" to webViewVersion,
            ),
        )
    }
}
