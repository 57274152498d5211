package com.jalvofen.panda.ui.multiphoto

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jalvofen.panda.R
import com.jalvofen.panda.app.App
import com.jalvofen.panda.descendants
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.detail.v9.SolveyStreamDetailActivityV9
import com.jalvofen.panda.ui.detail.v9.answerPage
import com.jalvofen.panda.ui.detail.v9.postFromPage
import com.jalvofen.panda.ui.ocr.v9.OcrActivityV9
import com.jalvofen.web.PageSide
import com.jalvofen.panda.waitFor
import com.yalantis.ucrop.view.GestureCropImageView
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import java.io.File

/**
 * A question over two photos: from the OCR page's crop, "add more" opens the multi-photo page, a
 * second photo is picked and cropped, and Solve sends both to the stand-in and opens the V9 detail
 * with the answer. Leaving the page with a photo added asks first; a fuzzy question edited to
 * nothing is refused with the OCR-fail prompt.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageSide.Page::class])
class MultiPhotoUploadTest {
    companion object {
        lateinit var backend: StandInBackend

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = StandInBackend.shared()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** A photo whose name the stand-in reads as its text. */
    private fun photo(name: String) = File(app.cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(-1) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The OCR page of [first], its crop shown; "add more" opens the multi-photo page, which is returned with the OCR page. */
    private fun addMoreFrom(first: File): Pair<OcrActivityV9, MultiPhotoActivity> {
        val ocr = Robolectric.buildActivity(OcrActivityV9::class.java, Intent(app, OcrActivityV9::class.java).putExtra("oPath", first.path)).setup().get()
        waitFor(20, moveClock = true) { ocr.window.decorView.descendants().any { it is GestureCropImageView && it.drawable != null } }
        ocr.findViewById<View>(R.id.btnAddMore).performClick()
        var next: Intent? = null
        waitFor(20, moveClock = true) { next = shadowOf(ocr).nextStartedActivityForResult?.intent; next != null }
        assertEquals(MultiPhotoActivity::class.java.name, next!!.component!!.className)
        return ocr to Robolectric.buildActivity(MultiPhotoActivity::class.java, next).setup().get()
    }

    /** Picks [photo] through the page's photo button, as the system picker answers. */
    private fun MultiPhotoActivity.pick(photo: File) {
        click(R.id.btnPhotos)
        val picker = shadowOf(this).nextStartedActivityForResult
        shadowOf(this).clearNextStartedActivities()
        shadowOf(this).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        waitFor(20, moveClock = true) { mViewModel.photoList.size == 2 && mViewModel.isEditMode }
    }

    @Test
    fun secondPhotoIsCroppedSolvedWithTheFirstAndOpensTheDetail() {
        val (ocr, multi) = addMoreFrom(photo("2x + 3 = 7.jpg"))
        multi.pick(photo("page two.jpg"))
        // The crop of the new photo is saved; then Solve.
        multi.click(R.id.btnShutterCrop)
        waitFor(20, moveClock = true) { !multi.mViewModel.isEditMode }
        assertTrue(File(multi.mViewModel.photoList[1].getDisplayPath()).name.startsWith("crop_"))
        multi.click(R.id.btnSolve)

        var detail: Intent? = null
        waitFor(20, moveClock = true) { detail = detail ?: shadowOf(multi).nextStartedActivity; detail != null }
        assertEquals(SolveyStreamDetailActivityV9::class.java.name, detail!!.component!!.className)
        assertEquals(MultiPhotoActivity.RESULT_SOLVE_STARTED, shadowOf(multi).resultCode)
        shadowOf(ocr).receiveResult(multi.intent, shadowOf(multi).resultCode, null)
        assertTrue("the OCR page closes behind it", ocr.isFinishing)
        val question = backend.state.questions[detail!!.getStringExtra("questionId")]!!
        assertTrue(question.text, question.text.contains("; Photo "))

        // The detail opens; each page its answer view loads finishes and reports ready, and the answer is shown.
        val page = Robolectric.buildActivity(SolveyStreamDetailActivityV9::class.java, detail).setup().get()
        val answer = answerPage(page)
        val web = shadowOf(answer)
        var ready: String? = null
        val sent = Shadow.extract<PageSide.Page>(answer).evaluated
        waitFor(20, moveClock = true) {
            if (web.lastLoadedUrl != null && web.lastLoadedUrl != ready) {
                ready = web.lastLoadedUrl
                web.webViewClient.onPageFinished(answer, ready)
                answer.postFromPage(JSONObject().put("type", "onReady"))
            }
            sent.any { "x = 2" in it }
        }

        // The two photos show in the page's pager; a tap on one opens the photo viewer.
        val photos = page.findViewById<ViewPager2>(R.id.vpMultiPhoto)
        waitFor(20, moveClock = true) { (photos.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0) != null }
        (photos.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
    }

    @Test
    fun leavingWithAnAddedPhotoAsksAndExitCloses() {
        val (_, multi) = addMoreFrom(photo("3x = 9.jpg"))
        multi.pick(photo("page two.jpg"))
        multi.click(R.id.btnShutterCrop)
        waitFor(20, moveClock = true) { !multi.mViewModel.isEditMode }
        multi.click(R.id.btnClose)
        var dialog: ExitMultiPhotoDialog? = null
        waitFor(20, moveClock = true) { dialog = multi.supportFragmentManager.findFragmentByTag("exit_multi_photo") as? ExitMultiPhotoDialog; dialog?.view != null }
        dialog!!.requireView().findViewById<View>(R.id.btnExit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(multi.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(multi).resultCode)
    }

    @Test
    fun emptyFuzzyEditIsRefused() = runBlocking {
        val vm = MultiPhotoViewModel()
        val event = async(Dispatchers.Unconfined, start = CoroutineStart.UNDISPATCHED) { vm.uiEvent.first() }
        vm.retryWithFuzzyQuestion(App.solveVMV3, "   ")
        assertEquals(MultiPhotoViewModel.UiEvent.ShowOcrFailDialog, withTimeout(5_000) { event.await() })
    }
}
