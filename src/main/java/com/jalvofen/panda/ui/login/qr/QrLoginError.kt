package com.jalvofen.panda.ui.login.qr

/**
 * Why a QR login stopped: the session changed, the network or server failed, the code was not a
 * login code, the code expired, or the custom-token sign-in failed.
 */
enum class QrLoginError {
    SESSION,
    NETWORK,
    INVALID,
    EXPIRED,
    AUTH
}
