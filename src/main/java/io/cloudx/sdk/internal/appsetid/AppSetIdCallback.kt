package io.cloudx.sdk.internal.appsetid

import com.google.android.gms.appset.AppSetIdInfo
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * Resumes the continuation with the ID from a successful task.
 */
internal class AppSetIdCallback(
    private val continuation: CancellableContinuation<String?>,
) {

    fun handleAppSetIdInfo(info: AppSetIdInfo) {
        val scope = info.scope
        // Only an ID with scope 2 is used; any other scope yields null
        val id = if (scope == 2) {
            info.id?.takeIf { it.isNotBlank() }
        } else {
            null
        }
        // Resumes only if the continuation is still active, never after it has been resumed or
        // cancelled.
        if (continuation.isActive) {
            continuation.resume(id)
        }
    }
}
