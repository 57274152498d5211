/*
 * Saves three solved problems with rising timestamps into the local database and opens
 * HistorySelectionActivity. It waits for four list items, a month header above the three
 * questions. After a forced layout creates view holders, it checks that confirming with nothing
 * picked leaves the screen open. It then picks the oldest question and then the newest, and
 * confirms. The result must be RESULT_OK with the signed-in uid and the ids ordered newest first,
 * q3 before q1, even though q1 was picked first.
 */
package com.jalvofen.panda.ui.examprep

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalvofen.panda.R
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.appweb.VerifiedUser
import com.jalvofen.panda.ui.main.history.HistorySelectionActivity
import com.jalvofen.panda.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Picking solved questions as exam material: each question once, newest first, and nothing returned without a pick. */
@RunWith(RobolectricTestRunner::class)
class HistoryMaterialPickTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StandInBackend.shared()
        }
    }

    @Test
    fun pickedQuestionsComeBackNewestFirst() {
        val uid = VerifiedUser.signIn()
        // runBlocking keeps every save finished before the activity queries the database.
        runBlocking {
            val dao = AppDatabase.getDatabase().solvedProblemDao()
            // Timestamps 1000, 2000 and 3000 make q3 the newest. Newest-first order puts q3 at
            // adapter position 1 and q1 at position 3, below the header at 0.
            listOf("q1" to 1_000L, "q2" to 2_000L, "q3" to 3_000L).forEach { (id, time) -> dao.save(SolvedProblem(questionId = id, timestamp = time)) }
        }
        val activity = Robolectric.buildActivity(HistorySelectionActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.historyList)
        waitFor { (list.adapter?.itemCount ?: 0) == 4 } // a month header and three questions
        // Without a measure and a 1080x4000 layout the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition would return null for positions 1 and 3.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)

        val confirm = activity.findViewById<View>(R.id.btnConfirm)
        confirm.performClick()
        assertFalse(activity.isFinishing)
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick() // q1, the oldest
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // q3, the newest
        waitFor { confirm.isEnabled }
        confirm.performClick()

        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals(uid, result.resultIntent.getStringExtra(HistorySelectionActivity.EXTRA_UID))
        assertEquals(listOf("q3", "q1"), result.resultIntent.getStringArrayListExtra(HistorySelectionActivity.EXTRA_QUESTION_IDS))
    }
}
