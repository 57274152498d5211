/*
 * Serves a bid-response rewarded ad through the CloudX rewarded adapter contract by wrapping an
 * InMobi interstitial. load checks SDK state and the placement ID, builds the interstitial with
 * the listener from createAdListener, and loads the ad markup. show calls the interstitial only
 * when it reports ready. InMobi callbacks are forwarded to the CloudX listener, and the reward is
 * held back until dismissal. destroy clears both the interstitial and the listener, so any later
 * callbacks are dropped.
 */
package io.cloudx.adapter.inmobi

import android.content.Context
import android.os.Bundle

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.inmobi.sdk.InMobiSdk

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener

internal class InMobiRewardedAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adMarkup: String,
    private val reward: CloudXReward,
    private var listener: CloudXRewardedAdapterListener?,
    private val logger: CloudXLogger,
    private val sdkVersion: String
) : CloudXRewardedAdapter {

    /**
     * Stays null until load passes its checks; each load replaces it with a new instance that has
     * its own listener object.
     */
    private var interstitial: InMobiInterstitial? = null

    override fun isAdReady(): Boolean {
        // False before load, after load returns early on a check, and after destroy, as well as
        // while InMobi reports the ad as not ready.
        return interstitial?.isReady == true
    }

    override fun show(params: CloudXAdapterShowParams) {
        val placementId = serverExtras.getInMobiPlacementId()
        logger.d("Attempting to show rewarded ad for InMobi placement: $placementId")

        // Readiness is checked again here instead of relying on the caller; an ad that is not
        // ready produces ADAPTER_AD_NOT_READY through onAdError, and show is not called.
        if (interstitial?.isReady == true) {
            logger.d("Showing rewarded ad for InMobi placement: $placementId")
            interstitial?.show()
        } else {
            logger.w("Rewarded ad not ready to show for InMobi placement: $placementId")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(
                    "Rewarded ad is not loaded or ready to play"
                )
            )
        }
    }

    override fun load(params: CloudXAdapterLoadParams) {
        // Check if SDK is initialized
        if (!InMobiSdk.isSDKInitialized()) {
            // The SDK check runs first, so no interstitial is created before Initializer's
            // InMobiSdk.init has finished; on failure the interstitial field keeps its previous
            // value.
            logger.e("InMobi SDK not initialized")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(
                    "InMobi SDK not initialized"
                )
            )
            return
        }

        val placementId = serverExtras.getInMobiPlacementId()
        // A missing or non-numeric placement_id is already null after toLongOrNull; "0" or "-5"
        // parse but are rejected here, while "12345" goes on to load.
        if (placementId == null || placementId <= 0) {
            logger.e("InMobi placement ID is null or invalid")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "InMobi placement ID is null or invalid"
                )
            )
            return
        }

        logger.d("Loading rewarded ad for InMobi placement: $placementId")

        // Create InMobi Interstitial ad (used for rewarded ads in InMobi)
        interstitial =
            InMobiInterstitial(context, placementId, createAdListener(placementId))
        // Set before load so the request carries tp-ver and, when Initializer stored a non-empty
        // partner name, tp.
        interstitial?.setExtras(getInMobiExtras(sdkVersion))

        // Load with ad markup (bid response)
        interstitial?.load(adMarkup.toByteArray())
    }

    override fun destroy() {
        val placementId = serverExtras.getInMobiPlacementId()
        logger.d("Destroying rewarded ad for InMobi placement: $placementId")

        // Only references are dropped here; clearing the listener is what stops callbacks from
        // reaching CloudX.
        interstitial = null
        listener = null
    }

    private fun createAdListener(
        placementId: Long
    ): InterstitialAdEventListener {
        return object : InterstitialAdEventListener() {

            /**
             * One listener object is made per load, so this flag starts false for each ad;
             * onRewardsUnlocked sets it and onAdDismissed reads it.
             */
            var hasGrantedReward = false

            override fun onAdFetchSuccessful(ad: InMobiInterstitial, info: AdMetaInfo) {
                logger.d("Rewarded ad fetch successful for InMobi placement: $placementId")
            }

            override fun onAdFetchFailed(ad: InMobiInterstitial, status: InMobiAdRequestStatus) {
                // A fetch failure is only logged; onAdLoadFailed is the only place a load error is
                // forwarded.
                logger.e("Rewarded ad fetch failed for InMobi placement $placementId: ${status.message}")
            }

            override fun onAdLoadSucceeded(ad: InMobiInterstitial, info: AdMetaInfo) {
                logger.d("Rewarded ad loaded successfully for InMobi placement: $placementId")
                listener?.onAdLoaded()
            }

            override fun onAdLoadFailed(ad: InMobiInterstitial, status: InMobiAdRequestStatus) {
                // The InMobi status becomes a CloudX error code, for example NO_FILL becomes
                // ADAPTER_NO_FILL.
                val cloudXError = status.convertToCloudXError()
                logger.e(
                    "Rewarded ad failed to load for InMobi placement $placementId " +
                            "with error: ${status.message} (${status.statusCode})"
                )
                listener?.onAdError(cloudXError)
            }

            override fun onAdWillDisplay(ad: InMobiInterstitial) {
                logger.d("Rewarded ad will display for InMobi placement: $placementId")
            }

            override fun onAdDisplayed(ad: InMobiInterstitial, info: AdMetaInfo) {
                logger.d("Rewarded ad displayed for InMobi placement: $placementId")
                listener?.onAdDisplayed()
            }

            override fun onAdDisplayFailed(ad: InMobiInterstitial) {
                logger.e("Rewarded ad failed to display for InMobi placement: $placementId")
                listener?.onAdError(
                    CloudXErrorCode.ADAPTER_DISPLAY_FAILED.toCloudXError(
                        "Rewarded ad failed to display"
                    )
                )
            }

            override fun onAdDismissed(ad: InMobiInterstitial) {
                logger.d("Rewarded ad dismissed for InMobi placement: $placementId")

                // Grant reward if rewards were unlocked during the ad
                if (hasGrantedReward) {
                    listener?.onUserRewarded(reward)
                }

                listener?.onAdHidden()
            }

            override fun onAdClicked(ad: InMobiInterstitial, params: Map<Any, Any>?) {
                logger.d("Rewarded ad clicked for InMobi placement: $placementId")
                listener?.onAdClicked()
            }

            override fun onAdImpression(ad: InMobiInterstitial) {
                logger.d("Rewarded ad impression logged for InMobi placement: $placementId")
                listener?.onAdImpression()
            }

            override fun onUserLeftApplication(ad: InMobiInterstitial) {
                logger.d("Rewarded ad left application for InMobi placement: $placementId")
            }

            override fun onRewardsUnlocked(ad: InMobiInterstitial, rewards: Map<Any, Any>?) {
                logger.d("Rewarded ad rewards unlocked for InMobi placement: $placementId, rewards: $rewards")
                // Never reset inside this listener; the rewards map is only logged, and CloudX
                // receives the fixed reward passed to the constructor.
                hasGrantedReward = true
            }
        }
    }
}
