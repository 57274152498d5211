/*
 * Drives one ad unit's full-screen ad through load, show and teardown for a format-specific
 * wrapper. load() runs adLoader in this class's scope. On success it stores the delegate and calls
 * observe(), whose collectors turn adapter events and errors into listener calls, and show() then
 * hands that delegate an Activity. The shared state is delegate, showing, loadJob and eventsJob:
 * showing stays true from show() until a Hide event or a display error, and both of those call
 * release() so the next load() asks for a new ad. destroy() cancels the scope, after which nothing
 * launched here runs again.
 */
package io.cloudx.sdk.internal.ads.fullscreen

import android.app.Activity
import io.cloudx.sdk.CloudXAd
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXAdRevenueListener
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXFullscreenAdListener
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.UnloadedErrorCloudXAd
import io.cloudx.sdk.internal.ads.AdLoader
import io.cloudx.sdk.internal.toDto
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.toCloudXError
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Load/show state machine shared by interstitial and rewarded ads: one auction-won ad is kept until
 * it is shown and hidden; a load while one is ready reports it again, a load while loading or
 * showing is refused. Adapter events reach the listener through [eventTransform] (which may
 * handle format-specific events itself and return null); revenue is reported on impression.
 */
internal class FullscreenAdManager<D : FullscreenAdapterDelegate<E>, E>(
    tag: String,
    private val adUnitId: String,
    private val cloudXAdFormat: CloudXAdFormat,
    private val adLoader: AdLoader<D>,
    private val eventTransform: E.(CloudXAd) -> FullscreenAdEvent?,
) {
    private val logger = CXLogger.forAdUnit(tag, adUnitId)
    /**
     * Every coroutine here is launched in this scope, so cancelling it in destroy() also stops
     * loadJob and eventsJob, which are its children.
     */
    private val scope = ThreadUtils.createMainScope(tag)

    private var listener: CloudXFullscreenAdListener? = null
    private var revenueListener: CloudXAdRevenueListener? = null

    /**
     * Only its isActive flag is checked, so a finished or cancelled job does not block the next
     * load().
     */
    private var loadJob: Job? = null
    /**
     * Parent of the two collectors started in observe(); cancelling it stops both at once.
     */
    private var eventsJob: Job? = null
    /**
     * Null before the first successful load, while a load runs and after release(); only the load
     * coroutine sets it.
     */
    private var delegate: D? = null
    /**
     * While true, load() and show() are refused and isAdReady() is false even if the delegate
     * itself reports ready.
     */
    private var showing = false

    fun setListener(listener: CloudXFullscreenAdListener?) {
        this.listener = listener
    }

    fun setRevenueListener(listener: CloudXAdRevenueListener?) {
        revenueListener = listener
    }

    fun isAdReady(): Boolean = !showing && delegate?.isAdReady() == true

    fun load() {
        // Refused with a callback, unlike an overlapping load below, which is only logged.
        if (showing) {
            listener?.onAdLoadFailed(adUnitId, CloudXErrorCode.LOAD_NOT_ALLOWED_WHILE_SHOWING.toCloudXError())
            return
        }
        // The first load keeps running, and its result is the only one the listener gets.
        if (loadJob?.isActive == true) {
            logger.d("load() ignored: a load is in progress")
            return
        }
        // An ad that is still ready is announced again without a new auction; one that is no
        // longer ready is destroyed along with its collectors before a fresh load.
        delegate?.let { ready ->
            if (ready.isAdReady()) {
                listener?.onAdLoaded(ready.toDto())
                return
            }
            release()
        }
        val startedAt = System.currentTimeMillis()
        loadJob = scope.launch {
            when (val result = adLoader.load(startedAt)) {
                is CXResult.Success -> {
                    val loaded = result.value
                    // Stored before the listener hears about it, so isAdReady() or show() called
                    // from inside onAdLoaded finds the ad.
                    delegate = loaded
                    observe(loaded)
                    logger.i("Loaded ${loaded.networkName} revenue=${loaded.revenue}")
                    listener?.onAdLoaded(loaded.toDto())
                }

                is CXResult.Failure -> {
                    logger.w("Load failed: ${result.error.formattedMessage}")
                    // delegate stays null here, because it was released or never set before this
                    // load started.
                    listener?.onAdLoadFailed(adUnitId, result.error)
                }
            }
        }
    }

    /**
     * The two collectors run as separate children, so errors are handled while the event collector
     * is suspended; collecting the event SharedFlow never ends by itself, so they last until
     * release() or destroy() cancels them.
     */
    private fun observe(loaded: D) {
        eventsJob = scope.launch {
            launch {
                // A null from the transform means the format wrapper dealt with the event itself
                // or it has no shared meaning, and nothing is called.
                loaded.event.collect { event ->
                    when (event.eventTransform(loaded.toDto())) {
                        FullscreenAdEvent.Show -> listener?.onAdDisplayed(loaded.toDto())
                        // Revenue goes out on Impression, not on Show, and only to the revenue
                        // listener.
                        FullscreenAdEvent.Impression -> revenueListener?.onAdRevenuePaid(loaded.toDto())
                        FullscreenAdEvent.Click -> listener?.onAdClicked(loaded.toDto())
                        FullscreenAdEvent.Hide -> {
                            // Cleared before the listener runs, so a load() started from
                            // onAdHidden is not refused as happening during display.
                            showing = false
                            listener?.onAdHidden(loaded.toDto())
                            // This cancels eventsJob, the parent of this very collector, so no
                            // later event from this ad reaches the listener.
                            release()
                        }

                        null -> Unit
                    }
                }
            }
            launch {
                // Errors count only during display; an error raised while the ad is merely loaded
                // is not reported here.
                loaded.lastErrorEvent.collect { error ->
                    if (error != null && showing) {
                        showing = false
                        listener?.onAdDisplayFailed(loaded.toDto(), error)
                        release()
                    }
                }
            }
        }
    }

    fun show(activity: Activity, placement: String?, customData: String?) {
        val ready = delegate
        val error = when {
            // AD_ALREADY_SHOWING wins when both conditions hold.
            showing -> CloudXErrorCode.AD_ALREADY_SHOWING
            ready == null || !ready.isAdReady() -> CloudXErrorCode.AD_NOT_READY
            else -> null
        }
        // Whenever ready is null, error is already AD_NOT_READY; the extra test lets the compiler
        // treat ready as non-null after the return.
        if (error != null || ready == null) {
            // No loaded ad can be named, so the failure carries a placeholder ad built from
            // format, unit and placement.
            listener?.onAdDisplayFailed(
                UnloadedErrorCloudXAd(cloudXAdFormat, adUnitId, placement),
                (error ?: CloudXErrorCode.AD_NOT_READY).toCloudXError(),
            )
            return
        }
        // Set before the adapter is asked to show, so an error raised during show() counts as a
        // display failure and a second show() is refused.
        showing = true
        ready.show(activity, placement, customData)
    }

    fun setExtraParameter(key: String, value: Any?) {
        // Bid request extras are held by the public ad object that owns this manager.
        logger.d("setExtraParameter($key) is applied by the owning ad")
    }

    private fun release() {
        // Collectors are cancelled before the delegate is destroyed, so no events from a destroyed
        // adapter are passed on.
        eventsJob?.cancel()
        eventsJob = null
        delegate?.destroy()
        delegate = null
    }

    fun destroy() {
        release()
        // An in-flight load is cancelled so its result is never stored after destroy.
        loadJob?.cancel()
        scope.cancel()
        listener = null
        revenueListener = null
    }
}
