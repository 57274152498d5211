package com.jalvofen.panda.app.speech

/**
 * Kind of a [SpeechRecognitionError]; the SDK's cancellation codes map onto the first seven,
 * anything else is [UNKNOWN_ERROR].
 */
enum class SpeechRecognitionErrorType {
    RUNTIME_ERROR,
    AUTHENTICATION_FAILURE,
    CONNECTION_FAILURE,
    SERVICE_UNAVAILABLE,
    SERVICE_TIMEOUT,
    TOO_MANY_REQUESTS,
    FORBIDDEN,
    UNKNOWN_ERROR,
}
