/*
 * Loads a Mintegral banner from a bid response and relays its events to the CloudX ad view
 * listener. load first checks that the Mintegral SDK is initialized, then that the placement ID,
 * ad unit ID and adm are present. It reports the first failed check through onAdError and stops
 * there. Only after all checks pass does it build an MBBannerView, attach the inner listener and
 * call loadFromBid. The inner listener maps Mintegral callbacks onto CloudX ones. destroy releases
 * the view and drops the listener, so later callbacks reach no one, because every notification
 * uses a null-safe call.
 */
package io.cloudx.adapter.mintegral

import android.content.Context
import android.os.Bundle
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.toCloudXError

internal class MintegralAdViewAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adm: String,
    private val adViewSize: CloudXAdViewSize,
    private var listener: CloudXAdViewAdapterListener?,
    private val logger: CloudXLogger
) : CloudXAdViewAdapter {

    /**
     * Set only by load, and kept until destroy releases it and clears the reference.
     */
    private var bannerView: MBBannerView? = null

    override fun destroy() {
        val placementId = serverExtras.getMintegralPlacementId()
        logger.d("Destroying banner ad for Mintegral placement: $placementId")
        // If load never built a view, bannerView is null and release is skipped.
        bannerView?.release()
        bannerView = null
        // After this, any callback arriving from Mintegral does nothing, since each call goes
        // through listener?.
        listener = null
    }

    override fun load(params: CloudXAdapterLoadParams) {
        if (!isMintegralSdkInitialized()) {
            logger.e("Mintegral SDK not initialized")
            listener?.onAdError(
                error = CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(
                    "Mintegral SDK not initialized"
                )
            )
            return
        }

        // Extract required identifiers
        val placementId = serverExtras.getMintegralPlacementId()
        val adUnitId = serverExtras.getMintegralAdUnitId()

        // Validate required parameters
        if (placementId.isNullOrEmpty()) {
            logger.e("Mintegral placement ID is null or empty")
            listener?.onAdError(
                error = CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "Mintegral placement ID is null or empty"
                )
            )
            return
        }

        if (adUnitId.isNullOrEmpty()) {
            logger.e("Mintegral ad unit ID is null or empty")
            listener?.onAdError(
                error = CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "Mintegral ad unit ID is null or empty"
                )
            )
            return
        }

        // Validate bid token (adm)
        if (adm.isEmpty()) {
            logger.e("Mintegral bid token (adm) is empty")
            listener?.onAdError(
                error = CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "Mintegral bid token (adm) is empty"
                )
            )
            return
        }

        logger.d("Loading banner ad for Mintegral placement: $placementId, adUnit: $adUnitId")

        // Create banner size based on requested size (Mintegral banner type constants)
        val bannerSize = when (adViewSize) {
            // Standard maps to type 4, MREC to 2 and any other size to 5, each with the requested
            // width and height, so an MREC becomes BannerSize(2, w, h).
            CloudXAdViewSize.Standard -> BannerSize(4, adViewSize.w, adViewSize.h)
            CloudXAdViewSize.MREC -> BannerSize(2, adViewSize.w, adViewSize.h)
            else -> BannerSize(5, adViewSize.w, adViewSize.h)
        }

        // Initialize MBBannerView
        bannerView = MBBannerView(context).apply {
            // placementId and adUnitId are non-null here, because the checks above return on null
            // or empty values.
            init(bannerSize, placementId, adUnitId)
            setRefreshTime(0) // Disable auto refresh for CloudX
            setAllowShowCloseBtn(false) // Disable close button
            // A fresh listener is created on each load; its placement ID is used only in log
            // messages.
            setBannerAdListener(MintegralBannerAdListener(placementId))
        }

        logger.d("Starting to load banner ad from bid for Mintegral placement: $placementId")
        // Load ad from bid token
        bannerView?.loadFromBid(adm)
    }


    private inner class MintegralBannerAdListener(private val placementId: String) : BannerAdListener {

        override fun onLoadSuccessed(mbridgeIds: MBridgeIds?) {
            val creativeId = bannerView?.creativeIdWithUnitId
            logger.d("Banner ad loaded for Mintegral placement: $placementId, creativeId: $creativeId")

            // If destroy has already cleared bannerView, onAdLoaded is not called.
            bannerView?.let { banner ->
                listener?.onAdLoaded(banner)
            }
        }

        override fun onLoadFailed(mbridgeIds: MBridgeIds?, errorMsg: String?) {
            logger.e("Banner ad failed to load for Mintegral placement $placementId: $errorMsg")
            listener?.onAdError(error = errorMsg.toMintegralError())
        }

        override fun onLogImpression(mbridgeIds: MBridgeIds?) {
            logger.d("Banner ad impression for Mintegral placement: $placementId")
            // One Mintegral impression callback yields both onAdDisplayed and onAdImpression, in
            // that order.
            listener?.onAdDisplayed()
            listener?.onAdImpression()
        }

        override fun onClick(mbridgeIds: MBridgeIds?) {
            logger.d("Banner ad clicked for Mintegral placement: $placementId")
            listener?.onAdClicked()
        }

        /**
         * Leaving the app and full-screen changes are only logged, with no CloudX callback.
         */
        override fun onLeaveApp(mbridgeIds: MBridgeIds?) {
            logger.d("Banner ad left application for Mintegral placement: $placementId")
        }

        override fun showFullScreen(mbridgeIds: MBridgeIds?) {
            logger.d("Banner ad expanded to fullscreen for Mintegral placement: $placementId")
        }

        override fun closeFullScreen(mbridgeIds: MBridgeIds?) {
            logger.d("Banner ad closed fullscreen for Mintegral placement: $placementId")
        }

        override fun onCloseBanner(mbridgeIds: MBridgeIds?) {
            logger.d("Banner ad close button clicked for Mintegral placement: $placementId")
            // Closing the banner is reported to CloudX as hidden.
            listener?.onAdHidden()
        }
    }
}
