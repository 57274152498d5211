package com.jalvofen.panda.ui.ocr.v9

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.jalvofen.panda.R
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.service.SolvedProblemStatus
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.descendants
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.detail.v9.SolveyStreamDetailActivityV9
import com.jalvofen.panda.ui.dialog.ReAnswerDialog
import com.jalvofen.panda.ui.main.MainActivity
import com.jalvofen.panda.ui.main.scan.ScanFragment
import com.jalvofen.panda.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Solve tab to answer: on the Solve tab, a photo picked through the scan page's picker opens the
 * OCR crop page (a file that is no image asks to try again); a confirmed crop goes to the stand-in
 * backend, opens the V9 solve detail and gets its answer stored. A crop that produced no file is
 * refused with the failure toast; a photo with no question in it gets the OCR-fail prompt. A
 * member's scan ends with its first answer finished, so the re-answer sheet solves it again with
 * another model.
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
        waitFor(15, moveClock = true) { shadowOf(host).nextStartedActivity?.also { started = it } != null }
        assertEquals(OcrActivityV9::class.java.name, started!!.component!!.className)
        assertTrue(File(started!!.getStringExtra("oPath")!!).exists())
    }

    /**
     * Decoded for real (Robolectric's default graphics make a 100x100 bitmap of any file, so the
     * scan page's own image check passes there whatever was picked).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun solveTabPickedFileThatIsNoImageAsksToTryAgain() {
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        host.mDatabind.newHomeCamera.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val scan = host.supportFragmentManager.fragments.filterIsInstance<ScanFragment>().single()
        scan.onUploadClick(null)
        val picker = shadowOf(host).nextStartedActivityForResult
        shadowOf(host).clearNextStartedActivities()
        val notes = File(app.cacheDir, "notes.txt").apply { writeText("Shopping list\n".repeat(20_000)) }
        val toasts = ShadowToast.shownToastCount()
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(notes)))
        waitFor(15, moveClock = true) { ShadowToast.shownToastCount() > toasts }
        assertEquals(null, shadowOf(host).nextStartedActivity)
    }

    @Test
    fun confirmedCropIsSolvedAndOpensTheDetail() {
        val intent = Intent(app, OcrActivityV9::class.java).putExtra("oPath", photo().path)
        val page = Robolectric.buildActivity(OcrActivityV9::class.java, intent).setup().get()
        val crop = page.mDatabind.multiPhotoOcrCropView.callback!!

        val toasts = ShadowToast.shownToastCount()
        crop.onConfirmCrop(File(app.cacheDir, "never-written.jpg").path)
        waitFor(15, moveClock = true) { ShadowToast.shownToastCount() > toasts }
        assertEquals(null, shadowOf(page).nextStartedActivity)
        assertTrue("nothing sent", backend.state.questions.isEmpty())

        // The stand-in reads a photo's name as its text.
        val sum = File(app.cacheDir, "8 + 9.jpg").apply { writeBytes(photo().readBytes()) }
        crop.onConfirmCrop(sum.path)
        var started: Intent? = null
        waitFor(15, moveClock = true) { shadowOf(page).nextStartedActivity?.also { started = it } != null }
        assertEquals(SolveyStreamDetailActivityV9::class.java.name, started!!.component!!.className)
        // The answer stored for it is the sum the photo asks for.
        val questionId = started!!.getStringExtra("questionId")!!
        waitFor(15, moveClock = true) { runBlocking { AppDatabase.getDatabase().answerAttemptDao().getAttempts(questionId) }.singleOrNull()?.streamContent?.contains("Answer: 17") == true }
    }

    @Test
    fun membersScanEndsSolvedAndAnotherModelSolvesItAgain() {
        CacheUtil.setIsPlusUser(true)
        val photo = File(app.cacheDir, "7x = 14.jpg").apply { writeBytes(photo().readBytes()) }
        val page = Robolectric.buildActivity(OcrActivityV9::class.java, Intent(app, OcrActivityV9::class.java).putExtra("oPath", photo.path)).setup().get()
        page.mDatabind.multiPhotoOcrCropView.callback!!.onConfirmCrop(photo.path)
        val db = AppDatabase.getDatabase()
        var questionId: String? = null
        fun first() = runBlocking { db.answerAttemptDao().getAttempts(questionId.orEmpty()) }.singleOrNull()
        // Until the solve request is out.
        waitFor(15, moveClock = true) {
            questionId = runBlocking { db.solvedProblemDao().getAll() }.firstOrNull { it.imagePath == photo.path }?.questionId
            first()?.let { App.getSolveVMV3().getAnswerStartTime(it.answerId) } != null
        }
        // The main thread is then held (as a busy screen would) until the stream's end is stored.
        // The answer's language must be in place by then: that update writes back the row it read,
        // status included, so left to run after the end it put the answer back to analysing.
        val end = System.currentTimeMillis() + 15_000
        while (first()!!.status != SolvedProblemStatus.SUCCESS.value && System.currentTimeMillis() < end) Thread.sleep(10)
        assertEquals(SolvedProblemStatus.SUCCESS.value to "en", first()!!.status to first()!!.solveLanguage)

        var started: Intent? = null
        waitFor(15, moveClock = true) { shadowOf(page).nextStartedActivity?.also { started = it } != null }
        val detail = Robolectric.buildActivity(SolveyStreamDetailActivityV9::class.java, started).setup().get()
        detail.findViewById<View>(R.id.btnReAnswer).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = detail.supportFragmentManager.findFragmentByTag("ReAnswerDialog") as ReAnswerDialog
        val models = sheet.dialog!!.window!!.decorView.descendants().filterIsInstance<RecyclerView>().single()
        models.findViewHolderForAdapterPosition(0)!!.itemView.descendants().first { it.hasOnClickListeners() }.performClick()
        waitFor(15, moveClock = true) { backend.state.questions[questionId]!!.answers.size == 2 }
        assertEquals(setOf(MoreAIType.Fennevan.realValue, MoreAIType.MultiModel.realValue),
            backend.state.questions[questionId]!!.answers.values.map { it.model }.toSet())
    }

    @Test
    fun supplementedInstructionsReachTheSolve() {
        val sum = File(app.cacheDir, "8 + 9.jpg").apply { writeBytes(photo().readBytes()) }
        val controller = Robolectric.buildActivity(OcrActivityV9::class.java, Intent(app, OcrActivityV9::class.java).putExtra("oPath", sum.path)).setup()
        val page = controller.get()
        page.mDatabind.multiPhotoOcrCropView.callback!!.onConfirmCrop(sum.path)
        waitFor(15, moveClock = true) { shadowOf(page).nextStartedActivity != null }
        val questionId = page.mViewModel.activeQuestionId!!
        page.mViewModel.resumeWithInstructions(App.getSolveVMV3(), "show every step")
        // The stand-in adds a request's instructions to the question it solves.
        waitFor(15, moveClock = true) { backend.state.questions[questionId]!!.answers.values.any { it.question.endsWith("(show every step)") } }
        // The other cases start from a backend with no question and an idle solve.
        waitFor(15, moveClock = true) { runBlocking { AppDatabase.getDatabase().answerAttemptDao().getAttempts(questionId) }.single().status == SolvedProblemStatus.SUCCESS.value }
        controller.pause().stop().destroy()
        backend.state.questions.remove(questionId)
    }

    @Test
    fun photoWithNoQuestionShowsTheOcrFailPrompt() {
        val intent = Intent(app, OcrActivityV9::class.java).putExtra("oPath", photo().path)
        val page = Robolectric.buildActivity(OcrActivityV9::class.java, intent).setup().get()
        val blank = File(app.cacheDir, "blank.jpg").apply { writeBytes(ByteArray(0)) }
        page.mDatabind.multiPhotoOcrCropView.callback!!.onConfirmCrop(blank.path)
        waitFor(15, moveClock = true) { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.isShowing == true }
        assertEquals(null, shadowOf(page).nextStartedActivity)
    }
}
