/*
 * Closes an optional fallback recording and returns any thrown failure as a Result instead.
 */
package com.jalvofen.panda.app.speech

internal fun closeFallbackRecording(recording: SpeechFallbackRecording?): Result<Unit?> =
    runCatching { recording?.close() }
