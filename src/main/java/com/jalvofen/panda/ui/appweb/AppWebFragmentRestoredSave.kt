/*
 * Copies an already staged file into a content URI opened for writing, then switches to the main
 * thread to finish up. Loading is released only if the fragment's save token is still this one,
 * and a retry toast appears only when the write failed and the fragment is attached and in the
 * foreground. The fragment is held weakly, so all UI work is skipped once it has been collected.
 */
package com.jalvofen.panda.ui.appweb

import android.content.Context
import android.net.Uri
import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.OutputStream
import java.lang.ref.WeakReference

internal object AppWebFragmentRestoredSave {

    suspend fun complete(
        staged: File,
        context: Context,
        uri: Uri,
        selfRef: WeakReference<AppWebFragment>,
        loadingToken: Any?,
    ) {
        // Any exception while copying counts as a failed write, so the main-thread cleanup below
        // still runs.
        val written = try {
            AppWebPendingSave.copyStaged(staged) { openUriOutputStream(context, uri) }
        } catch (e: Exception) {
            LogUtils.warnInfo("AppWebFragment", "restored save failed: ${e.javaClass.simpleName}")
            false
        }
        LogUtils.debugInfo("AppWebFragment", "restored save written=$written")
        withContext(Dispatchers.Main) {
            val fragment = selfRef.get() ?: return@withContext
            // This is an identity check, so a newer save that replaced the token keeps its own
            // loading state.
            if (fragment.pendingSaveToken === loadingToken) {
                fragment.operationLoading.end(loadingToken)
                fragment.pendingSaveToken = null
            }
            if (!written && fragment.isAdded && fragment.isForeground()) {
                ToastUtils.showShort(R.string.please_try_again_later)
            }
        }
    }

    private fun openUriOutputStream(context: Context, uri: Uri): OutputStream? {
        return context.contentResolver.openOutputStream(uri, "w")
    }
}
