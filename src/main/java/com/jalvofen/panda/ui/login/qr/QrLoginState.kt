/*
 * Immutable state that defaults to the SCANNING stage, an empty email, no error and mobileToWeb
 * false.
 */
package com.jalvofen.panda.ui.login.qr

data class QrLoginState(
  val stage: QrLoginStage = QrLoginStage.SCANNING,
  val email: String = "",
  val error: QrLoginError? = null,
  val mobileToWeb: Boolean = false,
)
