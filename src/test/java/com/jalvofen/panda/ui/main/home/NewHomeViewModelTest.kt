/*
 * Builds NewHomeViewModel with plain lambdas in place of its loader, user id, server delete and
 * analytics. A refresh followed by idling the main looper brings the recent state to Ready.
 * deleteRecord then either removes the row and records it, or, when the remove lambda throws, puts
 * the row back. A row not owned by the user is refused with false.
 */
package com.jalvofen.panda.ui.main.home

import android.os.Looper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The home list's delete rules with the loader and server call injected: a deleted row leaves at once, a failed delete puts it back, a shared row is not deleted. */
@RunWith(RobolectricTestRunner::class)
class NewHomeViewModelTest {
    private val set = RecentLearning("1", RecentLearning.Kind.STUDY_SET, "Algebra")
    private val plan = RecentLearning("2", RecentLearning.Kind.EXAM_PREP, "SAT plan", epId = "77")
    private val removed = mutableListOf<RecentLearning>()
    /**
     * The remove lambda reads this at call time, so setting it after loading affects only later
     * deletes.
     */
    private var failDelete = false
    /**
     * Main.immediate runs cache work on the main thread, so idling the main looper is enough to
     * finish a load.
     */
    private val model = NewHomeViewModel(
        load = { listOf(set, plan) },
        currentUid = { "u1" },
        cacheDispatcher = Dispatchers.Main.immediate,
        remove = { if (failDelete) error("offline") else removed += it },
        deleteAnalytics = RecentDeleteAnalytics { _, _ -> },
    )

    /**
     * The cast throws unless the state is Ready, so every test loads first.
     */
    private fun records() = (model.recent.value as NewHomeViewModel.RecentState.Ready).records

    private fun loaded() {
        model.refresh()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun deleteTakesTheRowOffAndCallsTheServer() {
        loaded()
        assertEquals(listOf(set, plan), records())
        assertTrue(runBlocking { model.deleteRecord(set) })
        assertEquals(listOf(set), removed)
        assertEquals(listOf(plan), records())
    }

    @Test
    fun failedDeleteRestoresTheRowAndSharedRowsStay() {
        loaded()
        failDelete = true
        // remove throws "offline" here; runCatching lets the test go on whether or not
        // deleteRecord passes the error out.
        runCatching { runBlocking { model.deleteRecord(set) } }
        assertEquals(listOf(set, plan), records())
        // A copy with owned = false is refused, and the row stays.
        assertFalse(runBlocking { model.deleteRecord(set.copy(owned = false)) })
    }
}
