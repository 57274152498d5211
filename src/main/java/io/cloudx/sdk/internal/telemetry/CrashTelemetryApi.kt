/*
 * Sends one crash payload as an authenticated JSON POST and turns the outcome into a CXResult. The
 * request is built on the caller's context, then executed with exponential retry inside
 * withIOContext. The HTTP status code, or the exception type, picks the error code, so callers get
 * a failure value instead of a thrown exception, except on cancellation.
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
 * Sends SDK crash telemetry payloads to the crash telemetry endpoint.
 */
internal class CrashTelemetryApi(
    context: Context,
    private val appKey: String,
    private val httpClient: OkHttpClient = CloudXHttpClient.gzipInstance(context),
) {
    /**
     * Returns Success only for 200 or 204. Every other status and every non-cancellation exception
     * becomes a Failure, and the response body is read once and kept in the failure message.
     */
    suspend fun post(
        endpointUrl: String,
        payload: JSONObject,
    ): CXResult<Unit> {
        val request = Request.Builder()
            .url(endpointUrl)
            .withBearerAuth(appKey)
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        return withIOContext {
            try {
                // The retry strategy allows up to 3 retries. The response is closed by use after
                // its body has been read into a string.
                httpClient.executeWithRetry(
                    request,
                    RetryStrategy.Exponential(maxRetries = 3),
                    null,
                ).use { response ->
                    val responseBody = response.body?.string().orEmpty()
                    // Branches are checked in order, so 429 is matched before the 400..499 range.
                    // For example, 404 with body "x" gives NETWORK_CLIENT_ERROR "HTTP 404: x", and
                    // 302 falls through to NETWORK_ERROR.
                    when (response.code) {
                        200 -> Unit.toSuccess()
                        204 -> Unit.toSuccess()
                        429 -> CloudXErrorCode.NETWORK_TOO_MANY_REQUESTS.toFailure()
                        in 400..499 -> CloudXErrorCode.NETWORK_CLIENT_ERROR.toFailure("HTTP ${response.code}: $responseBody")
                        in 500..599 -> CloudXErrorCode.NETWORK_SERVER_ERROR.toFailure("HTTP ${response.code}: $responseBody")
                        else -> CloudXErrorCode.NETWORK_ERROR.toFailure("HTTP ${response.code}: $responseBody")
                    }
                }
            } catch (throwable: CancellationException) {
                // Rethrown so that coroutine cancellation propagates instead of being reported as
                // a network failure.
                throw throwable
            } catch (throwable: InterruptedIOException) {
                // Placed before the IOException catch because InterruptedIOException is a
                // subclass, and OkHttp timeouts surface as this type.
                CloudXErrorCode.NETWORK_TIMEOUT.toFailure(throwable.message, throwable)
            } catch (throwable: IOException) {
                CloudXErrorCode.NETWORK_ERROR.toFailure(throwable.message, throwable)
            } catch (throwable: Exception) {
                CloudXErrorCode.INTERNAL_ERROR.toFailure(throwable.message, throwable)
            }
        }
    }
}
