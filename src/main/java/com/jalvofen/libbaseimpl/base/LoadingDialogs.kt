package com.jalvofen.libbaseimpl.base

import androidx.fragment.app.FragmentManager
import com.jalvofen.libbaseimpl.ext.LoadingDialog

/**
 * The one loading dialog of a screen, kept in [manager] under a fixed tag.
 */
internal class LoadingDialogs(private val manager: () -> FragmentManager) {
    private var dialog: LoadingDialog? = null

    /** Picks up the dialog the fragment manager brought back after recreation. */
    fun restore() {
        dialog = manager().findFragmentByTag(TAG) as? LoadingDialog
    }

    /** Shows the dialog, or updates the one showing. Once the state is saved nothing is shown. */
    fun show(message: String, cancelable: Boolean) {
        val fragmentManager = manager()
        if (fragmentManager.isStateSaved || fragmentManager.isDestroyed) return
        val shown = dialog ?: LoadingDialog().also { dialog = it }
        shown.isCancelable = cancelable
        shown.message = message
        if (!shown.isAdded) shown.showNow(fragmentManager, TAG)
    }

    fun dismiss() {
        dialog?.dismissAllowingStateLoss()
        dialog = null
    }

    private companion object {
        const val TAG = "baseLoading"
    }
}
