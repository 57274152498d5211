/*
 * Drives FeedbackActivity's submit button and a full send. The first two tests check that the
 * button starts disabled and stays disabled for whitespace-only text. The third clears typed text,
 * enters padded text and sends it. It then pumps the main looper until the activity finishes and
 * reads the last feedback entry the backend stored.
 */
package com.jalvofen.panda.ui.feedback

import android.os.Looper
import android.widget.EditText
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

/** Job 11: feedback text reaches the server; empty text cannot be sent. */
@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            StandInBackend.shared()
        }
    }

    @Test
    fun submitIsOffWhenTheScreenOpens() {
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        assertFalse(activity.findViewById<View>(R.id.btn_submit).isEnabled)
    }

    @Test
    fun onlySpacesCannotBeSent() {
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.et_content).setText("  \n ")
        assertFalse(activity.findViewById<View>(R.id.btn_submit).isEnabled)
    }

    @Test
    fun emptyTextCannotBeSentAndTextReachesTheServer() {
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val text = activity.findViewById<EditText>(R.id.et_content)
        val submit = activity.findViewById<View>(R.id.btn_submit)
        // Typing x and then clearing it makes a real change to empty, so the check covers text
        // removed after typing, not just the initial state.
        text.setText("x"); text.setText("")
        assertFalse(submit.isEnabled)
        text.setText("  the scan button does nothing  ")
        assertTrue(submit.isEnabled)
        submit.performClick()
        // The main looper is idled in 20 ms steps for up to 5 seconds, stopping early once the
        // activity finishes, because the send does not complete during performClick.
        val deadline = System.currentTimeMillis() + 5_000
        while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(activity.isFinishing)
        // The stored description has lost its surrounding spaces, so the text is trimmed before
        // sending.
        assertEquals("the scan button does nothing", StandInBackend.shared().state.feedback.last()["description"].asString)
    }
}
