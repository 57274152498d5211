package com.jalvofen.panda.ui.detail.v9

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.jalvofen.panda.app.service.SolvedProblemStatus
import com.jalvofen.panda.app.util.TeXViewV4
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.data.model.entity.AnswerAttemptEntity
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.resetFileProviderRoots
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.appweb.VerifiedUser
import com.jalvofen.panda.waitFor
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

/** Copying a chemistry structure from a V9 answer puts the image on the clipboard, shared through the app's file provider. */
@RunWith(RobolectricTestRunner::class)
class ChemistryCopyTest {
    companion object {
        lateinit var backend: StandInBackend

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = StandInBackend.shared()
        }
    }

    @Test
    fun copiedStructureIsOnTheClipboardAsTheImage() {
        val app = RuntimeEnvironment.getApplication()
        // The structure's image, as the server serves it.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(0xff118833.toInt()) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        backend.state.uploads["chem-benzene.png"] = "image/png" to png
        runBlocking {
            val db = AppDatabase.getDatabase()
            db.solvedProblemDao().save(SolvedProblem("q-chem", questionText = "Draw benzene", isStream = true,
                apiVersion = "v9", status = SolvedProblemStatus.SUCCESS.value, language = "en"))
            db.answerAttemptDao().insertAttempt(AnswerAttemptEntity(questionId = "q-chem", answerId = "q-chem-a0", attemptNo = 0,
                status = SolvedProblemStatus.SUCCESS.value, answerDisplayModel = MoreAIType.Fennevan.value, solveLanguage = "en"))
        }
        val page = Robolectric.buildActivity(SolveyStreamDetailActivityV9::class.java,
            Intent(app, SolveyStreamDetailActivityV9::class.java).putExtra("questionId", "q-chem").putExtra("from", "history")).setup().get()
        var answer: TeXViewV4? = null
        waitFor { answer = VerifiedUser.webViews(page.window.decorView).filterIsInstance<TeXViewV4>().firstOrNull(); answer != null }

        resetFileProviderRoots()
        // The answer page's copy button on the structure, as its page reports it.
        val click = JSONObject().put("type", "onClick").put("payload", JSONObject().put("clickType", "otherClick")
            .put("type", "chemistryCopy").put("imageUrl", "${backend.apiUrl}/upload/chem-benzene.png"))
        shadowOf(answer).getJavascriptInterface("TeXViewH5Bridge").let {
            it.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }.invoke(it, click.toString())
        }

        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        waitFor(15) { clipboard.primaryClip != null }
        val uri = clipboard.primaryClip!!.getItemAt(0).uri
        assertEquals("${app.packageName}.fileprovider", uri.authority)
        val copied = app.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
        assertEquals(40 to 30, copied.width to copied.height)
    }
}
