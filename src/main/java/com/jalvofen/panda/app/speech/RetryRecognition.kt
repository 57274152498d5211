/*
 * Starts recognition again with the given callback and options, and does nothing if the manager
 * has moved to another session.
 */
package com.jalvofen.panda.app.speech

import java.io.File

internal suspend fun SpeechRecognitionManager.retryRecognition(
    expectedSessionId: Long,
    callback: (Boolean, String?) -> Unit,
    fallbackFile: File?,
    recognizeSpeech: Boolean
) {
    if (sessionId == expectedSessionId) {
        doStartRecognition(callback, fallbackFile, expectedSessionId, recognizeSpeech)
    }
}
