/*
 * Closes a recognizer, its audio config and its push stream in that order, skipping any that are
 * null.
 */
package com.jalvofen.panda.app.speech

import com.microsoft.cognitiveservices.speech.SpeechRecognizer
import com.microsoft.cognitiveservices.speech.audio.AudioConfig
import com.microsoft.cognitiveservices.speech.audio.PushAudioInputStream

internal fun cleanupSession(
    recognizer: SpeechRecognizer?,
    config: AudioConfig?,
    stream: PushAudioInputStream?
) {
    // Each close has its own try, so one failure never stops the later closes.
    try { recognizer?.close() } catch (_: Exception) {}
    try { config?.close() } catch (_: Exception) {}
    try { stream?.close() } catch (_: Exception) {}
}
