/*
 * Routes a permission result for an image save. When the allowed check passes, a full grant runs
 * the proceed action, while a denial or a partial grant replies to the web request with
 * photo_permission_denied.
 */
package com.jalvofen.panda.ui.appweb

import com.hjq.permissions.OnPermissionCallback
import com.jalvofen.panda.viewmodel.AppWebViewModel

class SaveImagePermissionCallback(
    private val allowed: () -> Boolean,
    private val proceed: () -> Unit,
    private val fragment: AppWebFragment,
    private val command: AppWebViewModel.Command.SaveImage,
) : OnPermissionCallback {

    override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
        if (allowed()) {
            fragment.replyToWeb(command.requestId, null, "photo_permission_denied")
        }
    }

    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
        // If the check fails, nothing is sent back to the web page.
        if (!allowed()) {
            return
        }
        if (all) {
            proceed()
        } else {
            fragment.replyToWeb(command.requestId, null, "photo_permission_denied")
        }
    }
}
