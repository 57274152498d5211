/*
 * Runs the solved-problem and follow-up queries against an in-memory Room database that each test
 * instance builds and that is closed after each test. One problem, one answer attempt, one
 * conversation with a user message and a pending assistant reply are created first. The test then
 * checks queries by answer id, the pending count, feedback, the history row, the unread flag and
 * deletion that cascades.
 */
package com.jalvofen.panda.core

import androidx.room.Room
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.entity.AnswerAttemptEntity
import com.jalvofen.panda.data.model.entity.ProblemMsgType
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.data.repository.local.SolveAskRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The solved-problem and follow-up queries that history, solve detail and follow-up ask use. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SolvedProblemDaoTest {
    /**
     * Main-thread queries are allowed because runBlocking calls the DAOs on the test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val problems = db.solvedProblemDao()
    private val ask = SolveAskRepository(db.problemMessageDao())

    @After
    fun tearDown() = db.close()

    @Test
    fun conversationsAndMessagesOfASolvedProblem() = runBlocking {
        problems.save(SolvedProblem(questionId = "q1", unread = true, timestamp = 10L))
        // Attempt 0 ties answer a1 to q1, which the history query below relies on.
        db.answerAttemptDao().insertAttempt(AnswerAttemptEntity(questionId = "q1", answerId = "a1", attemptNo = 0))
        val conversation = ask.createNewConversation("q1", answerId = "a1", stepKey = "s1")
        ask.addUserMessage(conversation, "why?", ProblemMsgType.InputMsg.value, questionId = "q1", answerId = "a1")
        val reply = ask.addAssistantMessagePending(conversation, questionId = "q1", answerId = "a1")

        // An empty answer id still returns the a1 conversation, while the unmatched id "other"
        // returns none.
        val all = ask.getConversationsWithMessagesByAnswerId("q1", "")
        assertEquals(listOf("user", "assistant"), all.single().messages.sortedBy { it.timestamp }.map { it.role })
        assertTrue(ask.getConversationsWithMessagesByAnswerId("q1", "other").isEmpty())
        // The assistant reply created as pending is the one pending message.
        assertEquals(1, ask.getPendingMessageCount(conversation))

        ask.setMessageFeedback(reply, 1)
        assertEquals(1, ask.getMessageById(reply)?.feedback)

        // History shows the first assistant message of the latest answer.
        val row = problems.observeSelectionHistory().first().single()
        assertEquals("q1", row.problem.questionId)
        // The history row's latest message is the pending assistant reply, not the user's
        // question.
        assertEquals(reply, row.latestMessage?.id)

        problems.updateUnread("q1", false)
        assertFalse(problems.getByQuestionId("q1").unread!!)

        // Deleting the problem deletes its conversations and messages.
        problems.delete(problems.getByQuestionId("q1"))
        assertTrue(ask.getConversationsByQuestionId("q1").isEmpty())
        assertEquals(null, ask.getMessageById(reply))
    }
}
