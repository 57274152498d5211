/*
 * Writes a save-file command's content to a chosen content URI, then reports back on the main
 * thread. writeSelected gets the staged cache file, or null, plus lambdas that decode the
 * command's base64 and open the URI, so decoding is left to it. Afterwards the loading token is
 * released if it is still current, the in-progress flag is cleared, and finishSaveFile gets null
 * on success or WRITE_FAILED.
 */
package com.jalvofen.panda.ui.appweb

import android.content.Context
import android.net.Uri
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.viewmodel.AppWebViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.OutputStream
import java.lang.ref.WeakReference

internal object AppWebFragmentSaveFileWriter {
    fun decodeCommandBytes(command: AppWebViewModel.Command.SaveFile): ByteArray? {
        return AppWebBridge.decodeFile(command.base64)
    }

    /** SAF 选定目标后，将暂存文件或命令中的字节写入目标 URI。 */
    suspend fun write(
        staged: AppWebPendingSave?,
        context: Context,
        command: AppWebViewModel.Command.SaveFile,
        uri: Uri,
        selfRef: WeakReference<AppWebFragment>,
        loadingToken: Any?,
        pendingSnapshot: AppWebFragment.PendingSave,
    ) {
        val written = try {
            // The staged file is resolved by stagedName under the cache directory, and staging
            // stays null when there is no staged save.
            val staging = staged?.let {
                AppWebPendingSave.stagedFile(context.cacheDir, it.stagedName)
            }
            AppWebPendingSave.writeSelected(
                staging,
                { decodeCommandBytes(command) },
                { openUriOutputStream(context, uri) },
            )
        } catch (e: Exception) {
            LogUtils.warnInfo("AppWebFragment", "save document failed: ${e.javaClass.simpleName}")
            false
        }
        withContext(Dispatchers.Main) {
            val fragment = selfRef.get() ?: return@withContext
            if (fragment.pendingSaveToken === loadingToken) {
                fragment.operationLoading.end(loadingToken)
                fragment.pendingSaveToken = null
            }
            fragment.saveFileInProgress = false
            // This runs whenever the fragment is still reachable, even if the token check above
            // failed, so every write attempt reports a result.
            fragment.finishSaveFile(pendingSnapshot, if (written) null else "WRITE_FAILED")
        }
    }

    private fun openUriOutputStream(context: Context, uri: Uri): OutputStream? {
        return context.contentResolver.openOutputStream(uri, "w")
    }
}
