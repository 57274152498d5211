/*
 * Closes an optional recording; returns false only if close throws.
 */
package com.jalvofen.panda.app.speech

internal fun closeRecording(recording: SpeechFallbackRecording?) =
    runCatching { recording?.close() }.isSuccess
