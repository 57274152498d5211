/*
 * Exposes a rewarded ad by delegating every public call to one FullscreenAdManager built around
 * the given AdLoader. Delegate events are translated into fullscreen events, but rewards bypass
 * that manager and go straight to the current listener. The listener and revenue-listener setters
 * keep their own copy and also push it into the manager, so listeners set after construction still
 * reach it.
 */
package io.cloudx.sdk.internal.ads.fullscreen.rewarded

import android.app.Activity
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXAdRevenueListener
import io.cloudx.sdk.CloudXRewardedAd
import io.cloudx.sdk.CloudXRewardedListener
import io.cloudx.sdk.internal.ads.AdLoader
import io.cloudx.sdk.internal.ads.fullscreen.FullscreenAdEvent
import io.cloudx.sdk.internal.ads.fullscreen.FullscreenAdManager

internal class RewardedManager(
    private val adUnitId: String,
    private val adLoader: AdLoader<RewardedAdapterDelegate>
) : CloudXRewardedAd {

    /**
     * The transform runs with the delegate event as its receiver and the ad as its argument.
     * Returning null means the event produces no fullscreen event, which is what happens for
     * Reward and, through the else branch, for Error.
     */
    val fullscreenAdManager: FullscreenAdManager<RewardedAdapterDelegate, RewardedAdapterDelegateEvent> =
        FullscreenAdManager(
            tag = "RewardedManager",
            adUnitId = adUnitId,
            cloudXAdFormat = CloudXAdFormat.REWARDED,
            adLoader = adLoader,
            eventTransform = { cloudXAd ->
                when (val event = this) {
                    RewardedAdapterDelegateEvent.Show -> FullscreenAdEvent.Show
                    RewardedAdapterDelegateEvent.Click -> FullscreenAdEvent.Click
                    RewardedAdapterDelegateEvent.Hide -> FullscreenAdEvent.Hide
                    RewardedAdapterDelegateEvent.Impression -> FullscreenAdEvent.Impression
                    // Rewards go straight to the listener; they have no fullscreen event.
                    is RewardedAdapterDelegateEvent.Reward -> {
                        // The listener is read when the reward arrives, so one set after load
                        // still receives it. If no listener is set, the safe call does nothing and
                        // the reward is dropped.
                        listener?.onUserRewarded(cloudXAd, event.reward)
                        null
                    }

                    else -> null
                }
            }
        )

    override var listener: CloudXRewardedListener? = null
        set(value) {
            field = value
            fullscreenAdManager.setListener(value)
        }

    override var revenueListener: CloudXAdRevenueListener? = null
        set(value) {
            field = value
            fullscreenAdManager.setRevenueListener(value)
        }

    override fun destroy() = fullscreenAdManager.destroy()

    override fun isAdReady(): Boolean = fullscreenAdManager.isAdReady()

    override fun load() = fullscreenAdManager.load()

    override fun setExtraParameter(key: String, value: Any?) = fullscreenAdManager.setExtraParameter(key, value)

    override fun show(activity: Activity, placement: String?, customData: String?) {
        fullscreenAdManager.show(activity, placement, customData)
    }
}
