/*
 * Starts recognition with the manager's current sessionId, passing callback along unchanged.
 */
package com.jalvofen.panda.app.speech

internal suspend fun startRecognitionCallback(callback: (Boolean, String?) -> Unit) {
    SpeechRecognitionManager.run { doStartRecognition(callback, null, sessionId, true) }
}
