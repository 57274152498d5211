/*
 * Robolectric tests, run against the shared StandInBackend, of the anonymous sign-in done at app
 * start and of the ID-token rules. FirebaseIdTokenProvider hands out a token only when the
 * Firebase user and the user saved in UserManager agree, and AppAccountSession reports that uid.
 * IdTokenRefreshPolicy forces a refresh shortly before expiry. Sign-in state outlasts a test, so
 * the token test signs out at its end.
 */
package com.jalvofen.panda.app.auth

import com.google.firebase.auth.FirebaseAuth
import com.jalvofen.panda.app.flutterMethodViewModel
import com.jalvofen.panda.data.model.bean.UserInfo
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.user.manager.UserManager
import com.jalvofen.panda.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 43: the anonymous sign-in at start, and the ID-token rules the signed-in session rests on. */
@RunWith(RobolectricTestRunner::class)
class AnonymousSessionTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            StandInBackend.shared()
        }
    }

    @Test
    fun startSignsInAnonymouslyAndTheServerReportsThatUser() {
        // App.onCreate ran LoginTask.
        val local = UserManager.userInfoData!!
        assertTrue(local.isAnonymous && UserManager.isLoggedIn() && !UserManager.isRealLoggedIn())
        // Waits, polling the main looper for up to 10 s, until the server's record of this user
        // holds a pushToken; only then is the server asked for the user.
        waitFor { StandInBackend.shared().state.users[local.userID]?.has("pushToken") == true }
        var reported: UserInfo? = null
        flutterMethodViewModel.userInfo(local.userID) { reported = it.data }
        waitFor { reported != null }
        assertEquals(local.userID, reported!!.userID)
        assertTrue(reported!!.isAnonymous)
    }

    @Test
    fun tokenIsForTheSignedInUserOnly() {
        val auth = FirebaseAuth.getInstance()
        auth.signInWithCustomToken("session_a")
        UserManager.saveUserInfo(UserInfo(userID = "session_b", isAnonymous = false, isSignedIn = 1))
        // Firebase is signed in as session_a but the saved user is session_b, so the provider
        // returns UID_MISMATCH and no current uid is set.
        val mismatch = runBlocking { FirebaseIdTokenProvider.getIdTokenForLoggedInUser() }
        assertEquals(IdTokenFailureReason.UID_MISMATCH, (mismatch as IdTokenResult.Failure).reason)
        assertNull(AppAccountSession.currentUid())

        UserManager.saveUserInfo(UserInfo(userID = "session_a", isAnonymous = false, isSignedIn = 1))
        val first = runBlocking { FirebaseIdTokenProvider.getIdTokenForLoggedInUser() } as IdTokenResult.Success
        assertEquals("session_a", AppAccountSession.currentUid())
        assertTrue(first.token.startsWith("session_a."))
        // Another account signs in: the cached token of the first must not be handed out.
        auth.signInWithCustomToken("session_c")
        UserManager.saveUserInfo(UserInfo(userID = "session_c", isAnonymous = false, isSignedIn = 1))
        val next = runBlocking { FirebaseIdTokenProvider.getIdTokenForLoggedInUser() } as IdTokenResult.Success
        assertTrue(next.token.startsWith("session_c."))
        // The next test's start signs in anonymously again.
        UserManager.handleSignOut()
    }

    @Test
    fun tokenIsRefreshedTenMinutesBeforeItExpires() {
        val expiresAt = IdTokenRefreshPolicy.expiresAtMillis(3_600)
        // The asserts hold with expiresAtMillis(3_600) at 3 600 000 ms. At 3 000 000, ten minutes
        // before that, a refresh is forced; at 2 999 999 it is not.
        assertFalse(IdTokenRefreshPolicy.needsForceRefresh(expiresAt, 2_999_999))
        assertTrue(IdTokenRefreshPolicy.needsForceRefresh(expiresAt, 3_000_000))
        // A token that expires at 0 already needs a forced refresh at time 0.
        assertTrue(IdTokenRefreshPolicy.needsForceRefresh(IdTokenRefreshPolicy.expiresAtMillis(0), 0))
    }
}
