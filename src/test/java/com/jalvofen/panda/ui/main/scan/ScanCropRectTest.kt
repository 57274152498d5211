package com.jalvofen.panda.ui.main.scan

import android.graphics.Bitmap
import com.jalvofen.panda.ui.main.scan.ScanAIUtil.DetectionBox
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

/** The auto-crop's box rules, and its answer when no model can run (the caller then uses the frame). */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ScanCropRectTest {

    @Test
    fun overlappingBoxesKeepTheMoreConfidentOne() {
        val page = DetectionBox(0.5f, 0.5f, 0.8f, 0.8f, 0.9f, 0)
        val inside = DetectionBox(0.5f, 0.5f, 0.2f, 0.2f, 0.6f, 0)
        val apart = DetectionBox(0.05f, 0.05f, 0.05f, 0.05f, 0.3f, 0)
        assertEquals(listOf(page, apart), ScanAIUtil.optimizeBoxes(listOf(inside, page, apart)))
        // the contained box wins when it is the more confident one
        val sure = inside.copy(confidence = 0.95f)
        assertEquals(listOf(sure, apart), ScanAIUtil.optimizeBoxes(listOf(sure, page, apart)))
        // on equal confidence the box looked at first goes
        val tie = inside.copy(confidence = 0.9f)
        assertEquals(listOf(page), ScanAIUtil.optimizeBoxes(listOf(tie, page)))
    }

    @Test
    fun noModelGivesNoRect() {
        val context = RuntimeEnvironment.getApplication()
        val photo = File(context.cacheDir, "q.jpg").apply {
            outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        assertNull(ScanAIUtil.startAICrop(context, photo.path))
        assertNull(ScanAIUtil.detectFullPageFloat16(context, photo.path))
        assertNull(runBlocking { startSingleCropRect(photo.path) })
        // an unreadable photo gives no rect either
        assertNull(ScanAIUtil.startAICrop(context, File(context.cacheDir, "missing.jpg").path))
    }
}
