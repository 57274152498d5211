/*
 * Covers two parts of the history screen. The first test fills a fresh in-memory AppDatabase with
 * two solved problems, three attempts and four messages. It then reads the first value of
 * observeSolvedMsgData to check the order and the reply each row shows. The second test gives
 * HistorySelectionViewModel three problems over two months and checks the header and question rows
 * that buildRows makes. It also checks the 20-pick cap of its selection.
 */
package com.jalvofen.panda.ui.main.history

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.entity.AnswerAttemptEntity
import com.jalvofen.panda.data.model.entity.ProblemConversation
import com.jalvofen.panda.data.model.entity.ProblemMessage
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.data.model.entity.SolvedProblemWithMessageSummary
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import java.util.Calendar
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The history list: one row per solved problem, newest first, with the reply it shows. */
@RunWith(RobolectricTestRunner::class)
class HistoryGroupingTest {

    /**
     * JUnit builds a new test instance for every test method, so each test gets an empty database;
     * main-thread queries are allowed because the DAOs run on the test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
        .allowMainThreadQueries().build()

    @After
    fun close() = db.close()

    /**
     * Fixes questionId to q1 and msgType and status to 0, so only conversation, attempt, role,
     * text and time vary.
     */
    private fun message(conversationId: Long, answerId: String, role: String, content: String, time: Long) =
        ProblemMessage(conversationId = conversationId, questionId = "q1", answerId = answerId, content = content,
            msgType = 0, role = role, status = 0, timestamp = time)

    @Test
    fun rowShowsFirstReplyOfLatestAttemptWithMessages() = runBlocking {
        db.solvedProblemDao().save(SolvedProblem("q1", timestamp = 1, isStream = true))
        // q2's timestamp 2 beats q1's 1, so q2 must come first.
        db.solvedProblemDao().save(SolvedProblem("q2", timestamp = 2))
        db.answerAttemptDao().insertAttempt(AnswerAttemptEntity(questionId = "q1", answerId = "a0", attemptNo = 0, createdAt = 10))
        db.answerAttemptDao().insertAttempt(AnswerAttemptEntity(questionId = "q1", answerId = "a1", attemptNo = 1, createdAt = 20))
        // A newer attempt without messages does not hide the one that has them.
        db.answerAttemptDao().insertAttempt(AnswerAttemptEntity(questionId = "q1", answerId = "a2", attemptNo = 2, createdAt = 30))
        val messages = db.problemMessageDao()
        // The returned id links the messages below to this conversation.
        val chat = messages.insertConversation(ProblemConversation(questionId = "q1"))
        // This reply belongs to attempt a0, which is older than a1, so the row must not show it.
        messages.insertMessage(message(chat, "a0", "assistant", "old reply", 1))
        // The user message on a1 comes before the replies, yet the row must skip it because it is
        // not from the assistant.
        messages.insertMessage(message(chat, "a1", "user", "why?", 2))
        messages.insertMessage(message(chat, "a1", "assistant", "first reply", 3))
        // This later reply at time 4 loses to the one at time 3: the row shows the earliest
        // assistant message of the chosen attempt.
        messages.insertMessage(message(chat, "a1", "assistant", "second reply", 4))

        var rows: List<SolvedProblemWithMessageSummary>? = null
        // observeForever needs no lifecycle owner; the value comes through the main looper.
        db.solvedProblemDao().observeSolvedMsgData().observeForever { rows = it }
        // Loops until the first emission; with no emission it never ends.
        while (rows == null) ShadowLooper.idleMainLooper()

        assertEquals(listOf("q2", "q1"), rows!!.map { it.problem.questionId })
        // q2 has no attempts or messages, so its summary is null.
        assertNull(rows!![0].latestMessage)
        assertEquals("first reply", rows!![1].latestMessage?.content)
    }

    @Test
    fun selectionPageGroupsByMonthAndCapsPicks() {
        // Calendar months count from zero, so 2 is March and 1 is February, at noon.
        fun at(month: Int, day: Int) = Calendar.getInstance().apply { set(2024, month, day, 12, 0) }.timeInMillis
        val viewModel = HistorySelectionViewModel()
        viewModel.history = listOf(at(2, 20), at(2, 3), at(1, 9)).mapIndexed { i, time ->
            SolvedProblemWithMessageSummary(SolvedProblem("q$i", timestamp = time), null)
        }
        viewModel.buildRows()
        val rows = viewModel.state.value!!.rows
        // Five rows: a month header, q0 (Mar 20), q1 (Mar 3), a second header, then q2 (Feb 9).
        assertEquals(5, rows.size)
        assertTrue(rows[0] is HistorySelectionViewModel.Row.Month && rows[3] is HistorySelectionViewModel.Row.Month)
        assertEquals(listOf("q0", "q1", "q2"), rows.filterIsInstance<HistorySelectionViewModel.Row.Question>().map { it.item.problem.questionId })

        // Twenty-one ids, one more than toggleAll picks.
        val ids = (1..21).map { "id$it" }
        viewModel.selection.update(ids)
        assertTrue(viewModel.selection.toggleAll())
        // Only the first twenty, in list order, end up selected.
        assertEquals(ids.take(20), viewModel.selection.orderedSelection())
        assertTrue(viewModel.selection.toggle("id21"))
    }
}
