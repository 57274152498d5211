/*
 * Stops audio recording first, then cleans up the manager's current recognizer, audio config and
 * stream.
 */
package com.jalvofen.panda.app.speech

private suspend fun SpeechRecognitionManager.stopAndCleanup() {
    stopAudioRecording()
    cleanupSession(recognizer, audioConfig, audioInputStream)
}
