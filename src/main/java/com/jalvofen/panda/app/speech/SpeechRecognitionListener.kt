/*
 * Callbacks a recognition session reports through: start, interim and final results, audio level,
 * stop and errors.
 */
package com.jalvofen.panda.app.speech

interface SpeechRecognitionListener {
    fun onSessionStarted()

    fun onRecognizing(result: SpeechRecognitionResult)

    /**
     * The only callback with a default body, so implementers may leave audio levels out.
     */
    fun onAudioLevel(level: Int) = Unit

    fun onRecognized(result: SpeechRecognitionResult)

    fun onSessionStopped()

    fun onError(error: SpeechRecognitionError)
}
