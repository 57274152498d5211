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
        val events = GlobalScope.async(Dispatchers.IO) {
            withTimeout(20_000) { viewModel.observeAnswerEvents("a-stream-1").takeWhile { it !is SolveDetailV9Event.DoneEvent }.toList() }
        }
        viewModel.streamSolveV9Data(null, "Solve 3x - 5 = 10", bean)
        while (!events.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val received = runBlocking { events.await() }

        assertTrue(received.first() is SolveDetailV9Event.InitEvent)
        assertTrue(received.any { it is SolveDetailV9Event.ThinkingEvent && it.content.startsWith("pro:") })
        val complete = received.filterIsInstance<SolveDetailV9Event.SolvingEvent.SolvingCompleteEvent>().last()
        assertEquals("Answer: x = 5", complete.solvingData?.finalAnswer?.data?.content)
    }
}
