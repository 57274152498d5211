/*
 * Describes a recognition failure by its type, with an optional code and message.
 */
package com.jalvofen.panda.app.speech

data class SpeechRecognitionError(
    val errorType: SpeechRecognitionErrorType,
    val errorCode: String = "",
    val errorMessage: String = "",
)
