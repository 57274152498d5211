/*
 * Runs QR-code sign-in by wrapping a QrLoginFlow around a gateway that ties each network and auth
 * step to the account state captured when the view model is created. The Firebase uid, the local
 * user id and the logged-in flag are read once at construction. canSignIn and checkSession compare
 * the live values with those and throw QrLoginSessionChanged when they differ. Once signIn
 * succeeds, confirmedUid makes checkSession check the new account instead. scan passes input to
 * the flow and clears some outcomes after two seconds.
 */
package com.jalvofen.panda.ui.login.qr

import androidx.lifecycle.viewModelScope
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.app.auth.AuthManager
import com.jalvofen.panda.app.manager.LoginMethod
import com.jalvofen.panda.ui.login.firebaseAuth
import com.jalvofen.panda.user.manager.UserManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class QrLoginViewModel : BaseViewModel() {
    /**
     * Read once at construction. Every later check compares live state against these three values.
     */
    private val startingUid = firebaseAuth.currentUser?.uid
    private val startingLocalUid = UserManager.userInfoData?.userID
    private val startingLoggedIn = UserManager.isRealLoggedIn()
    private var confirmedUid: String? = null
    private val flow = QrLoginFlow(object : QrLoginGateway {
        override val isLoggedIn = startingLoggedIn
        override val currentEmail = UserManager.userInfoData?.email.orEmpty()
        override suspend fun acknowledge(id: String) {
            checkSession()
            try {
                QrLoginApiFactory.getApi().acknowledge(id)
            } finally {
                // In finally, so a session change during the request still throws, and that
                // exception replaces any error from the API call.
                checkSession()
            }
        }
        // Requires all three live values to still match the snapshot. If the session started
        // logged in, the Firebase uid must also equal the local user id. If it started logged out,
        // that last clause is simply true.
        override fun canSignIn() = firebaseAuth.currentUser?.uid == startingUid &&
            UserManager.userInfoData?.userID == startingLocalUid && UserManager.isRealLoggedIn() == startingLoggedIn &&
            (!startingLoggedIn || startingUid == startingLocalUid)

        override suspend fun exchange(id: String): QrLoginReply {
            // A logged-in requester is identified by a non-blank ID token. A missing user or a
            // blank token counts as a session change.
            val requester = if (startingLoggedIn) {
                val currentUser = firebaseAuth.currentUser ?: throw QrLoginSessionChanged()
                currentUser.getIdToken(false)?.await()?.token?.takeIf { it.isNotBlank() }
                    ?: throw QrLoginSessionChanged()
            } else ""
            // Checked again after the suspending token fetch, because the account may have changed
            // while it was awaited.
            if (!canSignIn()) throw QrLoginSessionChanged()
            return QrLoginApiFactory.getApi().exchange(startingLocalUid ?: "", "3.0.8", requester, id)
        }

        override suspend fun signIn(token: String, email: String) {
            try {
                if (!canSignIn()) throw QrLoginSessionChanged()
                val result = firebaseAuth.signInWithCustomToken(token).await()
                val user = result.user ?: throw IllegalStateException("empty_auth_result")
                if (user.isAnonymous) throw IllegalStateException("Check failed.")
                val provider = user.providerData.map { it.providerId }
                    .firstOrNull { it in setOf("google.com", "apple.com", "facebook.com", "password") }
                    .let { when (it) {
                        "google.com" -> "google"
                        "apple.com" -> "apple"
                        "facebook.com" -> "facebook"
                        "password" -> "email"
                        else -> "custom"
                    } }
                // The live state is compared with the new user's uid, because signing in with the
                // custom token replaced the current Firebase user. Holding the UserManager lock
                // keeps this check and the success handling together.
                synchronized(UserManager) {
                    if (firebaseAuth.currentUser?.uid != user.uid || UserManager.userInfoData?.userID != startingLocalUid
                        || UserManager.isRealLoggedIn() != startingLoggedIn
                    ) {
                        throw QrLoginSessionChanged()
                    }
                    AuthManager().handleSignInSuccess(mapOf(
                        "isSigned" to 1, "isAnonymous" to false, "userID" to user.uid,
                        "userName" to (user.displayName.orEmpty()), "email" to (user.email ?: email),
                        "loginType" to provider, "method" to LoginMethod.qrcode.method, "role" to 0,
                    ))
                    // Set while the lock is held, so the checkSession call that follows validates
                    // the new account rather than the snapshot.
                    confirmedUid = user.uid
                }
                checkSession()
            } catch (error: Exception) {
                // Every failure is logged with a reason and then rethrown to the flow.
                AuthManager.logLoginFailure(
                    LoginMethod.qrcode.method,
                    if (error is QrLoginSessionChanged) "session_changed" else "credential_exchange_failed",
                )
                throw error
            }
        }

    })
    val state: StateFlow<QrLoginState> = flow.state

    // Throws QrLoginSessionChanged when the signed-in account no longer matches the expected one.
    fun checkSession() {
        val confirmed = confirmedUid
        // Until an account is confirmed, this passes only if the session started logged in and has
        // not changed since.
        val valid = if (confirmed == null) {
            startingLoggedIn && firebaseAuth.currentUser?.uid == startingUid &&
                UserManager.userInfoData?.userID == startingLocalUid && UserManager.isRealLoggedIn()
        } else firebaseAuth.currentUser?.uid == confirmed && UserManager.userInfoData?.userID == confirmed &&
            UserManager.isRealLoggedIn()
        if (!valid) throw QrLoginSessionChanged()
    }
    fun scan(value: String) {
        viewModelScope.launch {
            flow.scan(value)
            val current = state.value
            // Only SAME_ACCOUNT and non-session errors are cleared automatically. SESSION errors
            // stay on screen.
            if (current.stage == QrLoginStage.SAME_ACCOUNT || current.stage == QrLoginStage.ERROR && current.error != QrLoginError.SESSION) {
                delay(2000)
                // Compared by identity, so the flow is reset only if no new state arrived during
                // the delay.
                if (state.value === current) flow.reset()
            }
        }
    }

    fun reset() = flow.reset()
}
