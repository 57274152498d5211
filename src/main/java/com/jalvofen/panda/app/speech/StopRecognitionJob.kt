/*
 * Stops a recognition session: fallback audio, then the SDK on the IO dispatcher, then state and
 * resources, with the result posted to the main handler.
 */
package com.jalvofen.panda.app.speech

import com.microsoft.cognitiveservices.speech.SpeechRecognizer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun stopRecognitionJob(
    hasFallback: Boolean,
    expected: Long,
    recognizer: SpeechRecognizer?,
    callback: (Boolean, String?) -> Unit
) {
    var errorMessage: String? = null
    if (hasFallback) SpeechRecognitionManager.stopAudioRecording()
    // Each sessionId check ends the job quietly once another session has replaced the expected
    // one, so a stale stop never changes the newer session's flags or resources.
    if (SpeechRecognitionManager.sessionId != expected) return
    try {
        withContext(Dispatchers.IO) { stopSpeechSdk(recognizer, hasFallback) }
    } catch (e: Exception) {
        // The SDK error is kept rather than rethrown, so cleanup still runs and the callback gets
        // false with this message.
        errorMessage = e.message ?: "Speech SDK stop failed"
    }
    if (SpeechRecognitionManager.sessionId != expected) return
    SpeechRecognitionManager.isRecognizing = false
    if (!hasFallback) SpeechRecognitionManager.stopAudioRecording()
    if (SpeechRecognitionManager.sessionId != expected) return
    SpeechRecognitionManager.run { cleanupSession(recognizer, audioConfig, audioInputStream) }
    if (SpeechRecognitionManager.sessionId != expected) return
    SpeechRecognitionManager.isTransitioning = false
    SpeechRecognitionManager.mainHandler.post {
        // Checked again because the posted block runs later, after the session may have changed.
        if (SpeechRecognitionManager.sessionId == expected) callback(errorMessage == null, errorMessage)
    }
}
