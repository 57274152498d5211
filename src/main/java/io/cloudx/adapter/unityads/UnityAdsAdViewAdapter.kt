/*
 * Loads and reports a Unity Ads bid banner for the CloudX ad view pipeline. load checks SDK
 * initialization and the placement ID, picks a banner size, and builds a configuration carrying
 * the markup and a show listener before calling BannerAd.load. A successful result is stored in
 * bannerAd and announced on the main thread. destroy sets a flag and drops the banner and
 * listener, and the load path checks that flag and the stored banner so a late result after
 * destroy is not reported. Show-time clicks, impressions and failures go straight to the listener.
 */
package io.cloudx.adapter.unityads

import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.unity3d.ads.BannerAd
import com.unity3d.ads.BannerConfiguration
import com.unity3d.ads.BannerShowListener
import com.unity3d.ads.BannerSize
import com.unity3d.ads.LoadListener
import com.unity3d.ads.MediationInfo
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsError

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.toCloudXError

import java.util.concurrent.atomic.AtomicBoolean

internal class UnityAdsAdViewAdapter(
    private val serverExtras: Bundle,
    private val adMarkup: String,
    private val adViewSize: CloudXAdViewSize,
    private var listener: CloudXAdViewAdapterListener?,
    private val logger: CloudXLogger,
    private val sdkVersion: String,
) : CloudXAdViewAdapter {

    /**
     * Main-looper handler used to deliver onAdLoaded, so the listener receives the banner view on
     * the UI thread whichever thread the SDK load callback uses.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Read from the SDK callbacks and the posted task, so it is atomic; load clears it, so a
     * destroyed adapter can be loaded again.
     */
    private val destroyed = AtomicBoolean(false)
    private var bannerAd: BannerAd? = null

    private fun createMediationInfo() = MediationInfo(
        "cloudx",
        sdkVersion,
        "3.2.0",
    )

    override fun destroy() {
        val placementId = serverExtras.getUnityAdsPlacementId()
        logger.d("Destroying banner ad for Unity Ads placement: $placementId")
        destroyed.set(true)
        bannerAd = null
        // Clearing listener turns every later listener?. call into a no-op, so no callback reaches
        // CloudX after destroy.
        listener = null
    }

    override fun load(params: CloudXAdapterLoadParams) {
        destroyed.set(false)

        if (!UnityAds.isInitialized()) {
            logger.e("Unity Ads SDK not initialized")
            listener?.onAdError(
                toCloudXError(
                    CloudXErrorCode.ADAPTER_NOT_INITIALIZED,
                    "Unity Ads SDK not initialized"
                )
            )
            return
        }

        val placementId = serverExtras.getUnityAdsPlacementId()
        if (placementId.isNullOrEmpty()) {
            logger.e("Unity Ads placement ID is null or empty")
            listener?.onAdError(
                toCloudXError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, "Unity Ads placement ID is null or empty"),
            )
            return
        }

        logger.d("Loading banner ad for Unity Ads placement: $placementId")

        // Create banner size based on requested size
        val bannerSize = when (adViewSize) {
            // Standard and MREC map to fixed sizes; any other value uses its own w and h, so a 728
            // by 90 request becomes BannerSize(728, 90).
            CloudXAdViewSize.Standard -> BannerSize(320, 50) // Standard banner
            CloudXAdViewSize.MREC -> BannerSize(300, 250) // MREC (300x250)
            else -> BannerSize(
                adViewSize.w,
                adViewSize.h,
            ) // Custom size
        }

        val showListener: BannerShowListener = object : BannerShowListener {
                override fun onClicked(bannerAd: BannerAd) {
                    logger.d("Banner ad clicked for Unity Ads placement: $placementId")
                    listener?.onAdClicked()
                }

                override fun onFailedToShow(bannerAd: BannerAd, error: UnityAdsError) {
                    logger.e("Banner ad failed to show for Unity Ads placement $placementId: ${error.message}")
                    listener?.onAdError(error.toCloudXError())
                }

                override fun onImpression(bannerAd: BannerAd) {
                    logger.d("Banner ad shown for Unity Ads placement: $placementId")
                    listener?.onAdDisplayed()
                    listener?.onAdImpression()
                }
            }

        val bannerConfig = BannerConfiguration.Builder(placementId, bannerSize, showListener)
            .withAdMarkup(adMarkup)
            .withMediationInfo(createMediationInfo())
            .build()

        fun expireBannerAd(expiredBannerAd: BannerAd) {
            logger.d("Banner ad expired for Unity Ads placement: $placementId")
            bannerAd = null
        }

        fun notifyBannerLoaded(loadedBannerAd: BannerAd) {
            // Identity check: if the banner expired (bannerAd set to null) or a newer load
            // replaced it between the post and this run, the stale banner is not reported.
            if (!destroyed.get() && bannerAd === loadedBannerAd) {
                listener?.onAdLoaded(loadedBannerAd.view)
            }
        }

        BannerAd.load(
            bannerConfig,
            object : LoadListener<BannerAd> {
                override fun onAdLoaded(unityAd: BannerAd?, error: UnityAdsError?) {
                    if (unityAd != null && error == null) {
                        logger.d("Banner ad loaded for Unity Ads placement: $placementId")
                        if (destroyed.get()) {
                            logger.d("Ignoring loaded banner after adapter destroy for Unity Ads placement: $placementId")
                            return
                        }
                        bannerAd = unityAd
                        // Expiry only clears the stored reference; the listener is not told, and a
                        // pending notifyBannerLoaded for this banner then does nothing.
                        unityAd.setOnAdExpired { ad: BannerAd ->
                            expireBannerAd(ad)
                        }
                        mainHandler.post {
                            notifyBannerLoaded(unityAd)
                        }
                    } else {
                        logger.e("Banner ad failed to load for Unity Ads placement $placementId: ${error?.message}")
                        // A null error together with a null ad still counts as a failure and is
                        // reported as an internal error.
                        listener?.onAdError(
                            error?.toCloudXError() ?: toCloudXError(
                                CloudXErrorCode.ADAPTER_INTERNAL_ERROR,
                                "[Unity Ads] Unknown load error",
                            ),
                        )
                    }
                }
            },
        )
    }
}
