package com.jalvofen.panda.ui.appweb

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.withResumed

/**
 * Delivers the microphone-permission outcome to the pending tutor voice request once the
 * owner is resumed. The active request is cleared before the result is delivered, and a
 * request that is no longer the active one is ignored.
 */
class TutorVoicePermissionCompletion(
    private val owner: LifecycleOwner,
    private val fragment: AppWebFragment,
    private val pending: AppWebBridge.Message.TutorVoice,
    private val valid: () -> Boolean,
    private val done: (Boolean) -> Unit,
    private val allowed: Boolean,
) {
    suspend fun complete() {
        owner.withResumed {
            // Identity check, not equality: a later request, even an equal one, owns the slot and
            // must be neither cleared nor completed here.
            if (fragment.activeTutorVoice !== pending) {
                return@withResumed
            }
            fragment.activeTutorVoice = null
            if (valid()) {
                done(allowed)
            } else {
                // When valid() fails no result is delivered; the voice session is interrupted
                // instead.
                fragment.tutorVoiceViewModel.interrupt()
            }
        }
    }
}
