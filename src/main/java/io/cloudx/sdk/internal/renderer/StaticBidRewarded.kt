/*
 * Wraps static ad markup as a rewarded adapter: load and show go to a StaticFullscreenAd, and its
 * callbacks are passed on to the listener. The loadTime field is the shared state. It is set on a
 * successful load and cleared on hide, on load or show errors, on destroy and after each show
 * call, so one load allows one show attempt. Both isAdReady and show refuse an ad loaded an hour
 * or more ago.
 */
package io.cloudx.sdk.internal.renderer

import android.content.Context

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.internal.common.service.TimeProviderService
import io.cloudx.sdk.toCloudXError

import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.milliseconds

internal class StaticBidRewarded(
    context: Context,
    adm: String,
    private val reward: CloudXReward,
    private val listener: CloudXRewardedAdapterListener,
    private val timeProvider: TimeProviderService = TimeProviderService()
) : CloudXRewardedAdapter {

    private val fullscreenAd = StaticFullscreenAd(
        context,
        adm,
        object : FullscreenAd.Listener {
            override fun onClick() {
                listener.onAdClicked()
            }

            // The reward is granted only when the fullscreen ad reports completion, not when it is
            // shown.
            override fun onComplete() {
                listener.onUserRewarded(reward)
            }

            override fun onHide() {
                loadTime = null
                listener.onAdHidden()
            }

            override fun onImpression() {
                listener.onAdImpression()
            }

            override fun onLoad() {
                // Records when the load succeeded so isAdReady and show can measure the ad's age.
                loadTime = timeProvider.currentTime()
                listener.onAdLoaded()
            }

            override fun onLoadError() {
                loadTime = null
                listener.onAdError(CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError())
            }

            override fun onShow() {
                listener.onAdDisplayed()
            }

            override fun onShowError() {
                loadTime = null
                listener.onAdError(CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError())
            }
        }
    )

    /**
     * For example, loaded at 0 ms and checked at 3,600,000 ms gives exactly one hour, which counts
     * as expired.
     */
    private fun isExpired(loadedAt: Long): Boolean {
        val now: Long = timeProvider.currentTime()
        val duration = (now - loadedAt).milliseconds

        return duration >= adExpiryDuration
    }

    private var loadTime: Long? = null

    override fun destroy() {
        loadTime = null
        fullscreenAd.destroy()
    }

    override fun isAdReady(): Boolean {
        // The field is copied to a local so the null check can smart-cast it.
        val loadTime = this.loadTime
        return if (loadTime != null) {
            if (isExpired(loadTime)) {
                // Clearing the expired timestamp makes later readiness checks return false without
                // checking the time again.
                this.loadTime = null
                return false
            }
            true
        } else false
    }

    override fun load(params: CloudXAdapterLoadParams) {
        fullscreenAd.load()
    }

    override fun show(params: CloudXAdapterShowParams) {
        val loadTime = this.loadTime

        val error = when {
            loadTime == null -> {
                CloudXErrorCode.ADAPTER_AD_NOT_READY
            }
            isExpired(loadTime) -> {
                CloudXErrorCode.ADAPTER_AD_EXPIRED
            }
            else -> {
                null
            }
        }

        if (error == null) fullscreenAd.show()
        else listener.onAdError((error).toCloudXError())
        // This runs whether the show started or failed, so calling show again without reloading
        // reports ADAPTER_AD_NOT_READY.
        this.loadTime = null
    }

    companion object {
        private val adExpiryDuration = 1.hours
    }
}
