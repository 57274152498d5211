package com.jalvofen.panda.ui.detail

import android.content.Intent
import android.graphics.Bitmap
import com.jalvofen.panda.app.util.TeXViewV2
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.appweb.VerifiedUser
import com.jalvofen.panda.ui.ocr.OcrActivity
import com.jalvofen.panda.waitFor
import com.jalvofen.web.PageSide
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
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

    @Test
    fun scannedEquationIsSolvedOnThePageAndSaved() {
        val app = RuntimeEnvironment.getApplication()
        // The stand-in reads a photo's name as its text.
        val photo = File(app.cacheDir, "2x + 3 = 7.jpg").apply {
            outputStream().use { Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        val ocr = Robolectric.buildActivity(OcrActivity::class.java,
            Intent(app, OcrActivity::class.java).putExtra("oPath", photo.path).putExtra("cPath", photo.path)).setup().get()
        var intent: Intent? = null
        waitFor(15) { intent = intent ?: shadowOf(ocr).nextStartedActivity; intent != null }
        val page = Robolectric.buildActivity(SolveyStreamDetailActivityV2::class.java, intent).setup().get()

        var steps: TeXViewV2? = null
        waitFor { steps = VerifiedUser.webViews(page.window.decorView).filterIsInstance<TeXViewV2>().firstOrNull(); steps != null }
        // The steps page reports it is ready, as it does once loaded; what was held for it is then sent.
        shadowOf(steps).getJavascriptInterface("NativeBridge").let { it.javaClass.getMethod("onReady").apply { isAccessible = true }.invoke(it) }
        val sent = Shadow.extract<PageSide.Page>(steps).evaluated
        waitFor(15) { sent.any { "\"type\":\"done\"" in it } }
        val events = sent.filter { "applyEvent(" in it }.map { JSONObject(it.substringAfter("applyEvent(").substringBeforeLast(");")) }
        // Each chunk carries its block's whole text so far: the last one per block is what it shows.
        val shown = events.filter { it["type"] == "step_content_chunk" }.associate { it["stepId"] to it["content"] }
        assertTrue(shown.toString(), shown.values.containsAll(listOf("Step 2: Simplify", "2x = 4", "Step 3: Solve for x")))
        val answerBoxes = events.filter { it.optString("sectionType") == "FINAL_ANSWER" }.map { it["stepId"] }.distinct()
        assertEquals(setOf("x = 2"), answerBoxes.mapNotNull { shown[it] }.toSet())

        val saved = runBlocking { AppDatabase.getDatabase().solvedProblemDao().getByQuestionId(intent!!.getStringExtra("questionId")!!) }
        assertEquals("Photo 2x + 3 = 7 (600x400 px)", saved.questionText)
    }
}
