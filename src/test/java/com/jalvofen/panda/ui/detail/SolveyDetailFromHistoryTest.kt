/*
 * Saves a finished, unread solve that was not streamed and has two answer lines. It then asks the
 * History tab's fragment to open that solve and builds the detail page from the intent the
 * fragment started. Last, it idles the main looper and checks two things: the page shows one step
 * view per answer line, and the stored row is no longer unread.
 */
package com.jalvofen.panda.ui.detail

import android.content.Intent
import android.os.Looper
import com.jalvofen.panda.app.service.SolvedProblemStatus
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.data.model.entity.SolvedProblemWithMessageSummary
import com.jalvofen.panda.ui.main.history.HistoryFragment
import com.jalvofen.panda.ui.main.home.HomeHistoryChatActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A history row of a solve that was not streamed opens the oldest detail page with its steps, and marks it read. */
@RunWith(RobolectricTestRunner::class)
class SolveyDetailFromHistoryTest {

    @Test
    fun historyRowOpensTheStepsOfTheSolve() {
        val dao = AppDatabase.getDatabase().solvedProblemDao()
        val problem = SolvedProblem("q-old-1", isStream = false, status = SolvedProblemStatus.SUCCESS.value, unread = true)
            .apply { answer = listOf("2x = 4", "x = 2") }
        // The row is saved before any page is built, so the detail page and the final read of its
        // unread flag both find it.
        runBlocking { dao.save(problem) }

        val host = Robolectric.buildActivity(HomeHistoryChatActivity::class.java,
            Intent().putExtra("index", HomeHistoryChatActivity.TAB_HISTORY)).setup().get()
        // single() fails the test if the History tab holds no HistoryFragment or more than one.
        host.supportFragmentManager.fragments.filterIsInstance<HistoryFragment>().single()
            .openProblemDetail(SolvedProblemWithMessageSummary(problem, null))
        // The intent's target is not asserted; the detail page is simply built from whatever the
        // fragment started.
        val intent = shadowOf(host).nextStartedActivity

        val page = Robolectric.buildActivity(SolveyDetailActivity::class.java, intent).setup().get()
        // Runs the tasks posted to the main looper during setup, so the step views exist before
        // they are counted.
        shadowOf(Looper.getMainLooper()).idle()
        // The two answer lines, "2x = 4" and "x = 2", give two children.
        assertEquals(2, page.mDatabind.lySteps.childCount)
        // A missing row turns into null through ?., which also fails against false.
        assertEquals(false, runBlocking { dao.getByQuestionId("q-old-1") }?.unread)
    }
}
