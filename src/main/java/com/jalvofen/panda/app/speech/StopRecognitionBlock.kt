/*
 * Stops continuous recognition, waits on the future, and returns its result.
 */
package com.jalvofen.panda.app.speech

import com.microsoft.cognitiveservices.speech.SpeechRecognizer

internal suspend fun stopContinuousRecognition(recognizer: SpeechRecognizer) =
    recognizer.stopContinuousRecognitionAsync().get()
