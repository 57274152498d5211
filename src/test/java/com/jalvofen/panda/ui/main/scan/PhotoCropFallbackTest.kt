package com.jalvofen.panda.ui.main.scan

import android.graphics.Bitmap
import android.graphics.RectF
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The frame-based crop used when auto-crop finds nothing: the frame scaled to the photo, kept inside it. */
@RunWith(RobolectricTestRunner::class)
class PhotoCropFallbackTest {

    @Test
    fun frameIsScaledToThePhotoAndClamped() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val photo = File(context.cacheDir, "p.jpg").apply {
            outputStream().use { Bitmap.createBitmap(800, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        val processor = PhotoProcessor(context)
        // preview 400x600 -> photo is twice as large
        assertEquals(RectF(100f, 200f, 500f, 600f), processor.getCropRectF(photo.path, RectF(50f, 100f, 250f, 300f), 400, 600))
        // a frame running past the preview's right and bottom edges stops at the photo's edges
        assertEquals(RectF(600f, 800f, 800f, 1200f), processor.getCropRectF(photo.path, RectF(300f, 400f, 500f, 700f), 400, 600))
    }
}
