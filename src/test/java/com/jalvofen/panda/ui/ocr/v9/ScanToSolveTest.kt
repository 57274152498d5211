package com.jalvofen.panda.ui.ocr.v9

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import com.afollestad.materialdialogs.MaterialDialog
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.detail.v9.SolveyStreamDetailActivityV9
import com.jalvofen.panda.ui.main.MainActivity
import com.jalvofen.panda.ui.main.scan.ScanFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Solve tab to answer: on the Solve tab, a photo picked through the scan page's picker opens the
 * OCR crop page; a confirmed crop goes to the stand-in backend and opens the V9 solve detail. A
 * crop that produced no file is refused with the failure toast; a photo with no question in it gets
 * the OCR-fail prompt.
 */
@RunWith(RobolectricTestRunner::class)
class ScanToSolveTest {
    companion object {
        lateinit var backend: StandInBackend

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = StandInBackend.shared()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    private fun photo() = File(app.cacheDir, "question.jpg").apply {
        outputStream().use { Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(-1) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /** Runs the main looper, its clock moving with real time, until [done] (15 s at most). */
    private fun waitFor(done: () -> Boolean) {
        repeat(1500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    @Test
    fun solveTabPickedPhotoOpensTheCropPage() {
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        host.mDatabind.newHomeCamera.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val scan = host.supportFragmentManager.fragments.filterIsInstance<ScanFragment>().single()
        shadowOf(host).clearNextStartedActivities()
        scan.onUploadClick(null)
        val picker = shadowOf(host).nextStartedActivityForResult
        shadowOf(host).clearNextStartedActivities()
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo())))
        var started: Intent? = null
        waitFor { shadowOf(host).nextStartedActivity?.also { started = it } != null }
        assertEquals(OcrActivityV9::class.java.name, started!!.component!!.className)
        assertTrue(File(started!!.getStringExtra("oPath")!!).exists())
    }

    @Test
    fun confirmedCropIsSolvedAndOpensTheDetail() {
        val intent = Intent(app, OcrActivityV9::class.java).putExtra("oPath", photo().path)
        val page = Robolectric.buildActivity(OcrActivityV9::class.java, intent).setup().get()
        val crop = page.mDatabind.multiPhotoOcrCropView.callback!!

        val toasts = ShadowToast.shownToastCount()
        crop.onConfirmCrop(File(app.cacheDir, "never-written.jpg").path)
        waitFor { ShadowToast.shownToastCount() > toasts }
        assertEquals(null, shadowOf(page).nextStartedActivity)
        assertTrue("nothing sent", backend.state.questions.isEmpty())

        crop.onConfirmCrop(photo().path)
        var started: Intent? = null
        waitFor { shadowOf(page).nextStartedActivity?.also { started = it } != null }
        assertEquals(SolveyStreamDetailActivityV9::class.java.name, started!!.component!!.className)
        assertTrue(backend.state.questions.isNotEmpty())
    }

    @Test
    fun photoWithNoQuestionShowsTheOcrFailPrompt() {
        val intent = Intent(app, OcrActivityV9::class.java).putExtra("oPath", photo().path)
        val page = Robolectric.buildActivity(OcrActivityV9::class.java, intent).setup().get()
        val blank = File(app.cacheDir, "blank.jpg").apply { writeBytes(ByteArray(0)) }
        page.mDatabind.multiPhotoOcrCropView.callback!!.onConfirmCrop(blank.path)
        waitFor { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.isShowing == true }
        assertEquals(null, shadowOf(page).nextStartedActivity)
    }
}
