/*
 * Sends a JSON payload to the configured endpoint as a single POST with bearer authentication
 * using the app key, and returns a CXResult instead of throwing. The request is built first, then
 * run on the IO context with no retries. The HTTP status decides success or the error code. Thrown
 * exceptions become timeout, network or internal failures, except cancellation, which is rethrown.
 */
package io.cloudx.sdk.internal.ilrd

import io.cloudx.sdk.CloudXErrorCode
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

internal class IlrdTrackerApiImpl(
    private val appKey: String,
    private val endpointUrl: String,
    private val httpClient: OkHttpClient,
) : IlrdTrackerApi {

    override suspend fun send(payloadJson: String): CXResult<Unit> {
        val request = Request.Builder()
            .url(endpointUrl)
            .withBearerAuth(appKey)
            .post(payloadJson.toRequestBody(JSON_MEDIA_TYPE))
            .build()

        return withIOContext {
            try {
                // RetryStrategy.None means one attempt. `use` closes the response on every branch.
                // The body is read before the status check so error messages can include it, and a
                // null body becomes an empty string.
                httpClient.executeWithRetry(request, RetryStrategy.None, null).use { response ->
                    val body: String = response.body?.string() ?: ""
                    when (response.code) {
                        // Only 200 and 204 succeed. Other 2xx codes such as 201 fall through to
                        // else and become NETWORK_ERROR.
                        200, 204 -> Unit.toSuccess()
                        // This branch must come before the 400..499 range because `when` takes the
                        // first match. It attaches no body text.
                        429 -> CloudXErrorCode.NETWORK_TOO_MANY_REQUESTS.toFailure()
                        in 400..499 -> CloudXErrorCode.NETWORK_CLIENT_ERROR.toFailure("HTTP ${response.code}: $body")
                        in 500..599 -> CloudXErrorCode.NETWORK_SERVER_ERROR.toFailure("HTTP ${response.code}: $body")
                        else -> CloudXErrorCode.NETWORK_ERROR.toFailure("HTTP ${response.code}: $body")
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so coroutine cancellation propagates instead of becoming a failure
                // result.
                throw e
            } catch (e: InterruptedIOException) {
                // InterruptedIOException extends IOException, so it must be caught first or
                // timeouts would be reported as generic network errors.
                CloudXErrorCode.NETWORK_TIMEOUT.toFailure(e.message, e)
            } catch (e: IOException) {
                CloudXErrorCode.NETWORK_ERROR.toFailure(e.message, e)
            } catch (e: Exception) {
                CloudXErrorCode.INTERNAL_ERROR.toFailure(e.message, e)
            }
        }
    }
}
