/*
 * Adapts an InMobi interstitial to the CloudX interstitial adapter contract, driven by bid markup
 * and server extras. load checks that the InMobi SDK is initialized and that the placement ID is
 * positive, then builds an InMobiInterstitial whose event listener forwards load, display, click,
 * impression and dismiss events to the CloudX listener. show only presents the ad when InMobi
 * reports it ready. destroy clears both the ad reference and the listener, so the adapter reports
 * not ready afterwards and later callbacks reach no one.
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
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
import io.cloudx.sdk.toCloudXError

internal class InMobiInterstitialAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adm: String,
    private var listener: CloudXInterstitialAdapterListener?,
    private val logger: CloudXLogger,
    private val sdkVersion: String,
) : CloudXInterstitialAdapter {

    /**
     * Stays null until load runs with a valid placement ID, and each such load replaces it with a
     * new InMobi object.
     */
    private var interstitialAd: InMobiInterstitial? = null

    /**
     * Creates an InterstitialAdEventListener for the given placement ID.
     *
     * @param placementId The InMobi placement ID for logging purposes
     * @return Configured InterstitialAdEventListener instance
     */
    private fun createAdListener(
        placementId: Long
    ): InterstitialAdEventListener {
        // Events go to the current listener, so none arrive once destroy has cleared it.
        return object : InterstitialAdEventListener() {
            /**
             * Only this load callback reports success to CloudX; the fetch callbacks below are
             * only logged.
             */
            override fun onAdLoadSucceeded(interstitial: InMobiInterstitial, metaInfo: AdMetaInfo) {
                logger.d("Interstitial ad loaded successfully for InMobi placement: $placementId")
                listener?.onAdLoaded()
            }

            override fun onAdLoadFailed(interstitial: InMobiInterstitial, requestStatus: InMobiAdRequestStatus) {
                logger.e("Interstitial ad failed to load for InMobi placement $placementId with error: ${requestStatus.message} (${requestStatus.statusCode})")
                // Error mapping is done by the convertToCloudXError extension on the InMobi
                // status.
                listener?.onAdError(requestStatus.convertToCloudXError())
            }

            override fun onAdFetchSuccessful(interstitial: InMobiInterstitial, metaInfo: AdMetaInfo) {
                logger.d("Interstitial ad fetch successful for InMobi placement: $placementId")
            }

            override fun onAdFetchFailed(interstitial: InMobiInterstitial, requestStatus: InMobiAdRequestStatus) {
                logger.e("Interstitial ad fetch failed for InMobi placement $placementId: ${requestStatus.message}")
            }

            override fun onAdDisplayed(interstitial: InMobiInterstitial, metaInfo: AdMetaInfo) {
                logger.d("Interstitial ad displayed for InMobi placement: $placementId")
                listener?.onAdDisplayed()
            }

            override fun onAdDisplayFailed(interstitial: InMobiInterstitial) {
                logger.e("Interstitial ad failed to display for InMobi placement: $placementId")
                // InMobi gives no status here, so a fixed ADAPTER_DISPLAY_FAILED error is
                // reported.
                listener?.onAdError(CloudXErrorCode.ADAPTER_DISPLAY_FAILED.toCloudXError("Interstitial ad failed to display"))
            }

            override fun onAdClicked(interstitial: InMobiInterstitial, params: Map<Any, Any>) {
                logger.d("Interstitial ad clicked for InMobi placement: $placementId")
                listener?.onAdClicked()
            }

            override fun onAdDismissed(interstitial: InMobiInterstitial) {
                logger.d("Interstitial ad dismissed for InMobi placement: $placementId")
                listener?.onAdHidden()
            }

            /**
             * Interstitials have no reward path in CloudX, so rewards are logged as a warning and
             * not forwarded.
             */
            override fun onRewardsUnlocked(interstitial: InMobiInterstitial, rewards: Map<Any, Any>) {
                logger.w("Unexpected reward on interstitial ad (not supported): $rewards")
            }

            override fun onAdWillDisplay(interstitial: InMobiInterstitial) {
                logger.d("Interstitial ad will display for InMobi placement: $placementId")
            }

            override fun onUserLeftApplication(interstitial: InMobiInterstitial) {
                logger.d("Interstitial ad, user left application for InMobi placement: $placementId")
            }

            override fun onAdImpression(interstitial: InMobiInterstitial) {
                logger.d("Interstitial ad impression logged for InMobi placement: $placementId")
                // Impressions are forwarded separately from onAdDisplayed, so CloudX receives both
                // events.
                listener?.onAdImpression()
            }
        }
    }

    override fun destroy() {
        val inMobiPlacementId = serverExtras.getInMobiPlacementId()
        logger.d("Destroying interstitial ad for InMobi placement: $inMobiPlacementId")
        // Once the reference is gone, isAdReady returns false and show reports
        // ADAPTER_AD_NOT_READY.
        interstitialAd = null
        listener = null
    }

    override fun isAdReady(): Boolean {
        // A missing ad counts as not ready, so this is false before load and after destroy.
        return interstitialAd?.isReady ?: false
    }

    override fun load(params: CloudXAdapterLoadParams) {
        // Verify InMobi is initialized
        if (!InMobiSdk.isSDKInitialized()) {
            logger.e("InMobi SDK not initialized")
            // No InMobi object is created on this path, so interstitialAd keeps its earlier value.
            listener?.onAdError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError("InMobi SDK not initialized"))
            return
        }

        val inMobiPlacementId = serverExtras.getInMobiPlacementId()
        // Null, zero and negative IDs all go to the error branch; for example, an ID of 0 reports
        // ADAPTER_INVALID_SERVER_EXTRAS without creating an ad.
        if (inMobiPlacementId != null && inMobiPlacementId > 0) {
            logger.d("Loading interstitial ad for InMobi placement: $inMobiPlacementId")

            // Create InMobi Interstitial and load it with the cached bid markup
            interstitialAd = InMobiInterstitial(
                context,
                inMobiPlacementId,
                createAdListener(inMobiPlacementId)
            )

            // Extras are applied before load so that they accompany the request.
            interstitialAd?.setExtras(getInMobiExtras(sdkVersion))
            // The markup string is encoded with Kotlin's default UTF-8 charset. The result arrives
            // later through onAdLoadSucceeded or onAdLoadFailed.
            interstitialAd?.load(adm.toByteArray())
        } else {
            logger.e("InMobi placement ID is null or invalid")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError("InMobi placement ID is null or invalid")
            )
        }
    }

    override fun show(params: CloudXAdapterShowParams) {
        val inMobiPlacementId = serverExtras.getInMobiPlacementId()
        logger.d("Attempting to show interstitial ad for InMobi placement: $inMobiPlacementId")

        // The local copy lets the null-checked ad be used directly, even if destroy clears the
        // field meanwhile.
        val ad = interstitialAd
        // A null ad gives null here, which is not true, so it takes the not-ready branch.
        if (ad?.isReady == true) {
            logger.d("Showing interstitial ad for InMobi placement: $inMobiPlacementId")
            // Display, impression, click and dismissal results come back through the listener
            // built in createAdListener.
            ad.show()
        } else {
            logger.w("Interstitial ad not ready to show for InMobi placement: $inMobiPlacementId")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError("Interstitial ad is not loaded or ready to play")
            )
        }
    }
}
