/*
 * IllegalStateException subtype whose message is always qr_session_changed.
 */
package com.jalvofen.panda.ui.login.qr

class QrLoginSessionChanged : IllegalStateException("qr_session_changed")
