package com.jalvofen.panda.ui.examprep

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Stands in for the platform PDF writer android.graphics.pdf.PdfDocument, whose natives Robolectric
 * lacks (its page canvas would be null). A plain stand-in, not a PDF renderer: each page draws on a
 * bitmap-backed canvas of the page size, finished pages are kept, and writeTo writes one text line
 * per page.
 */
@Implements(PdfDocument::class)
class PdfDocumentStandIn {
    @RealObject
    private lateinit var document: PdfDocument
    private val pages = mutableListOf<PdfDocument.PageInfo>()

    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page = ReflectionHelpers.callConstructor(
        PdfDocument.Page::class.java,
        ClassParameter.from(Canvas::class.java, Canvas(Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888))),
        ClassParameter.from(PdfDocument.PageInfo::class.java, info),
    )

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        pages += page.info
    }

    @Implementation
    fun writeTo(out: OutputStream) = pages.forEach {
        out.write("page ${it.pageNumber} ${it.pageWidth}x${it.pageHeight}\n".toByteArray())
    }

    /** Drops the pages and closes the document's leak guard, as the platform's close does. */
    @Implementation
    fun close() {
        pages.clear()
        ReflectionHelpers.callInstanceMethod<Any>(ReflectionHelpers.getField<Any>(document, "mCloseGuard"), "close")
    }
}
