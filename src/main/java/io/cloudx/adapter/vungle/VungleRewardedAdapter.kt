/*
 * Wraps a Vungle rewarded ad as a CloudX rewarded adapter, following the same load, show,
 * ready-check and destroy flow as the interstitial adapter. The difference is in the listener
 * built for each load: it records whether Vungle signalled a reward. When the ad ends, it reports
 * the configured CloudXReward before the hidden event. A fresh listener per load means the reward
 * flag starts false for every ad.
 */
package io.cloudx.adapter.vungle

import android.content.Context
import android.os.Bundle
import com.vungle.ads.AdConfig
import com.vungle.ads.BaseAd
import com.vungle.ads.RewardedAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.toCloudXError

/**
 * reward is the fixed value handed to onUserRewarded; nothing from the Vungle reward callback
 * changes it.
 */
internal class VungleRewardedAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adm: String,
    private val reward: CloudXReward,
    private var listener: CloudXRewardedAdapterListener?,
    private val logger: CloudXLogger
) : CloudXRewardedAdapter {

    /**
     * Set by load and cleared by destroy; show and isAdReady read it.
     */
    private var rewardedAd: RewardedAd? = null

    override fun load(params: CloudXAdapterLoadParams) {
        // Check if Vungle is initialized
        if (!VungleAds.isInitialized()) {
            logger.e("Vungle SDK not initialized")
            // Returns before any ad is built, so rewardedAd keeps whatever an earlier load set.
            listener?.onAdError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError("Vungle SDK not initialized"))
            return
        }

        // Extract placement ID from server extras
        val placementId = getVunglePlacementId(serverExtras)
        // Both null and "" are rejected before a RewardedAd is created.
        if (placementId.isNullOrEmpty()) {
            logger.e("Vungle placement ID is null or empty")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "Vungle placement ID is null or empty"
                )
            )
            return
        }

        logger.d("Loading rewarded ad for Vungle placement: $placementId")

        // Create rewarded ad
        val ad = RewardedAd(context, placementId, AdConfig())
        // Replaces any earlier reference before the listener is set and the load starts.
        rewardedAd = ad

        // Set up ad listener
        ad.setAdListener(createAdListener(placementId, listener))

        // Load with adm
        ad.load(adm)
    }

    override fun show(params: CloudXAdapterShowParams) {
        // Only used in log messages; may be null here without affecting the show.
        val placementId = getVunglePlacementId(serverExtras)

        logger.d("Attempting to show rewarded ad for Vungle placement: $placementId")

        val ad = rewardedAd
        // Reports ADAPTER_AD_NOT_READY when nothing was loaded or the SDK will not play the ad.
        if (ad == null || !ad.canPlayAd()) {
            logger.w("Rewarded ad not ready to show for Vungle placement: $placementId")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(
                    "Rewarded ad is not loaded or ready to play"
                )
            )
            return
        }

        logger.d("Showing rewarded ad for Vungle placement: $placementId")
        ad.play(params.activity)
    }

    override fun isAdReady(): Boolean {
        // A null ad yields false through the == true comparison.
        return rewardedAd?.canPlayAd() == true
    }

    override fun destroy() {
        val placementId = getVunglePlacementId(serverExtras)
        logger.d("Destroying rewarded ad for Vungle placement: $placementId")

        // Detaching is what stops callbacks, since the ad listener captured its own reference to
        // the CloudX listener at load time.
        rewardedAd?.setAdListener(null)
        rewardedAd = null
        listener = null
    }

    private fun createAdListener(
        placementId: String,
        listener: CloudXRewardedAdapterListener?
    ): RewardedAdListener {
        return object : RewardedAdListener {
            /**
             * Lives on this listener instance only, so each load starts with false; it is set by
             * onAdRewarded and read in onAdEnd.
             */
            var hasGrantedReward = false

            override fun onAdLoaded(baseAd: BaseAd) {
                logger.d("Rewarded ad loaded successfully for Vungle placement: $placementId")
                listener?.onAdLoaded()
            }

            override fun onAdFailedToLoad(
                baseAd: BaseAd,
                adError: VungleError
            ) {
                logger.e("Rewarded ad failed to load for Vungle placement $placementId with error: ${adError.errorMessage} (${adError.code})")
                listener?.onAdError(adError.convertToCloudXError())
            }

            override fun onAdFailedToPlay(
                baseAd: BaseAd,
                adError: VungleError
            ) {
                logger.e("Rewarded ad failed to play for Vungle placement $placementId with error: ${adError.errorMessage} (${adError.code})")
                // Play failures pass true to convertToCloudXError, whereas load failures use the
                // default.
                listener?.onAdError(adError.convertToCloudXError(true))
            }

            override fun onAdImpression(baseAd: BaseAd) {
                logger.d("Rewarded ad impression logged for Vungle placement: $placementId")
                // One Vungle impression yields displayed, then impression.
                listener?.onAdDisplayed()
                listener?.onAdImpression()
            }

            override fun onAdClicked(baseAd: BaseAd) {
                logger.d("Rewarded ad clicked for Vungle placement: $placementId")
                listener?.onAdClicked()
            }

            override fun onAdLeftApplication(baseAd: BaseAd) {
                logger.d("Rewarded ad left application for Vungle placement: $placementId")
            }

            override fun onAdStart(baseAd: BaseAd) {
                logger.d("Rewarded ad started for Vungle placement: $placementId")
            }

            override fun onAdEnd(baseAd: BaseAd) {
                logger.d("Rewarded ad ended for Vungle placement: $placementId")

                // Call onUserRewarded if reward was granted
                if (hasGrantedReward) {
                    listener?.onUserRewarded(reward)
                }

                // Always sent after any reward callback, so the reward is reported before the ad
                // counts as hidden.
                listener?.onAdHidden()
            }

            override fun onAdRewarded(baseAd: BaseAd) {
                logger.d("User rewarded for Vungle placement: $placementId")
                // Nothing is forwarded here; the CloudX reward event waits for onAdEnd.
                hasGrantedReward = true
            }
        }
    }
}
