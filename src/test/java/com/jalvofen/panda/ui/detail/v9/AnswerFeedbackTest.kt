package com.jalvofen.panda.ui.detail.v9

import android.os.Looper
import com.jalvofen.panda.standin.backend.StandInBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** A dislike on an answer, then its reason, reach the server; a reason with nothing in it is not sent. */
@RunWith(RobolectricTestRunner::class)
class AnswerFeedbackTest {
    companion object {
        lateinit var backend: StandInBackend

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = StandInBackend.shared()
        }
    }

    private fun sent(questionId: String) = synchronized(backend.state.feedback) {
        backend.state.feedback.filter { it.get("questionId")?.asString == questionId }
    }

    private fun waitFor(done: () -> Boolean) {
        repeat(1500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    @Test
    fun dislikeWithReasonReachesTheServer() {
        val viewModel = AnswerAttemptV9ViewModel()
        var disliked: Boolean? = null
        viewModel.questionFeedback("q-feedback", "0", 1, "q-feedback#1") { disliked = it }
        waitFor { disliked != null }
        assertEquals(true, disliked)

        var reasonSent = false
        viewModel.feedback("q-feedback", "", emptyList(), "", 0, 1, "q-feedback#1") { reasonSent = true }
        viewModel.feedback("q-feedback", "", listOf("Wrong answer", "Unclear"), "the sign is off", 0, 1, "q-feedback#1") { reasonSent = true }
        waitFor { reasonSent }

        val all = sent("q-feedback")
        assertEquals(2, all.size)
        val (dislike, reason) = all
        assertEquals("0" to "q-feedback#1", dislike.get("feedBack").asString to dislike.get("answerId").asString)
        assertEquals("Wrong answer, Unclear" to "the sign is off", reason.get("title").asString to reason.get("description").asString)
    }
}
