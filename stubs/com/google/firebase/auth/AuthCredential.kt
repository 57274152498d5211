// Stand-ins for Firebase Auth's (com.google.firebase.auth) credentials and their providers.
package com.google.firebase.auth

/** A proof of identity at [provider]: a provider token, or an e-mail address with its password. */
open class AuthCredential internal constructor(
    val provider: String,
    internal val token: String?,
    internal val email: String? = null,
    internal val password: String? = null
)

object GoogleAuthProvider {
    const val PROVIDER_ID = "google.com"

    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?) = AuthCredential(PROVIDER_ID, idToken ?: accessToken)
}

object FacebookAuthProvider {
    const val PROVIDER_ID = "facebook.com"

    @JvmStatic
    fun getCredential(accessToken: String) = AuthCredential(PROVIDER_ID, accessToken)
}

object EmailAuthProvider {
    const val PROVIDER_ID = "password"

    @JvmStatic
    fun getCredential(email: String, password: String) = AuthCredential(PROVIDER_ID, null, email, password)
}
