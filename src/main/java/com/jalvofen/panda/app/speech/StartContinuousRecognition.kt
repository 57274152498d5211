/*
 * Starts continuous recognition and blocks the calling thread until the SDK future completes.
 */
package com.jalvofen.panda.app.speech

import com.microsoft.cognitiveservices.speech.SpeechRecognizer

internal fun startContinuousRecognition(recognizer: SpeechRecognizer) = recognizer.startContinuousRecognitionAsync().get()
