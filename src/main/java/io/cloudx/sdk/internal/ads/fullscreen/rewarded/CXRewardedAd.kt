/*
 * Wraps a RewardedManager that is created in the background once the SDK reaches Initialized and
 * the ad unit passes validation. Until then, load and show check in order: the destroyed flag, a
 * stored validation error, an existing manager, then the SDK state. Listeners assigned before the
 * manager exists are copied onto it when it is created, and later assignments are forwarded
 * straight to it. Failures found at call time are still reported through the main scope, so
 * listener callbacks arrive after the public call has returned.
 */
package io.cloudx.sdk.internal.ads.fullscreen.rewarded

import android.app.Activity
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXAdRevenueListener
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXRewardedAd
import io.cloudx.sdk.CloudXRewardedListener
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.CXSdk
import io.cloudx.sdk.internal.UnloadedErrorCloudXAd
import io.cloudx.sdk.internal.ads.PubBidRequestExtras
import io.cloudx.sdk.internal.config.validateRewardedAdUnit
import io.cloudx.sdk.internal.initialization.InitializationState
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.internal.util.guardDestroyed
import io.cloudx.sdk.toCloudXError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class CXRewardedAd(private val adUnitId: String) : CloudXRewardedAd {

    private val logger = CXLogger.forAdUnit("CXRewardedAd", adUnitId)
    private val scope = ThreadUtils.createMainScope("CXRewardedAd")
    private val extras = PubBidRequestExtras()

    private var rewardedManager: RewardedManager? = null

    /**
     * Volatile so a write from destroy is seen by callers and coroutines that read it on other
     * threads.
     */
    @Volatile
    private var destroyed = false
    /**
     * Set only when ad unit validation fails; after that, load and show report this error instead
     * of trying again.
     */
    private var error: CloudXError? = null

    // Waits for SDK initialization, then validates the ad unit and creates its manager.
    private val job: Job = scope.launch {
        val ready = CXSdk.instance.initState
            .first { it is InitializationState.Initialized } as InitializationState.Initialized
        val sdkContext = ready.sdkContext
        when (val selection = sdkContext.config.validateRewardedAdUnit(adUnitId)) {
            is CXResult.Success -> {
                val adUnit = selection.value
                val manager = sdkContext.rewardedManagerFactory.createRewardedManager(
                    adUnit,
                    { extras.snapshot() },
                ).apply {
                    // Copies any listeners assigned before initialization finished.
                    this.listener = this@CXRewardedAd.listener
                    this.revenueListener = this@CXRewardedAd.revenueListener
                }
                rewardedManager = manager
            }

            is CXResult.Failure -> {
                error = selection.error
                logger.e(selection.error.formattedMessage)
            }
        }
    }

    override fun destroy() {
        logger.i("destroy()")
        if (guardDestroyed(destroyed, logger, "destroy")) return
        destroyed = true
        // Cancelling the initialization job means no manager is created after destroy.
        job.cancel()
        scope.cancel()
        listener = null
        revenueListener = null
        rewardedManager?.destroy()
        rewardedManager = null
    }

    override var listener: CloudXRewardedListener? = null
        set(value) {
            field = value
            // Before the manager exists, the value stays in the field and is copied over when the
            // manager is created.
            rewardedManager?.listener = value
        }

    override var revenueListener: CloudXAdRevenueListener? = null
        set(value) {
            field = value
            rewardedManager?.revenueListener = value
        }

    /**
     * Stays false until initialization has produced a manager.
     */
    override fun isAdReady(): Boolean = rewardedManager?.isAdReady() ?: false

    override fun load() {
        logger.i("load()")
        if (guardDestroyed(destroyed, logger, "load")) return
        error?.let { err ->
            scope.launch {
                listener?.onAdLoadFailed(adUnitId, err)
            }
            return
        }
        rewardedManager?.let { manager ->
            manager.load()
            return
        }
        // Only Uninitialized fails at once; any other state that is not yet Initialized takes the
        // deferred path below.
        if (CXSdk.instance.initState.value is InitializationState.Uninitialized) {
            val err = CloudXErrorCode.NOT_INITIALIZED.toCloudXError()
            logger.e(err.formattedMessage)
            scope.launch { listener?.onAdLoadFailed(adUnitId, err) }
            return
        }
        scope.launch {
            // Suspends until the initialization job has set either the manager or the error.
            job.join()
            // Destroy may have run while this coroutine was waiting.
            if (destroyed) return@launch
            error?.let { err ->
                listener?.onAdLoadFailed(adUnitId, err)
                return@launch
            }
            // Reached with a null manager only when the job finished without setting an error.
            rewardedManager?.load() ?: run {
                val err = CloudXErrorCode.INTERNAL_ERROR.toCloudXError(
                    message = "RewardedManager unavailable after initialization",
                )
                logger.e(err.formattedMessage)
                listener?.onAdLoadFailed(adUnitId, err)
            }
        }
    }

    override fun setExtraParameter(key: String, value: Any?) {
        extras[key] = value
    }

    override fun show(activity: Activity, placement: String?, customData: String?) {
        logger.i("show(activity)")
        val adFormat = CloudXAdFormat.REWARDED
        if (guardDestroyed(destroyed, logger, "show")) return
        error?.let { err ->
            scope.launch {
                listener?.onAdDisplayFailed(
                    UnloadedErrorCloudXAd(adFormat, adUnitId, placement),
                    err,
                )
            }
            return
        }
        rewardedManager?.let { manager ->
            manager.show(activity, placement, customData)
            return
        }
        // Unlike load, show does not wait for the initialization job, and it fails for every state
        // other than Initialized.
        if (CXSdk.instance.initState.value !is InitializationState.Initialized) {
            val err = CloudXErrorCode.NOT_INITIALIZED.toCloudXError()
            logger.e(err.formattedMessage)
            scope.launch {
                listener?.onAdDisplayFailed(
                    UnloadedErrorCloudXAd(adFormat, adUnitId, placement),
                    err,
                )
            }
        }
    }
}
