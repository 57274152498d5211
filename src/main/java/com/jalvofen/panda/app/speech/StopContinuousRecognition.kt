/*
 * Stops continuous recognition on the given recognizer, blocking until the SDK future completes.
 */
package com.jalvofen.panda.app.speech

import com.microsoft.cognitiveservices.speech.SpeechRecognizer

private fun stopContinuousRecognition(oldRecognizer: SpeechRecognizer) = oldRecognizer.stopContinuousRecognitionAsync().get()
