/*
 * Opens a PDF file read-only through PdfRenderer and renders single pages to white-backed bitmaps
 * on the IO dispatcher. `render` and `close` both lock the instance, so only one page is open at a
 * time. Once closed, `render` fails its check with IllegalStateException, and further `close`
 * calls do nothing. The owner must call close to release the renderer.
 */
package com.jalvofen.panda.ui.studyset

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StudySetPdfDocument(file: File) : AutoCloseable {
    private val renderer: PdfRenderer
    val pageCount: Int
    private var closed = false

    init {
        val descriptor =
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)

        // If PdfRenderer rejects the file, the descriptor is closed here. On success the renderer
        // owns it and closes it in close.
        renderer = try {
            PdfRenderer(descriptor)
        } catch (e: Exception) {
            descriptor.close()
            throw e
        }

        pageCount = renderer.pageCount
    }

    suspend fun render(
        position: Int,
        width: Int,
    ): Bitmap =
        withContext(Dispatchers.IO) {
            synchronized(this@StudySetPdfDocument) {
                // Rendering after close throws IllegalStateException.
                check(!closed)

                renderer.openPage(position).use { page ->
                    val scaledWidth = width.coerceIn(1, 1_600)
                    // The height follows the page's aspect ratio, computed in Long so the product
                    // cannot overflow. A width of 300 on a 612×792 page gives 300 * 792 / 612 =
                    // 388, clamped to 1..2400.
                    val scaledHeight = (scaledWidth.toLong() * page.height / page.width)
                        .coerceIn(1L, 2_400L).toInt()
                    val bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888)
                    // Pages render over the existing pixels, so the bitmap is filled white first
                    // rather than left transparent.
                    bitmap.eraseColor(Color.WHITE)
                    try {
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    } catch (e: Exception) {
                        // A bitmap whose render failed is recycled before the error propagates.
                        bitmap.recycle()
                        throw e
                    }
                    bitmap
                }
            }
        }

    override fun close() {
        synchronized(this) {
            if (!closed) {
                closed = true
                renderer.close()
            }
        }
    }
}
