/*
 * Loads and renders native ads for one ad unit once SDK initialization settles. At construction a
 * main-scope job waits on the SDK init state, checks the ad unit against the config and builds a
 * NativeManager. That manager gets lambdas that read placement, custom data, bid extras and local
 * extras each time they are called; if a step fails, the job records an error instead. Each load
 * call either reports that error, hands off to the manager, fails at once if init never started,
 * or waits for the init job and then acts on its outcome. Listener setters forward to the manager
 * whenever it exists, and destroy() releases the manager, then the job, then the scope.
 */
package io.cloudx.sdk.internal.ads.nativead

import io.cloudx.sdk.CloudXAd
import io.cloudx.sdk.CloudXAdRevenueListener
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXNativeAdListener
import io.cloudx.sdk.CloudXNativeAdLoader
import io.cloudx.sdk.CloudXNativeAdView
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.CXSdk
import io.cloudx.sdk.internal.ads.PubBidRequestExtras
import io.cloudx.sdk.internal.config.validateNativeAdUnit
import io.cloudx.sdk.internal.initialization.InitializationState
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.internal.util.guardDestroyed
import io.cloudx.sdk.toCloudXError

import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import org.json.JSONException

/**
 * Native ad loader for one ad unit: waits for SDK initialization, then delegates
 * loading and rendering to a [NativeManager].
 */
internal class CXNativeAdLoader(private val adUnitId: String) : CloudXNativeAdLoader {

    // Created by the init job; cleared on destroy().
    private var nativeManager: NativeManager? = null
    /**
     * Volatile because a coroutine that was waiting on the init job reads it after join(), so a
     * loader destroyed while waiting skips the load.
     */
    @Volatile
    private var destroyed = false
    // Set by the init job when initialization or ad unit validation fails; null otherwise.
    private var error: CloudXError? = null
    /**
     * Placement and custom data reach the manager only through lambdas, so a value set after
     * construction still applies to later requests.
     */
    private var placement: String? = null
    private var customData: String? = null

    /**
     * Read on every buildAdapterLocalExtras call, so a change applies to the next request; only a
     * true value adds a key to the map.
     */
    @Volatile
    override var isVideoFullScreenDisabled: Boolean = false

    @Volatile
    override var isStartVideoUnmuted: Boolean = false

    @Volatile
    override var isVideoMediaControlsHidden: Boolean = false

    /**
     * If the manager does not exist yet, the init job copies the current listener onto it when it
     * is created, so the listener can be set before or after init finishes.
     */
    override var nativeAdListener: CloudXNativeAdListener? = null
        set(value) {
            field = value
            nativeManager?.nativeAdListener = value
        }

    override var revenueListener: CloudXAdRevenueListener? = null
        set(value) {
            field = value
            nativeManager?.revenueListener = value
        }

    private val logger = CXLogger.forAdUnit("CXNativeAdLoader", adUnitId)
    private val scope = ThreadUtils.createMainScope("CXNativeAdLoader")
    private val extras = PubBidRequestExtras()
    private val localExtras = ConcurrentHashMap<String, Any>()
    /**
     * Skips Uninitialized states until init begins, then waits for the first state that is not
     * Initializing. For example, Uninitialized, then Initializing, then Initialized ends the wait
     * with Initialized, while Initializing followed by any other settled state leads to the error
     * branch.
     */
    private val job: Job = scope.launch {
        val state = CXSdk.getInstance().initState
            .dropWhile { it is InitializationState.Uninitialized }
            .first { it !is InitializationState.Initializing }

        // Any settled state other than Initialized is stored as a NOT_INITIALIZED error, so every
        // later load fails with it.
        if (state !is InitializationState.Initialized) {
            val err = CloudXErrorCode.NOT_INITIALIZED.toCloudXError(
                "SDK initialization failed — native ad loader cannot function"
            )
            error = err
            logger.e(err.formattedMessage)
            return@launch
        }

        val ctx = state.sdkContext
        when (val result = ctx.config.validateNativeAdUnit(adUnitId)) {
            is CXResult.Success -> {
                val adUnit = result.value
                // Passing suppliers instead of values lets the manager read the latest placement,
                // custom data and extras on each request.
                nativeManager = ctx.nativeManagerFactory.createNativeManager(
                    adUnit,
                    { placement },
                    { customData },
                    extras::snapshot,
                    { buildAdapterLocalExtras() }
                ).also { it.nativeAdListener = nativeAdListener; it.revenueListener = revenueListener }
            }

            is CXResult.Failure -> {
                error = result.error
                logger.e(result.error.formattedMessage)
            }
        }
    }

    /**
     * @param adView view to load the ad into, or null.
     */
    private fun loadInternal(adView: CloudXNativeAdView?) {
        // The recorded error is checked first, then the manager, and only then the live init
        // state.
        val err = error
        if (err != null) {
            // The callback is posted to the main scope, so it runs after loadAd returns rather
            // than inside the call.
            scope.launch { nativeAdListener?.onNativeAdLoadFailed(adUnitId, err) }
            return
        }
        val mgr = nativeManager
        if (mgr != null) {
            mgr.load(adView)
            return
        }
        // Buffering semantics: if initialization has not started yet (no init attempt has run),
        // report NOT_INITIALIZED. If init is in-flight, defer load until it completes.
        val initState = CXSdk.getInstance().initState.value
        // When no init attempt has run, the load fails at once instead of waiting until init
        // begins.
        if (initState is InitializationState.Uninitialized) {
            val notInitErr = CloudXErrorCode.NOT_INITIALIZED.toCloudXError()
            logger.e(notInitErr.formattedMessage)
            scope.launch { nativeAdListener?.onNativeAdLoadFailed(adUnitId, notInitErr) }
            return
        }
        // Initialization in progress: wait for the init job, then use its error or manager.
        scope.launch {
            // join() resumes once the init job has finished, so error and nativeManager hold their
            // final values when read below.
            job.join()
            if (destroyed) return@launch
            val lateErr = error
            if (lateErr != null) {
                nativeAdListener?.onNativeAdLoadFailed(adUnitId, lateErr)
                return@launch
            }
            val loader = nativeManager
            if (loader != null) {
                loader.load(adView)
            } else {
                // Initialized but nativeManager is still null — should be unreachable after job
                // completes, but guard defensively instead of leaving the caller with no signal.
                val internalError = CloudXErrorCode.INTERNAL_ERROR.toCloudXError(
                    "NativeManager unavailable after initialization"
                )
                logger.e(internalError.formattedMessage)
                nativeAdListener?.onNativeAdLoadFailed(adUnitId, internalError)
            }
        }
    }


    internal fun buildAdapterLocalExtras(): Map<String, Any> {
        // Copies the publisher's local extras so that the video flags added below never land in
        // localExtras. For example, local extras {"a":1} with isStartVideoUnmuted true give
        // {"a":1, "video_start_unmuted":true}.
        val map = HashMap<String, Any>(localExtras)
        // Include the publisher's fullscreen-disabled instruction as a local extra so the
        // adapter rendering layer can honor it.

        if (isVideoFullScreenDisabled) {
            map[KEY_VIDEO_FULLSCREEN_DISABLED] = true
        }
        if (isStartVideoUnmuted) {
            map[KEY_START_VIDEO_UNMUTED] = true
        }
        if (isVideoMediaControlsHidden) {
            map[KEY_VIDEO_MEDIA_CONTROLS_HIDDEN] = true
        }
        return map
    }

    override fun destroy() {
        logger.i("destroy()")

        // Only the first destroy() gets past this check and releases anything.
        if (guardDestroyed(destroyed, logger, "destroy")) return
        destroyed = true

        // These assignments go through the setters, so the manager's listeners are cleared before
        // it is destroyed.
        nativeAdListener = null
        revenueListener = null
        nativeManager?.destroy()
        nativeManager = null
        // Cancel job before scope — stale init closure cannot write nativeManager
        job.cancel()
        scope.cancel()
    }

    /**
     * Before the manager exists, no ad can have been loaded through it, so this only logs a
     * warning.
     */
    override fun destroy(ad: CloudXAd) {
        logger.i("destroy(ad)")
        if (guardDestroyed(destroyed, logger, "destroy(ad)")) return
        val mgr = nativeManager
        if (mgr != null) {
            mgr.destroyAd(ad)
        } else {
            logger.w("destroy(ad) called but NativeManager not yet available — nothing to clean up")
        }
    }

    override fun loadAd() {
        logger.i("loadAd()")
        if (guardDestroyed(destroyed, logger, "loadAd")) return
        loadInternal(adView = null)
    }

    override fun loadAd(adView: CloudXNativeAdView) {
        logger.i("loadAd(adView)")
        if (guardDestroyed(destroyed, logger, "loadAd")) return
        loadInternal(adView)
    }

    override fun render(adView: CloudXNativeAdView, ad: CloudXAd) {
        logger.i("render()")
        if (guardDestroyed(destroyed, logger, "render")) return
        val mgr = nativeManager
        if (mgr != null) {
            mgr.render(adView, ad)
        } else {
            // Unlike the load path, this failure is reported to the listener right away within
            // render(), not posted to the scope.
            val renderError = CloudXErrorCode.AD_NOT_READY.toCloudXError("render() called before ad loaded or SDK initialized")
            logger.e(renderError.formattedMessage)
            nativeAdListener?.onNativeAdLoadFailed(adUnitId, renderError)
        }
    }

    override fun setCustomData(customData: String?) {
        this.customData = customData
    }

    @Throws(JSONException::class)
    override fun setExtraParameter(key: String, value: Any?) {
        // Stored in the bid request extras, which the manager reads through extras::snapshot.
        extras[key] = value
    }

    override fun setLocalExtraParameter(key: String, value: Any?) {
        if (key.isBlank()) {
            logger.w("Ignoring local extra parameter with empty key")
            return
        }
        // A null value removes the key, so a previously set local extra can be unset; blank keys
        // are rejected above.
        if (value == null) {
            localExtras.remove(key)
        } else {
            localExtras[key] = value
        }
    }

    override fun setPlacement(placement: String?) {
        this.placement = placement
    }

    companion object {
        /**
         * Added by buildAdapterLocalExtras, each only with the value true and only when its flag
         * is set.
         */
        const val KEY_VIDEO_FULLSCREEN_DISABLED = "video_disable_fullscreen"
        const val KEY_START_VIDEO_UNMUTED = "video_start_unmuted"
        const val KEY_VIDEO_MEDIA_CONTROLS_HIDDEN = "video_hide_media_controls"
    }

}
