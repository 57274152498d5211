/*
 * Wraps a Vungle interstitial as a CloudX interstitial adapter. load checks that the Vungle SDK is
 * initialized and that a placement ID is present, then builds an InterstitialAd, attaches a
 * listener and loads it with the adm markup. show plays that stored ad only when it reports it can
 * play, and otherwise reports an error. The listener built per load forwards Vungle callbacks to
 * the CloudX listener. destroy detaches that listener and drops both references.
 */
package io.cloudx.adapter.vungle

import android.content.Context
import android.os.Bundle
import com.vungle.ads.AdConfig
import com.vungle.ads.BaseAd
import com.vungle.ads.InterstitialAd
import com.vungle.ads.InterstitialAdListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
import io.cloudx.sdk.toCloudXError

/**
 * adm is the bid markup passed to ad.load; serverExtras is read again on show and destroy, but
 * there only for logging.
 */
internal class VungleInterstitialAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adm: String,
    private var listener: CloudXInterstitialAdapterListener?,
    private val logger: CloudXLogger
) : CloudXInterstitialAdapter {

    /**
     * Replaced on each successful pass through load and cleared by destroy; show and isAdReady
     * both read it.
     */
    private var interstitialAd: InterstitialAd? = null

    override fun load(params: CloudXAdapterLoadParams) {
        // Check if Vungle is initialized
        if (!VungleAds.isInitialized()) {
            logger.e("Vungle SDK not initialized")
            // Returns before any ad is built, so interstitialAd keeps whatever an earlier load
            // set.
            listener?.onAdError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError("Vungle SDK not initialized"))
            return
        }

        // Extract placement ID from server extras
        val placementId = getVunglePlacementId(serverExtras)
        // Both a missing ID and "" count as invalid, and no ad object is created.
        if (placementId.isNullOrEmpty()) {
            logger.e("Vungle placement ID is null or empty")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "Vungle placement ID is null or empty"
                )
            )
            return
        }

        logger.d("Loading interstitial ad for Vungle placement: $placementId")

        // Create interstitial ad
        val ad = InterstitialAd(context, placementId, AdConfig())
        // Stored before the listener is set and load is called, replacing any earlier reference.
        interstitialAd = ad

        // Set up ad listener
        ad.setAdListener(createAdListener(placementId, listener))

        // Load with adm
        ad.load(adm)
    }

    override fun show(params: CloudXAdapterShowParams) {
        // Used here only in log text; a null ID prints as "null".
        val placementId = getVunglePlacementId(serverExtras)

        logger.d("Attempting to show interstitial ad for Vungle placement: $placementId")

        val ad = interstitialAd
        // Covers both a show before any load and an ad the SDK will not play yet, reporting
        // ADAPTER_AD_NOT_READY through the same onAdError used for load failures.
        if (ad == null || !ad.canPlayAd()) {
            logger.w("Interstitial ad not ready to show for Vungle placement: $placementId")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(
                    "Interstitial ad is not loaded or ready to play"
                )
            )
            return
        }

        logger.d("Showing interstitial ad for Vungle placement: $placementId")
        ad.play(params.activity)
    }

    override fun isAdReady(): Boolean {
        // The == true comparison turns a missing ad into false.
        return interstitialAd?.canPlayAd() == true
    }

    override fun destroy() {
        val placementId = getVunglePlacementId(serverExtras)
        logger.d("Destroying interstitial ad for Vungle placement: $placementId")

        // The ad listener holds its own reference to the CloudX listener captured at load time, so
        // clearing the field alone would not stop callbacks; detaching it does.
        interstitialAd?.setAdListener(null)
        interstitialAd = null
        listener = null
    }

    private fun createAdListener(
        placementId: String,
        listener: CloudXInterstitialAdapterListener?
    ): InterstitialAdListener {
        // onAdLeftApplication and onAdStart only log; every other callback is forwarded.
        return object : InterstitialAdListener {

            override fun onAdLoaded(baseAd: BaseAd) {
                logger.d("Interstitial ad loaded successfully for Vungle placement: $placementId")
                listener?.onAdLoaded()
            }

            override fun onAdFailedToLoad(
                baseAd: BaseAd,
                adError: VungleError
            ) {
                logger.e("Interstitial ad failed to load for Vungle placement $placementId with error: ${adError.errorMessage} (${adError.code})")
                listener?.onAdError(adError.convertToCloudXError())
            }

            override fun onAdFailedToPlay(
                baseAd: BaseAd,
                adError: VungleError
            ) {
                logger.e("Interstitial ad failed to play for Vungle placement $placementId with error: ${adError.errorMessage} (${adError.code})")
                // Play failures pass true to convertToCloudXError, while load failures use the
                // default.
                listener?.onAdError(adError.convertToCloudXError(true))
            }

            override fun onAdImpression(baseAd: BaseAd) {
                logger.d("Interstitial ad impression logged for Vungle placement: $placementId")
                // A single Vungle impression produces two CloudX events, displayed first, then
                // impression.
                listener?.onAdDisplayed()
                listener?.onAdImpression()
            }

            override fun onAdClicked(baseAd: BaseAd) {
                logger.d("Interstitial ad clicked for Vungle placement: $placementId")
                listener?.onAdClicked()
            }

            override fun onAdLeftApplication(baseAd: BaseAd) {
                logger.d("Interstitial ad left application for Vungle placement: $placementId")
            }

            override fun onAdStart(baseAd: BaseAd) {
                logger.d("Interstitial ad started for Vungle placement: $placementId")
            }

            override fun onAdEnd(baseAd: BaseAd) {
                logger.d("Interstitial ad hidden for Vungle placement: $placementId")
                // Ad end is what CloudX sees as the ad being hidden.
                listener?.onAdHidden()
            }
        }
    }
}
