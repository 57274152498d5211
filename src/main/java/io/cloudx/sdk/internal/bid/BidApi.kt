/*
 * Sends a bid request for an app key and returns a CXResult that holds either a parsed BidResponse
 * or an error code. requestBid asks the override loader first. A loaded override is parsed with no
 * network call, and a load failure is returned as is. Only a null result leads to posting the JSON
 * request, whose reply is mapped by HTTP status while thrown exceptions are mapped to error codes.
 * Each successful parse, whether of an override or a network reply, hands the auction id and raw
 * JSON to the tracking field resolver.
 */
package io.cloudx.sdk.internal.bid

import android.content.Context
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.httpclient.CXRequestType
import io.cloudx.sdk.internal.httpclient.CloudXHttpClient
import io.cloudx.sdk.internal.httpclient.JSON_MEDIA_TYPE
import io.cloudx.sdk.internal.httpclient.RetryStrategy
import io.cloudx.sdk.internal.httpclient.executeWithRetry
import io.cloudx.sdk.internal.httpclient.standardCloudXNoContentHandler
import io.cloudx.sdk.internal.httpclient.withBearerAuth
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.tracker.EventTracker
import io.cloudx.sdk.internal.tracker.TrackingFieldResolver
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toFailure
import io.cloudx.sdk.internal.util.withIOContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.CancellationException

/**
 * Represents the Bid API and provides a method to make a bid request.
 */
internal class BidApi(
    context: Context,
    private val endpointUrl: String,
    private val timeoutMillis: Long,
    private val maxRetries: Int,
    private val trackingFieldResolver: TrackingFieldResolver,
    private val eventTracker: EventTracker,
    private val eventTelemetryTracker: EventTelemetryTracker,
    private val bidResponseOverrideLoader: BidResponseOverrideLoader,
    private val httpClient: OkHttpClient = CloudXHttpClient.instance(context = context)
) {

    private suspend fun parseBidResponse(json: String): CXResult<BidResponse> {
        return jsonToBidResponse(json, eventTracker, eventTelemetryTracker)
            .also { result ->
                if (result is CXResult.Success) {
                    // Runs only for a successful parse, so a failed parse leaves the resolver's
                    // stored response data unchanged.
                    trackingFieldResolver.setResponseData(
                        auctionId = result.value.auctionId,
                        responseJson = JSONObject(json)
                    )
                }
            }
    }

    /**
     * Performs a bid request.
     *
     * If a bid response override is available, it is parsed instead of calling the network;
     * a failure while loading the override is returned as is.
     * Otherwise the request is posted to the endpoint with bearer auth, the configured
     * timeout and a constant retry strategy.
     *
     * @return [CXResult.Success] containing the parsed [BidResponse]:
     *         [CXResult.Failure]  containing the error code.
     */
    suspend fun requestBid(appKey: String, bidRequest: JSONObject): CXResult<BidResponse> {
        when (val overrideResult = bidResponseOverrideLoader.loadBidResponseOverride()) {
            is CXResult.Failure -> return overrideResult
            is CXResult.Success -> {
                return parseBidResponse(overrideResult.value)
            }

            // Null means no override is available, so execution falls through to the network
            // request.
            null -> {}
        }

        // The tag is keyed by the CXRequestType class, so OkHttp code can read it back with that
        // same class as the key.
        val request = Request.Builder()
            .url(endpointUrl)
            .withBearerAuth(appKey)
            .tag(CXRequestType::class.java, CXRequestType.BID)
            .post(bidRequest.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        val noContentHandler: (Response, String) -> CXResult<BidResponse> = standardCloudXNoContentHandler()

        return withIOContext {
            try {
                // The use block closes the response once its body is read, and a missing body
                // becomes an empty string.
                httpClient.executeWithRetry(
                    request,
                    RetryStrategy.Constant(maxRetries),
                    timeoutMillis
                ).use { resp ->
                    val bodyString = resp.body?.string() ?: ""
                    when (resp.code) {
                        200 -> {
                            parseBidResponse(bodyString)
                        }

                        204 -> {
                            noContentHandler(resp, bodyString)
                        }

                        // This branch must stay above the 400..499 range, because when takes the
                        // first branch that matches, so 429 would otherwise be reported as a
                        // client error.
                        429 -> {
                            CloudXErrorCode.NETWORK_TOO_MANY_REQUESTS.toFailure()
                        }

                        in 400..499 -> {
                            // For example, a 404 with body "x" gives the message "HTTP 404: x".
                            CloudXErrorCode.NETWORK_CLIENT_ERROR.toFailure("HTTP ${resp.code}: $bodyString")
                        }

                        in 500..599 -> {
                            CloudXErrorCode.NETWORK_SERVER_ERROR.toFailure("HTTP ${resp.code}: $bodyString")
                        }

                        else -> {
                            // This branch covers any status not matched above, such as 3xx codes
                            // or a 201.
                            CloudXErrorCode.NETWORK_ERROR.toFailure("HTTP ${resp.code}: $bodyString")
                        }
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that coroutine cancellation propagates instead of
                // becoming a failure result. The generic Exception catch below would otherwise
                // swallow it.
                throw e
            } catch (e: InterruptedIOException) {
                // InterruptedIOException is a subclass of IOException, so this catch must come
                // before the IOException one for timeouts to be reported as NETWORK_TIMEOUT.
                CloudXErrorCode.NETWORK_TIMEOUT.toFailure(e.message, e)
            } catch (e: IOException) {
                CloudXErrorCode.NETWORK_ERROR.toFailure(e.message, e)
            } catch (e: Exception) {
                // Any other exception, including one thrown while parsing, becomes INTERNAL_ERROR
                // and keeps the original exception as its cause.
                CloudXErrorCode.INTERNAL_ERROR.toFailure(e.message, e)
            }
        }
    }
}
