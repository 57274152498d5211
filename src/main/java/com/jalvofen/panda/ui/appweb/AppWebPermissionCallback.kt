/*
 * Passes the permission library's result back to a pending WebView PermissionRequest. Both
 * callbacks move to the UI thread and do nothing if the activity is gone. Each helper acts only
 * while the request is still the fragment's pendingPermissionRequest. It clears that request, then
 * completes and clears audioPermissionResult with the current generation and session validity.
 */
package com.jalvofen.panda.ui.appweb

import android.webkit.PermissionRequest
import com.hjq.permissions.OnPermissionCallback

internal class AppWebPermissionCallback(
    private val fragment: AppWebFragment,
    private val request: PermissionRequest,
) : OnPermissionCallback {
    override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
        fragment.activity?.runOnUiThread {
            grantPermissionRequest(fragment, request, allGranted)
        }
    }

    override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
        fragment.activity?.runOnUiThread {
            denyPermissionRequest(fragment, request)
        }
    }

    private companion object {
        fun denyPermissionRequest(fragment: AppWebFragment, request: PermissionRequest) {
            // The identity check drops a late result once a newer request has replaced this one,
            // so an old callback cannot complete the newer result.
            if (fragment.pendingPermissionRequest !== request) return
            fragment.pendingPermissionRequest = null
            fragment.audioPermissionResult?.complete(fragment.currentGeneration, fragment.viewModel.isSessionValid(), false)
            fragment.audioPermissionResult = null
        }

        fun grantPermissionRequest(
            fragment: AppWebFragment,
            request: PermissionRequest,
            granted: Boolean,
        ) {
            if (fragment.pendingPermissionRequest !== request) return
            fragment.pendingPermissionRequest = null
            // On a grant this passes allGranted, so a partial grant completes as false.
            fragment.audioPermissionResult?.complete(
                fragment.currentGeneration,
                fragment.viewModel.isSessionValid(),
                granted,
            )
            fragment.audioPermissionResult = null
        }
    }
}
