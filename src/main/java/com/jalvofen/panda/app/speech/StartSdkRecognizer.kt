/*
 * Starts the SDK's continuous recognition on the IO dispatcher, then starts local audio capture
 * when there is a fallback recording. After that it marks the manager as recognizing and reports
 * success through the callback. Any exception, including a start timeout, goes to
 * handleStartFailure.
 */
package com.jalvofen.panda.app.speech

import com.microsoft.cognitiveservices.speech.SpeechRecognizer
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SpeechRecognitionManager.startSdkRecognizer(
    expectedSessionId: Long,
    callback: (Boolean, String?) -> Unit,
    hasFallback: Boolean,
    recognizer: SpeechRecognizer
) {
    try {
        withContext(Dispatchers.IO) {
            val startResult = recognizer.startContinuousRecognitionAsync()
            // With a fallback recording the start is bounded so capture can proceed.
            if (hasFallback) {
                startResult.get(10, TimeUnit.SECONDS)
            } else {
                startResult.get()
            }
        }
        // If the session changed during the SDK start, this returns without calling the callback
        // or touching the state.
        if (sessionId != expectedSessionId) return
        if (hasFallback && !startAudioCapture()) {
            throw IllegalStateException("Tutor audio capture unavailable")
        }
        isRecognizing = true
        isTransitioning = false
        callback(true, null)
        // The callback may change the session, so a queued stop runs only if the session is still
        // the same one.
        if (sessionId == expectedSessionId) {
            executePendingStop()
        }
    } catch (e: Exception) {
        handleStartFailure(expectedSessionId, e.message, callback)
    }
}
