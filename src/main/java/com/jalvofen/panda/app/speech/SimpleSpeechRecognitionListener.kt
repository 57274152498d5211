/*
 * Base listener whose callbacks do nothing, except onRecognized, which has no body here and must
 * be written by each subclass.
 */
package com.jalvofen.panda.app.speech

abstract class SimpleSpeechRecognitionListener : SpeechRecognitionListener {
    override fun onSessionStarted() = Unit

    override fun onRecognizing(result: SpeechRecognitionResult) = Unit

    /**
     * Overrides the interface's own empty default, so audio levels are ignored either way.
     */
    override fun onAudioLevel(level: Int) = Unit

    override fun onSessionStopped() = Unit

    override fun onError(error: SpeechRecognitionError) = Unit
}
