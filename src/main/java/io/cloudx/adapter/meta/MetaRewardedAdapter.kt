/*
 * Wraps a Meta rewarded interstitial ad behind the CloudX rewarded adapter contract. load reads
 * the placement ID from server extras, builds a new Meta ad for the bid markup, and forwards each
 * Meta callback to the CloudX listener. show and isAdReady check the Meta ad's loaded and
 * invalidated flags. The Meta ad, the listener and the hidden flag are shared between these calls,
 * so load must run before show, and destroy drops both the ad and the listener.
 */
package io.cloudx.adapter.meta

import android.content.Context
import android.os.Bundle

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedInterstitialAd
import com.facebook.ads.RewardedInterstitialAdExtendedListener

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.toCloudXError

import java.util.concurrent.atomic.AtomicBoolean

internal class MetaRewardedAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adm: String,
    private val reward: CloudXReward,
    private var listener: CloudXRewardedAdapterListener?,
    private val logger: CloudXLogger
) : CloudXRewardedAdapter {

    /**
     * Null until a load with a valid placement ID. It is replaced on each such load and cleared by
     * destroy.
     */
    private var rewardedAd: RewardedInterstitialAd? = null

    // Ensures onAdHidden is reported only once per load (closed and activity-destroyed may both fire)
    private val hiddenNotified = AtomicBoolean(false)

    override fun load(params: CloudXAdapterLoadParams) {
        val placementId = getMetaPlacementId(serverExtras)

        // On a missing placement the error is reported and nothing is built, so any ad from an
        // earlier load stays in place.
        if (placementId.isNullOrEmpty()) {
            logger.e("Meta placement ID is null or empty")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "Meta placement ID is null or empty"
                )
            )
            return
        }

        // Reset per load so the new ad can report hidden once, even if an earlier ad already did.
        hiddenNotified.set(false)
        logger.d("Loading rewarded ad for Meta placement: $placementId")

        // Releases the previous Meta ad before replacing it, so calling load again discards an ad
        // that was already loaded.
        rewardedAd?.destroy()
        rewardedAd = RewardedInterstitialAd(context, placementId)

        // The non-null assertion holds because the ad was assigned on the line above.
        val loadConfig = rewardedAd!!.buildLoadAdConfig()
            .withAdListener(object : RewardedInterstitialAdExtendedListener {
                override fun onAdLoaded(ad: Ad?) {
                    logger.d("Rewarded ad loaded successfully for Meta placement: $placementId")
                    listener?.onAdLoaded()
                }

                override fun onAdClicked(ad: Ad?) {
                    logger.d("Rewarded ad clicked for Meta placement: $placementId")
                    listener?.onAdClicked()
                }

                override fun onError(ad: Ad?, adError: AdError?) {
                    val reason = "Rewarded ad error for Meta placement $placementId with error: ${adError?.errorMessage} (${adError?.errorCode})"
                    logger.e(reason)
                    // toCloudXError is called on the possibly null AdError, so a null error still
                    // produces a CloudX error.
                    listener?.onAdError(adError.toCloudXError())
                }

                override fun onLoggingImpression(ad: Ad?) {
                    logger.d("Rewarded ad impression logged for Meta placement: $placementId")
                    listener?.onAdImpression()
                }

                override fun onRewardedInterstitialCompleted() {
                    logger.d("Rewarded ad completed for Meta placement: $placementId")
                    // Grants the fixed reward given at construction, on completion rather than on
                    // close.
                    listener?.onUserRewarded(reward)
                }

                override fun onRewardedInterstitialActivityDestroyed() {
                    logger.d("Rewarded ad Activity destroyed for Meta placement: $placementId")
                    if (hiddenNotified.compareAndSet(false, true)) {
                        listener?.onAdHidden()
                    }
                }

                override fun onRewardedInterstitialClosed() {
                    logger.d("Rewarded ad closed for Meta placement: $placementId")
                    if (hiddenNotified.compareAndSet(false, true)) {
                        listener?.onAdHidden()
                    }
                }
            })
            .withBid(adm)
            .build()

        // The load config carries the bid markup, so Meta loads that specific bid rather than
        // running its own auction.
        rewardedAd!!.loadAd(loadConfig)
    }

    override fun show(params: CloudXAdapterShowParams) {
        val placementId = getMetaPlacementId(serverExtras)
        logger.d("Attempting to show rewarded ad for Meta placement: $placementId")

        // Not loaded, or never loaded, reports NOT_READY. Loaded but invalidated reports EXPIRED
        // instead of showing.
        if (rewardedAd != null && rewardedAd!!.isAdLoaded) {
            if (rewardedAd!!.isAdInvalidated) {
                logger.w("Rewarded ad invalidated for Meta placement: $placementId")
                listener?.onAdError(
                    CloudXErrorCode.ADAPTER_AD_EXPIRED.toCloudXError(
                        "Rewarded ad is invalidated"
                    )
                )
                return
            }

            logger.d("Showing rewarded ad for Meta placement: $placementId")
            rewardedAd!!.show()
            // Displayed is reported right after the show call, not from a Meta callback. The
            // impression arrives separately through onLoggingImpression.
            listener?.onAdDisplayed()
        } else {
            logger.w("Rewarded ad not ready to show for Meta placement: $placementId (ad not loaded)")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(
                    "Rewarded ad is not loaded"
                )
            )
        }
    }

    /**
     * Uses the same conditions show checks, so a true result means show will call the Meta ad
     * rather than report an error.
     */
    override fun isAdReady(): Boolean =
        rewardedAd != null && rewardedAd!!.isAdLoaded && !rewardedAd!!.isAdInvalidated

    override fun destroy() {
        val placementId = getMetaPlacementId(serverExtras)
        logger.d("Destroying rewarded ad for Meta placement: $placementId")
        rewardedAd?.destroy()
        rewardedAd = null
        // With the listener cleared, any Meta callback that arrives later is ignored by the safe
        // calls.
        listener = null
    }
}
