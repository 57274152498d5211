/*
 * Tracks whether a static-HTML interstitial is ready using a single nullable load timestamp. The
 * StaticFullscreenAd callbacks set the timestamp on load and clear it on errors and on hide, while
 * isAdReady and show compare it against the expiry window. Load and show failures both reach the
 * adapter listener as ADAPTER_INTERNAL_ERROR. show only succeeds after onLoad has fired, and it
 * clears the timestamp whether or not it displays, so each load allows one show attempt.
 */
package io.cloudx.sdk.internal.renderer

import android.content.Context
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
import io.cloudx.sdk.internal.common.service.TimeProviderService
import io.cloudx.sdk.toCloudXError
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.milliseconds

/**
 * Interstitial adapter for a CloudX bid whose markup is static HTML: rendered in a web view and
 * shown in [StaticAdActivity]. A loaded ad expires after an hour; a show consumes it.
 */
internal class StaticBidInterstitial(
    context: Context,
    adm: String,
    private val listener: CloudXInterstitialAdapterListener,
    private val timeProvider: TimeProviderService = TimeProviderService()
) : CloudXInterstitialAdapter {

    /**
     * Holds the value of timeProvider.currentTime() at the last successful load. Null means the ad
     * was never loaded, or was consumed, expired, failed or destroyed.
     */
    private var loadTime: Long? = null

    private val fullscreenAd = StaticFullscreenAd(
        context,
        adm,
        object : FullscreenAd.Listener {
            override fun onClick() = listener.onAdClicked()

            // Completion is not forwarded, so the adapter listener gets no call for it.
            override fun onComplete() {}

            override fun onHide() {
                loadTime = null
                listener.onAdHidden()
            }

            override fun onImpression() = listener.onAdImpression()

            override fun onLoad() {
                loadTime = timeProvider.currentTime()
                listener.onAdLoaded()
            }

            override fun onLoadError() {
                loadTime = null
                listener.onAdError(CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError())
            }

            override fun onShow() = listener.onAdDisplayed()

            override fun onShowError() {
                loadTime = null
                listener.onAdError(CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError())
            }
        }
    )

    /**
     * Expiry is inclusive: with loadedAt = 0 and a current time of 3,600,000 ms, the difference
     * equals one hour and the ad counts as expired.
     */
    private fun isExpired(loadedAt: Long): Boolean =
        (timeProvider.currentTime() - loadedAt).milliseconds >= adExpiryDuration

    override fun destroy() {
        loadTime = null
        fullscreenAd.destroy()
    }

    override fun isAdReady(): Boolean {
        val loadedAt = loadTime ?: return false
        // Clearing an expired ad here means a later show reports ADAPTER_AD_NOT_READY instead of
        // ADAPTER_AD_EXPIRED.
        if (isExpired(loadedAt)) {
            loadTime = null
            return false
        }
        return true
    }

    override fun load(params: CloudXAdapterLoadParams) {
        fullscreenAd.load()
    }

    override fun show(params: CloudXAdapterShowParams) {
        val loadedAt = loadTime
        val error = when {
            loadedAt == null -> CloudXErrorCode.ADAPTER_AD_NOT_READY
            isExpired(loadedAt) -> CloudXErrorCode.ADAPTER_AD_EXPIRED
            else -> null
        }
        if (error == null) fullscreenAd.show() else listener.onAdError(error.toCloudXError())
        // The timestamp is cleared even when show reports an error, so a second show without a new
        // load gets ADAPTER_AD_NOT_READY.
        loadTime = null
    }

    companion object {
        private val adExpiryDuration = 1.hours
    }
}
