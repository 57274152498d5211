package io.cloudx.sdk.internal.ads.banner

import io.cloudx.sdk.CloudXAdRevenueListener
import io.cloudx.sdk.CloudXAdViewListener
import io.cloudx.sdk.CloudXDestroyable
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.ads.AdLoader
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryTracker
import io.cloudx.sdk.internal.telemetry.TelemetryMetric
import io.cloudx.sdk.internal.telemetry.toTelemetryError
import io.cloudx.sdk.internal.toDto
import io.cloudx.sdk.internal.tracker.metrics.MetricsData
import io.cloudx.sdk.internal.tracker.metrics.MetricsTracker
import io.cloudx.sdk.internal.tracker.metrics.MetricsType
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.toCloudXError

import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

import kotlin.time.TimeSource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class BannerManager(
    private val adUnitId: String,
    private val adLoader: AdLoader<BannerAdapterDelegate>,
    bannerVisibility: StateFlow<Boolean>,
    private val refreshSeconds: Int,
    private val metricsTracker: MetricsTracker,
    private val metricsTelemetryTracker: MetricsTelemetryTracker,
) : CloudXDestroyable {

    /** External listener to forward banner events. */
    var listener: CloudXAdViewListener? = null

    /** External listener to forward revenue events. */
    var revenueListener: CloudXAdRevenueListener? = null

    /** Currently displayed banner delegate, if any. */
    private var currentBanner: BannerAdapterDelegate? = null

    /** Job for the refresh loop. */
    private var refreshJob: Job? = null

    /** Job for observing events from the current banner. */
    private var observeJob: Job? = null

    /** Logger instance for this manager. */
    private val logger: CloudXLogger = CXLogger.forAdUnit("BannerManager", adUnitId)

    /**
     * Coroutine scope tied to the main/UI thread.
     * - Linked to [destroy] so it gets cancelled when [BannerManager.destroy] is called.
     * - All refresh and banner observation logic runs here.
     */
    private val scope: CoroutineScope = ThreadUtils.createMainScope("BannerManager")

    /** How often to refresh the banner (converted from seconds to milliseconds). */
    private val refreshIntervalMs: Long = TimeUnit.SECONDS.toMillis(refreshSeconds.toLong())

    /** Timer that handles refresh scheduling and visibility checks. */
    private val refreshTimer = BannerSuspendableTimer(bannerVisibility)

    /** Tracks the start time of banner load for method.load telemetry. */
    private val loadStartTimeMs = AtomicLong(0)

    init {
        // Loading starts at construction; no load() call is needed for the first banner.
        startRefreshLoop()
    }

    /**
     * Reports method.load telemetry for a pending load call and resets [loadStartTimeMs].
     * Nothing is reported when no load call is pending.
     */
    private fun trackLoadTelemetry(error: CloudXError?) {
        // getAndSet(0) reports each pending load once; 0 means no load call is pending, so later
        // auto-refresh loads report nothing.
        val startTime = loadStartTimeMs.getAndSet(0)
        if (startTime > 0) {
            val snapshot = adLoader.lastAuctionSnapshot
            metricsTelemetryTracker.track(
                TelemetryMetric.MethodLoad(
                    duration = System.currentTimeMillis() - startTime,
                    auction = snapshot.context,
                    auctionTelemetryPayload = snapshot.telemetryPayload,
                    error = error?.toTelemetryError()
                )
            )
        }
    }

    /**
     * Tears down the currently active banner (if any).
     * Stops event collection and calls [BannerAdapterDelegate.destroy].
     */
    private fun cancelCurrentBanner() {
        observeJob?.cancel()
        observeJob = null

        currentBanner?.let { active ->
            logger.d("Destroying current banner")
            active.destroy()
        }
        currentBanner = null
    }

    /**
     * Attempts to load a new banner from the [adLoader].
     * - On success, replaces the current banner and notifies the listener.
     * - On failure, notifies the error listener.
     */
    private suspend fun loadBanner() {
        logger.d("Loading banner")
        // Read before adLoader.load runs, so this is the snapshot as it stood before this call; a
        // null id skips the dedup clear.
        val auctionId = adLoader.lastAuctionSnapshot.context?.auctionId

        try {
            // Passes the pending manual-load start time, or 0 when none is pending.
            when (val result = adLoader.load(loadStartTimeMs.get())) {
                is CXResult.Success -> {
                    val newBanner = result.value
                    refreshTimer.setBypassVisibilityCheck(false)

                    // Clear dedup for the completed auction.
                    if (auctionId != null) adLoader.clearAuctionDedup(auctionId)

                    // The old banner is destroyed only after a replacement arrives, so a failed
                    // load leaves the current banner in place.
                    cancelCurrentBanner()
                    // Telemetry is recorded before the listener runs, so a throwing listener falls
                    // into the catch below.
                    trackLoadTelemetry(null)
                    listener?.onAdLoaded(newBanner.toDto())
                    observeBanner(newBanner)
                }

                is CXResult.Failure -> {
                    // Failure paths set the bypass; only a successful load clears it again.
                    refreshTimer.setBypassVisibilityCheck(true)
                    val cloudXError = result.error
                    trackLoadTelemetry(cloudXError)
                    listener?.onAdLoadFailed(adUnitId, cloudXError)
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so a cancelled loop stops here instead of being reported as a load failure.
            throw e
        } catch (e: Exception) {
            logger.e("Unexpected error during banner load", e)
            refreshTimer.setBypassVisibilityCheck(true)
            val error = e.toCloudXError()
            trackLoadTelemetry(error)
            listener?.onAdLoadFailed(adUnitId, error)
        }
    }

    /**
     * Subscribes to banner events (impressions, clicks, expand/collapse).
     * Forwards them to [listener] and [revenueListener].
     */
    private fun observeBanner(banner: BannerAdapterDelegate) {
        logger.d("Observing new banner")

        // Set before collectors start so a banner error can tear down this banner.
        currentBanner = banner

        // Each collector captures its own banner, so old collectors must stop before new ones
        // start.
        observeJob?.cancel()
        observeJob = scope.launch {
            // Revenue
            launch {
                banner.event
                    .filter { it == BannerAdapterDelegateEvent.Impression }
                    .collect {
                        logger.i("Banner impression")
                        revenueListener?.onAdRevenuePaid(banner.toDto())
                    }
            }

            // Clicked
            launch {
                banner.event
                    .filter { it == BannerAdapterDelegateEvent.Click }
                    .collect {
                        logger.i("Banner clicked by user")
                        listener?.onAdClicked(banner.toDto())
                    }
            }

            // Expanded
            launch {
                banner.event
                    .filter { it == BannerAdapterDelegateEvent.Expanded }
                    .collect {
                        logger.i("Banner expanded")
                        listener?.onAdExpanded(banner.toDto())
                    }
            }

            // Collapsed
            launch {
                banner.event
                    .filter { it == BannerAdapterDelegateEvent.Collapsed }
                    .collect {
                        logger.i("Banner collapsed")
                        listener?.onAdCollapsed(banner.toDto())
                    }
            }

            // Error
            launch {
                // Waits for the first non-null error only, so this path runs at most once per
                // observed banner.
                val error = banner.lastErrorEvent.first { it != null }
                logger.w("Banner error detected: $error - restarting refresh cycle")
                error?.let { listener?.onAdLoadFailed(adUnitId, it) }
                // With no auction id, dedup is cleared for every auction, not one.
                adLoader.clearAuctionDedup()
                // This cancels observeJob, which is the coroutine running this code;
                // startRefreshLoop still runs because neither call suspends before it.
                cancelCurrentBanner()
                // Restarting cancels the current loop and loads a replacement immediately instead
                // of waiting out the refresh interval.
                startRefreshLoop()
            }
        }
    }

    /**
     * Destroys this manager and releases all resources.
     * Cancels refresh job, tears down banner, and clears listeners.
     */
    override fun destroy() {
        // Cancelling the scope first stops the loop and collectors so none touches the banner
        // while it is destroyed.
        scope.cancel()
        listener = null
        revenueListener = null
        adLoader.clearAuctionDedup()
        cancelCurrentBanner()
        refreshTimer.destroy()
    }

    /**
     * Starts the periodic refresh loop in [scope].
     * - Cancels any existing loop first.
     * - The loop repeatedly calls [loadBanner] and then waits using [refreshTimer].
     */
    private fun startRefreshLoop() {
        // Stop any existing loop
        refreshJob?.cancel()

        refreshJob = scope.launch {
            ensureActive()
            // Reset right before each load, so the tracked elapsed time covers only loadBanner,
            // never the refresh wait.
            var sinceLastTrack = TimeSource.Monotonic.markNow()
            loadBanner()
            while (true) {
                val elapsed = sinceLastTrack.elapsedNow().inWholeMilliseconds
                metricsTracker.trackMethodCall(MetricsType.Method.BannerRefresh, MetricsData().durationMs(elapsed))
                metricsTelemetryTracker.track(TelemetryMetric.BannerRefresh(elapsed))
                logger.d("Banner refresh scheduled in ${refreshSeconds}s")
                // For example, refreshSeconds 30 gives a 30000 ms wait.
                refreshTimer.awaitTimeout(refreshIntervalMs)
                // Skips the load if the loop was cancelled during the wait.
                ensureActive()
                sinceLastTrack = TimeSource.Monotonic.markNow()
                loadBanner()
            }
        }
    }

    /**
     * Triggers a single immediate load of a new banner.
     * - If auto-refresh is enabled, the call is ignored (to avoid double-loading).
     * - Sets [loadStartTimeMs] so that a manual `method.load` is also tracked in Telemetry.
     *   Only written when 0 so a pending timestamp is not overwritten.
     */
    fun load() {
        // If auto-refresh is active, loading manually risks double-loading
        if (refreshTimer.isAutoRefreshEnabled()) {
            logger.w("Unable to load a new ad. Auto-refresh is enabled.")
            return
        }

        // Only write when 0 so we do not overwrite a pending timestamp.
        loadStartTimeMs.compareAndSet(0L, System.currentTimeMillis())
        // Restarting cancels any loop in progress, so only one loop ever loads at a time.
        startRefreshLoop()
    }

    /** Starts or resumes auto-refresh. */
    fun startAutoRefresh() {
        logger.i("Starting auto-refresh")
        refreshTimer.resume()
    }

    /** Stops or pauses auto-refresh. */
    fun stopAutoRefresh() {
        logger.i("Stopping auto-refresh")
        refreshTimer.pause()
    }
}
