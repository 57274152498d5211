/*
 * Shows that a solve-done push arriving while MainActivity is up produces an in-app banner, and
 * that tapping the banner starts the detail screen for that question. One test delivers the push
 * as a JPush receiver broadcast. The other resolves the app's message service from the manifest
 * and starts it with the message. Both set the IsShowBoarding preference to true before building
 * the activity. Both then hand off to tapBanner, which finds the banner by its view tag, sends it
 * a touch and returns the next started activity's intent.
 */
package com.jalvofen.panda.app.service

import android.app.Service
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalvofen.panda.R
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.descendants
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.main.MainActivity
import com.jalvofen.panda.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A solve-done push while the home screen is up, through the JPush receiver and through the older message
 * service: the in-app banner, and a tap on it opens the solved question.
 */
@RunWith(RobolectricTestRunner::class)
class PushTapTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StandInBackend.shared()
        }
    }

    /**
     * Returns the first descendant whose tag equals the given string, or null if there is none.
     */
    private fun View.tagged(tag: String): View? = descendants().firstOrNull { it.tag == tag }

    /**
     * Builds a fixed solve payload with status SUCCESS and one step, "x = 2". Only questionId
     * varies, and answerId is derived from it, for example "a-q9" for "q9".
     */
    private fun push(questionId: String) = JsonObject().apply {
        addProperty("title", "Your answer is ready"); addProperty("content", "Tap to see the steps")
        add("extras", JsonObject().apply {
            addProperty("messageType", CustomMessageType.solve.value); addProperty("requestStatus", SolvedProblemStatus.SUCCESS.value)
            addProperty("questionId", questionId); addProperty("answerId", "a-$questionId")
            add("answer", JsonObject().apply { add("steps", JsonArray().apply { add("x = 2") }) })
        })
    }.toString()

    /** Waits for the banner on [main], checks its title, taps it and returns the activity it starts. */
    private fun tapBanner(main: MainActivity): Intent {
        var banner: View? = null
        // The banner is added after the push is handled, so the whole decor view is searched again
        // on each poll until a view tagged "com.tapadoo.alerter" appears.
        waitFor { banner = main.window.decorView.tagged("com.tapadoo.alerter"); banner != null }
        assertEquals("Your answer is ready", banner!!.findViewById<TextView>(R.id.title).text.toString())
        // An ACTION_DOWN and an ACTION_UP at the same point (10, 10), 50 ms apart and sharing one
        // down time, make up a single tap.
        val time = SystemClock.uptimeMillis()
        banner!!.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        banner!!.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        var opened: Intent? = null
        // Each read of nextStartedActivity takes the intent off the queue, so the first one found
        // is kept rather than read again.
        waitFor { opened = opened ?: shadowOf(main).nextStartedActivity; opened != null }
        return opened!!
    }

    @Test
    fun tappingTheSolveDoneBannerOpensTheQuestion() {
        val app = RuntimeEnvironment.getApplication()
        // Set before the activity is built, so setup already sees the value.
        Preferences.global.putBoolean("IsShowBoarding", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // This broadcast has the same shape as a JPush custom message, limited to the app's
        // package and category.
        app.sendBroadcast(Intent(JPushInterface.ACTION_RECEIVER_MESSAGE).setPackage(app.packageName).addCategory(app.packageName)
            .putExtra(JPushInterface.EXTRA_EVENT, JPushInterface.EVENT_MESSAGE)
            .putExtra(JPushInterface.EXTRA_MESSAGE, push("q9")).putExtra(JPushInterface.EXTRA_MSG_ID, "m-q9"))

        val opened = tapBanner(main)
        // Only the package segment of the started class is checked, plus the questionId extra
        // below.
        assertTrue(opened.component!!.className.contains(".ui.detail."))
        assertEquals("q9", opened.getStringExtra("questionId"))
    }

    /** The older path: JPush starts the app's message service (found by its manifest action) with the message. */
    @Test
    fun theMessageServiceStoresTheAnswerAndItsBannerOpensTheQuestion() {
        val app = RuntimeEnvironment.getApplication()
        Preferences.global.putBoolean("IsShowBoarding", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val problems = AppDatabase.getDatabase().solvedProblemDao()
        // The row starts as ANALYZING, so a SUCCESS status can only come from the service handling
        // the message.
        runBlocking { problems.save(SolvedProblem(questionId = "q8", status = SolvedProblemStatus.ANALYZING.value)) }
        val intent = Intent(JPushInterface.ACTION_SERVICE_MESSAGE).setPackage(app.packageName)
            .putExtra(JPushInterface.EXTRA_EVENT, JPushInterface.EVENT_MESSAGE)
            .putExtra(JPushInterface.EXTRA_MESSAGE, push("q8")).putExtra(JPushInterface.EXTRA_MSG_ID, "m-q8")
        // resolveService finds the service the manifest declares for ACTION_SERVICE_MESSAGE, and
        // !! fails the test if there is none. The class is then loaded by its name.
        val service = Class.forName(app.packageManager.resolveService(intent, 0)!!.serviceInfo.name)
        // startCommand(0, 1) passes the intent to the service's onStartCommand with flags 0 and
        // start id 1, after create.
        Robolectric.buildService(service.asSubclass(Service::class.java), intent).create().startCommand(0, 1)

        // A lambda, so each call reads the row again while polling.
        val stored = { runBlocking { problems.getByQuestionId("q8") } }
        waitFor { stored()?.status == SolvedProblemStatus.SUCCESS.value }
        assertEquals(listOf("x = 2"), stored()!!.answer)
        val opened = tapBanner(main)
        assertTrue(opened.component!!.className.contains(".ui.detail."))
        assertEquals("q8", opened.getStringExtra("questionId"))
    }
}
