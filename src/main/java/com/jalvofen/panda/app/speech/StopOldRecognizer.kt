/*
 * Blocks for up to 10 seconds while continuous recognition stops, and throws on timeout or
 * failure.
 */
package com.jalvofen.panda.app.speech

import com.microsoft.cognitiveservices.speech.SpeechRecognizer

import java.util.concurrent.TimeUnit

internal fun stopOldRecognizer(oldRecognizer: SpeechRecognizer) {
    oldRecognizer.stopContinuousRecognitionAsync().get(10, TimeUnit.SECONDS)
}
