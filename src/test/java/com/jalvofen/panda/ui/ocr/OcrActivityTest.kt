package com.jalvofen.panda.ui.ocr

import android.content.Intent
import android.graphics.Bitmap
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.detail.SolveyStreamDetailActivityV2
import com.jalvofen.panda.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The older OCR page: a cropped photo is scanned by the server, checked complete, submitted and its detail opened. */
@RunWith(RobolectricTestRunner::class)
class OcrActivityTest {
    companion object {
        lateinit var backend: StandInBackend

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // Fetched once before any test in the class; the assertions read questions and answers
            // from this object's state.
            backend = StandInBackend.shared()
        }
    }

    @Test
    fun photoIsScannedAndSubmitted() {
        val app = RuntimeEnvironment.getApplication()
        val photo = File(app.cacheDir, "older_ocr.jpg").apply {
            // The asserted question text repeats this file's name without ".jpg" and the bitmap's
            // 600 by 400 size.
            outputStream().use { Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        // The same file serves as original and crop, so no real cropping is needed.
        val intent = Intent(app, OcrActivity::class.java).putExtra("oPath", photo.path).putExtra("cPath", photo.path)
        val page = Robolectric.buildActivity(OcrActivity::class.java, intent).setup().get()
        var started: Intent? = null
        // nextStartedActivity removes the intent it returns, so it is kept in started on the poll
        // that finds it; a second call would return null.
        waitFor(15) { shadowOf(page).nextStartedActivity?.also { started = it } != null }
        assertEquals(SolveyStreamDetailActivityV2::class.java.name, started?.component?.className)
        // Both !! fail the test if the launch carried no id or the backend holds no such question.
        val question = backend.state.questions[started!!.getStringExtra("questionId")]!!
        assertEquals("Photo older_ocr (600x400 px)", question.text)
        // The answer request streamed by the solve view model reached the server.
        waitFor(15) { question.answers.isNotEmpty() }
        assertTrue(question.answers.isNotEmpty())
        assertTrue(page.isFinishing)
    }
}
