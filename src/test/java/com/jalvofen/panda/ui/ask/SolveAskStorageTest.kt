/*
 * Exercises SolveAskRepository on an in-memory Room database built for each test instance and
 * closed after each test. Two conversations are stored for question q1, under answers a1 and a2,
 * holding user messages and one pending assistant reply. The test then updates the reply's
 * feedback and view length and checks the lookup by answer, the listing for an empty answer id,
 * the latest conversation, and deletion by answer.
 */
package com.jalvofen.panda.ui.ask

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.entity.ProblemMsgType
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.data.repository.local.SolveAskRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Follow-up conversations as the ask page keeps them: per answer, with their messages. */
@RunWith(RobolectricTestRunner::class)
class SolveAskStorageTest {

    /**
     * Main-thread queries are allowed because the DAOs are called from runBlocking on the test
     * thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val repository = SolveAskRepository(db.problemMessageDao())

    @After
    fun close() = db.close()

    @Test
    fun askIsKeptPerAnswerAndRepliesUpdateInPlace() = runBlocking {
        // Question q1 is saved before any conversation is created for it.
        db.solvedProblemDao().save(SolvedProblem("q1"))
        val first = repository.createNewConversation("q1", answerId = "a1")
        repository.addUserMessage(first, "why?", ProblemMsgType.InputMsg.value, null, "q1", "a1")
        val reply = repository.addAssistantMessagePending(first, questionId = "q1", answerId = "a1")
        val other = repository.createNewConversation("q1", answerId = "a2")
        repository.addUserMessage(other, "and this?", ProblemMsgType.InputMsg.value, null, "q1", "a2")

        // With one user message and one pending reply in the conversation, the pending count is 1.
        assertEquals(1, repository.getPendingMessageCount(first))
        repository.setMessageFeedback(reply, 1)
        repository.setMessageLength(reply, 320)
        // Feedback for an id that no message has must not throw, and it changes nothing checked
        // below.
        repository.setMessageFeedback(9999, 0)

        val forA1 = repository.getConversationsWithMessagesByAnswerId("q1", "a1")
        assertEquals(listOf(first), forA1.map { it.conversation.id })
        val stored = forA1.single().messages.single { it.id == reply }
        assertEquals(1, stored.feedback)
        assertEquals(320, stored.viewLength)
        assertEquals("assistant", stored.role)
        // An empty answer id lists every conversation of the question.
        assertEquals(2, repository.getConversationsWithMessagesByAnswerId("q1", "").size)
        // other was created after first, so it is the latest conversation for q1.
        assertEquals(other, repository.getLatestConversation("q1")?.id)

        // Deleting a1's conversations also removes their messages and leaves only the a2
        // conversation.
        repository.deleteAllConversationsByAnswerId("q1", "a1")
        assertTrue(repository.getMessagesByConversationId(first).isEmpty())
        assertEquals(listOf(other), repository.getConversationsByQuestionId("q1").map { it.id })
    }
}
