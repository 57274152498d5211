/*
 * Forwards a voice permission result, along with all the captured context, to
 * AppWebFragment.completePermission. A grant passes allGranted, so a partial grant counts as not
 * allowed. A denial always passes false, whatever doNotAskAgain says.
 */
package com.jalvofen.panda.ui.appweb

import androidx.lifecycle.LifecycleOwner
import com.hjq.permissions.OnPermissionCallback

/**
 * startedAllowed, pendingVoice, isValid and onDone pass through unchanged, and completePermission
 * decides how they are used.
 */
internal class AppWebVoicePermissionCallback(
    private val startedAllowed: Boolean,
    private val fragment: AppWebFragment,
    private val voice: AppWebBridge.Message.TutorVoice,
    private val owner: LifecycleOwner,
    private val generation: Long,
    private val pendingVoice: AppWebBridge.Message.TutorVoice,
    private val isValid: () -> Boolean,
    private val onDone: (Boolean) -> Unit,
) : OnPermissionCallback {
    override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
        AppWebFragment.completePermission(startedAllowed, fragment, voice, owner, generation, pendingVoice, isValid, onDone, allGranted)
    }

    override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
        AppWebFragment.completePermission(startedAllowed, fragment, voice, owner, generation, pendingVoice, isValid, onDone, false)
    }
}
