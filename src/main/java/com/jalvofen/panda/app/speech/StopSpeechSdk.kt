/*
 * Waits for continuous recognition to stop, with a 10-second limit only when a fallback exists; a
 * null recognizer returns null.
 */
package com.jalvofen.panda.app.speech

import com.microsoft.cognitiveservices.speech.SpeechRecognizer
import java.util.concurrent.TimeUnit

internal fun stopSpeechSdk(recognizer: SpeechRecognizer?, hasFallback: Boolean) =
    recognizer?.stopContinuousRecognitionAsync()?.let { future ->
        if (hasFallback) future.get(10, TimeUnit.SECONDS) else future.get()
    }
