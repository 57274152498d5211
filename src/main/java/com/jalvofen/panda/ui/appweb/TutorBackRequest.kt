package com.jalvofen.panda.ui.appweb

import android.view.View

/** A back request that calls [close] unless it is resolved as handled before the timeout. */
class TutorBackRequest(
    val id: String,
    private val anchor: View,
    private val close: () -> Unit,
) {
    private val timeoutTask = Runnable { onTimeout() }
    private var resolved = false

    fun resolve(handled: Boolean) {
        if (resolved) return
        resolved = true
        // Drop the pending timeout so it cannot fire after resolving.
        anchor.removeCallbacks(timeoutTask)
        if (!handled) close()
    }

    fun schedule() {
        anchor.postDelayed(timeoutTask, TIMEOUT_MS)
    }

    fun cancel() {
        resolved = true
        anchor.removeCallbacks(timeoutTask)
    }

    private fun onTimeout() {
        resolve(false)
    }

    companion object {
        const val TIMEOUT_MS = 500L
    }
}
