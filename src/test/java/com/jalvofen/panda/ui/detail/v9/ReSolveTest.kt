package com.jalvofen.panda.ui.detail.v9

import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import com.jalvofen.panda.R
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.standin.backend.StandInAnswers
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.dialog.ReAnswerDialog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** A solved V9 question opened from history is solved again with another model or in another language. */
@RunWith(RobolectricTestRunner::class)
class ReSolveTest {
    companion object {
        lateinit var backend: StandInBackend

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = StandInBackend.shared()
        }
    }

    private fun open(questionId: String) = openSolvedFromHistory(questionId, "Solve 2x + 3 = 7")

    /** The stand-in's answers to [questionId] other than the first, once one is there (15 s at most). */
    private fun newAnswers(questionId: String): Collection<StandInAnswers.Solution> {
        repeat(1500) {
            val answers = backend.state.questions[questionId]?.answers?.filterKeys { it != "$questionId-a0" }
            if (!answers.isNullOrEmpty()) return answers.values
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        return emptyList()
    }

    @Test
    fun reAnswerWithAnotherModelReachesTheServerWithThatModel() {
        val page = open("q-remodel")
        page.reAnswerForModel("q-remodel-a0", MoreAIType.Claude.value)
        assertEquals(listOf(MoreAIType.Claude.realValue), newAnswers("q-remodel").map { it.model })
    }

    @Test
    fun languageSwitchSolvesAgainInThatLanguageInPlaceOfTheAnswer() {
        val page = open("q-relang")
        page.handleLanguageSwitch("q-relang-a0", "es")
        val answer = newAnswers("q-relang").single()
        assertEquals("es" to "x = 2", answer.language to answer.answer)
        // The new answer takes the old one's slot.
        val attempts = runBlocking { AppDatabase.getDatabase().answerAttemptDao().getAttempts("q-relang") }
        assertEquals(listOf(0 to "q-relang-a0"), attempts.map { it.attemptNo to it.fromAnswerId })
    }

    /** The sheet's model callback is not saved, so the screen built again (as on a rotation) shows no sheet whose taps go nowhere. */
    @Test
    fun reAnswerSheetIsNotBroughtBackWithoutItsCallback() {
        val page = open("q-resheet")
        page.findViewById<View>(R.id.btnReAnswer).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val state = Bundle().also { InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(page, it) }
        val again = Robolectric.buildActivity(SolveyStreamDetailActivityV9::class.java, page.intent).setup(state).get()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = again.supportFragmentManager.findFragmentByTag("ReAnswerDialog") as? ReAnswerDialog
        assertFalse(sheet?.dialog?.isShowing == true)
    }
}
