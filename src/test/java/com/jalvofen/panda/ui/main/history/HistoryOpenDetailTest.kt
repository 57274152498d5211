/*
 * Opens HomeHistoryChatActivity on its history tab and calls the HistoryFragment's
 * openProblemDetail with four kinds of row. For each row it reads which activity started. A row
 * not streamed opens SolveyDetailActivity. A streamed row with apiVersion v10 opens the V2 page. A
 * streamed v9 row marked success opens the V9 page, and a v9 row still analyzing starts nothing.
 */
package com.jalvofen.panda.ui.main.history

import android.content.Intent
import com.jalvofen.panda.app.service.SolvedProblemStatus
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.data.model.entity.SolvedProblemWithMessageSummary
import com.jalvofen.panda.ui.detail.SolveyDetailActivity
import com.jalvofen.panda.ui.detail.SolveyStreamDetailActivityV2
import com.jalvofen.panda.ui.detail.v9.SolveyStreamDetailActivityV9
import com.jalvofen.panda.ui.main.home.HomeHistoryChatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A history row opens the detail page of its kind: oldest (not streamed), V2 stream or V9. */
@RunWith(RobolectricTestRunner::class)
class HistoryOpenDetailTest {

    @Test
    fun rowOpensThePageOfItsKind() {
        val intent = Intent().putExtra("index", HomeHistoryChatActivity.TAB_HISTORY)
        val activity = Robolectric.buildActivity(HomeHistoryChatActivity::class.java, intent).setup().get()
        // single() fails unless the history tab holds exactly one HistoryFragment.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<HistoryFragment>().single()
        fun open(problem: SolvedProblem): String? {
            fragment.openProblemDetail(SolvedProblemWithMessageSummary(problem, null))
            // nextStartedActivity removes what it returns and gives null when nothing started, so
            // each case sees only its own start and the last case can expect null.
            return shadowOf(activity).nextStartedActivity?.component?.className
        }
        val success = SolvedProblemStatus.SUCCESS.value
        assertEquals(SolveyDetailActivity::class.java.name, open(SolvedProblem("q1", isStream = false, status = success)))
        // No status is set here; apiVersion v10 with isStream true is enough to reach the V2 page.
        assertEquals(SolveyStreamDetailActivityV2::class.java.name, open(SolvedProblem("q2", isStream = true, apiVersion = "v10")))
        assertEquals(SolveyStreamDetailActivityV9::class.java.name, open(SolvedProblem("q3", isStream = true, apiVersion = "v9", status = success)))
        // A V9 row still being analysed stays on the list.
        assertNull(open(SolvedProblem("q4", isStream = true, apiVersion = "v9", status = SolvedProblemStatus.ANALYZING.value)))
    }
}
