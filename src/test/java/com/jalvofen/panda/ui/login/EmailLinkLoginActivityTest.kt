/*
 * Requests an email sign-in link from EmailLinkLoginActivity, reads the link back from the log
 * output, and tries it twice. A copy with an altered code, delivered through newIntent, must set
 * an error and leave the user signed out. The untouched link is then resolved through the package
 * manager to confirm it routes to this activity. A fresh activity built with it must finish with
 * RESULT_OK and a real signed-in user whose email matches.
 */
package com.jalvofen.panda.ui.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.jalvofen.panda.R
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.user.manager.UserManager
import com.jalvofen.panda.waitFor
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Job 41: a sign-in link is sent, and opening it (the link's intent) completes the sign-in. */
@RunWith(RobolectricTestRunner::class)
class EmailLinkLoginActivityTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            StandInBackend.shared()
        }
    }

    @Test
    fun linkFromTheMailSignsIn() {
        val mail = ByteArrayOutputStream()
        // ShadowLog is redirected before the activity is built so the logged link lands in the
        // buffer; the autoflush PrintStream keeps the buffer current when it is read.
        ShadowLog.stream = PrintStream(mail, true)
        val screen = Robolectric.buildActivity(EmailLinkLoginActivity::class.java).setup()
        val activity = screen.get()
        activity.findViewById<EditText>(R.id.etEmail).setText("bob@example")
        // An address without a dot after the at sign leaves the send button disabled.
        assertFalse(activity.findViewById<View>(R.id.tvSendLink).isEnabled)
        activity.findViewById<EditText>(R.id.etEmail).setText("bob@example.com")
        activity.findViewById<View>(R.id.tvSendLink).performClick()
        waitFor { activity.mViewModel.emailLinkSent.value == true }
        // The Firebase Auth stand-in "mails" the link to the log.
        val link = Regex("Sign-in link for bob@example.com: (\\S+)").find(mail.toString())!!.groupValues[1]

        // A link whose code was altered is refused and the screen stays.
        screen.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link.replace("oobCode=", "oobCode=x"))))
        // Inserting x after oobCode= changes the code, so it no longer matches the one issued.
        waitFor { activity.mViewModel.emailLinkError.value != null }
        assertFalse(activity.isFinishing || UserManager.isRealLoggedIn())

        // CATEGORY_BROWSABLE mirrors a link opened from a browser, so resolveActivity checks the
        // manifest's intent filter instead of an explicit component.
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        val target = activity.packageManager.resolveActivity(view, 0)!!.activityInfo.name
        assertEquals(EmailLinkLoginActivity::class.java.name, target)
        val opened = Robolectric.buildActivity(EmailLinkLoginActivity::class.java, view).setup().get()
        waitFor { opened.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(opened).resultCode)
        assertTrue(UserManager.isRealLoggedIn())
        assertEquals("bob@example.com", UserManager.userInfoData!!.email)
    }
}
