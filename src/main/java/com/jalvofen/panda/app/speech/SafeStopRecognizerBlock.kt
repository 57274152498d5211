/*
 * Stops continuous recognition and blocks on the returned future until it completes.
 */
package com.jalvofen.panda.app.speech

import com.microsoft.cognitiveservices.speech.SpeechRecognizer

internal suspend fun stopRecognizerBlock(recognizer: SpeechRecognizer): Void? =
    recognizer.stopContinuousRecognitionAsync().get()
