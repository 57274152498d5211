/*
 * Exposes a static jumpToLoginPage that takes a tab index, a LoginInFrom source and an optional
 * finish callback.
 */
package com.jalvofen.panda.app.manager

class LoginManager {
    companion object {
        fun jumpToLoginPage(
            tabIndex: Int,
            from: LoginInFrom,
            onPageFinished: ((Map<Any, Any>) -> Unit)? = null
        ) {
        }
    }
}
