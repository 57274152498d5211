/*
 * Resumes the App Set ID continuation with null when the task is cancelled, but only while the
 * coroutine is still active.
 */
package io.cloudx.sdk.internal.appsetid

import com.google.android.gms.tasks.OnCanceledListener
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class AppSetIdCancelListener(
    private val continuation: CancellableContinuation<String?>,
) : OnCanceledListener {

    override fun onCanceled() {
        if (continuation.isActive) {
            continuation.resume(null)
        }
    }
}
