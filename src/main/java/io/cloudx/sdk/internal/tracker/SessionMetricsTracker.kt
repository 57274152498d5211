package io.cloudx.sdk.internal.tracker

import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.util.utcNowEpochMillis
import java.util.concurrent.TimeUnit

/**
 * Tracks session metrics for the SDK.
 */
class SessionMetricsTracker {

    private var firstImpressionRecorded = false
    /**
     * Fixed at construction, so "session start" means the time this tracker was created.
     */
    private val sessionStartTimeMillis: Long = utcNowEpochMillis()

    // Counts default to 0 for keys not yet recorded
    private val impressionCounts =
        mutableMapOf<AdType, Int>().withDefault { 0 }
    private val clickCountsByAuctionId =
        mutableMapOf<String, Int>().withDefault { 0 }

    /**
     * Retrieves the current session metrics.
     * This function is thread-safe since it is synchronized.
     *
     * @return SessionMetrics object containing the current session metrics.
     */
    @Synchronized
    fun getMetrics(): SessionMetrics {
        // This uses the wall clock, so the result depends on system clock changes during the
        // session.
        val elapsedTimeMillis = utcNowEpochMillis() - sessionStartTimeMillis
        // Truncates to whole seconds: 2500 ms becomes 2, reported as 2.0f.
        val elapsedTimeSeconds =
            TimeUnit.MILLISECONDS.toSeconds(elapsedTimeMillis).toFloat()

        // The total sums every recorded AdType, including types not broken out below.
        return SessionMetrics(
            totalImpressions = impressionCounts.values.sum(),
            bannerImpressions = impressionCounts.getValue(AdType.Banner.Standard),
            mrecImpressions = impressionCounts.getValue(AdType.Banner.MREC),
            interImpressions = impressionCounts.getValue(AdType.Interstitial),
            rewardedImpressions = impressionCounts.getValue(AdType.Rewarded),
            nativeImpressions = impressionCounts.getValue(AdType.Native),
            timeFromSessionStart = elapsedTimeSeconds,
        )
    }

    /**
     * Atomically increments and returns the click count for an auction.
     */
    @Synchronized
    fun incrementAndGetClickCount(auctionId: String): Int {
        // withDefault makes an unseen auction start at 0, so its first click returns 1.
        val current = clickCountsByAuctionId.getValue(auctionId)
        val next = current + 1
        clickCountsByAuctionId[auctionId] = next
        return next
    }

    /**
     * Registers an impression for a specific ad type.
     *
     * @param adType The type of ad for which the impression is to be recorded.
     */
    @Synchronized
    fun recordImpression(adType: AdType) {
        impressionCounts[adType] = impressionCounts.getValue(adType) + 1
    }

    /**
     * Returns milliseconds since session start on the first call only, and null afterwards.
     * Synchronization ensures only one concurrent caller gets a value.
     */
    @Synchronized
    fun maybeRecordFirstImpression(): Long? {
        if (firstImpressionRecorded) return null

        firstImpressionRecorded = true

        return utcNowEpochMillis() - sessionStartTimeMillis
    }
}
