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
 * Low-level client for the Remote Logs Telemetry API.
 *
 * Handles HTTP transport concerns (POST to a custom endpoint URL, bearer auth, gzip, retries)
 * and surfaces both transport and server-rejection errors as [CXResult.Failure] so
 * [RemoteLogTelemetryTracker.flush] can log them.
 */
internal class RemoteLogTelemetryApi(
    context: Context,
    private val appKey: String,
    private val httpClient: OkHttpClient = CloudXHttpClient.gzipInstance(context),
) {
    /**
     * POST [payload] to [url]. Returns [CXResult.Success] only for HTTP 204/200.
     * Any other response code maps to [CXResult.Failure] with the matching
     * [CloudXErrorCode] and the response body as detail. Transport-level exceptions
     * (timeouts, DNS, reset, no network) are caught here and also returned as Failure.
     */
    suspend fun post(url: String, payload: JSONObject): CXResult<Unit> {
        val request = Request.Builder()
            .url(url)
            .withBearerAuth(appKey)
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        return withIOContext {
            try {
                // use closes the response after the body has been read, on every branch.
                httpClient.executeWithRetry(request, RetryStrategy.Exponential(3), null).use { resp ->
                    val body = resp.body?.string().orEmpty()
                    when (resp.code) {
                        200, 204 -> Unit.toSuccess()
                        // Listed before the 400..499 range because when takes the first matching
                        // branch; no body detail is attached here.
                        429 -> CloudXErrorCode.NETWORK_TOO_MANY_REQUESTS.toFailure()
                        in 400..499 -> CloudXErrorCode.NETWORK_CLIENT_ERROR
                            .toFailure("HTTP ${resp.code}: $body")
                        in 500..599 -> CloudXErrorCode.NETWORK_SERVER_ERROR
                            .toFailure("HTTP ${resp.code}: $body")
                        else -> CloudXErrorCode.NETWORK_ERROR
                            .toFailure("HTTP ${resp.code}: $body")
                    }
                }
            } catch (e: CancellationException) {
                // Rethrow so coroutine cancellation reaches the caller; the generic Exception
                // catch below would otherwise turn it into a Failure.
                throw e
            } catch (e: InterruptedIOException) {
                // Must stay before the IOException catch: InterruptedIOException, including socket
                // timeouts, is a subclass and would otherwise map to NETWORK_ERROR.
                CloudXErrorCode.NETWORK_TIMEOUT.toFailure(e.message, e)
            } catch (e: IOException) {
                CloudXErrorCode.NETWORK_ERROR.toFailure(e.message, e)
            } catch (e: Exception) {
                // Any other exception becomes INTERNAL_ERROR, so failures inside the try come back
                // as a result instead of being thrown.
                CloudXErrorCode.INTERNAL_ERROR.toFailure(e.message, e)
            }
        }
    }
}
