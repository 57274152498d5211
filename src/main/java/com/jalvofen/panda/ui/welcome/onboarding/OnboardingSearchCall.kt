/*
 * Runs a suspend request and routes its result to one of two callbacks, but only if the calling
 * coroutine is still active after the wait.
 */
package com.jalvofen.panda.ui.welcome.onboarding

import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Awaits [request] on the caller's scope and delivers its result only while that scope is still
 * active. Exceptions are captured in a value so [CancellationException] can never be mistaken for
 * a search failure.
 */
suspend fun <T> deliverIfCurrent(
    request: suspend () -> T,
    onResult: (T) -> Unit,
    onFailure: () -> Unit,
) {
    val outcome = try {
        Result.success(request())
    } catch (c: CancellationException) {
        throw c
    } catch (e: Exception) {
        Result.failure(e)
    }
    // A cancellation that arrives after request returns throws here, so a superseded search fires
    // neither callback.
    currentCoroutineContext().ensureActive()
    outcome.fold(onSuccess = onResult) { onFailure() }
}
