/*
 * Hands an existing file to the Android print framework as a document named Exam.pdf. Layout
 * completes at once unless cancelled, and writing copies the file's bytes unchanged into the
 * destination descriptor.
 */
package com.jalvofen.panda.ui.examprep

import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo

import java.io.File

class ExportPrintAdapter(private val file: File, private val errorMessage: String) : PrintDocumentAdapter() {
    override fun onLayout(
        oldAttributes: PrintAttributes?,
        newAttributes: PrintAttributes?,
        cancellationSignal: CancellationSignal,
        callback: LayoutResultCallback,
        extras: Bundle?
    ) = if (cancellationSignal.isCanceled) {
        callback.onLayoutCancelled()
    } else {
        // Passing true marks the layout as changed, so the framework requests a fresh write.
        callback.onLayoutFinished(
            PrintDocumentInfo.Builder("Exam.pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .build(),
            true
        )
    }

    override fun onWrite(
        pages: Array<out PageRange>,
        destination: ParcelFileDescriptor,
        cancellationSignal: CancellationSignal,
        callback: WriteResultCallback
    ) {
        if (cancellationSignal.isCanceled) {
            callback.onWriteCancelled()
            return
        }
        try {
            // Both streams are closed by use, including the destination descriptor, even if
            // copying throws.
            file.inputStream().use { input ->
                ParcelFileDescriptor.AutoCloseOutputStream(destination).use { output ->
                    input.copyTo(output)
                }
            }
            // All pages are reported because the whole file is copied, whatever ranges were
            // requested.
            callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
        } catch (e: Exception) {
            // Any failure while opening or copying is reported with the fixed message given to the
            // constructor.
            callback.onWriteFailed(errorMessage)
        }
    }
}
