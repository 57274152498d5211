package com.jalvofen.panda.app.speech

import com.microsoft.cognitiveservices.speech.SpeechRecognizer

// Stops everything first, then reports the error only if the session and listener are unchanged.
internal suspend fun SpeechRecognitionManager.reportErrorAfterStop(
    recognizer: SpeechRecognizer,
    expectedSessionId: Long,
    currentListener: SpeechRecognitionListener?,
    error: SpeechRecognitionError
) {
    // Each suspending step can let a newer session start, so the session id is rechecked after
    // every one.
    safeStopRecognizer(recognizer)
    if (sessionId != expectedSessionId) return

    stopAudioRecording()
    if (sessionId != expectedSessionId) return

    cleanupSession(this.recognizer, audioConfig, audioInputStream)
    if (sessionId != expectedSessionId) return
    // A replaced or null listener gets no error.
    if (listener != currentListener || currentListener == null) return

    currentListener.onError(error)
}
