/*
 * Sends a JSON payload as an authenticated POST to a caller-supplied URL and returns the outcome
 * as a CXResult instead of throwing. The request is built first, then executed in the IO block
 * with exponential retries (maxRetries = 3). The HTTP status chooses success or an error code, and
 * exceptions map to error codes, except cancellation, which is rethrown.
 */
package io.cloudx.sdk.internal.telemetry

import android.content.Context
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.httpclient.CloudXHttpClient
import io.cloudx.sdk.internal.httpclient.JSON_MEDIA_TYPE
import io.cloudx.sdk.internal.httpclient.RetryStrategy
import io.cloudx.sdk.internal.httpclient.executeWithRetry
import io.cloudx.sdk.internal.httpclient.withBearerAuth
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toFailure
import io.cloudx.sdk.internal.util.toSuccess
import io.cloudx.sdk.internal.util.withIOContext
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.CancellationException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Thin API wrapper for metrics telemetry over HTTP (POST).
 *
 * Notes:
 * - Does NOT parse any config. Only sends payload to provided endpoint.
 * - Adds `Authorization: Bearer {appKey}`.
 * - Returns [CXResult] for the caller to handle.
 */
internal class MetricsTelemetryApi internal constructor(
    context: Context,
    private val appKey: String,
    private val httpClient: OkHttpClient = CloudXHttpClient.gzipInstance(context),
) {
    /**
     * Send a raw JSON [payload] to the provided [endpointUrl].
     * Does not interpret any config; the caller provides the full URL.
     */
    suspend fun post(
        endpointUrl: String,
        payload: JSONObject,
    ): CXResult<Unit> {
        // The body is the payload's JSON string, and the bearer header carries the appKey given at
        // construction.
        val request = Request.Builder()
            .url(endpointUrl)
            .withBearerAuth(appKey)
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        return withIOContext {
            try {
                val retryStrategy = RetryStrategy.Exponential(maxRetries = 3)

                val response = httpClient.executeWithRetry(request, retryStrategy, null)

                // use closes the response after its body is read, so every status branch releases
                // it.
                response.use { resp ->
                    val bodyStr = resp.body?.string().orEmpty()
                    when (resp.code) {
                        200 -> Unit.toSuccess()
                        204 -> Unit.toSuccess()
                        // This must stay above the 400..499 range because when takes the first
                        // matching branch, so a 429 gets its own code and no body text.
                        429 -> CloudXErrorCode.NETWORK_TOO_MANY_REQUESTS.toFailure()
                        in 400..499 -> CloudXErrorCode.NETWORK_CLIENT_ERROR.toFailure("HTTP ${resp.code}: $bodyStr")
                        in 500..599 -> CloudXErrorCode.NETWORK_SERVER_ERROR.toFailure("HTTP ${resp.code}: $bodyStr")
                        else -> CloudXErrorCode.NETWORK_ERROR.toFailure("HTTP ${resp.code}: $bodyStr")
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so coroutine cancellation propagates instead of becoming a failure
                // result.
                throw e
            } catch (e: InterruptedIOException) {
                // Caught before IOException because it is a subclass, so socket timeouts become
                // NETWORK_TIMEOUT.
                CloudXErrorCode.NETWORK_TIMEOUT.toFailure(e.message, e)
            } catch (e: IOException) {
                CloudXErrorCode.NETWORK_ERROR.toFailure(e.message, e)
            } catch (e: Exception) {
                // Any other exception raised inside this block becomes INTERNAL_ERROR.
                CloudXErrorCode.INTERNAL_ERROR.toFailure(e.message, e)
            }
        }
    }
}
