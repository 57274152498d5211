package com.jalvofen.panda.app.network

/**
 * Result of the Qonversion sync API; Gson maps the server's string to the constant of the same name
 * and leaves an unknown string null.
 */
enum class QonversionSyncResult {
    SYNCED,
    ALREADY_SYNCED,
    BOUND_TO_OTHER_ACCOUNT,
    BACKEND_ENTITLEMENT_PRESENT,
    UNKNOWN,
}
