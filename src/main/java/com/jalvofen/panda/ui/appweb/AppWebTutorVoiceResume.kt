/*
 * Resumes a tutor voice message only while it is still active: it clears the message, then reports
 * allowed if still valid, or otherwise interrupts tutor voice.
 */
package com.jalvofen.panda.ui.appweb

internal class AppWebTutorVoiceResume(
    private val fragment: AppWebFragment,
    private val pending: AppWebBridge.Message.TutorVoice,
    private val valid: () -> Boolean,
    private val done: (Boolean) -> Unit,
    private val allowed: Boolean,
) : () -> Unit {
    override fun invoke() {
        if (fragment.activeTutorVoice !== pending) return
        fragment.activeTutorVoice = null
        if (valid()) done(allowed) else fragment.tutorVoiceViewModel.interrupt()
    }
}
