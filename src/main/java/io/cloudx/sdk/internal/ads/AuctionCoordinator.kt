/*
 * Runs one bid auction per call: it builds a request JSON from fixed params, sends it through the
 * bid API, records timing metrics and tracking events, and turns a successful response into bids
 * sorted by rank. Each ranked bid carries a deferred adapter factory, so no adapter is built until
 * a caller invokes it. A failed bid call is returned unchanged, but tracking still runs first.
 */
package io.cloudx.sdk.internal.ads

import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.bid.Bid
import io.cloudx.sdk.internal.bid.BidApi
import io.cloudx.sdk.internal.bid.BidRequestProvider
import io.cloudx.sdk.internal.bid.BidResponse
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryTracker
import io.cloudx.sdk.internal.telemetry.TelemetryAuctionContext
import io.cloudx.sdk.internal.telemetry.TelemetryMetric
import io.cloudx.sdk.internal.tracker.EventTracker
import io.cloudx.sdk.internal.tracker.TrackingFieldResolver
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.randomUUID
import kotlin.time.TimeSource

/** Coordinates bid requests and auction results. */
internal class AuctionCoordinator<T : CXAdapterDelegate>(
    bidRequestProvider: BidRequestProvider,
    bidRequestParams: BidRequestProvider.Params,
    bidApi: BidApi,
    eventTracker: EventTracker,
    eventTelemetryTracker: EventTelemetryTracker,
    metricsTelemetryTracker: MetricsTelemetryTracker,
    trackingFieldResolver: TrackingFieldResolver,
    private val adUnitName: String? = null,
    createAdapter: suspend (params: AdapterParams) -> T,
) {
    private val requestProvider = bidRequestProvider
    private val requestParams = bidRequestParams
    private val bidApi = bidApi
    private val eventTracker = eventTracker
    private val eventTelemetryTracker = eventTelemetryTracker
    private val metricsTelemetryTracker = metricsTelemetryTracker
    private val fieldResolver = trackingFieldResolver
    private val adapterFactory = createAdapter
    private val logger = CXLogger.forComponent("AuctionCoordinator")

    /**
     * Wraps the bid `it` with a deferred factory that builds AdapterParams from the ad unit id,
     * the bid, its revenue, the auction id and the response's telemetry payload.
     */
    private fun toRankedBid(
        createAdapter: suspend (params: AdapterParams) -> T,
        params: BidRequestProvider.Params,
        auctionId: String,
        response: BidResponse,
        it: Bid,
    ) = RankedBid(
        it,
        createAdapter = { createAdapter(AdapterParams(params.adUnitId, it, it.revenue, auctionId, response.auctionTelemetryPayload)) }
    )

    /**
     * Flattens every seat's bids into one list and sorts it ascending by rank. For example, ranks
     * 2, 1, 3 across two seats become 1, 2, 3, and equal ranks keep their seat order because
     * sortedBy is stable.
     */
    private fun toAuctionResponse(
        bidResponse: BidResponse,
        bidRequestParams: BidRequestProvider.Params,
        createAdapter: suspend (params: AdapterParams) -> T,
        auctionId: String,
    ) =
        AuctionResponse(
            rankedBids = bidResponse.seatBids.asSequence().flatMap { it.bids }
                .map { toRankedBid(createAdapter, bidRequestParams, auctionId, bidResponse, it) }
                .toList()
                .sortedBy { it.bid.rank },
            auctionId = auctionId,
            bidResponse = bidResponse
        )

    /**
     * @param loadStartTimeMs Wall-clock time in milliseconds at which loading started; 0 skips the load-to-bid metric
     */
    suspend fun runAuction(loadStartTimeMs: Long = 0L): CXResult<AuctionResponse<T>> {
        // A fresh id per call ties this auction's request, resolver entries and tracking events
        // together.
        val auctionId = randomUUID()

        // A start time of 0 or below skips LoadToBid. For example, a start of 1000 with now at
        // 1250 records 250 ms.
        if (loadStartTimeMs > 0) {
            val loadToBidMs = System.currentTimeMillis() - loadStartTimeMs
            metricsTelemetryTracker.track(TelemetryMetric.LoadToBid(loadToBidMs))
        }

        // BidToAuction covers only the time spent building the request JSON.
        val bidToAuctionStartMs = System.currentTimeMillis()
        val requestJson = requestProvider.createBidRequest(requestParams, auctionId)
        val bidToAuctionMs = System.currentTimeMillis() - bidToAuctionStartMs
        metricsTelemetryTracker.track(TelemetryMetric.BidToAuction(bidToAuctionMs))

        // A monotonic mark times the network round trip without being affected by wall-clock
        // changes.
        val mark = TimeSource.Monotonic.markNow()
        val result = bidApi.requestBid(requestParams.appKey, requestJson)
        val responseTimeMillis = mark.elapsedNow().inWholeMilliseconds

        // These run after the request returns on both success and failure, so tracking fires even
        // when no bids come back.
        fieldResolver.setRequestData(auctionId, requestJson)
        fieldResolver.setSdkParam(auctionId, "sdk.responseTimeMillis", responseTimeMillis.toString())

        eventTracker.trackBidRequest(auctionId)
        eventTelemetryTracker.trackBidRequest(
            TelemetryAuctionContext(
                auctionId = auctionId,
                adUnitId = requestParams.adUnitId,
                adUnitType = requestParams.adType.name,
                adUnitName = adUnitName
            )
        )

        return when (result) {
            is CXResult.Success -> CXResult.Success(
                toAuctionResponse(
                    result.value,
                    requestParams,
                    createAdapter = adapterFactory,
                    auctionId = auctionId
                )
            )

            is CXResult.Failure -> result
        }
    }
}
