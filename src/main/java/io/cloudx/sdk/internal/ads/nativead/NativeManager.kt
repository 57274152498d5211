package io.cloudx.sdk.internal.ads.nativead

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import io.cloudx.sdk.CloudXAd
import io.cloudx.sdk.CloudXAdRevenueListener
import io.cloudx.sdk.CloudXDestroyable
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXNativeAd
import io.cloudx.sdk.CloudXNativeAdListener
import io.cloudx.sdk.CloudXNativeAdView
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.ads.AdLoader
import io.cloudx.sdk.internal.common.service.TimeProviderService
import io.cloudx.sdk.internal.common.service.processLifecycleEvents
import io.cloudx.sdk.internal.telemetry.TelemetryMetric
import io.cloudx.sdk.internal.telemetry.TelemetryMetricsCollector
import io.cloudx.sdk.internal.telemetry.toTelemetryError
import io.cloudx.sdk.internal.toDto
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.toCloudXError
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Manages the lifecycle of a native advertisement, encapsulating the load and expiration state
 * machines, ad rendering, and event routing to the registered [CloudXNativeAdListener].
 *
 * ## Responsibilities
 * - Loading native ads via the server-side auction pipeline ([AdLoader])
 * - Tracking ad expiration using a coroutine-based timer that pauses when the app is backgrounded
 * - Binding native ad asset views (title, body, media, icon, CTA, advertiser, star rating,
 *   options) to a [CloudXNativeAdView] via [bindNativeAd]
 * - Rendering native ad views after validating the ad object via [render]
 * - Forwarding impression, click, close, and expiration events, with load telemetry reporting
 * - Routing post-load adapter errors to the listener for the ad's active lifetime
 * - Clearing auction dedup entries on destroy/destroyAd to allow fresh auctions for the ad unit
 *
 * ## Expiration
 * Native ads use a one-hour timer-based expiration. When the app is backgrounded, the ad's
 * lifespan is paused, meaning the remaining TTL is preserved and resumed when the app returns
 * to the foreground.
 *
 * If the ad expires before [render] is called, the host receives a
 * [CloudXNativeAdListener.onNativeAdExpired] callback (not [CloudXNativeAdListener.onNativeAdLoadFailed]).
 *
 * ## Lifecycle
 * 1. [load] — initiates the auction pipeline; on success, starts expiration timer and listens
 *    for presentation events
 * 2. [render] — validates the ad object against the loaded ad, binds the ad view,
 *    and calls prepareForInteraction
 * 3. [destroy] — releases all resources, cancels timers, clears listeners, and clears
 *    auction dedup entries ensuring the next [load] runs a fresh auction
 *
 * @param adUnitId the ad unit identifier used to request this specific native ad placement
 * @param adLoader handles the full [AdLoader] pipeline
 * @param timeProvider the time keeper
 */
internal class NativeManager(
    private val adUnitId: String,
    /** Handles the full [AdLoader] pipeline. */
    private val adLoader: AdLoader<NativeAdapterDelegate>,
    private val timeProvider: TimeProviderService = TimeProviderService(),
    /**
     * App lifecycle events flow — defaults to process-level lifecycle.
     */
    private val appLifecycleEvents: Flow<Lifecycle.Event> = processLifecycleEvents(),
) : CloudXDestroyable {

    // region Public listeners

    /**
     * Listener for this manager.
     *
     * Receives callbacks for ad load lifecycle events (success, failure, expiration)
     * and active-ad interaction events (click and closed).
     *
     * Note: `onNativeAdLoadFailed(adUnitId, ...)` is also delivered through this
     * listener when [render] is called without a loaded ad or with a mismatched ad;
     * an expired ad is reported through `onNativeAdExpired`.
     *
     * Assign via the property setter, then call [load] to start fetching an ad.
     */
    var nativeAdListener: CloudXNativeAdListener? = null

    /**
     * Receives ad revenue events, fired on each native ad impression.
     */
    var revenueListener: CloudXAdRevenueListener? = null

    // endregion

    // region Current ad

    /** Reference to the currently loaded ad delegate; null when no native ad is loaded. */
    private var currentDelegate: NativeAdapterDelegate? = null

    // endregion

    // region Jobs

    /** Job for the active ad load (from load() through to ad loaded). */
    private var loadJob: Job? = null

    /** Observer coroutine that forwards adapter events to the listener. */
    private var observeEventsJob: Job? = null

    /** Timer coroutine that fires ad expiration after one hour. */
    private var expirationJob: Job? = null

    /** Coroutine that observes [appLifecycleEvents] to pause/resume the expiration timer when the app is backgrounded/foregrounded. */
    private var foregroundJob: Job? = null

    // endregion

    /** [TimeProviderService.elapsedRealtime] timestamp when the current ad expires; zero when no timer is set. */
    private var expiresAt: Long = 0

    // region State flags

    /** Tracks whether the manager has been permanently destroyed. */
    private var destroyed = false

    // endregion

    // region Infrastructure

    /** Logger scoped to this ad unit. */
    private val logger = CXLogger.forAdUnit("NativeManager", adUnitId)

    private val scope = ThreadUtils.createMainScope("NativeManager")

    // endregion

    // region Metrics

    /** Wall-clock timestamp (millis) when the current [load] call started. Zero means not loading. */
    private val loadStartTime = AtomicLong(0L)

    /**
     * Records a load telemetry metric and resets [loadStartTime].
     */
    private fun trackLoadTelemetry(error: CloudXError? = null) {
        // getAndSet(0) makes each load report telemetry at most once; later calls see zero and
        // return. Zero also covers a load whose start was reset after a render failure.
        val startTime = loadStartTime.getAndSet(0L)
        if (startTime <= 0L) return
        val snapshot = adLoader.lastAuctionSnapshot
        TelemetryMetricsCollector.instance.track(
            TelemetryMetric.MethodLoad(
                System.currentTimeMillis() - startTime,
                snapshot.context,
                snapshot.telemetryPayload,
                error?.toTelemetryError(),
            )
        )
    }

    // endregion

    // region Helpers

    /**
     * Collects all potentially clickable views from the [CloudXNativeAdView] into a
     * sequential list for use with prepareForInteraction.
     */
    private fun collectClickableViews(adView: CloudXNativeAdView): List<View> = listOfNotNull(
        adView.callToActionView,
        adView.titleView,
        adView.bodyView,
        adView.iconView,
        adView.mediaContentViewGroup,
        adView.advertiserView
    )

    /**
     * Cancels all active jobs, destroys the current delegate and clears its reference.
     * Shared cleanup logic used by [destroy] and [destroyAd].
     */
    private fun releaseCurrentAd() {
        // Jobs are cancelled before the delegate is destroyed, so events the delegate emits while
        // being destroyed are not forwarded to the listeners.
        observeEventsJob?.cancel()
        observeEventsJob = null
        expirationJob?.cancel()
        expirationJob = null
        foregroundJob?.cancel()
        foregroundJob = null
        // Zeroing expiresAt stops a later ON_START from resuming a timer for an ad that is no
        // longer loaded.
        expiresAt = 0L
        currentDelegate?.destroy()
        currentDelegate = null
    }

    // endregion

    // region Event Observation

    /**
     * Observes all events from the adapter delegate and forwards them to the registered
     * listeners. Runs until the ad is released or [destroy] cancels the scope.
     */
    private fun observeEvents(delegate: NativeAdapterDelegate) {
        // The previous observer is cancelled first; otherwise it would keep forwarding events from
        // the old delegate alongside the new one.
        observeEventsJob?.cancel()
        observeEventsJob = scope.launch {

            // Forward adapter events (impression, click, expired, closed)
            launch {
                // Both child coroutines belong to observeEventsJob, so cancelling that job stops
                // event forwarding and error routing together.
                delegate.event.collect { event ->
                    when (event) {
                        is NativeAdapterDelegateEvent.NativeAdLoaded -> {
                            // Already handled during load
                        }

                        is NativeAdapterDelegateEvent.Impression -> {
                            logger.i("Native ad impression")
                            // Revenue is reported on every impression event the delegate emits,
                            // not once per load.
                            revenueListener?.onAdRevenuePaid(delegate.toDto())
                        }

                        is NativeAdapterDelegateEvent.Click -> {
                            logger.i("Native ad clicked")
                            nativeAdListener?.onNativeAdClicked(delegate.toDto())
                        }

                        is NativeAdapterDelegateEvent.Closed -> {
                            logger.i("Native ad closed via AdChoices opt-out")
                            nativeAdListener?.onNativeAdClosed(delegate.toDto())
                        }

                        is NativeAdapterDelegateEvent.Expired -> {
                            logger.i("Native ad expired")
                            nativeAdListener?.onNativeAdExpired(delegate.toDto())
                        }

                        is NativeAdapterDelegateEvent.Error -> {
                            // Errors are only logged here; the listener is notified by the
                            // lastErrorEvent collector below.
                            logger.w("Native ad error: ${event.error.formattedMessage}")
                        }
                    }
                }
            }

            // Route post-load adapter errors to the listener for the ad's active lifetime
            launch {
                // Suspends until the delegate reports its first non-null error; the null check on
                // the next line is still needed because first returns the nullable element type.
                val error = delegate.lastErrorEvent.first { it != null }
                // The identity check drops errors from a delegate that has already been replaced
                // or released, so a stale ad cannot tear down the current one.
                if (error != null && currentDelegate === delegate) {
                    logger.e("Post-load adapter error: ${error.formattedMessage} — destroying native ad")
                    nativeAdListener?.onNativeAdLoadFailed(adUnitId, error)
                    adLoader.clearAuctionDedup()
                    // releaseCurrentAd cancels observeEventsJob, which is the parent of this
                    // coroutine, so it must stay the last step; anything placed after it would
                    // stop at its next suspension point.
                    releaseCurrentAd()
                }
            }
        }
    }

    // endregion

    // region Foreground / Background

    /**
     * Observes application foreground/background lifecycle to pause the expiration timer when
     * the app is backgrounded and resume it when returning to the foreground.
     */
    private fun observeForegroundState(delegate: NativeAdapterDelegate) {
        foregroundJob?.cancel()
        foregroundJob = scope.launch {
            appLifecycleEvents.collect {
                // Stale delegate — observation was replaced by destroyAd or a new ad load.
                if (currentDelegate !== delegate) return@collect
                when (it) {
                    Lifecycle.Event.ON_STOP -> pauseExpirationTimer()
                    Lifecycle.Event.ON_START -> {
                        // Resumes only a paused timer: expirationJob is null after a pause, and
                        // expiresAt is zeroed by releaseCurrentAd, so a released ad is never
                        // resumed.
                        if (expirationJob == null && expiresAt > 0L) {
                            resumeExpirationTimer(delegate)
                        }
                    }

                    else -> {}
                }
            }
        }
    }

    /** Pauses the expiration timer when the app is backgrounded to keep the ad alive. */
    private fun pauseExpirationTimer() {
        // Covers both "no timer" and "timer already finished". A timer that has already fired
        // leaves a completed, non-null job behind, so the ON_START check never restarts it.
        if (expirationJob?.isActive != true) return
        expirationJob?.cancel()
        expirationJob = null
        logger.d("Expiration timer paused (app backgrounded)")
    }

    /** Resumes the expiration timer from remaining milliseconds when the app returns to the foreground. */
    private fun resumeExpirationTimer(delegate: NativeAdapterDelegate) {
        // Measured against the stored deadline. For example, with expiresAt 5_000_000 and now
        // 4_100_000, remainingMs is 900_000 and the log shows 900s.
        val remainingMs = expiresAt - timeProvider.elapsedRealtime()
        // Zero or negative means the deadline has already passed, so expiration is reported at
        // once and no new timer is started.
        if (remainingMs <= 0L) {
            // Expired while backgrounded — fire immediately
            logger.i("Native ad expired while backgrounded")
            expiresAt = 0L
            nativeAdListener?.onNativeAdExpired(delegate.toDto())
            return
        }
        expirationJob = scope.launch {
            delay(remainingMs)
            if (currentDelegate === delegate) {
                logger.i("Native ad expired after 3600s")
                nativeAdListener?.onNativeAdExpired(delegate.toDto())
            }
        }
        logger.d("Expiration timer resumed — ${remainingMs / 1000}s remaining")
    }

    // endregion

    // region Expiration

    /**
     * Starts a hard timebox expiration countdown. After one hour (counted against
     * [TimeProviderService.elapsedRealtime]), the ad is considered expired.
     * Cancelled when the ad is released.
     *
     * The timer is paused when the app is backgrounded and resumed on foreground, so background
     * time does not count against the ad's lifespan.
     */
    private fun startExpirationTimer(delegate: NativeAdapterDelegate) {
        expirationJob?.cancel()
        // One-hour TTL.
        expiresAt = timeProvider.elapsedRealtime() + 3_600_000L
        expirationJob = scope.launch {
            delay(3_600_000L)
            if (currentDelegate === delegate) {
                logger.i("Native ad expired after 3600s")
                nativeAdListener?.onNativeAdExpired(delegate.toDto())
            }
        }
    }

    // endregion

    // region Public API

    /**
     * Requests a native ad for auction using the server-side auction pipeline.
     *
     * The [CloudXNativeAdListener] property receives:
     * - [CloudXNativeAdListener.onNativeAdLoaded] — ad ready with bound view
     * - [CloudXNativeAdListener.onNativeAdLoadFailed] — no eligible bid or fill
     * - [CloudXNativeAdListener.onNativeAdExpired] — ad expiration timer fired before render()
     * - [CloudXNativeAdListener.onNativeAdClicked] — user clicked the ad
     * - [CloudXNativeAdListener.onNativeAdClosed] — user opted out via AdChoices
     *
     * @param adView is a [CloudXNativeAdView] instance with custom built view.
     */
    fun load(adView: CloudXNativeAdView?) {
        // Record load start for telemetry. compareAndSet keeps the first start time until it is reset.
        loadStartTime.compareAndSet(0L, System.currentTimeMillis())

        // A second load while one is running is rejected through the listener. loadStartTime keeps
        // the first call's value, so the running load's latency is still measured from its own
        // start.
        if (loadJob?.isActive == true) {
            val err = CloudXErrorCode.AD_NOT_READY.toCloudXError("Native ad is already loading for ad unit $adUnitId")
            logger.w(err.formattedMessage)
            nativeAdListener?.onNativeAdLoadFailed(adUnitId, err)
            return
        }

        logger.i("Loading native ad")

        // Read before adLoader.load runs so it names the auction that preceded this load; it is
        // only cleared once the new load succeeds, and a failed load leaves it in place.
        val oldAuctionId = adLoader.lastAuctionSnapshot.context?.auctionId

        loadJob = scope.launch {
            try {
                // Passes the start time recorded at the top of load, which the compareAndSet kept
                // from the first call that found it at zero.
                when (val result = adLoader.load(loadStartTime.get())) {
                    is CXResult.Success -> {
                        val newDelegate = result.value

                        // Clear dedup for the previous auction, if any.
                        if (oldAuctionId != null) {
                            adLoader.clearAuctionDedup(oldAuctionId)
                        }

                        // Destroy previous ad if replacing.
                        releaseCurrentAd()

                        // Store state.
                        currentDelegate = newDelegate

                        // Wire up event observation.
                        observeEvents(newDelegate)

                        // Start expiration timer and observe app foreground/background.
                        startExpirationTimer(newDelegate)
                        // Must follow startExpirationTimer, because the ON_START branch depends on
                        // expiresAt already being set above zero.
                        observeForegroundState(newDelegate)

                        // Phase 2: Render the ad asset views into the CloudXNativeAdView
                        // and fire prepareForInteraction for click/impression tracking.
                        if (adView != null && !renderAd(newDelegate, adView)) {
                            // Render failed — reset loadStartTime and return before firing
                            // onNativeAdLoaded. The error callback was already fired by renderAd().
                            loadStartTime.set(0L)
                            // The new delegate stays loaded as currentDelegate, but
                            // onNativeAdLoaded is not fired and no load telemetry is recorded,
                            // because loadStartTime was reset just above.
                            return@launch
                        }

                        // Track load latency only on full success (load + render).
                        trackLoadTelemetry()

                        // onNativeAdLoaded fires only after successful rendering and prepareForInteraction.
                        val ad = newDelegate.toDto()
                        // adView is null when load was called without a view; the host then binds
                        // one later through render.
                        nativeAdListener?.onNativeAdLoaded(adView, ad)
                    }

                    is CXResult.Failure -> {
                        val error = result.error
                        logger.e("Native ad load failed: ${error.formattedMessage}", error.cause)
                        trackLoadTelemetry(error).also {
                            // Telemetry is recorded before the listener is called, so the reported
                            // latency does not include the host's callback time.
                            nativeAdListener?.onNativeAdLoadFailed(adUnitId, error)
                        }
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the scope in destroy ends the load quietly instead
                // of being reported as a load failure through the generic catch below.
                throw e
            } catch (e: Exception) {
                logger.e("Unexpected error during native ad load", e)
                val error = e.toCloudXError()
                trackLoadTelemetry(error)
                nativeAdListener?.onNativeAdLoadFailed(adUnitId, error)
            }
        }
    }

    /**
     * Renders a [CloudXNativeAdView] against the currently loaded ad.
     *
     * If no ad has been loaded yet, or [ad] does not match the loaded ad,
     * [CloudXNativeAdListener.onNativeAdLoadFailed] is fired instead. An expired ad fires
     * [CloudXNativeAdListener.onNativeAdExpired]. After this call succeeds,
     * `prepareForInteraction` has been called on the ad.
     *
     * @param adView is a [CloudXNativeAdView] instance with custom built view.
     */
    fun render(adView: CloudXNativeAdView, ad: CloudXAd) {
        // Ensure an ad has been loaded.
        val delegate = currentDelegate ?: run {
            val err = CloudXErrorCode.AD_NOT_READY.toCloudXError("render() called but no ad is loaded")
            logger.e(err.formattedMessage)
            nativeAdListener?.onNativeAdLoadFailed(adUnitId, err)
            return
        }

        // Make sure the ad object matches the currently loaded ad.
        val registeredPkg = delegate.toDto()
        // An ad counts as matching when its ad unit id, network name and revenue are all equal;
        // any other fields are not compared.
        if (ad.adUnitId != registeredPkg.adUnitId ||
            ad.networkName != registeredPkg.networkName ||
            ad.revenue != registeredPkg.revenue
        ) {
            val err = CloudXErrorCode.AD_NOT_READY.toCloudXError("render() called with a stale or mismatched ad object")
            logger.e(err.formattedMessage)
            nativeAdListener?.onNativeAdLoadFailed(adUnitId, err)
            return
        }

        // Check if ad has expired before rendering.
        if (delegate.loadedNativeAd?.isExpired() == true) {
            val err = CloudXErrorCode.ADAPTER_AD_EXPIRED.toCloudXError("Native ad is expired and cannot be rendered")
            logger.e(err.formattedMessage)
            // Deliver as an expiration event rather than a load failure.
            nativeAdListener?.onNativeAdExpired(registeredPkg)
            return
        }

        // The return value is ignored because renderAd already reports its failure through the
        // listener.
        renderAd(delegate, adView)
    }

    /**
     * Releases all resources held by this manager, cancels timers, clears listeners,
     * and clears auction dedup entries ensuring the next [load] runs a fresh auction.
     *
     * Must be called when the host is done with the manager (e.g., in `onDestroy()`).
     */
    override fun destroy() {
        // Read only by finalize, to warn when the manager is collected without destroy having been
        // called.
        destroyed = true

        // Clear auction dedup so the next load() for this ad unit requests a fresh auction.
        adLoader.clearAuctionDedup()

        releaseCurrentAd()
        nativeAdListener = null
        revenueListener = null
        // Cancelled last, after the delegate is released. The scope is never recreated, so a load
        // after destroy starts no work.
        scope.cancel()
    }

    /**
     * Destroys the currently loaded ad without permanently killing this manager.
     *
     * Compares the given [ad] against the currently loaded ad by ad unit id.
     * If they match, the ad is destroyed. A subsequent [load] call is safe.
     *
     * @param ad The ad to destroy. If it doesn't match the currently loaded ad, this is a no-op.
     */
    fun destroyAd(ad: CloudXAd) {
        val delegate = currentDelegate ?: return
        // Matches on ad unit id alone, unlike render, which also compares network name and
        // revenue.
        if (delegate.adUnitId == ad.adUnitId) {
            // Clear auction dedup so the next load() runs a fresh auction.
            adLoader.clearAuctionDedup()

            releaseCurrentAd()
        }
    }

    // endregion

    // region Ad Rendering

    /**
     * Phase 2 of the load process: binds the ad's asset views to [adView] and registers
     * clickable views for impression/click tracking via prepareForInteraction.
     */
    private fun renderAd(delegate: NativeAdapterDelegate, adView: CloudXNativeAdView): Boolean {
        val nativeAd = delegate.loadedNativeAd
        if (nativeAd == null) {
            val err = CloudXErrorCode.ADAPTER_MISSING_NATIVE_AD_ASSETS.toCloudXError(
                "Cannot render: native ad assets not available"
            )
            logger.e(err.formattedMessage)
            nativeAdListener?.onNativeAdLoadFailed(adUnitId, err)
            return false
        }

        // Bind the ad's assets to the adView.
        bindNativeAd(adView, nativeAd)

        // Register the ad view and clickable views with the adapter for impression/click tracking.
        val clickableViews = collectClickableViews(adView)
        val prepared = nativeAd.prepareForInteraction(clickableViews, adView)
        // A false result is only logged: renderAd still returns true, so load goes on to fire
        // onNativeAdLoaded.
        if (!prepared) {
            logger.e("prepareForInteraction returned false — click/impression tracking may not work for ad unit $adUnitId")
        }
        return true
    }

    /**
     * Binds all available ad assets from the loaded native ad to the [CloudXNativeAdView]'s
     * registered child views, attaching the media and options views and a star rating bar.
     * Views whose asset is missing are hidden.
     */
    private fun bindNativeAd(adView: CloudXNativeAdView, nativeAd: CloudXNativeAd) {
        // Missing text is written as an empty string so a reused adView does not keep the previous
        // ad's text; these views stay visible either way.
        adView.titleView?.setText(nativeAd.title ?: "")
        adView.bodyView?.setText(nativeAd.body ?: "")
        adView.advertiserView?.setText(nativeAd.advertiser ?: "")
        (adView.callToActionView as? TextView)?.setText(nativeAd.callToAction ?: "")
        // Visibility is set even when callToActionView is not a TextView and its text could not be
        // set.
        adView.callToActionView?.visibility = if (nativeAd.callToAction != null) View.VISIBLE else View.GONE
        nativeAd.icon?.drawable?.let {
            adView.iconView?.setImageDrawable(it)
            adView.iconView?.visibility = View.VISIBLE
        } ?: run {
            adView.iconView?.visibility = View.GONE
        }
        // Bind media content: if the nativeAd provides the media view, add it to
        // the mediaContentViewGroup so the ad content actually renders.
        nativeAd.mediaView?.let { mediaView ->
            adView.mediaContentViewGroup?.apply {
                // removeAllViews runs first, so a media view already inside this container is
                // detached before the parent check.
                removeAllViews()
                // Remove from previous parent if needed.
                (mediaView.parent as? android.view.ViewGroup)?.removeView(mediaView)
                // Android throws IllegalStateException when adding a view that still has a parent,
                // which is why the view is detached from any previous parent first.
                addView(mediaView)
                visibility = View.VISIBLE
            }
        } ?: run {
            adView.mediaContentViewGroup?.apply {
                removeAllViews()
                visibility = View.GONE
            }
        }
        // Bind options/privacy icon if provided
        nativeAd.optionsView?.let { optionsView ->
            adView.optionsContentViewGroup?.apply {
                removeAllViews()
                (optionsView.parent as? android.view.ViewGroup)?.removeView(optionsView)
                addView(optionsView)
                visibility = View.VISIBLE
            }
        } ?: run {
            adView.optionsContentViewGroup?.apply {
                removeAllViews()
                visibility = View.GONE
            }
        }
        // Show star rating if available
        val rating = nativeAd.starRating
        if (rating != null) {
            val ratingValue = rating.toDouble()
            adView.starRatingContentViewGroup?.let { container ->
                // Create a simple star rating view
                try {
                    container.removeAllViews()
                    val ratingView = android.widget.RatingBar(
                        container.context, null,
                        android.R.attr.ratingBarStyleSmall
                    )
                    // isIndicator below makes the bar display-only, so the user cannot change the
                    // rating.
                    ratingView.numStars = 5
                    ratingView.rating = ratingValue.toFloat()
                    ratingView.setIsIndicator(true)
                    container.addView(ratingView)
                    container.visibility = View.VISIBLE
                } catch (e: Exception) {
                    logger.w("Failed to create star rating view: ${e.message}")
                    // Any failure while building the rating view hides the container instead of
                    // failing the render.
                    container.visibility = View.GONE
                }
            }
        } else {
            adView.starRatingContentViewGroup?.visibility = View.GONE
        }
    }

    // endregion

    // region Finalize

    @Suppress("removal")
    fun finalize() {
        // Diagnostic only: this logs a warning and releases nothing.
        if (!destroyed) {
            // Warn that the manager was never destroyed.
            CXLogger.w("NativeManager", "NativeManager for $adUnitId was garbage-collected without destroy() being called. Always call destroy() to release ad resources.")
        }
    }

    // endregion

    companion object
}
