package io.cloudx.sdk.internal.tracker

import android.content.Context
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.httpclient.CloudXHttpClient
import io.cloudx.sdk.internal.httpclient.RetryStrategy
import io.cloudx.sdk.internal.httpclient.executeWithRetry
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toFailure
import io.cloudx.sdk.internal.util.toSuccess
import io.cloudx.sdk.internal.util.withIOContext
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.CancellationException
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Sends tracking events with query parameters appended to a given endpoint. Base URL is provided at initialization.
 * Path segment and parameter values vary by call.
 *
 * Query params sent:
 * - eventName
 * - campaignId
 * - impression (encoded payload)
 */
internal class EventTrackerApi(
    context: Context,
    private val baseEndpointUrl: String,
    private val httpClient: OkHttpClient = CloudXHttpClient.instance(context),
) {

    /**
     * Fires an HTTP GET tracking request.
     * @param pathSegment Endpoint path after base URL (e.g. "tracker")
     * @param encodedData The encoded tracking data
     * @param campaignId The campaign identifier
     * @param eventName The type of event
     * @return CXResult<Unit> indicating specific failure reason on error
     */
    suspend fun send(
        pathSegment: String,
        encodedData: String,
        campaignId: String,
        eventName: String,
    ): CXResult<Unit> {
        // Parsing happens before the try, so a base URL or path that doesn't form a valid
        // http/https URL throws IllegalArgumentException to the caller instead of returning a
        // failure.
        val urlBuilder = "$baseEndpointUrl/$pathSegment"
            .toHttpUrl()
            .newBuilder()

        // Add required query parameters with proper encoding
        urlBuilder
            .addQueryParameter("impression", encodedData)
            .addQueryParameter("campaignId", campaignId)
            .addQueryParameter("eventName", eventName)

        val url = urlBuilder.build()
        
        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        // The blocking OkHttp call and the body read both run inside withIOContext.
        return withIOContext {
            try {
                val response = httpClient.executeWithRetry(
                    request = request, retry = RetryStrategy.Exponential(3)
                )

                // use closes the response on every branch. The body is read in full first so that
                // error messages can include it.
                response.use { resp ->
                    val responseBody = resp.body?.string().orEmpty()
                    // Only 200 and 204 count as success. Any other 2xx or 3xx code falls through
                    // to the else branch as NETWORK_ERROR.
                    when (resp.code) {
                        200, 204 -> Unit.toSuccess()
                        // This must come before the 400..499 range, because when takes the first
                        // branch that matches.
                        429 -> CloudXErrorCode.NETWORK_TOO_MANY_REQUESTS.toFailure()
                        in 400..499 -> CloudXErrorCode.NETWORK_CLIENT_ERROR.toFailure(message = "HTTP ${resp.code}: $responseBody")
                        in 500..599 -> CloudXErrorCode.NETWORK_SERVER_ERROR.toFailure(message = "HTTP ${resp.code}: $responseBody")
                        else -> CloudXErrorCode.NETWORK_ERROR.toFailure(message = "HTTP ${resp.code}: $responseBody")
                    }
                }
            } catch (ce: CancellationException) {
                // Rethrown so that coroutine cancellation is not turned into a failure by the
                // catch-all below.
                throw ce
            } catch (ie: InterruptedIOException) {
                // This must precede IOException, since it is a subclass of it. OkHttp timeouts
                // arrive as SocketTimeoutException, which extends it.
                CloudXErrorCode.NETWORK_TIMEOUT.toFailure(message = ie.message, cause = ie)
            } catch (io: IOException) {
                CloudXErrorCode.NETWORK_ERROR.toFailure(message = io.message, cause = io)
            } catch (e: Exception) {
                // Inside this block, only cancellation escapes as an exception. Everything else
                // becomes a failure result.
                CloudXErrorCode.INTERNAL_ERROR.toFailure(message = e.message, cause = e)
            }
        }
    }
}
