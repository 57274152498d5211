package com.jalvofen.panda.data.model.bean

import androidx.annotation.Keep

/**
 * The user's profile as kept on the device and sent to the user/info API.
 * isSignedIn is 1 when signed in; an anonymous user has isAnonymous true.
 */
@Keep
data class UserInfo(
    var userID: String = "",
    var userName: String = "",
    var email: String = "",
    var loginType: String = "",
    var isAnonymous: Boolean = true,
    var isSignedIn: Int = 0,
    var countryCode: String = "",
    var role: Int = 0,
    var identity: String = "",
    var grade: String = "",
    var balance: String = "",
) {
    /** Function forms of [isAnonymous] and [isSignedIn]. */
    @JvmName("isAnonymousUser")
    fun isAnonymous(): Boolean = isAnonymous

    @JvmName("isSignedInValue")
    fun isSignedIn(): Int = isSignedIn
}
