/*
 * Shows a non-cancelable loading dialog while at least one operation token is outstanding, but
 * only while the owner is resumed and foreground() returns true. begin hands out a token that end
 * must receive back. refresh waits 120 ms before showing, so operations that finish sooner never
 * show the dialog. Lifecycle callbacks hide the dialog on pause, re-evaluate it on resume, and
 * drop all tokens on destroy.
 */
package com.jalvofen.panda.app.web

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.jalvofen.libbaseimpl.ext.LoadingDialog

internal class WebOperationLoading(
    private val owner: LifecycleOwner,
    private val manager: FragmentManager,
    private val message: String,
    private val foreground: () -> Boolean,
) : DefaultLifecycleObserver {

    /**
     * Each Any() is a distinct identity, so overlapping operations are counted separately.
     */
    private val tokens = linkedSetOf<Any>()
    private val handler = Handler(Looper.getMainLooper())
    private var loadingDialog: LoadingDialog? = null
    /**
     * Stops refresh from posting a second delayed show while one is already waiting.
     */
    private var refreshPending = false
    private val showRunnable = Runnable {
        refreshPending = false
        showDialog()
    }

    init {
        // This instance does not track a dialog already registered under this tag, so that dialog
        // is dismissed.
        manager.findFragmentByTag(TAG)?.let { stale ->
            (stale as? LoadingDialog)?.dismissAllowingStateLoss()
        }
        owner.lifecycle.addObserver(this)
    }

    fun begin(): Any = Any().also {
        tokens.add(it)
        refresh()
    }

    fun end(token: Any?) {
        // An unknown, null, or already-ended token is ignored, so a second end has no effect.
        if (tokens.remove(token)) refresh()
    }

    fun clear() {
        tokens.clear()
        dismissDialog()
    }

    override fun onDestroy(owner: LifecycleOwner) = clear()

    /**
     * Pausing keeps the tokens, so onResume shows the dialog again if work is still pending.
     */
    override fun onPause(owner: LifecycleOwner) = dismissDialog()

    override fun onResume(owner: LifecycleOwner) = refresh()

    fun refresh() {
        val shouldShow = tokens.isNotEmpty() &&
            owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
            foreground()
        if (!shouldShow) {
            dismissDialog()
            return
        }
        if (loadingDialog == null && !refreshPending) {
            refreshPending = true
            handler.postDelayed(showRunnable, SHOW_DELAY_MS)
        }
    }

    private fun showDialog() {
        // The conditions are checked again because they may have changed during the delay.
        val shouldShow = tokens.isNotEmpty() &&
            owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
            foreground()
        if (!shouldShow) {
            dismissDialog()
            return
        }
        // showNow throws once state is saved, so in that case the dialog is skipped until a later
        // refresh.
        if (loadingDialog == null && !manager.isStateSaved) {
            val dialog = LoadingDialog()
            dialog.isCancelable = false
            dialog.setMessage(message)
            dialog.showNow(manager, TAG)
            loadingDialog = dialog
        }
    }

    private fun dismissDialog() {
        // Cancels any pending show so the dialog cannot appear after being dismissed.
        handler.removeCallbacks(showRunnable)
        refreshPending = false
        loadingDialog?.dismissAllowingStateLoss()
        loadingDialog = null
    }

    private companion object {
        const val TAG = "webOperationLoading"
        const val SHOW_DELAY_MS = 120L
    }
}
