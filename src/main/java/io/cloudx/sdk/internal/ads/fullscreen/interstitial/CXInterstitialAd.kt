/*
 * Lets the app create an interstitial and set listeners and extras before the SDK is ready. A
 * coroutine started at construction waits for the Initialized state and validates the ad unit. It
 * then either builds an InterstitialManager, copying the listeners set so far into it, or records
 * the validation error. Until that finishes, load() fails at once if the SDK is uninitialised and
 * otherwise waits for the coroutine, while show() fails straight away; afterwards both go to the
 * manager.
 */
package io.cloudx.sdk.internal.ads.fullscreen.interstitial

import android.app.Activity
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXAdRevenueListener
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXInterstitialAd
import io.cloudx.sdk.CloudXInterstitialListener
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.CXSdk
import io.cloudx.sdk.internal.UnloadedErrorCloudXAd
import io.cloudx.sdk.internal.ads.PubBidRequestExtras
import io.cloudx.sdk.internal.config.validateInterstitialAdUnit
import io.cloudx.sdk.internal.initialization.InitializationState
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.internal.util.guardDestroyed
import io.cloudx.sdk.toCloudXError
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The interstitial handed to the app: usable before the SDK is initialised; once it is, the ad unit
 * is checked against the configuration and an [InterstitialManager] does the work.
 */
internal class CXInterstitialAd(private val adUnitId: String) : CloudXInterstitialAd {

    private val logger = CXLogger.forAdUnit("CXInterstitialAd", adUnitId)
    private val scope = ThreadUtils.createMainScope("CXInterstitialAd")
    /**
     * Extras live here rather than in the manager, so values set before it exists still count; the
     * manager gets a lambda that snapshots them whenever it is called.
     */
    private val extras = PubBidRequestExtras()

    private var manager: InterstitialManager? = null
    /**
     * Set only when validation fails; load() and show() then report it to the listener.
     */
    private var error: CloudXError? = null

    /**
     * Volatile so a write made in destroy() is seen by any thread that later reads it.
     */
    @Volatile
    private var destroyed = false

    private val job: Job = scope.launch {
        // first() suspends until an Initialized state is emitted, so the cast always holds.
        val ready = CXSdk.instance.initState
            .first { it is InitializationState.Initialized } as InitializationState.Initialized
        val sdkContext = ready.sdkContext
        when (val selection = sdkContext.config.validateInterstitialAdUnit(adUnitId)) {
            is CXResult.Success -> manager = sdkContext.interstitialManagerFactory
                .createInterstitialManager(selection.value) { extras.snapshot() }
                .also {
                    // The setters forward only once a manager exists, so listeners set earlier are
                    // copied in here.
                    it.listener = listener
                    it.revenueListener = revenueListener
                }

            is CXResult.Failure -> {
                error = selection.error
                logger.e(selection.error.formattedMessage)
            }
        }
    }

    override var listener: CloudXInterstitialListener? = null
        set(value) {
            field = value
            manager?.listener = value
        }

    override var revenueListener: CloudXAdRevenueListener? = null
        set(value) {
            field = value
            manager?.revenueListener = value
        }

    /**
     * False until validation has produced a manager.
     */
    override val isAdReady: Boolean get() = manager?.isAdReady ?: false

    override fun load() {
        if (guardDestroyed(destroyed, logger, "load")) return
        manager?.let {
            it.load()
            return
        }
        // With the SDK uninitialised the load fails at once, with the callback posted to the scope
        // rather than made inside load(); in any other state the load waits below.
        if (CXSdk.instance.initState.value is InitializationState.Uninitialized && error == null) {
            val err = CloudXErrorCode.NOT_INITIALIZED.toCloudXError()
            scope.launch { listener?.onAdLoadFailed(adUnitId, err) }
            return
        }
        scope.launch {
            // Waits for validation, then loads or reports the recorded error, falling back to
            // INTERNAL_ERROR when neither a manager nor an error was set.
            job.join()
            // destroy() may have run during the wait.
            if (destroyed) return@launch
            val current = manager
            if (current != null) current.load()
            else listener?.onAdLoadFailed(adUnitId, error ?: CloudXErrorCode.INTERNAL_ERROR.toCloudXError())
        }
    }

    override fun show(activity: Activity, placement: String?, customData: String?) {
        if (guardDestroyed(destroyed, logger, "show")) return
        val current = manager
        if (current != null) {
            current.show(activity, placement, customData)
            return
        }
        // show() is never deferred: before a manager exists it fails with the validation error, or
        // with NOT_INITIALIZED if there is none.
        val err = error ?: CloudXErrorCode.NOT_INITIALIZED.toCloudXError()
        scope.launch {
            listener?.onAdDisplayFailed(UnloadedErrorCloudXAd(CloudXAdFormat.INTERSTITIAL, adUnitId, placement), err)
        }
    }

    override fun setExtraParameter(key: String, value: Any?) = extras.set(key, value)

    override fun destroy() {
        if (guardDestroyed(destroyed, logger, "destroy")) return
        // Set first so that a deferred load resuming afterwards stops.
        destroyed = true
        job.cancel()
        scope.cancel()
        // Going through the setters also clears the manager's listeners before the manager is
        // destroyed.
        listener = null
        revenueListener = null
        manager?.destroy()
        manager = null
    }
}
