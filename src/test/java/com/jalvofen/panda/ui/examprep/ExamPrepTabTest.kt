/*
 * Seeds one finished exam-prep plan owned by a freshly signed-in user into the shared backend
 * state, then opens MainActivity and switches its bottom navigation to the exam-prep item. It
 * polls until the visible ExamPrepHomeFragment shows both the catalog labels and at least one plan
 * row. Then it checks the first row's title and that the selected item stayed put. Clicking that
 * row must start ExamPrepActivity with the plan's id and exam code as extras. The companion keeps
 * one backend reference for the class, and the test writes into it before building the activity.
 */
package com.jalvofen.panda.ui.examprep

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.jalvofen.panda.R
import com.jalvofen.panda.descendants
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.appweb.VerifiedUser
import com.jalvofen.panda.ui.main.MainActivity
import com.jalvofen.panda.waitFor
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A verified user's Exam prep tab, opened through its gate, shows the course catalog and the user's plans; a plan opens on the exam-prep page. */
@RunWith(RobolectricTestRunner::class)
class ExamPrepTabTest {
    companion object {
        lateinit var backend: StandInBackend

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // Runs once before any test, so the backend exists before the test body seeds its
            // state.
            backend = StandInBackend.shared()
        }
    }

    /**
     * Gathers the text of every TextView that descendants() yields, so labels can be matched
     * however deeply the layout nests them.
     */
    private fun View.texts(): List<String> = descendants().filterIsInstance<TextView>().map { it.text.toString() }.toList()

    @Test
    fun theExamTabShowsTheCatalogAndTheUsersPlanAndOpensIt() {
        val uid = VerifiedUser.signIn()
        val plan = backend.state.newId()
        // The owner uid is the user just signed in, so the tab's plan list is expected to include
        // this entry. The id and exam code are what the started intent's extras are checked
        // against.
        backend.state.examPreps[plan] = JsonObject().apply {
            addProperty("id", plan); addProperty("epId", plan); addProperty("ownerUid", uid)
            addProperty("name", "AP Calculus plan"); addProperty("examCode", "AP_CALCULUS_AB"); addProperty("packageId", "AP_CALCULUS_AB"); addProperty("status", "DONE")
        }
        // Stored before MainActivity is built, so the value is in place when the activity sets up.
        Preferences.global.putBoolean("IsShowBoarding", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationChat).selectedItemId = R.id.newExamPrep

        var tab: View? = null
        // The condition holds only once the SAT and AP Calculus AB labels and a plan row are all
        // present. The tab is looked up again on each pass, so a fragment view created later is
        // still found.
        waitFor {
            tab = main.supportFragmentManager.fragments.filterIsInstance<ExamPrepHomeFragment>().singleOrNull { it.isVisible }?.view
            tab?.findViewById<View>(R.id.catalog)?.texts()?.containsAll(listOf("SAT", "AP Calculus AB")) == true &&
                tab!!.findViewById<ViewGroup>(R.id.myPrepRows).childCount > 0
        }
        val row = tab!!.findViewById<ViewGroup>(R.id.myPrepRows).getChildAt(0)
        assertEquals("AP Calculus plan", row.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(R.id.newExamPrep, main.findViewById<BottomNavigationView>(R.id.bottomNavigationChat).selectedItemId)

        row.performClick()
        val started: Intent = shadowOf(main).nextStartedActivity
        assertEquals(ExamPrepActivity::class.java.name, started.component?.className)
        assertEquals("plan", started.getStringExtra("entry"))
        // The extra is read as a String, so the id is compared by its string form.
        assertEquals(plan.toString(), started.getStringExtra("epId"))
        assertEquals("AP_CALCULUS_AB", started.getStringExtra("examCode"))
    }
}
