/*
 * Puts a 40x30 PNG into the shared backend's uploads and opens a solved V9 answer from History. It
 * then posts a chemistryCopy click for that image's URL through the answer page's bridge. When a
 * clip appears, the test checks that its URI uses the app's fileprovider authority and that it
 * decodes to a 40x30 image.
 */
package com.jalvofen.panda.ui.detail.v9

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.jalvofen.panda.resetFileProviderRoots
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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
        // Uploads are keyed by file name and hold the content type and the bytes; the URL in the
        // click reaches this entry under /upload/.
        backend.state.uploads["chem-benzene.png"] = "image/png" to png
        val answer = answerPage(openSolvedFromHistory("q-chem", "Draw benzene"))

        // Runs after the page opens and before the click, so it takes effect before the copied
        // image is shared.
        resetFileProviderRoots()
        // The answer page's copy button on the structure, as its page reports it.
        val click = JSONObject().put("type", "onClick").put("payload", JSONObject().put("clickType", "otherClick")
            .put("type", "chemistryCopy").put("imageUrl", "${backend.apiUrl}/upload/chem-benzene.png"))
        answer.postFromPage(click)

        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Waits up to 15 for the copy, which must get the image from the URL before the clip
        // appears.
        waitFor(15) { clipboard.primaryClip != null }
        val uri = clipboard.primaryClip!!.getItemAt(0).uri
        assertEquals("${app.packageName}.fileprovider", uri.authority)
        val copied = app.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
        // Matching the served PNG's size shows that the clip points at that image and not at some
        // other picture.
        assertEquals(40 to 30, copied.width to copied.height)
    }
}
