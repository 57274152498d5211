/*
 * Signs a user in, opens HomeHistoryChatActivity on the tutor tab and marks its chat page ready
 * through the ChatNative interface. It then types a question and taps send. The backend's tutor
 * map records the question under its ask time. That key is then used to find both the saved
 * question row (type 1) and the reply row (type 2) in Room. The test also waits until a script
 * sent to the page carries the reply. Last, it checks that the input was cleared and that the
 * title-bar back button finishes the activity.
 */
package com.jalvofen.panda.ui.main.aitutor

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.google.gson.Gson
import com.jalvofen.panda.R
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.descendants
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.appweb.VerifiedUser
import com.jalvofen.panda.ui.main.home.HomeHistoryChatActivity
import com.jalvofen.panda.waitFor
import com.jalvofen.web.PageSide
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow

/** A signed-in user opens the tutor tab and sends a question; the streamed reply shows in the chat and is saved. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageSide.Page::class])
class AiTutorChatTest {
    companion object {
        /**
         * Runs once before any test in the class, so the backend exists before the chat request is
         * sent.
         */
        @BeforeClass @JvmStatic
        fun backend() { StandInBackend.shared() }
    }

    @Test
    fun sentQuestionGetsTheStreamedReplyInTheChatAndTheDatabase() {
        VerifiedUser.signIn()
        val host = Robolectric.buildActivity(HomeHistoryChatActivity::class.java,
            Intent().putExtra("index", HomeHistoryChatActivity.TAB_TUTOR)).setup().get()
        // single() fails unless exactly one web view sits under the chat view; the extracted Page
        // shadow records scripts and registered JS interfaces.
        val page = Shadow.extract<PageSide.Page>(VerifiedUser.webViews(host.findViewById(R.id.chatWebView)).single())
        (page.getJavascriptInterface("ChatNative") as ChatWebView.ChatJSInterface).onReady()
        val question = "Why do we carry digits when adding?"
        host.findViewById<EditText>(R.id.editText).setText(question)
        host.findViewById<View>(R.id.sendButton).performClick()

        val tutor = StandInBackend.shared().state.tutor
        waitFor(20) { tutor.values.any { it.first == question } }
        // The tutor map is keyed by ask time, with a pair of question and answer; single() fails
        // if the same question was recorded twice.
        val (askTime, asked) = tutor.entries.single { it.value.first == question }.toPair()
        val dao = AppDatabase.database.aiTutorDao()
        // The DAO calls suspend, hence runBlocking inside the poll; the reply row must share the
        // question's ask time and hold the backend's answer text.
        waitFor(20) { runBlocking { dao.getAllAiTutors() }.any { it.askTime == askTime && it.messageType == 2 && it.answer == asked.second } }
        assertEquals(question, runBlocking { dao.findAiTutor(askTime, 1) }.dialogueText)
        // Gson quotes and escapes the answer, which matches the way it appears inside the
        // updateMessages script.
        waitFor { page.evaluated.any { "updateMessages" in it && Gson().toJson(asked.second) in it } }
        assertEquals("", host.findViewById<EditText>(R.id.editText).text.toString())

        // The back button on the page's title bar closes it.
        host.window.decorView.descendants().single { it.id == R.id.back_button && it.isShown }.performClick()
        assertTrue(host.isFinishing)
    }
}
