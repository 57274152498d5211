// Stand-ins for Firebase Auth's (com.google.firebase.auth) user types: FirebaseUser, UserInfo, AuthResult,
// GetTokenResult and UserProfileChangeRequest. A FirebaseUser reads its account from the device's account store.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task

/**
 * Only providerId is declared here, while the public Firebase UserInfo also exposes the uid,
 * display name, email, photo URL, phone number and email-verified flag.
 */
interface UserInfo {
    val providerId: String
}

class AuthResult internal constructor(val user: FirebaseUser?)

/** An ID token and when it expires, in seconds since the epoch. */
class GetTokenResult internal constructor(val token: String?, val expirationTimestamp: Long)

/**
 * The builder here sets only the display name; the public builder can also set a photo URI.
 */
class UserProfileChangeRequest private constructor(val displayName: String?) {
    class Builder {
        private var displayName: String? = null

        fun setDisplayName(displayName: String?) = apply { this.displayName = displayName }

        fun build() = UserProfileChangeRequest(displayName)
    }
}

class FirebaseUser internal constructor(private val auth: FirebaseAuth, val uid: String) {

    val isAnonymous: Boolean get() = auth.account(uid).optBoolean("anonymous")
    val displayName: String? get() = auth.account(uid).optString("displayName").ifEmpty { null }
    val email: String? get() = auth.account(uid).optString("email").ifEmpty { null }
    val providerData: List<UserInfo>
        get() {
            val providers = auth.account(uid).optJSONArray("providers") ?: return emptyList()
            return (0 until providers.length()).map { i ->
                object : UserInfo {
                    override val providerId = providers.getString(i)
                }
            }
        }

    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = auth.idToken(this, forceRefresh)

    fun linkWithCredential(credential: AuthCredential): Task<AuthResult> = auth.link(this, credential)

    fun updateProfile(request: UserProfileChangeRequest): Task<Void?> = auth.updateProfile(this, request)

    override fun equals(other: Any?) = other is FirebaseUser && other.uid == uid

    override fun hashCode() = uid.hashCode()
}
