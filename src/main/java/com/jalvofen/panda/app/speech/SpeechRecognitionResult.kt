package com.jalvofen.panda.app.speech

/**
 * One recognized phrase. Offsets are in milliseconds from the session start; [isFinal] is false
 * for partial hypotheses and true once the phrase is recognized.
 */
data class SpeechRecognitionResult(
    val text: String,
    val offsetMs: Long,
    val durationMs: Long,
    val isFinal: Boolean,
)
