package com.jalvofen.panda.ui.login.qr

/**
 * Where one QR login stands: the viewfinder, the exchange, a sign-in this device still needs,
 * the custom-token sign-in, or its end (same account, success, error).
 */
enum class QrLoginStage {
    LOADING,
    SCANNING,
    LOGIN_REQUIRED,
    SIGNING_IN,
    SAME_ACCOUNT,
    SUCCESS,
    ERROR
}
