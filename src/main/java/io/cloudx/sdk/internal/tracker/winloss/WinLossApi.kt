/*
 * Turns a bid lifecycle event into a win/loss notification and posts it. WinLossFieldResolver
 * builds a key-to-value map from the configured payload map, and WinLossTrackerApi sends a payload
 * that is already a JSON string, with bearer auth, mapping the HTTP result to CXResult.
 */
package io.cloudx.sdk.internal.tracker.winloss

import android.content.Context
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.bid.Bid
import io.cloudx.sdk.internal.httpclient.CloudXHttpClient
import io.cloudx.sdk.internal.httpclient.JSON_MEDIA_TYPE
import io.cloudx.sdk.internal.httpclient.withBearerAuth
import io.cloudx.sdk.internal.tracker.TrackingFieldResolver
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toFailure
import io.cloudx.sdk.internal.util.toSuccess
import io.cloudx.sdk.internal.util.withIOContext
import java.io.IOException
import java.util.concurrent.CancellationException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Builds a win/loss notification from the configured payload map (output key -> source): a source
 * naming one of the event's own values ("lossReason", "lossReasonCode", "event", "bidId", "price",
 * "network", "error") takes that value, any other source is a tracking field path resolved for the
 * auction and bid.
 */
internal class WinLossFieldResolver(
    private val payloadMap: Map<String, String>,
    private val trackingFieldResolver: TrackingFieldResolver,
) {
    /**
     * lossReason is reported by both name and numeric code, for example LOST_TO_HIGHER_BID gives
     * "LOST_TO_HIGHER_BID" and 102, while event is reported by name only.
     */
    fun buildWinLossPayload(
        auctionId: String,
        bid: Bid,
        lossReason: LossReason,
        event: BidLifecycleEvent,
        error: CloudXError?,
    ): Map<String, Any?> {
        // "auctionId" is also an own source. These names take precedence over tracking paths, so a
        // source of "price" always gives bid.revenue and never reaches the tracking resolver.
        val own = mapOf(
            "auctionId" to auctionId,
            "bidId" to bid.id,
            "price" to bid.revenue,
            "network" to bid.adNetwork.networkName,
            "lossReason" to lossReason.name,
            "lossReasonCode" to lossReason.code,
            "event" to event.name,
            "error" to error?.formattedMessage,
        )
        // Output keys are kept and only values are replaced. For example,
        // {"p":"price","b":"bidRequest.app.bundle"} gives p = bid.revenue and b = the bundle from
        // the stored request, or null when the auction has no stored data or the path does not
        // resolve. An own source such as "error" yields null when no error is given.
        return payloadMap.mapValues { (_, source) ->
            if (source in own) own[source] else trackingFieldResolver.resolveField(auctionId, source, bid.id)
        }
    }
}

/** Posts win/loss notifications as JSON to the configured endpoint. */
internal class WinLossTrackerApi(
    context: Context,
    private val appKey: String,
    private val endpointUrl: String,
    private val httpClient: OkHttpClient = CloudXHttpClient.instance(context),
) {
    /**
     * Any 2xx status counts as success here, and the app key is sent as a bearer token.
     */
    suspend fun send(payloadJson: String): CXResult<Unit> {
        val request = Request.Builder()
            .url(endpointUrl)
            .withBearerAuth(appKey)
            .post(payloadJson.toRequestBody(JSON_MEDIA_TYPE))
            .build()
        return withIOContext {
            try {
                httpClient.newCall(request).execute().use { resp ->
                    when (resp.code) {
                        in 200..299 -> Unit.toSuccess()
                        // A 429 status is reported as NETWORK_TOO_MANY_REQUESTS before the general
                        // 4xx branch can claim it.
                        429 -> CloudXErrorCode.NETWORK_TOO_MANY_REQUESTS.toFailure()
                        in 400..499 -> CloudXErrorCode.NETWORK_CLIENT_ERROR.toFailure("HTTP ${resp.code}")
                        else -> CloudXErrorCode.NETWORK_SERVER_ERROR.toFailure("HTTP ${resp.code}")
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancellation reaches the caller instead of becoming a failure
                // result.
                throw e
            } catch (e: IOException) {
                // Only IOException becomes NETWORK_ERROR; other exceptions from the call propagate
                // to the caller.
                CloudXErrorCode.NETWORK_ERROR.toFailure(e.message, e)
            }
        }
    }
}
