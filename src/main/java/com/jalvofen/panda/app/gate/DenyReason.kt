package com.jalvofen.panda.app.gate

/**
 * Why StudyAccessFlow ended without access. Only SESSION_INVALID and ENTITLEMENT_UNAVAILABLE are
 * errors; the others are the user's own choice.
 */
enum class DenyReason {
    /** Login was closed without a real account. */
    LOGIN_CANCELLED,

    /** Still no Firebase session matching the account after logging in again. */
    SESSION_INVALID,

    /** The membership could not be refreshed. */
    ENTITLEMENT_UNAVAILABLE,

    /** The paywall was closed without a membership. */
    PAYWALL_CLOSED
}
