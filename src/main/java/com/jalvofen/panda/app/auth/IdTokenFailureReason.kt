package com.jalvofen.panda.app.auth

/**
 * Why no Firebase ID token could be had for the app user.
 */
enum class IdTokenFailureReason {
    NOT_LOGGED_IN,
    NO_FIREBASE_USER,
    UID_MISMATCH,
    FETCH_FAILED,
    INVALID_SESSION
}
