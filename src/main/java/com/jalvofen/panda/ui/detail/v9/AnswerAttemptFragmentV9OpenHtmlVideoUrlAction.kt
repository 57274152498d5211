/*
 * Starts the fullscreen video activity with a non-blank URL and the tracking key, only while
 * active.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.panda.ui.detail.v9.media.QuestionVideoFullscreenActivity

internal suspend fun AnswerAttemptFragmentV9.openHtmlVideoUrlAction(url: String) {
    if (!isActive()) return
    if (url.isBlank()) return
    QuestionVideoFullscreenActivity.start(requireContext(), url, trackingKey)
}
