/*
 * Closes the given recognizer if it is non-null; exceptions from close reach the caller.
 */
package com.jalvofen.panda.app.speech

import com.microsoft.cognitiveservices.speech.SpeechRecognizer

internal fun closeOldRecognizer(old: SpeechRecognizer?) {
    old?.close()
}
