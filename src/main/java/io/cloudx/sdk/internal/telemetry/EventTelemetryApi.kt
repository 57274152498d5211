/*
 * Sends a batch of telemetry events as one JSON array in an authenticated POST and turns the
 * outcome into a CXResult. post builds the request on the caller's context, then runs it through
 * executeWithRetry with an exponential strategy inside withIOContext. The HTTP status picks
 * success or a CloudXErrorCode failure, and thrown exceptions other than cancellation also become
 * failures.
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
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.CancellationException

/**
 * maxRetries and baseDelayMs feed a new exponential strategy on each post call.
 */
internal class EventTelemetryApi(
    context: Context,
    private val appKey: String,
    private val maxRetries: Int = 3,
    private val baseDelayMs: Long = 1000L,
    private val httpClient: OkHttpClient = CloudXHttpClient.gzipInstance(context),
) {
    suspend fun post(
        endpointUrl: String,
        events: List<JSONObject>
    ): CXResult<Unit> {
        // An empty batch succeeds without any network request.
        if (events.isEmpty()) {
            return Unit.toSuccess()
        }

        // Each event becomes one array element in list order, so two events give a body of the
        // form [{...},{...}].
        val request = Request.Builder()
            .url(endpointUrl)
            .withBearerAuth(appKey)
            .post(JSONArray().apply { events.forEach { put(it) } }.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        val strategy = RetryStrategy.Exponential(
            maxRetries,
            baseDelayMs,
        )

        return withIOContext {
            try {
                // The body is read once as a string, empty when absent, so the failure branches
                // can quote it; use closes the response afterwards.
                httpClient.executeWithRetry(request, strategy, null).use { response ->
                    val responseBodyStr = response.body?.string().orEmpty()
                    when (response.code) {
                        200, 204 -> {
                            Unit.toSuccess()
                        }
                        // 429 must stay above the 400..499 range because when takes the first
                        // matching branch.
                        429 -> {
                            CloudXErrorCode.NETWORK_TOO_MANY_REQUESTS.toFailure()
                        }
                        in 400..499 -> {
                            CloudXErrorCode.NETWORK_CLIENT_ERROR.toFailure(
                                "HTTP ${response.code}: $responseBodyStr"
                            )
                        }
                        in 500..599 -> {
                            CloudXErrorCode.NETWORK_SERVER_ERROR.toFailure(
                                "HTTP ${response.code}: $responseBodyStr"
                            )
                        }
                        else -> {
                            // Any other status, such as 201 or 302, ends up here as a generic
                            // network failure.
                            CloudXErrorCode.NETWORK_ERROR.toFailure(
                                "HTTP ${response.code}: $responseBodyStr"
                            )
                        }
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown before the generic Exception catch, so a cancelled
                // coroutine stops instead of returning a failure.
                throw e
            } catch (e: InterruptedIOException) {
                // InterruptedIOException is a subclass of IOException, so this catch must stay
                // above the IOException one for timeouts to be reported separately.
                CloudXErrorCode.NETWORK_TIMEOUT.toFailure(e.message, e)
            } catch (e: IOException) {
                CloudXErrorCode.NETWORK_ERROR.toFailure(e.message, e)
            } catch (e: Exception) {
                CloudXErrorCode.INTERNAL_ERROR.toFailure(e.message, e)
            }
        }
    }
}
