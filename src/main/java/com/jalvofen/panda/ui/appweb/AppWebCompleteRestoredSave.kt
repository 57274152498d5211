/*
 * Copies a staged file into a content URI opened in "w" mode and logs whether the write completed.
 */
package com.jalvofen.panda.ui.appweb

import android.content.Context
import android.net.Uri
import com.jalvofen.libbase.util.LogUtils
import java.io.File

internal fun completeRestoredSave(file: File, context: Context, uri: Uri) {
    val completed = try {
        AppWebPendingSave.copyStaged(file) { context.contentResolver.openOutputStream(uri, "w") }
    } catch (cause: Exception) {
        // Only the exception class name is logged, and any failure is recorded as not written.
        LogUtils.warnInfo("AppWebFragment", "restored save failed: ${cause.javaClass.simpleName}")
        false
    }
    LogUtils.debugInfo("AppWebFragment", "restored save written=$completed")
}
