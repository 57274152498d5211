/*
 * Drives the review prompt twice on one MainActivity. A three-star rating with a picked reason
 * chip and typed text must post one record to the backend's feedback list, while a five-star
 * rating hides the feedback section and adds nothing. The prompt is opened by reflection through
 * MainActivity's private showGoodReviewDialog, and the same live feedback list is read after each
 * submit.
 */
package com.jalvofen.panda.ui.view

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.jalvofen.panda.R
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 12: the rate-the-app prompt; below five stars the written feedback reaches the server. */
@RunWith(RobolectricTestRunner::class)
class GoodReviewDialogV2Test {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            // The returned instance is discarded; the call only has to happen before any activity
            // is built.
            StandInBackend.shared()
        }
    }

    /**
     * Runs every task queued on the main looper, so posted view and dialog work happens before the
     * next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Shows the prompt the way MainActivity does when its review check fires (type 0). */
    private fun prompt(main: MainActivity): GoodReviewDialogV2 {
        // The method is private, so reflection with isAccessible is the only way in; argument 0 is
        // the review type that isAlreadyShowReviewDialog(0) checks below.
        MainActivity::class.java.getDeclaredMethod("showGoodReviewDialog", Int::class.java)
            .apply { isAccessible = true }.invoke(main, 0)
        idle()
        // The cast throws if the latest dialog is some other kind of dialog.
        return ShadowDialog.getLatestDialog() as GoodReviewDialogV2
    }

    @Test
    fun lowRatingSendsFeedbackAndFiveStarsDoNot() {
        // Set before the activity is built, so MainActivity reads it during setup.
        Preferences.global.putBoolean("IsShowBoarding", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A live reference to the backend's list, so the later last() and size calls see what each
        // submit added.
        val feedback = StandInBackend.shared().state.feedback
        val low = prompt(main)
        assertTrue(CacheUtil.isAlreadyShowReviewDialog(0))
        val submit = low.findViewById<View>(R.id.actionButton)
        // No star is picked yet, so the submit button starts out disabled.
        assertFalse(submit.isEnabled)
        low.findViewById<View>(R.id.star3).performClick()
        assertEquals(View.VISIBLE, low.findViewById<View>(R.id.layoutFeedBack).visibility)
        // Child 2 of the reason chip group must be the chip whose text is the too_slow string,
        // since the title checked below expects it.
        low.findViewById<ViewGroup>(R.id.tflFeedback).getChildAt(2).performClick()
        // The spaces are typed on purpose: the description asserted below is the trimmed text.
        low.findViewById<EditText>(R.id.etFeedback).setText(" answers come late ")
        submit.performClick()
        assertFalse(low.isShowing)
        val end = System.currentTimeMillis() + 10_000
        // Feedback is sent off the main thread, so the loop alternates looper idling and 20 ms
        // sleeps until alreadyFeedback turns true or 10 seconds pass. On timeout it falls through
        // to the assertions, which then fail.
        while (!CacheUtil.alreadyFeedback && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
        val sent = feedback.last()
        // The description, title and star fields are read as strings, so the star count is
        // compared as "3".
        assertEquals(listOf("answers come late", main.getString(R.string.too_slow), "3"),
            listOf(sent["description"].asString, sent["title"].asString, sent["star"].asString))

        // The size is taken before the second prompt, so any send from a five-star rating would
        // show up as growth.
        val sentBefore = feedback.size
        val high = prompt(main)
        high.findViewById<View>(R.id.star5).performClick()
        assertEquals(View.GONE, high.findViewById<View>(R.id.layoutFeedBack).visibility)
        // the text box hides with the feedback part (a five-star rating sends no text)
        assertFalse(high.findViewById<View>(R.id.etFeedback).isShown)
        high.findViewById<View>(R.id.actionButton).performClick()
        // Flushes work posted by the click before the size is compared.
        idle()
        assertEquals(sentBefore, feedback.size)
    }
}
