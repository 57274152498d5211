package io.cloudx.sdk.internal.ads

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.bid.nonBidSummary
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryTracker
import io.cloudx.sdk.internal.telemetry.TelemetryAuctionContext
import io.cloudx.sdk.internal.telemetry.TelemetryMetric
import io.cloudx.sdk.internal.telemetry.toTelemetryError
import io.cloudx.sdk.internal.tracker.EventTracker
import io.cloudx.sdk.internal.tracker.metrics.MetricsData
import io.cloudx.sdk.internal.tracker.metrics.MetricsTracker
import io.cloudx.sdk.internal.tracker.metrics.MetricsType
import io.cloudx.sdk.internal.tracker.winloss.BidLifecycleEvent
import io.cloudx.sdk.internal.tracker.winloss.LossReason
import io.cloudx.sdk.internal.tracker.winloss.WinLossTracker
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.failureOrNull
import io.cloudx.sdk.internal.util.toFailure
import io.cloudx.sdk.internal.util.toSuccess
import io.cloudx.sdk.toCloudXError

import java.util.concurrent.CancellationException

import kotlin.time.TimeSource

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Orchestrates ad loading by coordinating bid requests, winner selection, and adapter loading.
 *
 * AdLoader delegates to [AuctionCoordinator] for bid request orchestration, then handles:
 * 1. Loading ads from ranked bids using the adapter system
 * 2. Fallback logic if higher-ranked adapters fail to load
 *
 * @param T The adapter delegate type
 * @param auctionCoordinator Coordinator for orchestrating bid requests and winner selection
 * @param adapterLoadTimeoutMillis Timeout for a single adapter load attempt in milliseconds
 */
internal class AdLoader<T : CXAdapterDelegate>(
    private val adUnitId: String,
    private val adUnitName: String? = null,
    private val auctionCoordinator: AuctionCoordinator<T>,
    private val adapterLoadTimeoutMillis: Long,
    private val winLossTracker: WinLossTracker,
    private val eventTracker: EventTracker,
    private val eventTelemetryTracker: EventTelemetryTracker,
    private val metricsTracker: MetricsTracker,
    private val metricsTelemetryTracker: MetricsTelemetryTracker,
    private val adType: AdType,
) {
    private val logger = CXLogger.forAdUnit("AdLoader", adUnitId)

    /** Holds auction context from the most recent successful load. */
    data class AuctionSnapshot(
        val context: TelemetryAuctionContext? = null,
        val telemetryPayload: String = "",
    )

    /**
     * Volatile because the snapshot may be read from threads other than the one running load().
     * Writes stay private to this class.
     */
    @Volatile
    var lastAuctionSnapshot: AuctionSnapshot = AuctionSnapshot()
        private set

    companion object {
        /**
         * Shared by every AdLoader instance in the process. With no replay, late subscribers never
         * see earlier results. One extra slot with DROP_OLDEST means a slow collector loses older
         * results instead of blocking emitters.
         */
        private val mutableAuctionResults = MutableSharedFlow<AuctionResult>(
            replay = 0,
            extraBufferCapacity = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )
        val auctionResults: SharedFlow<AuctionResult> = mutableAuctionResults.asSharedFlow()
    }

    /**
     * Creates an adapter and loads it.
     *
     * The adapter is destroyed unless it loads successfully.
     *
     * @param createAdapter Factory function that creates the adapter delegate instance
     * @return Success with the loaded adapter delegate, or Failure if loading fails
     */
    private suspend fun createAndLoadAdapter(
        createAdapter: suspend () -> T,
    ): CXResult<T> {
        val delegate = try {
            createAdapter()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.e("Failed to create ad", e)
            val error = CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError(
                "Adapter creation failed: ${e.message}",
                e,
            )
            eventTracker.trackError(error.message, e.stackTraceToString())
            eventTelemetryTracker.trackError(error.message, e.stackTraceToString())
            return CXResult.Failure(error)
        }
        var loaded = false
        return try {
            logger.d("Loading adapter (timeout=${adapterLoadTimeoutMillis}ms)")
            loaded = withTimeout(adapterLoadTimeoutMillis) {
                delegate.load()
            }
            if (loaded) CXResult.Success(delegate) else {
                // A load that returns false uses the adapter's last reported error, falling back
                // to INTERNAL_ERROR when it has none.
                val error = delegate.lastErrorEvent.value
                    ?: CloudXErrorCode.INTERNAL_ERROR.toCloudXError()
                CXResult.Failure(error)
            }
        } catch (e: TimeoutCancellationException) {
            logger.w("Load timeout ${adapterLoadTimeoutMillis}ms", e)
            val error = CloudXErrorCode.ADAPTER_LOAD_TIMEOUT.toCloudXError(
                "Adapter load timeout after ${adapterLoadTimeoutMillis}ms",
                e,
            )
            CXResult.Failure(error)
        } catch (e: CancellationException) {
            // Real cancellation from the caller's scope is rethrown so the coroutine still
            // cancels, rather than being reported as a load error.
            throw e
        } catch (e: Exception) {
            logger.e("Load failed", e)
            val error = CloudXErrorCode.INTERNAL_ERROR.toCloudXError(
                "Adapter loading failed: ${e.message}",
                e,
            )
            eventTracker.trackError(error.message, e.stackTraceToString())
            eventTelemetryTracker.trackError(error.message, e.stackTraceToString())
            CXResult.Failure(error)
        } finally {
            // Runs on every exit path: timeout, thrown exception, cancellation, or load()
            // returning false. Only a delegate that reported a successful load is handed to the
            // caller undestroyed. `loaded` becomes true only after withTimeout returns true.
            if (!loaded) delegate.destroy()
        }
    }

    /**
     * Tries the ranked bids in order until one loads.
     *
     * Bids ranked below the loaded one are reported as losses.
     *
     * @return Success with the loaded adapter delegate, or Failure if no bid could be loaded
     */
    private suspend fun loadWinner(
        auctionResponse: AuctionResponse<T>,
    ): CXResult<T> = coroutineScope {
        val rankedBids = auctionResponse.rankedBids
        // No adapter is created. The non-bid summary is appended when the bid response yields one.
        if (rankedBids.isEmpty()) {
            val nonBidSummary = nonBidSummary(auctionResponse.bidResponse)
            val message = if (nonBidSummary != null) {
                "No bids to load. $nonBidSummary"
            } else {
                "No bids to load"
            }
            return@coroutineScope CloudXErrorCode.NO_FILL.toFailure(message)
        }
        var lastError: CloudXError? = null

        // Bids are tried strictly in rank order, one at a time. ensureActive stops the loop
        // between attempts once the scope is cancelled.
        rankedBids.forEachIndexed { index, bid ->
            ensureActive()
            val loadStartMark = TimeSource.Monotonic.markNow()
            val result = createAndLoadAdapter(bid.createAdapter)
            // Monotonic time is unaffected by wall-clock changes. The measured span covers
            // creation, load and, on failure, destroy.
            val adapterDuration = loadStartMark.elapsedNow()
            trackAdapterLoad(auctionResponse, bid, adapterDuration.inWholeMilliseconds, result.failureOrNull())

            when (result) {
                is CXResult.Success -> {
                    logger.i("Loaded: ${bid.bid.adNetwork.networkName} (rank=${bid.bid.rank})")
                    recordLoadSuccess(auctionResponse, bid)
                    // Bids ranked above this one were already reported as failures. Only the lower
                    // ones are losers. Example: with 3 bids, if index 1 loads, drop(2) reports
                    // just the third.
                    reportLosers(auctionResponse, rankedBids.drop(index + 1))
                    return@coroutineScope result.value.toSuccess()
                }

                is CXResult.Failure -> {
                    logger.w("Failed: ${bid.bid.adNetwork.networkName} (rank=${bid.bid.rank})")
                    lastError = result.error
                    reportBidFailure(auctionResponse, bid, result.error)
                }
            }
        }

        // All bids exhausted
        val error = lastError
        // A single candidate surfaces its own error. With several candidates a generic NO_FILL is
        // returned and the individual errors are not propagated. The null check is always true
        // here, since every failure sets lastError.
        if (rankedBids.size == 1 && error != null) error.toFailure()
        else CloudXErrorCode.NO_FILL.toFailure(
            "No fill - all ${rankedBids.size} candidates failed to load",
        )
    }

    private fun reportBidFailure(
        auctionResponse: AuctionResponse<T>,
        rankedBid: RankedBid<T>,
        error: CloudXError,
    ) {
        // Every load failure is reported as INTERNAL_ERROR, whatever the underlying error code.
        val lossReason = LossReason.INTERNAL_ERROR
        winLossTracker.sendEvent(
            auctionId = auctionResponse.auctionId,
            bid = rankedBid.bid,
            event = BidLifecycleEvent.LOSS,
            lossReason = lossReason,
            error = error,
        )
        eventTelemetryTracker.trackLoss(
            auction = createTelemetryContext(auctionResponse),
            auctionTelemetryPayload = auctionResponse.bidResponse.auctionTelemetryPayload,
            bidTelemetryPayload = rankedBid.bid.bidTelemetryPayload,
            lossReason = lossReason,
            error = error,
        )
    }

    /**
     * Clears auction-scoped dedup keys for the last load's auction ID.
     */
    fun clearAuctionDedup() {
        // No-op when there has been no successful load since the last reset.
        val auctionId = lastAuctionSnapshot.context?.auctionId ?: return
        eventTelemetryTracker.clearAuctionDedup(auctionId)
    }

    /**
     * Clears auction-scoped dedup keys for a specific auction ID.
     *
     * @param auctionId The auction ID to clear dedup entries for.
     */
    fun clearAuctionDedup(auctionId: String) {
        eventTelemetryTracker.clearAuctionDedup(auctionId)
    }

    /**
     * Reports the given [losers] as losses to the winning bid ([LossReason.LOST_TO_HIGHER_BID]).
     */
    private fun reportLosers(auctionResponse: AuctionResponse<T>, losers: List<RankedBid<T>>) {
        losers.forEach { loser ->
            winLossTracker.sendEvent(
                auctionId = auctionResponse.auctionId,
                bid = loser.bid,
                event = BidLifecycleEvent.LOSS,
                lossReason = LossReason.LOST_TO_HIGHER_BID,
            )
            eventTelemetryTracker.trackLoss(
                auction = createTelemetryContext(auctionResponse),
                auctionTelemetryPayload = auctionResponse.bidResponse.auctionTelemetryPayload,
                bidTelemetryPayload = loser.bid.bidTelemetryPayload,
                lossReason = LossReason.LOST_TO_HIGHER_BID,
            )
        }
    }

    private fun recordLoadSuccess(auctionResponse: AuctionResponse<T>, rankedBid: RankedBid<T>) {
        // Only a successful load fills the snapshot, and only this context carries the winning
        // bidder's name.
        lastAuctionSnapshot = AuctionSnapshot(
            context = createTelemetryContext(auctionResponse, rankedBid.bid.adNetwork.networkName),
            telemetryPayload = auctionResponse.bidResponse.auctionTelemetryPayload,
        )

        winLossTracker.sendEvent(
            auctionId = auctionResponse.auctionId,
            bid = rankedBid.bid,
            event = BidLifecycleEvent.LOAD_SUCCESS,
            lossReason = LossReason.BID_WON,
        )
        eventTelemetryTracker.trackLoadSuccess(
            auction = lastAuctionSnapshot.context!!,
            auctionTelemetryPayload = auctionResponse.bidResponse.auctionTelemetryPayload,
            bidTelemetryPayload = rankedBid.bid.bidTelemetryPayload,
        )
    }

    /**
     * winningBidderName stays null for loss and metrics contexts.
     */
    private fun createTelemetryContext(
        auctionResponse: AuctionResponse<T>,
        winningBidderName: String? = null,
    ): TelemetryAuctionContext = TelemetryAuctionContext(
        auctionId = auctionResponse.auctionId,
        adUnitId = adUnitId,
        adUnitType = adType.name,
        adUnitName = adUnitName,
        winningBidderName = winningBidderName,
    )

    private fun trackAdapterLoad(
        auctionResponse: AuctionResponse<T>,
        rankedBid: RankedBid<T>,
        durationMs: Long,
        error: CloudXError?,
    ) {
        val data = MetricsData()
            .durationMs(durationMs)
            .adNetwork(rankedBid.bid.adNetwork)
            .adFormat(adType)
            .adUnitId(adUnitId)
            .bidRank(rankedBid.bid.rank)
            .bidId(rankedBid.bid.id)
        if (error != null) {
            data.error(error)
        }
        metricsTracker.trackNetworkCall(
            type = MetricsType.Network.AdapterLoad,
            data = data,
        )
        metricsTelemetryTracker.track(
            TelemetryMetric.AdapterLoad(
                auction = createTelemetryContext(auctionResponse),
                auctionTelemetryPayload = auctionResponse.bidResponse.auctionTelemetryPayload,
                bidTelemetryPayload = rankedBid.bid.bidTelemetryPayload,
                duration = durationMs,
                error = error?.toTelemetryError(),
            ),
        )
    }

    /**
     * Executes auction and loading. Tracks bid outcomes and loads the winner.
     *
     * If the winning bid fails to load, the next highest bid is tried (fallback logic).
     * If all bids fail to load, an error is returned.
     *
     * The outcome of each load is published to [auctionResults].
     *
     * @param loadStartTimeMs Start time of the load pipeline, passed on to
     *   [AuctionCoordinator.runAuction]. Defaults to 0.
     */
    suspend fun load(loadStartTimeMs: Long = 0L): CXResult<T> {
        // Reset first so a failed or no-fill load leaves an empty snapshot. clearAuctionDedup()
        // then does nothing instead of clearing a previous auction.
        lastAuctionSnapshot = AuctionSnapshot()
        val auctionResponse = when (val auctionResult = auctionCoordinator.runAuction(loadStartTimeMs)) {
            is CXResult.Success -> auctionResult.value
            is CXResult.Failure -> return auctionResult
        }
        val loadResult = loadWinner(auctionResponse)
        // With DROP_OLDEST, tryEmit never fails or suspends. Nothing is published when the auction
        // itself fails, because that path returns earlier.
        mutableAuctionResults.tryEmit(
            AuctionResult(
                adType = adType,
                auctionId = auctionResponse.auctionId,
                adUnitId = adUnitId,
                filled = loadResult.isSuccess,
            ),
        )
        return loadResult
    }
}
