/*
 * Adapts the shared FullscreenAdManager to the public interstitial interface. Every member
 * forwards to it. Its eventTransform maps the four interstitial adapter events one to one onto the
 * shared Show, Click, Hide and Impression events. Each listener setter keeps the value in its own
 * field and also passes it on.
 */
package io.cloudx.sdk.internal.ads.fullscreen.interstitial

import android.app.Activity
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXAdRevenueListener
import io.cloudx.sdk.CloudXInterstitialAd
import io.cloudx.sdk.CloudXInterstitialListener
import io.cloudx.sdk.internal.ads.AdLoader
import io.cloudx.sdk.internal.ads.fullscreen.FullscreenAdEvent
import io.cloudx.sdk.internal.ads.fullscreen.FullscreenAdManager

/** Interstitial ad of one ad unit once the SDK is initialised (counterpart of RewardedManager). */
internal class InterstitialManager(
    private val adUnitId: String,
    private val adLoader: AdLoader<InterstitialAdapterDelegate>
) : CloudXInterstitialAd {

    /**
     * The CloudXAd argument is unused; any event value not listed maps to null, which the shared
     * manager ignores.
     */
    private val fullscreenAdManager = FullscreenAdManager(
        tag = "InterstitialManager",
        adUnitId = adUnitId,
        cloudXAdFormat = CloudXAdFormat.INTERSTITIAL,
        adLoader = adLoader,
        eventTransform = {
            when (this) {
                InterstitialAdapterDelegateEvent.Show -> FullscreenAdEvent.Show
                InterstitialAdapterDelegateEvent.Click -> FullscreenAdEvent.Click
                InterstitialAdapterDelegateEvent.Hide -> FullscreenAdEvent.Hide
                InterstitialAdapterDelegateEvent.Impression -> FullscreenAdEvent.Impression
                else -> null
            }
        }
    )

    /**
     * Reads return this field; only writes reach the shared manager, which keeps the two in step.
     */
    override var listener: CloudXInterstitialListener? = null
        set(value) {
            field = value
            fullscreenAdManager.setListener(value)
        }

    override var revenueListener: CloudXAdRevenueListener? = null
        set(value) {
            field = value
            fullscreenAdManager.setRevenueListener(value)
        }

    override val isAdReady: Boolean get() = fullscreenAdManager.isAdReady()

    override fun load() = fullscreenAdManager.load()

    override fun show(activity: Activity, placement: String?, customData: String?) =
        fullscreenAdManager.show(activity, placement, customData)

    /**
     * Not stored here; the shared manager only logs it, and bid request extras are kept by
     * CXInterstitialAd.
     */
    override fun setExtraParameter(key: String, value: Any?) = fullscreenAdManager.setExtraParameter(key, value)

    override fun destroy() = fullscreenAdManager.destroy()
}
