/*
 * Login reply payload holding a login type code and optional web and iOS accounts.
 */
package com.jalvofen.panda.ui.login.qr

import androidx.annotation.Keep

@Keep
class QrLoginData(
    val loginType: Int? = null,
    val webAccount: QrLoginAccount? = null,
    val iosAccount: QrLoginAccount? = null
)
