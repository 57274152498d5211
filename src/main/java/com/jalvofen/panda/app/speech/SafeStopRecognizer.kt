/*
 * Stops continuous recognition and blocks the calling thread for up to 10 seconds; a timeout or
 * failure throws.
 */
package com.jalvofen.panda.app.speech

import com.microsoft.cognitiveservices.speech.SpeechRecognizer

import java.util.concurrent.TimeUnit

internal fun SpeechRecognizer.safeStop() {
    stopContinuousRecognitionAsync().get(10, TimeUnit.SECONDS)
}
