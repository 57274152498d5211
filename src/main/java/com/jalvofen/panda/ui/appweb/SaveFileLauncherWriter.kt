/*
 * Writes a requested document to a user-chosen Uri, then reports the outcome to the fragment on
 * the main thread. writeSelected gets the staged file, if any, plus lazy lambdas for decoding the
 * command's base64 and for opening the Uri for writing. The fragment is held weakly, so the result
 * is dropped if it is gone.
 */
package com.jalvofen.panda.ui.appweb

import android.content.Context
import android.net.Uri
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.viewmodel.AppWebViewModel
import java.io.OutputStream
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveFileLauncherWriter(
    private val staged: AppWebPendingSave?,
    private val context: Context,
    private val command: AppWebViewModel.Command.SaveFile,
    private val uri: Uri,
    private val fragmentRef: WeakReference<AppWebFragment>,
    private val request: AppWebFragment.PendingSave,
) {
    suspend fun run() {
        val saved = try {
            // With no pending staged save, the staged file passed on is null.
            val staged = staged?.let { pending ->
                AppWebPendingSave.stagedFile(context.cacheDir, pending.stagedName)
            }
            AppWebPendingSave.writeSelected(
                staged,
                { decodeCommandBytes(command) },
                { openDocumentStream(context, uri) },
            )
        } catch (error: Exception) {
            LogUtils.warnInfo("AppWebFragment", "save document failed: " + error.javaClass.simpleName)
            // Any exception during lookup, decoding or writing counts as a failed save instead of
            // propagating.
            false
        }
        // Fragment state is touched only on the main thread; the in-progress flag is cleared
        // before reporting, whatever the result.
        withContext(Dispatchers.Main) {
            val fragment = fragmentRef.get()
            if (fragment != null) {
                fragment.saveFileInProgress = false
                // A successful write reports a null error, and any failure reports WRITE_FAILED.
                fragment.finishSaveFile(request, if (saved) null else "WRITE_FAILED")
            }
        }
    }

    private fun decodeCommandBytes(command: AppWebViewModel.Command.SaveFile): ByteArray? =
        AppWebBridge.decodeFile(command.base64)

    private fun openDocumentStream(context: Context, uri: Uri): OutputStream? =
        context.contentResolver.openOutputStream(uri, "w")
}
