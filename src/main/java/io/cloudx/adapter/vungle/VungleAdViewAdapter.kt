/*
 * Loads and shows a Vungle banner or MREC for CloudX and turns the SDK's banner callbacks into
 * CloudX ad view events. load checks that the SDK is started and a placement ID exists, then
 * creates a VungleBannerView, attaches a listener and starts loading with the bid markup. destroy
 * detaches and finishes the view and drops the listener. The bannerView field is shared: load
 * writes it, onAdLoaded reads it when the callback fires, and destroy clears it, so a destroy
 * before the callback turns the load into an error.
 */
package io.cloudx.adapter.vungle

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleAdSize
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleBannerView
import com.vungle.ads.VungleError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams

class VungleAdViewAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adm: String,
    private val adViewSize: CloudXAdViewSize,
    private var listener: CloudXAdViewAdapterListener?,
    private val logger: CloudXLogger,
) : CloudXAdViewAdapter {

    /**
     * Null before load and after destroy. If it is null when the SDK reports a load, that load is
     * reported as an error.
     */
    private var bannerView: VungleBannerView? = null

    /**
     * The CloudX listener is passed in and captured, so events go to the listener held at load
     * time, not to the current value of the field.
     */
    private fun createAdListener(
        placementId: String,
        adViewListener: CloudXAdViewAdapterListener?
    ): BannerAdListener =
            object : BannerAdListener {
                override fun onAdEnd(baseAd: BaseAd) {
                    logger.d("Banner ad ended for Vungle placement: $placementId")
                    adViewListener?.onAdHidden()
                }

                override fun onAdStart(baseAd: BaseAd) {
                    logger.d("Banner ad started for Vungle placement: $placementId")
                }

                override fun onAdClicked(baseAd: BaseAd) {
                    logger.d("Banner ad clicked for Vungle placement: $placementId")
                    adViewListener?.onAdClicked()
                }

                override fun onAdLeftApplication(baseAd: BaseAd) {
                    logger.d("Banner ad left application for Vungle placement: $placementId")
                }

                override fun onAdImpression(baseAd: BaseAd) {
                    logger.d("Banner ad impression logged for Vungle placement: $placementId")
                    // One SDK impression callback sends CloudX both the displayed event and the
                    // impression event.
                    adViewListener?.onAdDisplayed()
                    adViewListener?.onAdImpression()
                }

                override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                    logger.e("Banner ad failed to load for Vungle placement $placementId with error: ${adError.errorMessage} (${adError.code})")
                    adViewListener?.onAdError(adError.convertToCloudXError())
                }

                override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
                    logger.e("Banner ad failed to play for Vungle placement $placementId with error: ${adError.errorMessage} (${adError.code})")
                    adViewListener?.onAdError(adError.convertToCloudXError(true))
                }

                override fun onAdLoaded(baseAd: BaseAd) {
                    logger.d("Banner ad loaded for Vungle placement: $placementId")
                    // The field is read now rather than captured at load time, so a destroy that
                    // ran before this callback is caught here.
                    val bannerView = bannerView
                    if (bannerView != null) {
                        bannerView.setGravity(Gravity.CENTER)
                        adViewListener?.onAdLoaded(bannerView)
                    } else {
                        val errorMsg =
                            "Vungle onAdLoaded fired but bannerView was null (placement: $placementId)"
                        logger.e(errorMsg)
                        adViewListener?.onAdError(
                            CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE.toCloudXError(
                                errorMsg
                            )
                        )
                    }
                }
            }

    override fun destroy() {
        // The placement ID is read again only for the log line.
        val placementId = getVunglePlacementId(serverExtras)
        logger.d("Destroying banner ad for Vungle placement: $placementId")
        bannerView?.apply {
            // With the listener detached first, later SDK callbacks from this view have no
            // listener to reach.
            setAdListener(null)
            finishAd()
        }
        bannerView = null
        listener = null
    }

    override fun load(params: CloudXAdapterLoadParams) {
        // Checked first, so no view is created while the SDK is not started; instead the listener
        // gets ADAPTER_NOT_INITIALIZED.
        if (!VungleAds.isInitialized()) {
            val errorMsg = "Vungle SDK not initialized"
            logger.e(errorMsg)
            listener?.onAdError(CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(errorMsg))
            return
        }

        val placementId = getVunglePlacementId(serverExtras)

        if (placementId.isNullOrEmpty()) {
            val errorMsg = "Vungle placement ID is null or empty"
            logger.e(errorMsg)
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    errorMsg
                )
            )
            return
        }

        logger.d("Loading banner ad for Vungle placement: $placementId")

        // Any CloudX size other than Standard and MREC falls back to the standard banner size
        // instead of failing.
        val vungleAdSize = when (adViewSize) {
            CloudXAdViewSize.Standard -> VungleAdSize.BANNER
            CloudXAdViewSize.MREC -> VungleAdSize.MREC
            else -> VungleAdSize.BANNER
        }

        bannerView = VungleBannerView(context, placementId, vungleAdSize)
        bannerView?.apply {
            // The listener is set before load(adm), so it is in place when loading starts.
            setAdListener(createAdListener(placementId, listener))
            logger.d("Starting to load banner ad for Vungle placement: $placementId")
            load(adm)
        }
    }
}
