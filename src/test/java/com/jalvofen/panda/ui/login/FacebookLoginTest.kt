/*
 * Taps the Facebook button on LoginActivity and catches the FacebookActivity intent it starts. It
 * answers that intent with a LoginClient.Result holding an AccessToken built from the request's
 * own application id and permissions. Once the result is delivered back, the chooser must finish
 * after looper pumping. The stored user must have a facebook login and a user id equal to the
 * current Firebase user's uid.
 */
package com.jalvofen.panda.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.facebook.AccessToken
import com.facebook.login.LoginClient
import com.google.firebase.auth.FirebaseAuth
import com.jalvofen.panda.R
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.user.manager.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 39: Facebook's login screen answers with an access token, which signs in through Firebase. */
@RunWith(RobolectricTestRunner::class)
class FacebookLoginTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            StandInBackend.shared()
        }
    }

    @Test
    fun facebookAnswerSignsIn() {
        val chooser = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        chooser.findViewById<View>(R.id.btn_fb).performClick()
        val login = shadowOf(chooser).nextStartedActivityForResult
        assertEquals("com.facebook.FacebookActivity", login.intent.component?.className)
        // The request is read from the bundle extra under the LoginFragment key. Its application
        // id and permissions are reused so the token matches what was asked for.
        val request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<LoginClient.Request>("request")!!
        val token = AccessToken("fb-token-31", request.applicationId, "fb-user-31", request.permissions, null, null, null, null, null, null)
        // The result goes under the LoginFragment result key, the extra the login flow reads back
        // from the returned intent.
        val answer = Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token))
        shadowOf(chooser).receiveResult(login.intent, Activity.RESULT_OK, answer)
        // Pumps the main looper in 20 ms steps for up to 10 seconds, stopping once the chooser
        // finishes, because the sign-in completes after receiveResult returns.
        val end = System.currentTimeMillis() + 10_000
        while (!chooser.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(chooser.isFinishing)
        assertEquals("facebook" to FirebaseAuth.getInstance().currentUser!!.uid,
            UserManager.userInfoData!!.loginType to UserManager.userInfoData!!.userID)
    }
}
