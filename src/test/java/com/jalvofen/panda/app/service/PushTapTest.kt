package com.jalvofen.panda.app.service

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.google.gson.JsonObject
import com.jalvofen.panda.R
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.main.MainActivity
import com.jalvofen.panda.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A solve-done push while the home screen is up: the in-app banner, and a tap on it opens the solved question. */
@RunWith(RobolectricTestRunner::class)
class PushTapTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StandInBackend.shared()
        }
    }

    private fun View.tagged(tag: String): View? = when {
        this.tag == tag -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).tagged(tag) }
        else -> null
    }

    @Test
    fun tappingTheSolveDoneBannerOpensTheQuestion() {
        val app = RuntimeEnvironment.getApplication()
        Preferences.global.putBoolean("IsShowBoarding", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val push = JsonObject().apply {
            addProperty("title", "Your answer is ready"); addProperty("content", "Tap to see the steps")
            add("extras", JsonObject().apply {
                addProperty("messageType", CustomMessageType.solve.value); addProperty("requestStatus", SolvedProblemStatus.SUCCESS.value)
                addProperty("questionId", "q9"); addProperty("answerId", "a-q9")
            })
        }
        app.sendBroadcast(Intent(JPushInterface.ACTION_RECEIVER_MESSAGE).setPackage(app.packageName).addCategory(app.packageName)
            .putExtra(JPushInterface.EXTRA_EVENT, JPushInterface.EVENT_MESSAGE)
            .putExtra(JPushInterface.EXTRA_MESSAGE, push.toString()).putExtra(JPushInterface.EXTRA_MSG_ID, "m-q9"))

        var banner: View? = null
        waitFor { banner = main.window.decorView.tagged("com.tapadoo.alerter"); banner != null }
        assertEquals("Your answer is ready", banner!!.findViewById<TextView>(R.id.title).text.toString())
        val time = SystemClock.uptimeMillis()
        banner!!.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        banner!!.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        var opened: Intent? = null
        waitFor { opened = opened ?: shadowOf(main).nextStartedActivity; opened != null }
        assertTrue(opened!!.component!!.className.contains(".ui.detail."))
        assertEquals("q9", opened!!.getStringExtra("questionId"))
    }
}
