/*
 * Optional hooks for page progress, titles, file choosers and permission prompts. Each one
 * defaults to doing nothing, except that the file chooser returns false and permission requests
 * are denied.
 */
package com.jalvofen.web.engine

import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient

interface WebEngineChromeClient {
    fun onProgressChanged(engine: WebEngine, newProgress: Int) = Unit
    fun onReceivedTitle(engine: WebEngine, title: String?) = Unit
    fun onShowFileChooser(
        engine: WebEngine,
        callback: ValueCallback<Array<Uri>>,
        params: WebChromeClient.FileChooserParams,
    ): Boolean = false
    fun onPermissionRequest(request: PermissionRequest) = request.deny()
    fun onPermissionRequestCanceled(request: PermissionRequest) = Unit
}
