/*
 * Reply model whose status code defaults to 0 and whose data defaults to null.
 */
package com.jalvofen.panda.ui.login.qr

import androidx.annotation.Keep

@Keep class QrLoginReply(
  val statusCode: Int = 0,
  val data: QrLoginData? = null,
)
