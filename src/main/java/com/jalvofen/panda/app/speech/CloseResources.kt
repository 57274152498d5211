/*
 * Closes an old recognizer, audio config and push stream in that order, ignoring nulls and
 * exceptions.
 */
package com.jalvofen.panda.app.speech

import com.microsoft.cognitiveservices.speech.SpeechRecognizer
import com.microsoft.cognitiveservices.speech.audio.AudioConfig
import com.microsoft.cognitiveservices.speech.audio.PushAudioInputStream

internal fun closeResources(
    oldRecognizer: SpeechRecognizer?,
    oldAudioConfig: AudioConfig?,
    oldPushStream: PushAudioInputStream?
) {
    // Separate try blocks keep a failing close from skipping the remaining ones.
    try { oldRecognizer?.close() } catch (_: Exception) {}
    try { oldAudioConfig?.close() } catch (_: Exception) {}
    try { oldPushStream?.close() } catch (_: Exception) {}
}
