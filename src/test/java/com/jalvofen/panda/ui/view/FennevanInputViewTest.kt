package com.jalvofen.panda.ui.view

import android.app.Activity
import androidx.appcompat.R as AppCompatR
import com.jalvofen.panda.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The ask input bar: what a send hands over, the stop state while a reply streams, the lock, the voice panel's token. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FennevanInputViewTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            com.jalvofen.panda.standin.backend.StandInBackend.start().useForApp()
        }
    }

    private fun inputView(): FennevanInputView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Set before the view is created, so the view's inflation resolves AppCompat attributes
        // from this theme.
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
        // The text is handed over exactly as typed, surrounding spaces included.
        assertEquals(listOf(" 2+2? "), sent)

        // Once set to STOP, the state holds even after new text arrives, until
        // resetButtonToAutoState is called.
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
        // Locking also clears the typed text.
        assertTrue(view.editTextView.text.isNullOrEmpty())
        view.performClick()
        view.findViewById<android.view.View>(R.id.sendButton).performClick()
        assertTrue(sent.isEmpty())
        // Tapping the bar and then the send button may both report, so at least one locked tap is
        // required, not exactly one.
        assertTrue(lockedTaps >= 1)
        assertTrue(view.isLocked())
    }

    @Test
    @Config(application = com.jalvofen.panda.app.App::class)
    fun holdingToSpeakGetsASpeechTokenFromTheBackend() {
        // Set as the activity's content so the view is attached and laid out; idling then runs the
        // work the view posted.
        val view = inputView().also { (it.context as Activity).setContentView(it) }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The waveform redraws on every frame while recording; frames come 16 ms apart so idling ends.
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16))
        // Granted beforehand, so tapping the voice button does not go down a permission-request
        // path.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        view.findViewById<android.view.View>(R.id.voiceButton).performClick()
        assertTrue(view.isVoicePanelVisible())
        val label = view.findViewById<android.view.View>(R.id.holdToSpeakLabel)
        // Only ACTION_DOWN is sent, so the button stays held; the label hides while holding.
        view.findViewById<android.view.View>(R.id.voiceRecordButton)
            .dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        assertFalse(label.visibility == android.view.View.VISIBLE)
        // The app's default speech settings carry a key, so the stand-in grants a token; the recognizer
        // itself (the Speech SDK's native part) cannot start here, so the panel is ready again.
        val end = System.currentTimeMillis() + 10_000
        // The token request finishes in real time, so each pass sleeps as well as advancing the
        // main looper by 20 ms. The loop gives up after 10 s and leaves the failure to the assert
        // below.
        while (label.visibility != android.view.View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertTrue(label.visibility == android.view.View.VISIBLE)
        // Confirms the app's default speech settings count as configured.
        assertTrue(com.jalvofen.panda.app.speech.SpeechRecognitionManager.isConfigured())
    }
}
