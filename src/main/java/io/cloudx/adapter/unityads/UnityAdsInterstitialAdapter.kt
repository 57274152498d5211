package io.cloudx.adapter.unityads

import android.os.Bundle

import com.unity3d.ads.InterstitialAd
import com.unity3d.ads.InterstitialShowListener
import com.unity3d.ads.LoadConfiguration
import com.unity3d.ads.LoadListener
import com.unity3d.ads.MediationInfo
import com.unity3d.ads.ShowConfiguration
import com.unity3d.ads.ShowFinishState
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsError

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener

/**
 * Interstitial adapter implementation for Unity Ads.
 *
 * Handles interstitial ad loading, displaying, and lifecycle management by delegating to the
 * Unity Ads SDK. Manages ad caching, expiration callbacks, and error propagation. This adapter
 * requires Unity Ads SDK to be initialized before attempting to load ads.
 */
internal class UnityAdsInterstitialAdapter(
    private val serverExtras: Bundle,
    private val adm: String,
    private var listener: CloudXInterstitialAdapterListener?,
    private val logger: CloudXLogger,
    private val sdkVersion: String,
) : CloudXInterstitialAdapter {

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
    private var interstitialAd: InterstitialAd? = null

    /**
     * Destroys the adapter and releases all resources.
     *
     * Clears the ad reference and listener, ensuring all callbacks are removed and memory
     * is freed. After calling this, the adapter should not be used again.
     */
    override fun destroy() {
        logger.d("Destroying interstitial ad")
        // Every callback calls listener through a safe call, so clearing it silences callbacks
        // from any load or show still in flight.
        interstitialAd = null
        listener = null
    }

    /**
     * Returns whether the ad is ready to be displayed.
     *
     * @return `true` if an ad has been successfully loaded, `false` otherwise
     */
    override fun isAdReady(): Boolean {
        return interstitialAd != null
    }

    /**
     * Loads an interstitial ad from Unity Ads.
     *
     * Extracts the placement ID from server extras, validates SDK initialization, and requests
     * an interstitial ad. Triggers [CloudXInterstitialAdapterListener.onAdLoaded] on success
     * or [CloudXInterstitialAdapterListener.onAdError] on failure. If the ad expires during
     * caching, its reference is cleared.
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

        logger.d("Loading interstitial ad for Unity Ads placement: $placementId")

        val loadConfig = LoadConfiguration.Builder(placementId)
            .withAdMarkup(adm)
            .withMediationInfo(createMediationInfo())
            .build()

        InterstitialAd.load(loadConfig, object : LoadListener<InterstitialAd> {
            override fun onAdLoaded(unityAd: InterstitialAd?, error: UnityAdsError?) {
                // Success needs both an ad and no error; an ad delivered with an error is treated
                // as a failure.
                if (unityAd != null && error == null) {
                    logger.d("Interstitial ad loaded for Unity Ads placement: $placementId")
                    // Stored before onAdLoaded fires, so isAdReady already returns true inside
                    // that callback.
                    interstitialAd = unityAd
                    // Set up expiration callback
                    unityAd.setOnAdExpired { adExpired ->
                        logger.d("Interstitial ad expired for Unity Ads placement: $placementId")
                        // Expiry only clears the reference; no listener callback fires, so the
                        // loss shows up as isAdReady returning false or as ADAPTER_AD_NOT_READY
                        // from show.
                        interstitialAd = null
                    }
                    listener?.onAdLoaded()
                } else {
                    logger.e("Interstitial ad failed to load for Unity Ads placement $placementId: ${error?.message}")
                    // A null ad with no error still reports a failure, using
                    // ADAPTER_INTERNAL_ERROR.
                    listener?.onAdError(error?.toCloudXError() ?: CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError("[Unity Ads] Unknown load error"))
                }
            }
        })
    }

    /**
     * Shows the loaded interstitial ad full-screen.
     *
     * Use [isAdReady] to check if an ad is ready before calling this method. Triggers
     * [CloudXInterstitialAdapterListener.onAdDisplayed] when the ad appears,
     * [CloudXInterstitialAdapterListener.onAdClicked] if the ad is clicked,
     * [CloudXInterstitialAdapterListener.onAdHidden] when the ad is dismissed, or
     * [CloudXInterstitialAdapterListener.onAdError] if display fails.
     */
    override fun show(params: CloudXAdapterShowParams) {
        // Local copy, so an expiry that clears the field during show does not affect the ad being
        // shown.
        val ad = interstitialAd
        if (ad == null) {
            logger.w("Interstitial ad not ready to show")
            listener?.onAdError(CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError("Interstitial ad is not loaded or ready to play"))
            return
        }

        logger.d("Showing interstitial ad")

        val showOptions = ShowConfiguration.Builder().build()

        ad.show(params.activity, showOptions, object : InterstitialShowListener {
            override fun onStarted(unityAd: InterstitialAd) {
                logger.d("Interstitial ad shown")
                // Display and impression are both reported when playback starts.
                listener?.onAdDisplayed()
                listener?.onAdImpression()
            }

            override fun onCompleted(
                unityAd: InterstitialAd,
                state: ShowFinishState
            ) {
                logger.d("Interstitial ad hidden, state: $state")
                // Reported for every finish state, so a skipped ad is also treated as hidden.
                listener?.onAdHidden()
            }

            override fun onFailed(unityAd: InterstitialAd, error: UnityAdsError) {
                logger.e("Interstitial ad failed to show: ${error.message}")
                listener?.onAdError(error.toCloudXError())
            }

            override fun onClicked(unityAd: InterstitialAd) {
                logger.d("Interstitial ad clicked")
                listener?.onAdClicked()
            }
        })
    }
}
