/*
 * Checks LoginActivity as a chooser between sign-in methods. The first test taps the email-link
 * and email buttons and expects each to start its activity for result. An OK result from the email
 * screen must finish the chooser. The second test sees the Google button fail on a device without
 * Play services. It then hands the view model a built Google answer as request code 1002 and
 * expects the chooser to finish with a non-anonymous google user. That user's email and name come
 * from the token claims, and its id is the Firebase uid.
 */
package com.jalvofen.panda.ui.login

import android.app.Activity
import android.content.Intent
import android.view.View
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.google.firebase.auth.FirebaseAuth
import com.jalvofen.panda.R
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.user.manager.UserManager
import com.jalvofen.panda.waitFor
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 39: the login chooser opens each method's screen and closes once one signs in. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            StandInBackend.shared()
        }
    }

    @Test
    fun chooserOpensMethodsAndClosesOnSignIn() {
        val chooser = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        chooser.findViewById<View>(R.id.btnEmailLink).performClick()
        // Reading nextStartedActivityForResult consumes that entry, so the email button's start is
        // the next one read.
        assertEquals(EmailLinkLoginActivity::class.java.name, shadowOf(chooser).nextStartedActivityForResult.intent.component?.className)
        chooser.findViewById<View>(R.id.btn_email).performClick()
        val email = shadowOf(chooser).nextStartedActivityForResult
        assertEquals(EmailLoginActivity::class.java.name, email.intent.component?.className)
        // A null data intent is enough here: RESULT_OK from the email screen alone closes the
        // chooser.
        shadowOf(chooser).receiveResult(email.intent, Activity.RESULT_OK, null)
        assertTrue(chooser.isFinishing)
    }

    @Test
    fun googleAnswerSignsInThroughFirebase() {
        val chooser = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // This device has no Google Play services: the attempt is refused and the chooser stays.
        chooser.findViewById<View>(R.id.btn_gp).performClick()
        // The view model reports false for the refused attempt, which is what the wait matches
        // before checking the chooser is still open.
        waitFor { chooser.mViewModel.loginResult.value == false }
        assertFalse(chooser.isFinishing)

        // Google's sign-in screen answers with an account and its ID token, as GoogleSignIn reads it.
        val claims = """{"sub":"g-4711","email":"gina@example.com","name":"Gina"}""".toByteArray()
        // The token has three dot-separated parts. The middle part is the claims JSON in URL-safe
        // base64 without padding, and the outer two are fixed text.
        val idToken = "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims) + ".sig"
        // The expiration time is now plus 3600 seconds, written in seconds, so the account does
        // not read as expired.
        val account = GoogleSignInAccount.zab("""{"id":"g-4711","tokenId":"$idToken","email":"gina@example.com",
            "expirationTime":"${System.currentTimeMillis() / 1000 + 3600}","grantedScopes":[],"obfuscatedIdentifier":"g"}""")
        val answer = Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS).putExtra("googleSignInAccount", account)
        // The answer goes straight to handleOnActivityResult with request code 1002, bypassing the
        // platform's activity-result delivery.
        chooser.mViewModel.handleOnActivityResult(1002, Activity.RESULT_OK, answer)
        waitFor { chooser.isFinishing }
        val user = UserManager.userInfoData!!
        assertEquals(listOf(false, "google", "gina@example.com", "Gina"), listOf(user.isAnonymous, user.loginType, user.email, user.userName))
        assertEquals(FirebaseAuth.getInstance().currentUser!!.uid, user.userID)
    }
}
