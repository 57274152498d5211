package com.jalvofen.panda.ui.view

import android.app.Activity
import androidx.appcompat.R as AppCompatR
import com.jalvofen.panda.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The ask input bar: what a send hands over, the stop state while a reply streams, the lock. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FennevanInputViewTest {

    private fun inputView(): FennevanInputView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(AppCompatR.style.Theme_AppCompat)
        return FennevanInputView(activity)
    }

    @Test
    fun sendHandsOverTheTextAndStopHoldsUntilReset() {
        val view = inputView()
        val sent = mutableListOf<String>()
        view.setOnSendClick { sent += it }
        view.editTextView.setText(" 2+2? ")
        view.findViewById<android.view.View>(R.id.sendButton).performClick()
        assertEquals(listOf(" 2+2? "), sent)

        view.setRightButtonState(FennevanInputView.RightButtonState.STOP)
        view.editTextView.setText("next")
        assertTrue(view.findViewById<android.view.View>(R.id.stopButton).visibility == android.view.View.VISIBLE)
        assertFalse(view.findViewById<android.view.View>(R.id.sendButton).visibility == android.view.View.VISIBLE)
        view.resetButtonToAutoState()
        assertTrue(view.findViewById<android.view.View>(R.id.sendButton).visibility == android.view.View.VISIBLE)
    }

    @Test
    fun lockedBarSendsNothingAndReportsTheTap() {
        val view = inputView()
        var lockedTaps = 0
        val sent = mutableListOf<String>()
        view.setOnSendClick { sent += it }
        view.setOnLockedClick { lockedTaps++ }
        view.editTextView.setText("hi")
        view.setLocked(true)
        assertTrue(view.editTextView.text.isNullOrEmpty())
        view.performClick()
        view.findViewById<android.view.View>(R.id.sendButton).performClick()
        assertTrue(sent.isEmpty())
        assertTrue(lockedTaps >= 1)
        assertTrue(view.isLocked())
    }
}
