/*
 * On a recognizer error, stops that recognizer and audio recording and cleans up the session
 * resources, and only then passes the error to the listener.
 */
package com.jalvofen.panda.app.speech

import com.microsoft.cognitiveservices.speech.SpeechRecognizer

internal suspend fun handleRecognizerError(recognizerToStop: SpeechRecognizer, error: SpeechRecognitionError) {
    SpeechRecognitionManager.safeStopRecognizer(recognizerToStop)
    SpeechRecognitionManager.stopAudioRecording()
    SpeechRecognitionManager.run { cleanupSession(recognizer, audioConfig, audioInputStream) }

    SpeechRecognitionManager.listener?.onError(error)
}
