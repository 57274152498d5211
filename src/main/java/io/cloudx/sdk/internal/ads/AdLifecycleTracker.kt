/*
 * Fans each lifecycle callback for one shown bid out to every tracking backend. The auction id, ad
 * unit, bid, ad type and auction telemetry payload are fixed at construction, so one instance
 * serves a single bid of a single auction, and each track method adds only per-call placement and
 * custom data. In every method the session tracker is called first, because what it returns (the
 * click count, or the time to the first ad) is forwarded to the trackers that follow. Apart from
 * the constructor values the class keeps no state, so counts live in the session tracker.
 */
package io.cloudx.sdk.internal.ads

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.bid.Bid
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryTracker
import io.cloudx.sdk.internal.telemetry.TelemetryAuctionContext
import io.cloudx.sdk.internal.telemetry.TelemetryMetric
import io.cloudx.sdk.internal.telemetry.toTelemetryError
import io.cloudx.sdk.internal.tracker.EventTracker
import io.cloudx.sdk.internal.tracker.SessionMetricsTracker
import io.cloudx.sdk.internal.tracker.metrics.MetricsData
import io.cloudx.sdk.internal.tracker.metrics.MetricsTracker
import io.cloudx.sdk.internal.tracker.metrics.MetricsType
import io.cloudx.sdk.internal.tracker.winloss.BidLifecycleEvent
import io.cloudx.sdk.internal.tracker.winloss.LossReason
import io.cloudx.sdk.internal.tracker.winloss.WinLossTracker

/**
 * Tracks ad lifecycle events (clicks, impressions, errors, rewards) to multiple backends:
 * - Session metrics: click counts and impressions
 * - Event telemetry: clicks, impressions, rewards and errors
 * - Metrics telemetry: adapter errors and time to first ad
 * - Events API: impressions and clicks
 * - Win-loss tracker: bid lifecycle events
 */
internal class AdLifecycleTracker(
    private val sessionMetricsTracker: SessionMetricsTracker,
    private val metricsTracker: MetricsTracker,
    private val eventTracker: EventTracker,
    private val winLossTracker: WinLossTracker,
    private val eventTelemetryTracker: EventTelemetryTracker,
    private val metricsTelemetryTracker: MetricsTelemetryTracker,
    private val auctionId: String,
    private val adUnitId: String,
    private val bid: Bid,
    private val adType: AdType,
    private val auctionTelemetryPayload: String,
) {
    /**
     * Builds the shared telemetry context. placement and customData default to null, which is how
     * trackError sends a context without them.
     */
    private fun buildAuctionContext(
        placement: String? = null,
        customData: String? = null
    ): TelemetryAuctionContext {
        return TelemetryAuctionContext(
            auctionId = auctionId,
            adUnitId = adUnitId,
            adUnitType = adType.name,
            placement = placement,
            customData = customData
        )
    }

    fun trackClick(placement: String? = null, customData: String? = null) {
        // The count is obtained once, keyed by auctionId, and the same value goes to both the
        // events API and event telemetry so they report matching numbers.
        val clickCount = sessionMetricsTracker.incrementAndGetClickCount(auctionId)

        eventTracker.trackClick(auctionId = auctionId, bidId = bid.id, clickCount = clickCount)

        // Every win-loss event this class sends uses LossReason.BID_WON, because the bid it holds
        // is the one whose ad is being tracked.
        winLossTracker.sendEvent(
            auctionId = auctionId,
            bid = bid,
            event = BidLifecycleEvent.CLICK,
            lossReason = LossReason.BID_WON,
        )

        eventTelemetryTracker.trackClick(
            auction = buildAuctionContext(placement, customData),
            auctionTelemetryPayload = auctionTelemetryPayload,
            bidTelemetryPayload = bid.bidTelemetryPayload,
            clickCount = clickCount,
        )
    }

    /**
     * Sends an adapter failure to the metrics tracker, metrics telemetry and event telemetry; no
     * win-loss event or session counter is touched for errors.
     */
    fun trackError(error: CloudXError) {
        metricsTracker.trackNetworkCall(
            MetricsType.Network.AdapterError,
            MetricsData()
                .adNetwork(bid.adNetwork)
                .adFormat(adType)
                .adUnitId(adUnitId)
                .bidId(bid.id)
                .bidRank(bid.rank)
                .error(error),
        )

        // The context is built with no placement or custom data, since trackError takes neither.
        metricsTelemetryTracker.track(
            TelemetryMetric.AdapterError(
                auction = buildAuctionContext(),
                auctionTelemetryPayload = auctionTelemetryPayload,
                bidTelemetryPayload = bid.bidTelemetryPayload,
                error = error.toTelemetryError()
            )
        )

        // details is the cause's stack trace, or null when the error has no cause.
        eventTelemetryTracker.trackError(
            message = error.message,
            details = error.cause?.stackTraceToString()
        )
    }

    fun trackImpression(placement: String? = null, customData: String? = null) {
        // The impression is counted per ad type before the first-impression check, so the session
        // totals include this impression.
        sessionMetricsTracker.recordImpression(adType)

        // A duration comes back only when this call records the first impression; then
        // time-to-first-ad goes to both metrics backends, otherwise the block is skipped.
        sessionMetricsTracker.maybeRecordFirstImpression()?.let { duration ->
            metricsTracker.trackNetworkCall(
                MetricsType.Network.TimeToFirstAd,
                MetricsData().durationMs(duration),
            )

            metricsTelemetryTracker.track(
                TelemetryMetric.TimeToFirstAd(duration = duration)
            )
        }

        eventTracker.trackImpression(auctionId = auctionId, bidId = bid.id)

        // Impressions are reported to the win-loss tracker as RENDER_SUCCESS for the winning bid.
        winLossTracker.sendEvent(
            auctionId = auctionId,
            bid = bid,
            event = BidLifecycleEvent.RENDER_SUCCESS,
            lossReason = LossReason.BID_WON,
        )

        eventTelemetryTracker.trackImpression(
            auction = buildAuctionContext(placement, customData),
            auctionTelemetryPayload = auctionTelemetryPayload,
            bidTelemetryPayload = bid.bidTelemetryPayload,
        )
    }

    /**
     * Reward amount and label reach only event telemetry, besides the win-loss event; session
     * metrics and the events API are not updated for rewards.
     */
    fun trackReward(reward: CloudXReward, placement: String? = null, customData: String? = null) {
        winLossTracker.sendEvent(
            auctionId = auctionId,
            bid = bid,
            event = BidLifecycleEvent.REWARD_EARNED,
            lossReason = LossReason.BID_WON,
        )

        eventTelemetryTracker.trackReward(
            auction = buildAuctionContext(placement, customData),
            auctionTelemetryPayload = auctionTelemetryPayload,
            bidTelemetryPayload = bid.bidTelemetryPayload,
            rewardAmount = reward.amount,
            rewardLabel = reward.label,
        )
    }
}
