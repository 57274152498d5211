/*
 * Sends a batch of EventAM records in one POST and maps the outcome to CXResult. The body is built
 * on the calling thread and the blocking call runs under withIOContext. Status codes and I/O
 * failures become specific CloudXErrorCode failures instead of exceptions.
 */
package io.cloudx.sdk.internal.tracker.bulk

import android.content.Context
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.httpclient.CloudXHttpClient
import io.cloudx.sdk.internal.httpclient.JSON_MEDIA_TYPE
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toFailure
import io.cloudx.sdk.internal.util.toSuccess
import io.cloudx.sdk.internal.util.withIOContext
import java.io.IOException
import java.util.concurrent.CancellationException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/** Posts several tracking events at once to "<endpoint>/bulk" as {"items": [...]}. */
internal class EventTrackerBulkApi(
    context: Context,
    private val endpointUrl: String,
    private val httpClient: OkHttpClient = CloudXHttpClient.instance(context),
) {
    suspend fun send(events: List<EventAM>): CXResult<Unit> {
        // An empty batch makes no request and counts as sent.
        if (events.isEmpty()) return Unit.toSuccess()
        val body = JSONObject().put("items", JSONArray(events.map { it.toJson() })).toString()
        // A trailing slash is trimmed first, so an endpoint of "x/" or "x" both post to "x/bulk".
        val request = Request.Builder()
            .url("${endpointUrl.trimEnd('/')}/bulk")
            .post(body.toRequestBody(JSON_MEDIA_TYPE))
            .build()
        return withIOContext {
            try {
                httpClient.newCall(request).execute().use { resp ->
                    when (resp.code) {
                        // Only these three codes count as success; any other 2xx or a 3xx falls
                        // through to the NETWORK_SERVER_ERROR branch.
                        200, 202, 204 -> Unit.toSuccess()
                        429 -> CloudXErrorCode.NETWORK_TOO_MANY_REQUESTS.toFailure()
                        in 400..499 -> CloudXErrorCode.NETWORK_CLIENT_ERROR.toFailure("HTTP ${resp.code}")
                        else -> CloudXErrorCode.NETWORK_SERVER_ERROR.toFailure("HTTP ${resp.code}")
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown untouched so the caller's coroutine observes it rather
                // than receiving a failure result.
                throw e
            } catch (e: IOException) {
                // Only IOException is turned into NETWORK_ERROR; any other exception from the call
                // propagates to the caller.
                CloudXErrorCode.NETWORK_ERROR.toFailure(e.message, e)
            }
        }
    }
}
