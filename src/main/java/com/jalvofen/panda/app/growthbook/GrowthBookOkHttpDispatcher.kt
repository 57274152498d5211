/*
 * Fetches GrowthBook feature payloads over OkHttp, with Firebase Performance tracing of the call,
 * and hands the body or the error to the SDK callbacks. A CompletableDeferred returned as the Job
 * ties the caller's cancellation to the HTTP call: cancelling the Job cancels the call, and the
 * callbacks check it so nothing is delivered after cancellation. Errors thrown by the callbacks,
 * and unexpected failures, go to a reporter (Crashlytics by default) that receives a copy with the
 * message stripped. POST and streaming requests are not served.
 */
package com.jalvofen.panda.app.growthbook

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.sdk.growthbook.network.NetworkDispatcher
import com.sdk.growthbook.utils.Resource
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class GrowthBookOkHttpDispatcher(
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build(),
    private val reportUnexpectedFailure: (Exception) -> Unit = ::recordFailure
) : NetworkDispatcher {
    companion object {
        private fun recordFailure(failure: Exception) {
            // The default reporter only ever records the sanitized copy, so the original
            // exception's message never reaches Crashlytics.
            FirebaseCrashlytics.getInstance().recordException(sanitizedFailure(failure))
        }

        private fun cancelCallOnCompletion(call: Call, cause: Throwable?) {
            // A null cause means normal completion, so the finished call is left alone; cancelling
            // the returned Job passes a non-null cause and cancels the in-flight request.
            if (cause != null) {
                call.cancel()
            }
        }

        // Keeps only the class name and the stack trace of the original failure.
        fun sanitizedFailure(failure: Exception): IllegalStateException =
            IllegalStateException(
                "GrowthBook features callback failed: ${failure.javaClass.name}"
            ).also { it.stackTrace = failure.stackTrace }
    }

    override fun consumeGETRequest(
        request: String,
        onSuccess: (String) -> Unit,
        onError: (Throwable) -> Unit
    ): Job {
        // Returned as the request's Job and completed in every callback's finally block, so the
        // Job always ends once OkHttp answers.
        val callCompletion = CompletableDeferred<Unit>()
        val call = client.newCall(Request.Builder().url(request).get().build())
        callCompletion.invokeOnCompletion { cause -> cancelCallOnCompletion(call, cause) }

        FirebasePerfOkHttpClient.enqueue(call, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                try {
                    // Skipped when the caller already cancelled, so the IOException caused by that
                    // cancellation does not reach onError.
                    if (callCompletion.isActive) deliverError(e, onError)
                } finally {
                    callCompletion.complete(Unit)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                var successCalled = false
                try {
                    val body = readResponseBody(response)
                    // The body is read and the response closed before this check, so a cancelled
                    // request still releases its connection.
                    if (!callCompletion.isActive) return
                    successCalled = true
                    onSuccess(body)
                } catch (e: Exception) {
                    if (!callCompletion.isActive) return
                    // successCalled is true only when onSuccess itself threw; that error is
                    // reported and also passed to onError. An HTTP 500 instead throws an
                    // IOException before onSuccess, so it goes only to onError.
                    if (successCalled || e !is IOException) {
                        // Anything but a fetch I/O failure is also reported as unexpected.
                        invokeFailureReporter(e)
                    }
                    deliverError(e, onError)
                } finally {
                    callCompletion.complete(Unit)
                }
            }
        })
        return callCompletion
    }

    override fun consumePOSTRequest(
        url: String,
        bodyParams: Map<String, Any>,
        onSuccess: (String) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        deliverError(
            UnsupportedOperationException("GrowthBook remote eval is not used"),
            onError
        )
    }

    override fun consumeSSEConnection(url: String): Flow<Resource<String>> = emptyFlow()

    /**
     * Exceptions thrown by onError go to the reporter instead of escaping into OkHttp's callback
     * thread.
     */
    private fun deliverError(error: Throwable, onError: (Throwable) -> Unit) {
        try {
            onError(error)
        } catch (e: Exception) {
            invokeFailureReporter(e)
        }
    }

    private fun readResponseBody(response: Response): String = response.use {
        // Non-2xx responses and a missing body both become IOException, so they take the plain
        // fetch-failure path and are not reported as unexpected.
        if (!it.isSuccessful) throw IOException("GrowthBook features HTTP ${it.code}")
        it.body?.string()
            ?: throw IOException("GrowthBook features HTTP ${it.code} without body")
    }

    /**
     * Failures inside the reporter are swallowed, so reporting can never stop error delivery or
     * the completion in the callers' finally blocks.
     */
    private fun invokeFailureReporter(failure: Exception) {
        try {
            reportUnexpectedFailure(failure)
        } catch (_: Exception) {
        }
    }
}
