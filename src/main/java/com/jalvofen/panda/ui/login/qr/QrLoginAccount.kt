/*
 * Optional email and custom token of one account; @Keep stops shrinking from renaming fields Gson
 * reads.
 */
package com.jalvofen.panda.ui.login.qr

import androidx.annotation.Keep

@Keep
class QrLoginAccount(
    val email: String? = null,
    val customToken: String? = null
)
