/*
 * Runs sign-up, a wrong-password refusal and sign-in for one address on EmailLoginActivity. typeIn
 * builds a fresh activity and fills both fields, and submit adds the continue click, so each step
 * works on its own screen. The test records the anonymous user id before sign-up and confirms the
 * server's user record names it as fromDeviceId. After signing out, it checks that the correct
 * sign-in returns the same uid as the sign-up.
 */
package com.jalvofen.panda.ui.login

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.jalvofen.panda.R
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.user.manager.UserManager
import com.jalvofen.panda.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 40: e-mail + password sign-up and sign-in against the Firebase Auth stand-in. */
@RunWith(RobolectricTestRunner::class)
class EmailLoginActivityTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            StandInBackend.shared()
        }
    }

    private fun typeIn(email: String, password: String): EmailLoginActivity {
        val activity = Robolectric.buildActivity(EmailLoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.etEmail).setText(email)
        activity.findViewById<EditText>(R.id.etPassword).setText(password)
        return activity
    }

    private fun submit(email: String, password: String) = typeIn(email, password).also {
        it.findViewById<View>(R.id.tvContinue).performClick()
    }

    @Test
    fun signUpSignInAndRefusals() {
        // An empty password disables continue and shows the password error before anything is
        // sent.
        val empty = typeIn("ada@example.com", "")
        assertFalse(empty.findViewById<View>(R.id.tvContinue).isEnabled)
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.tvPasswordError).visibility)

        // Read before sign-up, while UserManager still holds the anonymous user, so it can be
        // compared with the fromDeviceId the server stores.
        val anonymous = UserManager.userInfoData!!.userID
        val signUp = submit("ada@example.com", "secret123")
        waitFor { signUp.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).resultCode)
        val uid = UserManager.userInfoData!!.userID
        assertTrue(UserManager.isRealLoggedIn())
        assertEquals("email" to "ada@example.com", UserManager.userInfoData!!.loginType to UserManager.userInfoData!!.email)
        val server = StandInBackend.shared().state.users
        // The server record may appear after the activity finishes, so it is polled rather than
        // read once.
        waitFor { server[uid]?.get("email")?.asString == "ada@example.com" }
        // The server hears which anonymous user this account continues.
        assertEquals(anonymous, server.getValue(uid)["fromDeviceId"].asString)

        // Signing out first makes both the refused attempt and the later sign-in start from a
        // signed-out state.
        UserManager.handleSignOut()
        val wrong = submit("ada@example.com", "wrong123")
        waitFor { wrong.mViewModel.emailLoginError.value != null }
        // The error is the incorrect-password string resource id, not text.
        assertEquals(R.string.login_email_toast_incorrpassword, wrong.mViewModel.emailLoginError.value)
        assertFalse(wrong.isFinishing)
        assertFalse(UserManager.isRealLoggedIn())

        val signIn = submit("ada@example.com", "secret123")
        waitFor { signIn.isFinishing }
        // The same uid as the sign-up shows the sign-in reached the existing account instead of
        // creating a new one.
        assertEquals(uid, UserManager.userInfoData!!.userID)
    }
}
