/*
 * Closes an old recognizer, audio config and push stream in that order. Null values are skipped,
 * and every exception is silently swallowed so each later close is still attempted.
 */
package com.jalvofen.panda.app.speech

import com.microsoft.cognitiveservices.speech.SpeechRecognizer
import com.microsoft.cognitiveservices.speech.audio.AudioConfig
import com.microsoft.cognitiveservices.speech.audio.PushAudioInputStream

private fun releaseResources(oldRecognizer: SpeechRecognizer?, oldAudioConfig: AudioConfig?, oldPushStream: PushAudioInputStream?) {
    try {
        oldRecognizer?.close()
    } catch (e: Exception) {}
    try {
        oldAudioConfig?.close()
    } catch (e: Exception) {}
    try {
        oldPushStream?.close()
    } catch (e: Exception) {}
}
