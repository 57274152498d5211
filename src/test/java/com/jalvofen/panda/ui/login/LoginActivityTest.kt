package com.jalvofen.panda.ui.login

import android.app.Activity
import android.os.Looper
import android.view.View
import com.jalvofen.panda.R
import com.jalvofen.panda.standin.backend.StandInBackend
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
        assertEquals(EmailLinkLoginActivity::class.java.name, shadowOf(chooser).nextStartedActivityForResult.intent.component?.className)
        chooser.findViewById<View>(R.id.btn_email).performClick()
        val email = shadowOf(chooser).nextStartedActivityForResult
        assertEquals(EmailLoginActivity::class.java.name, email.intent.component?.className)

        // This device has no Google Play services: Google sign-in is refused and the chooser stays.
        chooser.findViewById<View>(R.id.btn_gp).performClick()
        val end = System.currentTimeMillis() + 5_000
        while (chooser.mViewModel.loginResult.value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(false, chooser.mViewModel.loginResult.value)
        assertFalse(chooser.isFinishing)

        shadowOf(chooser).receiveResult(email.intent, Activity.RESULT_OK, null)
        assertTrue(chooser.isFinishing)
    }
}
