package com.jalvofen.panda.ui.main.home

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.jalvofen.panda.R
import com.jalvofen.panda.descendants
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.appweb.VerifiedUser
import com.jalvofen.panda.ui.main.MainActivity
import com.jalvofen.panda.ui.view.DoubleSelectDialog
import com.jalvofen.panda.waitFor
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The Home tab lists the user's study sets and exam plans from the flashcards server; a row swiped open is deleted there. */
@RunWith(RobolectricTestRunner::class)
class HomeRecentTest {
    companion object {
        lateinit var backend: StandInBackend

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = StandInBackend.shared()
        }
    }

    /** The recent row titled [title], or null. */
    private fun View.row(title: String): RecentSwipeLayout? =
        descendants().filterIsInstance<RecentSwipeLayout>().firstOrNull { it.row.title.text.toString() == title }

    @Test
    fun homeListsASetAndAPlanAndASwipeDeletesThePlanOnTheServer() {
        val uid = VerifiedUser.signIn()
        val set = backend.state.newId()
        val plan = backend.state.newId()
        backend.state.decks[set] = JsonObject().apply {
            addProperty("id", set); addProperty("ownerUid", uid); addProperty("name", "Cell biology"); addProperty("tag", "ACTIVE")
        }
        backend.state.examPreps[plan] = JsonObject().apply {
            addProperty("id", plan + 1); addProperty("epId", plan); addProperty("ownerUid", uid); addProperty("name", "SAT plan")
        }
        Preferences.global.putBoolean("IsShowBoarding", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = main.window.decorView
        // The rows sit under the header (snap and solve, tools, tutor): scroll down to them as a person would.
        val list = main.findViewById<RecyclerView>(R.id.learningList)
        waitFor { list.scrollToPosition(2); root.row("Cell biology") != null && root.row("SAT plan") != null }

        // A left drag past the slop opens the row, and its delete action asks to confirm.
        val swipe = root.row("SAT plan")!!
        listOf(MotionEvent.ACTION_DOWN to 250f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f)
            .forEach { (action, x) -> swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10f, 0)) }
        swipe.findViewById<View>(R.id.deleteAction).apply { assertTrue(isShown) }.performClick()
        val home = main.supportFragmentManager.fragments.filterIsInstance<NewHomeFragment>().single()
        var confirm: DoubleSelectDialog? = null
        waitFor { confirm = home.childFragmentManager.findFragmentByTag("recentDeleteConfirm") as? DoubleSelectDialog; confirm?.dialog != null }
        confirm!!.dialog!!.findViewById<TextView>(R.id.btnConfirm).performClick()

        waitFor { !backend.state.examPreps.containsKey(plan) && root.row("SAT plan") == null }
        assertTrue(backend.state.decks.containsKey(set) && root.row("Cell biology") != null)
    }
}
