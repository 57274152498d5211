package com.jalvofen.panda.ui.detail

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.jalvofen.panda.R
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.TeXViewV2
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.descendants
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.appweb.VerifiedUser
import com.jalvofen.panda.ui.ask.AskIntentData
import com.jalvofen.panda.ui.ask.SolveAskActivity
import com.jalvofen.panda.ui.dialog.ReAnswerBottomSheetDialog
import com.jalvofen.panda.ui.main.history.HistoryFragment
import com.jalvofen.panda.ui.main.home.HomeHistoryChatActivity
import com.jalvofen.panda.ui.ocr.OcrActivity
import com.jalvofen.panda.waitFor
import com.jalvofen.web.PageSide
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import java.io.File

/** The older streamed detail page, opened by the OCR page: the server's steps and answer reach its page and the solve is saved. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageSide.Page::class])
class SolveyStreamDetailV2Test {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StandInBackend.shared()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The OCR page's intent for the detail page of a photo named [name] (the stand-in reads the name
     * as its text), scanned by a member, whom the page sends straight on (a free user's later scans
     * meet the upgrade popup and ads first).
     */
    private fun scan(name: String): Intent {
        CacheUtil.setIsPlusUser(true)
        val photo = File(app.cacheDir, "$name.jpg").apply {
            outputStream().use { Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        val ocr = Robolectric.buildActivity(OcrActivity::class.java,
            Intent(app, OcrActivity::class.java).putExtra("oPath", photo.path).putExtra("cPath", photo.path)).setup().get()
        var intent: Intent? = null
        waitFor(15) { intent = intent ?: shadowOf(ocr).nextStartedActivity; intent != null }
        return intent!!
    }

    /** Opens the detail page of [intent] and returns it with what its steps page was sent, once the stream is done. */
    private fun solve(intent: Intent): Pair<SolveyStreamDetailActivityV2, List<String>> {
        val page = Robolectric.buildActivity(SolveyStreamDetailActivityV2::class.java, intent).setup().get()
        var steps: TeXViewV2? = null
        waitFor { steps = VerifiedUser.webViews(page.window.decorView).filterIsInstance<TeXViewV2>().firstOrNull(); steps != null }
        // The steps page reports it is ready, as it does once loaded; what was held for it is then sent.
        shadowOf(steps).getJavascriptInterface("NativeBridge").let { it.javaClass.getMethod("onReady").apply { isAccessible = true }.invoke(it) }
        val sent = Shadow.extract<PageSide.Page>(steps).evaluated
        waitFor(15) { sent.any { "\"type\":\"done\"" in it } }
        return page to sent
    }

    @Test
    fun scannedEquationIsSolvedOnThePageAndSaved() {
        val intent = scan("2x + 3 = 7")
        val (_, sent) = solve(intent)
        val events = sent.filter { "applyEvent(" in it }.map { JSONObject(it.substringAfter("applyEvent(").substringBeforeLast(");")) }
        // Each chunk carries its block's whole text so far: the last one per block is what it shows.
        val shown = events.filter { it["type"] == "step_content_chunk" }.associate { it["stepId"] to it["content"] }
        assertTrue(shown.toString(), shown.values.containsAll(listOf("Step 2: Simplify", "2x = 4", "Step 3: Solve for x")))
        val answerBoxes = events.filter { it.optString("sectionType") == "FINAL_ANSWER" }.map { it["stepId"] }.distinct()
        assertEquals(setOf("x = 2"), answerBoxes.mapNotNull { shown[it] }.toSet())

        val saved = runBlocking { AppDatabase.getDatabase().solvedProblemDao().getByQuestionId(intent.getStringExtra("questionId")!!) }
        assertEquals("Photo 2x + 3 = 7 (600x400 px)", saved.questionText)
    }

    @Test
    fun solvedQuestionIsListedInHistoryAsSolved() {
        val questionId = scan("5x = 10").also { solve(it) }.getStringExtra("questionId")!!
        val history = Robolectric.buildActivity(HomeHistoryChatActivity::class.java,
            Intent().putExtra("index", HomeHistoryChatActivity.TAB_HISTORY)).setup().get()
        val list = history.window.decorView.descendants().filterIsInstance<RecyclerView>().first()
        val adapter = list.adapter as HistoryFragment.HistoryAdapter
        waitFor { adapter.items.any { it.problem.questionId == questionId } }
        val row = adapter.items.indexOfFirst { it.problem.questionId == questionId }
        list.scrollToPosition(row)
        var shown: RecyclerView.ViewHolder? = null
        waitFor { shown = list.findViewHolderForAdapterPosition(row); shown != null }
        assertEquals(app.getString(R.string.status_success), shown!!.itemView.findViewById<TextView>(R.id.text_status).text.toString())
    }

    @Test
    fun askBarOpensTheFollowUpOnTheAnswerShown() {
        val intent = scan("4x = 8")
        val (page, _) = solve(intent)
        page.mDatabind.layoutSendAsk.performClick()
        var ask: Intent? = null
        waitFor { ask = ask ?: shadowOf(page).nextStartedActivity; ask != null }
        assertEquals(SolveAskActivity::class.java.name, ask!!.component?.className)
        val data = ask!!.getParcelableExtra<AskIntentData>(SolveAskActivity.ASK_CONTENT)!!
        val answer = runBlocking { AppDatabase.getDatabase().answerAttemptDao().getAttempts(data.questionId) }.single()
        assertEquals(intent.getStringExtra("questionId") to answer.answerId, data.questionId to data.answerId)
    }

    /** The feedback sheet's listener is not saved, so the page built again (as on a rotation) shows no sheet that would drop what is sent. */
    @Test
    fun feedbackSheetIsNotBroughtBackWithoutItsListener() {
        val (page, _) = solve(scan("3x = 9"))
        page.window.decorView.descendants().first { it.id == R.id.btn_no }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val state = Bundle().also { InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(page, it) }
        val again = Robolectric.buildActivity(SolveyStreamDetailActivityV2::class.java, page.intent).setup(state).get()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = again.supportFragmentManager.findFragmentByTag("ReAnswerDialog") as? ReAnswerBottomSheetDialog
        assertFalse(sheet?.dialog?.isShowing == true)
    }
}
