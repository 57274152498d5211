/*
 * Collects trimmed, non-empty text segments and returns them joined by spaces only when speech was
 * stopped, the call is not API-only and no failure was marked.
 */
package com.jalvofen.panda.ui.appweb

class TutorSpeechResult {
    private val segments = mutableListOf<String>()
    private var failed = false

    fun append(text: String) {
        text.trim().takeIf { it.isNotEmpty() }?.let(segments::add)
    }

    fun markFailed() {
        failed = true
    }

    fun localText(stopped: Boolean, apiOnly: Boolean = false): String? =
        segments.joinToString(" ").takeIf { stopped && !apiOnly && !failed && it.isNotBlank() }
}
