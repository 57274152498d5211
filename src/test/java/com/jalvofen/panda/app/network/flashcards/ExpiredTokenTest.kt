package com.jalvofen.panda.app.network.flashcards

import com.google.firebase.auth.FirebaseAuth
import com.jalvofen.panda.data.model.bean.UserInfo
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.user.manager.UserManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A flashcards call whose ID token the server no longer accepts is retried once with a fresh token. */
@RunWith(RobolectricTestRunner::class)
class ExpiredTokenTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            StandInBackend.shared()
        }
    }

    @Test
    fun expiredTokenIsRefreshedAndTheCallRetried() {
        val backend = StandInBackend.shared()
        val uid = "expired_token_user"
        // The Firebase Auth stand-in completes its sign-in at once.
        FirebaseAuth.getInstance().signInWithCustomToken(uid)
        UserManager.saveUserInfo(UserInfo(userID = uid, isAnonymous = false, isSignedIn = 1))
        val api = getFlashcardsApiService()
        assertEquals(0, runBlocking { api.getDeckList() }.code)

        backend.expireTokens(uid)
        // The next token the app fetches must carry a later expiry (whole seconds) than the revoked ones.
        Thread.sleep(1_100)
        assertEquals(0, runBlocking { api.getDeckList() }.code)
    }
}
