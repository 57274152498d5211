/*
 * Shows one indeterminate spinner dialog over the current activity, optionally with a message, and
 * hides it again. The manager tracks at most one dialog in currentDialog. Each show call dismisses
 * the previous dialog before creating the next one. Each dialog's dismiss listener clears the
 * reference only if the reference still points to that same dialog.
 */
package com.jalvofen.panda.ui.manager

import android.content.Context
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.jalvofen.panda.app.App

object DialogManager {

    private var currentDialog: AlertDialog? = null

    private fun createDialog(context: Context, message: String?): AlertDialog {
        val builder = AlertDialog.Builder(context) // 你的上下文，例如 Activity

        // 创建 ProgressBar
        val progressBar = ProgressBar(context).apply {
            // 设置为不确定模式
            isIndeterminate = true
            // 设置 ProgressBar 的内边距
            setPadding(30, 30, 30, 30)
        }

        // 设置 AlertDialog 的视图
        builder.setView(progressBar)
        if (!message.isNullOrEmpty())
            builder.setMessage(message)
        val dialog = builder.create()
        dialog.setOnDismissListener {
            // The identity check matters because the replaced dialog's listener may run after
            // currentDialog already holds its successor. Without the check, that listener would
            // forget the newer dialog.
            if (currentDialog === dialog) currentDialog = null
        }
        return dialog
    }

    fun hideDialog() {
        // The reference is cleared on every hide, and also when the dialog is dismissed elsewhere.
        if (currentDialog != null && currentDialog?.isShowing == true) {
            currentDialog?.dismiss()
        }
        currentDialog = null
    }

    fun showDialog() {
        val context = App.mCurrentActivity
        // Nothing is shown when no current activity is set or it is finishing, and any earlier
        // dialog is left untouched.
        if (context != null && !context.isFinishing) {
            currentDialog?.dismiss()
            currentDialog = createDialog(context, null)
            currentDialog?.show()
        }
    }

    fun showDialogWithMessage(message: String) {
        val context = App.mCurrentActivity
        if (context != null && !context.isFinishing) {
            currentDialog?.dismiss()
            currentDialog = createDialog(context, message)
            currentDialog?.show()
        }
    }
}
