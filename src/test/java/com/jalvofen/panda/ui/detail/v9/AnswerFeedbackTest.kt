/*
 * Drives AnswerAttemptV9ViewModel against the shared backend. A dislike is sent first, and its
 * callback must report true. Then two reasons follow: one with nothing in it, and one with titles
 * and text. Only the second may reach the server. Recorded feedback is filtered by question id, so
 * records left by other tests on the shared backend are not counted.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.waitFor
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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

    /**
     * Filters while holding the list's own lock, so the copy is not taken while a request is being
     * added to it.
     */
    private fun sent(questionId: String) = synchronized(backend.state.feedback) {
        backend.state.feedback.filter { it.get("questionId")?.asString == questionId }
    }

    @Test
    fun dislikeWithReasonReachesTheServer() {
        val viewModel = AnswerAttemptV9ViewModel()
        var disliked: Boolean? = null
        viewModel.questionFeedback("q-feedback", "0", 1, "q-feedback#1") { disliked = it }
        waitFor(15, moveClock = true) { disliked != null }
        assertEquals(true, disliked)

        var reasonSent = false
        // This call's callback sets the same flag as the next one, so the count below, not the
        // flag, shows that the empty reason was dropped.
        viewModel.feedback("q-feedback", "", emptyList(), "", 0, 1, "q-feedback#1") { reasonSent = true }
        viewModel.feedback("q-feedback", "", listOf("Wrong answer", "Unclear"), "the sign is off", 0, 1, "q-feedback#1") { reasonSent = true }
        waitFor(15, moveClock = true) { reasonSent }

        val all = sent("q-feedback")
        // Two records means the dislike plus the filled-in reason; had the empty reason been sent,
        // there would be three.
        assertEquals(2, all.size)
        val (dislike, reason) = all
        assertEquals("0" to "q-feedback#1", dislike.get("feedBack").asString to dislike.get("answerId").asString)
        // The picked titles reach the server joined with ", " into one title.
        assertEquals("Wrong answer, Unclear" to "the sign is off", reason.get("title").asString to reason.get("description").asString)
    }
}
