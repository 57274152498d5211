package io.cloudx.adapter.unityads

import android.os.Bundle

import com.unity3d.ads.LoadConfiguration
import com.unity3d.ads.LoadListener
import com.unity3d.ads.MediationInfo
import com.unity3d.ads.RewardedAd
import com.unity3d.ads.RewardedShowListener
import com.unity3d.ads.ShowConfiguration
import com.unity3d.ads.ShowFinishState
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsError

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener

/**
 * Rewarded ad adapter implementation for Unity Ads.
 *
 * Handles rewarded ad loading, displaying, reward tracking, and lifecycle management by delegating
 * to the Unity Ads SDK. Manages ad caching, user reward validation, and error propagation. The
 * adapter tracks whether the user has earned the reward by watching the ad through `onRewarded`,
 * and only triggers [CloudXRewardedAdapterListener.onUserRewarded] after the ad completes if the
 * reward was earned. This adapter requires Unity Ads SDK to be initialized before attempting to
 * load ads.
 */
internal class UnityAdsRewardedAdapter(
    private val serverExtras: Bundle,
    private val adm: String,
    private val reward: CloudXReward,
    private var listener: CloudXRewardedAdapterListener?,
    private val logger: CloudXLogger,
    private val sdkVersion: String,
) : CloudXRewardedAdapter {

    /**
     * Creates Unity Ads MediationInfo using the partner SDK version.
     */
    private fun createMediationInfo(): MediationInfo {
        // Attached to every load request, so Unity Ads sees this mediator name and sdkVersion on
        // each ad it serves.
        return MediationInfo(
            "cloudx",
            sdkVersion,
            "3.2.0"
        )
    }

    /**
     * Non-null only between a successful load and expiry or destroy; isAdReady and show both read
     * this field.
     */
    private var rewardedAd: RewardedAd? = null

    /**
     * Destroys the adapter and releases all resources.
     *
     * Clears the ad reference and listener, ensuring all callbacks are removed and memory
     * is freed. After calling this, the adapter should not be used again.
     */
    override fun destroy() {
        logger.d("Destroying rewarded ad")
        // Every callback calls listener through a safe call, so clearing it silences callbacks
        // from any load or show still in flight.
        rewardedAd = null
        listener = null
    }

    /**
     * Returns whether the ad is ready to be displayed.
     *
     * @return `true` if an ad has been successfully loaded, `false` otherwise
     */
    override fun isAdReady(): Boolean {
        return rewardedAd != null
    }

    /**
     * Loads a rewarded ad from Unity Ads.
     *
     * Extracts the placement ID from server extras, validates SDK initialization, and requests
     * a rewarded ad.
     */
    override fun load(params: CloudXAdapterLoadParams) {
        // Checked before the placement ID, so an uninitialized SDK is reported as
        // ADAPTER_NOT_INITIALIZED even when the extras are also invalid.
        if (!UnityAds.isInitialized()) {
            logger.e("Unity Ads SDK not initialized")
            listener?.onAdError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError("Unity Ads SDK not initialized"))
            return
        }

        val placementId = getUnityAdsPlacementId(serverExtras)
        // An empty placement ID is rejected the same way as a missing one, and no load request is
        // made.
        if (placementId.isNullOrEmpty()) {
            logger.e("Unity Ads placement ID is null or empty")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "Unity Ads placement ID is null or empty"
                )
            )
            return
        }

        logger.d("Loading rewarded ad for Unity Ads placement: $placementId")

        val loadConfig = LoadConfiguration.Builder(placementId)
            .withAdMarkup(adm)
            .withMediationInfo(createMediationInfo())
            .build()

        RewardedAd.load(loadConfig, object : LoadListener<RewardedAd> {
            override fun onAdLoaded(unityAd: RewardedAd?, error: UnityAdsError?) {
                // Success needs both an ad and no error; an ad delivered with an error is treated
                // as a failure.
                if (unityAd != null && error == null) {
                    logger.d("Rewarded ad loaded for Unity Ads placement: $placementId")
                    // Stored before onAdLoaded fires, so isAdReady already returns true inside
                    // that callback.
                    rewardedAd = unityAd
                    // Set up expiration callback
                    unityAd.setOnAdExpired { adExpired ->
                        logger.d("Rewarded ad expired for Unity Ads placement: $placementId")
                        // Expiry only clears the reference; no listener callback fires, so the
                        // loss shows up as isAdReady returning false or as ADAPTER_AD_NOT_READY
                        // from show.
                        rewardedAd = null
                    }
                    listener?.onAdLoaded()
                } else {
                    logger.e("Rewarded ad failed to load for Unity Ads placement $placementId: ${error?.message}")
                    // A null ad with no error still reports a failure, using
                    // ADAPTER_INTERNAL_ERROR.
                    listener?.onAdError(error?.toCloudXError() ?: CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError("[Unity Ads] Unknown load error"))
                }
            }
        })
    }

    /**
     * Shows the loaded rewarded ad.
     *
     * Use [isAdReady] to check if an ad is ready before calling this method. Tracks user reward
     * completion through `onRewarded` and triggers
     * [io.cloudx.sdk.adapter.CloudXRewardedAdapterListener.onUserRewarded] when the ad is
     * dismissed if the reward was earned. Triggers
     * [io.cloudx.sdk.adapter.CloudXRewardedAdapterListener.onAdDisplayed] when the ad appears,
     * [io.cloudx.sdk.adapter.CloudXRewardedAdapterListener.onAdClicked] if the ad is clicked,
     * [CloudXRewardedAdapterListener.onAdHidden] when dismissed, or
     * [CloudXRewardedAdapterListener.onAdError] if playback fails.
     */
    override fun show(params: CloudXAdapterShowParams) {
        // Local copy, so an expiry that clears the field during show does not affect the ad being
        // shown.
        val ad = rewardedAd
        if (ad == null) {
            logger.w("Rewarded ad not ready to show")
            listener?.onAdError(CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError("Rewarded ad is not loaded or ready to play"))
            return
        }

        logger.d("Showing rewarded ad")

        // Scoped to this show call, so a reward earned in one playback never carries over to the
        // next.
        var rewarded = false

        val showOptions = ShowConfiguration.Builder().build()

        ad.show(
            params.activity,
            showOptions, object : RewardedShowListener {
                override fun onStarted(unityAd: RewardedAd) {
                    logger.d("Rewarded ad shown")
                    listener?.onAdDisplayed()
                    listener?.onAdImpression()
                }

                override fun onCompleted(
                    unityAd: RewardedAd,
                    state: ShowFinishState
                ) {
                    logger.d("Rewarded ad completed, state: $state, rewarded: $rewarded")

                    // The reward is reported only at completion and always before onAdHidden; a
                    // playback without onRewarded ends with no reward.
                    if (rewarded) {
                        listener?.onUserRewarded(reward)
                    }

                    listener?.onAdHidden()
                }

                override fun onFailed(unityAd: RewardedAd, error: UnityAdsError) {
                    logger.e("Rewarded ad failed to show: ${error.message}")
                    // A failed playback ends here without onUserRewarded, even if onRewarded
                    // already fired.
                    listener?.onAdError(error.toCloudXError())
                }

                override fun onClicked(unityAd: RewardedAd) {
                    logger.d("Rewarded ad clicked")
                    listener?.onAdClicked()
                }

                override fun onRewarded(unityAd: RewardedAd) {
                    logger.d("Rewarded ad user earned reward")
                    // Only records the reward; the configured reward is delivered when playback
                    // completes.
                    rewarded = true
                }
            })
    }
}
