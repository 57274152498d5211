/*
 * Sends follow-up asks through SolveAskViewModel to a StandInBackend started fresh for each test
 * and stopped after it. The app's API base URL points at that backend, and question q1 is saved in
 * the app database. viewModel sets the ask data and loads the messages, and handleNonStepAsk then
 * sends the preset question. The first test waits for a Done message and checks that Room holds
 * the question and a non-blank reply; the second checks that an empty preset leaves the list
 * empty.
 */
package com.jalvofen.panda.ui.ask

import com.jalvofen.panda.app.util.AppUrlConfig
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.bean.AskMsgStatus
import com.jalvofen.panda.data.model.entity.ProblemMsgType
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.data.repository.local.SolveAskRepository
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A follow-up ask sent to the stand-in API: the streamed reply ends up stored with its question. */
@RunWith(RobolectricTestRunner::class)
class SolveAskStreamTest {

    private lateinit var backend: StandInBackend

    @Before
    fun setUp() {
        backend = StandInBackend.start()
        // Set before any view model exists, so its requests reach this backend.
        AppUrlConfig.BASE_API_URL = backend.apiUrl
        runBlocking { AppDatabase.getDatabase().solvedProblemDao().save(SolvedProblem("q1")) }
    }

    @After
    fun tearDown() = backend.stop()

    private fun viewModel(askMsg: String) = SolveAskViewModel().apply {
        askData = AskIntentData(questionId = "q1", answerId = "a1", askMsg = askMsg)
        // Messages are loaded before handleNonStepAsk runs, so conversationsData is filled in the
        // second test even though nothing is sent.
        getMsgData(false)
    }

    @Test
    fun askStreamsItsReplyAndKeepsItInRoom() {
        val vm = viewModel("what is 2+2?")
        vm.handleNonStepAsk()
        // Polls the view model's LiveData until any message reaches Done.
        waitFor { vm.conversationsData.value?.flatMap { it.messages }?.any { it.localStatus == AskMsgStatus.Done.status } == true }

        val stored = runBlocking {
            SolveAskRepository(AppDatabase.getDatabase().problemMessageDao()).getConversationsWithMessagesByAnswerId("q1", "a1")
        }.single().messages.sortedBy { it.id }
        assertEquals(listOf(ProblemMsgType.InputMsg.value, ProblemMsgType.ServerMsg.value), stored.map { it.msgType })
        assertEquals("what is 2+2?", stored[0].content)
        assertEquals(AskMsgStatus.Done.status, stored[1].localStatus)
        assertTrue(stored[1].content.isNotBlank())
        // The streaming flag must be cleared once the reply is done.
        assertEquals(false, vm.isSolveStreaming)
    }

    @Test
    fun emptyPresetAskSendsNothing() {
        val vm = viewModel("")
        vm.handleNonStepAsk()
        waitFor { vm.conversationsData.value != null }
        assertTrue(vm.conversationsData.value!!.isEmpty())
    }
}
