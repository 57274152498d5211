/*
 * Calls AppResolveDetailViewModelV3.streamSolveV9Data against the shared backend and collects the
 * events observeAnswerEvents gives for the answer id, up to the DoneEvent. Collection runs on an
 * IO coroutine that is started before the request. Meanwhile, the test thread keeps idling the
 * main looper until collection ends. The second test holds the view model's answerEventFlowMap
 * lock to stall a first stream, then starts a request for another answer. It checks that the new
 * answer gets only its own question and no error.
 */
package com.jalvofen.panda.ui.detail.v9

import android.os.Looper
import com.jalvofen.panda.standin.backend.StandInBackend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A V9 solve streamed from the server, read line by line into the answer's events. */
@RunWith(RobolectricTestRunner::class)
class StreamedSolveTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            StandInBackend.shared()
        }
    }

    @Test
    fun streamedSolveBecomesThinkingThenTheFinalAnswer() {
        val viewModel = AppResolveDetailViewModelV3()
        val bean = SolveV9RequestBean(questionId = "q-stream-1", answerId = "a-stream-1", solveModel = "pro", answerLanguage = "en")
        // Subscribed before the request starts, so collection is running when the first events
        // come. takeWhile ends the list just before DoneEvent, and the 20 s timeout fails the test
        // if DoneEvent never comes.
        val events = GlobalScope.async(Dispatchers.IO) {
            withTimeout(20_000) { viewModel.observeAnswerEvents("a-stream-1").takeWhile { it !is SolveDetailV9Event.DoneEvent }.toList() }
        }
        viewModel.streamSolveV9Data(null, "Solve 3x - 5 = 10", bean)
        // Loops until collection ends, idling the main looper on each pass so that work posted to
        // it runs.
        while (!events.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val received = runBlocking { events.await() }

        assertTrue(received.first() is SolveDetailV9Event.InitEvent)
        // The thinking text starts with the requested model, "pro", followed by a colon.
        assertTrue(received.any { it is SolveDetailV9Event.ThinkingEvent && it.content.startsWith("pro:") })
        val complete = received.filterIsInstance<SolveDetailV9Event.SolvingEvent.SolvingCompleteEvent>().last()
        assertEquals("Answer: x = 5", complete.solvingData?.finalAnswer?.data?.content)
    }

    @Test
    fun aReplacedStreamSendsNothingToTheNewAnswer() {
        val viewModel = AppResolveDetailViewModelV3()
        val newAnswer = viewModel.observeAnswerEvents("a-stream-3")
        val events = GlobalScope.async(Dispatchers.IO) {
            withTimeout(20_000) { newAnswer.takeWhile { it !is SolveDetailV9Event.DoneEvent }.toList() }
        }
        // The first stream's reader is held at its first line until the second request has replaced it.
        val flows = AppResolveDetailViewModelV3::class.java.getDeclaredField("answerEventFlowMap").apply { isAccessible = true }.get(viewModel)
        // Holding the map's monitor blocks any thread that synchronizes on it, so the first
        // stream's reader waits there.
        synchronized(flows) {
            viewModel.streamSolveV9Data(null, "Solve 3x - 5 = 10", SolveV9RequestBean(questionId = "q-stream-2", answerId = "a-stream-2", answerLanguage = "en"))
            // Spins until some thread is BLOCKED inside getAnswerEventFlow, which shows that the
            // first stream has reached the lock.
            while (Thread.getAllStackTraces().keys.none { t -> t.state == Thread.State.BLOCKED && t.stackTrace.any { it.methodName == "getAnswerEventFlow" } }) {
                Thread.sleep(10)
            }
            // a-stream-3 is the answer the collector above is watching.
            viewModel.streamSolveV9Data(null, "Solve 2x + 3 = 7", SolveV9RequestBean(questionId = "q-stream-3", answerId = "a-stream-3", answerLanguage = "en"))
        }
        while (!events.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val received = runBlocking { events.await() }

        assertTrue(received.none { it is SolveDetailV9Event.ErrorEvent })
        // Only the second question's text may reach a-stream-3; an event or an error from the
        // stalled first stream would show up here.
        assertEquals(listOf("Solve 2x + 3 = 7"), received.filterIsInstance<SolveDetailV9Event.OcrEvent>().map { it.questionText })
    }
}
