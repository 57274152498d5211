/*
 * Runs a follow-up ask end to end against the shared backend. A solved V9 answer is opened from
 * history, a question is typed into its input and sent, and the SolveAskActivity that the answer
 * started is then built. The test polls Room through SolveAskRepository until the last assistant
 * message for answer q-ask-a0 is Done, idles the main looper, and compares the reply bubble's
 * TeXView content with the stored reply.
 */
package com.jalvofen.panda.ui.ask

import android.content.Intent
import android.os.Looper
import android.view.View
import com.jalvofen.panda.R
import com.jalvofen.panda.app.util.TeXView
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.bean.AskMsgStatus
import com.jalvofen.panda.data.repository.local.SolveAskRepository
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.appweb.VerifiedUser
import com.jalvofen.panda.ui.detail.v9.answerPage
import com.jalvofen.panda.ui.detail.v9.openSolvedFromHistory
import com.jalvofen.panda.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A follow-up asked from a V9 answer: its reply's bubble shows the whole reply, streamed in pieces. */
@RunWith(RobolectricTestRunner::class)
class SolveAskReplyTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StandInBackend.shared()
        }
    }

    @Test
    fun replyBubbleShowsTheWholeReply() {
        val db = AppDatabase.getDatabase()
        val answer = openSolvedFromHistory("q-ask", "Solve 2x = 6")
        answerPage(answer)
        answer.mDatabind.fennevanInputView.editTextView.setText("2x = 6")
        answer.mDatabind.fennevanInputView.findViewById<View>(R.id.sendButton).performClick()
        var ask: Intent? = null
        waitFor { ask = ask ?: shadowOf(answer).nextStartedActivity; ask != null }

        val page = Robolectric.buildActivity(SolveAskActivity::class.java, ask).setup().get()
        // Reads the stored conversations afresh on each call and returns the last assistant
        // message, or null before there is one.
        fun reply() = runBlocking { SolveAskRepository(db.problemMessageDao()).getConversationsWithMessagesByAnswerId("q-ask", "q-ask-a0") }
            .flatMap { it.messages }.lastOrNull { it.role == "assistant" }
        // Uses a limit of 15 in place of waitFor's default, since the reply is streamed before it
        // is stored as Done.
        waitFor(15) { reply()?.localStatus == AskMsgStatus.Done.status }
        // Runs pending main-thread work so the bubble holds the final content before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val bubble = VerifiedUser.webViews(page.window.decorView).filterIsInstance<TeXView>().single { it.id == R.id.webAskServerMsg }
        val whole = reply()!!.content
        assertTrue(whole, whole.endsWith("Let's work through it together. 2x = 6; x = 3. So the answer is x = 3."))
        // Visibility and text are compared as one pair, so a failure shows both values.
        assertEquals(View.VISIBLE to whole, bubble.visibility to bubble.getContentText())
    }
}
