/*
 * Adapts one Meta Audience Network interstitial to the CloudX adapter interface. load reads the
 * placement id from serverExtras, destroys any earlier ad and loads a new one with the bid markup
 * adm. Meta's listener callbacks are passed straight to the CloudX listener. show and isAdReady
 * both require a loaded, non-invalidated ad, and destroy releases the ad and drops the listener so
 * later callbacks reach nobody.
 */
package io.cloudx.adapter.meta

import android.content.Context
import android.os.Bundle
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
import io.cloudx.sdk.toCloudXError

/**
 * Meta Audience Network interstitial for one bid: loaded with the bid markup, shown once,
 * invalidated or expired ads are not shown.
 */
internal class MetaInterstitialAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adm: String,
    private var listener: CloudXInterstitialAdapterListener?,
    private val logger: CloudXLogger
) : CloudXInterstitialAdapter {

    /**
     * Holds only the most recent ad. load replaces it, and destroy clears it.
     */
    private var interstitialAd: InterstitialAd? = null

    override fun load(params: CloudXAdapterLoadParams) {
        val placementId = getMetaPlacementId(serverExtras)
        // Without a placement id no ad is created, and the error goes to the listener at once.
        if (placementId.isNullOrEmpty()) {
            logger.e("Meta placement ID is null or empty")
            listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError("Meta placement ID is null or empty"))
            return
        }
        logger.d("Loading interstitial ad for Meta placement: $placementId")
        // Destroys the earlier ad before replacing it, so at most one Meta ad is held.
        interstitialAd?.destroy()
        val ad = InterstitialAd(context, placementId)
        interstitialAd = ad
        ad.loadAd(
            ad.buildLoadAdConfig()
                .withAdListener(object : InterstitialAdListener {
                    override fun onAdLoaded(ad: Ad?) {
                        listener?.onAdLoaded()
                    }

                    override fun onError(ad: Ad?, adError: AdError?) {
                        logger.e("Interstitial ad error for Meta placement $placementId: ${adError?.errorMessage} (${adError?.errorCode})")
                        // The Meta error, which may be null, is converted to a CloudX error for
                        // the listener.
                        listener?.onAdError(adError.toCloudXError())
                    }

                    override fun onInterstitialDisplayed(ad: Ad?) {
                        listener?.onAdDisplayed()
                    }

                    override fun onLoggingImpression(ad: Ad?) {
                        listener?.onAdImpression()
                    }

                    override fun onAdClicked(ad: Ad?) {
                        listener?.onAdClicked()
                    }

                    override fun onInterstitialDismissed(ad: Ad?) {
                        listener?.onAdHidden()
                    }
                })
                .withBid(adm)
                .build()
        )
    }

    override fun show(params: CloudXAdapterShowParams) {
        val ad = interstitialAd
        when {
            // A missing or unloaded ad is checked first, so the invalidated check runs only on a
            // loaded ad.
            ad == null || !ad.isAdLoaded ->
                listener?.onAdError(CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError("Interstitial ad is not loaded"))
            ad.isAdInvalidated ->
                listener?.onAdError(CloudXErrorCode.ADAPTER_AD_EXPIRED.toCloudXError("Interstitial ad is invalidated"))
            else -> ad.show()
        }
    }

    /**
     * A null ad gives null here, which compares unequal to true and yields false.
     */
    override fun isAdReady(): Boolean = interstitialAd?.let { it.isAdLoaded && !it.isAdInvalidated } == true

    override fun destroy() {
        interstitialAd?.destroy()
        interstitialAd = null
        // Dropping the listener means a late Meta callback forwards nothing.
        listener = null
    }
}
