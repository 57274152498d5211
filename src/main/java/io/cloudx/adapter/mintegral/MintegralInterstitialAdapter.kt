/*
 * Adapts a Mintegral bid interstitial to the CloudX interstitial adapter contract. load checks
 * that the SDK is set up, checks the placement and ad unit IDs from the server extras and the bid
 * token, then takes the shared handler for that ad unit from MintegralHandlerCache, attaches an
 * inner listener and loads from the bid. Load and show results reach CloudX only through that
 * inner listener, which forwards them to the adapter's listener field. show works only after load
 * has stored a handler and that handler reports a ready bid. After destroy, both fields are null,
 * so show reports nothing and callbacks forward nothing.
 */
package io.cloudx.adapter.mintegral

import android.content.Context
import android.os.Bundle
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
import io.cloudx.sdk.toCloudXError

/**
 * listener is a var so that destroy can null it; every forward uses a safe call, so events after
 * destroy are dropped.
 */
class MintegralInterstitialAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adm: String,
    private var listener: CloudXInterstitialAdapterListener?,
    private val logger: CloudXLogger
) : CloudXInterstitialAdapter {

    /**
     * Set by load and cleared by destroy; null means no load has reached the handler step, which
     * show and isAdReady treat as not ready.
     */
    private var interstitialHandler: MBBidNewInterstitialHandler? = null

    override fun load(params: CloudXAdapterLoadParams) {
        // Validate SDK initialization
        if (!isMintegralSdkInitialized()) {
            logger.e("Mintegral SDK not initialized")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(
                    "Mintegral SDK not initialized"
                )
            )
            // Each failed check reports one error and returns, so only the first failing check is
            // reported and no handler is fetched or stored.
            return
        }

        // Extract required parameters from server extras
        // placementId and adUnitId are used to create/cache the handler instance
        val placementId = serverExtras.getMintegralPlacementId()
        val adUnitId = serverExtras.getMintegralAdUnitId()

        // Validate parameters
        if (placementId.isNullOrEmpty()) {
            logger.e("Mintegral placement ID is null or empty")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "Mintegral placement ID is null or empty"
                )
            )
            return
        }

        if (adUnitId.isNullOrEmpty()) {
            logger.e("Mintegral ad unit ID is null or empty")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "Mintegral ad unit ID is null or empty"
                )
            )
            return
        }

        // An empty bid token is rejected here because it is the only argument passed to
        // loadFromBid.
        if (adm.isEmpty()) {
            logger.e("Mintegral bid token (adm) is empty")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "Mintegral bid token (adm) is empty"
                )
            )
            return
        }

        logger.d("Loading interstitial ad for Mintegral placement: $placementId, adUnit: $adUnitId")

        // Get or create cached singleton interstitial handler
        val handler = MintegralHandlerCache.getOrCreateInterstitialHandler(
            context = context,
            placementId = placementId,
            unitId = adUnitId
        )
        // Stored before the listener is attached and the load starts, so onResourceLoadSuccess can
        // read the creative ID from it. The cache keys on the ad unit ID, so any other adapter
        // loading the same ad unit gets this same handler object.
        interstitialHandler = handler

        // Set listener
        handler.setInterstitialVideoListener(
            MintegralInterstitialListener(placementId)
        )

        // Load ad from bid token
        logger.d("Starting to load interstitial ad from bid for Mintegral placement: $placementId")
        // Returns no result; success or failure arrives later through onResourceLoadSuccess or
        // onResourceLoadFail.
        handler.loadFromBid(adm)
    }

    /**
     * The placement ID is read again from the extras here only for logging.
     */
    override fun show(params: CloudXAdapterShowParams) {
        val placementId = serverExtras.getMintegralPlacementId()

        logger.d("Attempting to show interstitial ad for Mintegral placement: $placementId")

        // Validate handler exists
        val handler = interstitialHandler
        // Null when load was never called, when load stopped at a check before the handler step,
        // or after destroy ran.
        if (handler == null) {
            logger.w("Interstitial ad handler is null")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(
                    "Interstitial ad handler is null"
                )
            )
            return
        }

        // Check if ad is ready to show
        if (!handler.isBidReady()) {
            // A handler that is present but has no ready bid covers a load still in progress as
            // well as one that failed.
            logger.w("Interstitial ad is not ready to show (isBidReady=false)")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(
                    "Interstitial ad is not ready to show (isBidReady=false)"
                )
            )
            return
        }

        logger.d("Showing interstitial ad for Mintegral placement: $placementId")

        // Show interstitial
        handler.showFromBid(params.activity)
    }

    override fun isAdReady(): Boolean {
        // Comparing with true turns a null handler into false instead of null.
        return interstitialHandler?.isBidReady() == true
    }

    override fun destroy() {
        val placementId = serverExtras.getMintegralPlacementId()
        logger.d("Destroying interstitial ad for Mintegral placement: $placementId")

        // Only this adapter's references are dropped; the handler stays in MintegralHandlerCache.
        // The listener attached at load is detached so the cached handler no longer reaches this
        // adapter.
        interstitialHandler?.setInterstitialVideoListener(null)
        interstitialHandler = null
        listener = null
    }

    /**
     * Native Mintegral interstitial ad listener implementation
     * Uses NewInterstitialListener for bid ad support (loadFromBid/showFromBid)
     */
    private inner class MintegralInterstitialListener(
        private val placementId: String
    ) : NewInterstitialListener {

        /**
         * Only logs; the adapter reports an ad as loaded only once its resources arrive.
         */
        override fun onLoadCampaignSuccess(ids: MBridgeIds?) {
            logger.d("Interstitial campaign loaded for Mintegral placement: $placementId")
        }

        override fun onResourceLoadSuccess(ids: MBridgeIds?) {
            // Reads the adapter's field, so after destroy this yields null.
            val creativeId = interstitialHandler?.getCreativeIdWithUnitId()
            logger.d("Interstitial ad resources loaded for Mintegral placement: $placementId, creativeId: $creativeId")
            listener?.onAdLoaded()
        }

        override fun onResourceLoadFail(ids: MBridgeIds?, errorMsg: String?) {
            logger.e("Interstitial ad failed to load for Mintegral placement $placementId: $errorMsg")
            // The raw message, possibly null, is passed to toMintegralError; show failures below
            // use the fixed display-failed code instead.
            listener?.onAdError(
                errorMsg.toMintegralError()
            )
        }

        override fun onAdShow(ids: MBridgeIds?) {
            logger.d("Interstitial ad displayed for Mintegral placement: $placementId")
            // The single Mintegral show event is reported to CloudX as both displayed and
            // impression, in that order.
            listener?.onAdDisplayed()
            listener?.onAdImpression()
        }

        override fun onShowFail(ids: MBridgeIds?, errorMsg: String?) {
            logger.e("Interstitial ad failed to show for Mintegral placement $placementId: $errorMsg")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_DISPLAY_FAILED.toCloudXError(
                    "[Mintegral] ${errorMsg ?: "Ad display failed"}"
                )
            )
        }

        override fun onAdClicked(ids: MBridgeIds?) {
            logger.d("Interstitial ad clicked for Mintegral placement: $placementId")
            listener?.onAdClicked()
        }

        override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
            logger.d("Interstitial ad closed for Mintegral placement: $placementId")
            // rewardInfo is ignored, and every close is reported as hidden.
            listener?.onAdHidden()
        }

        override fun onVideoComplete(ids: MBridgeIds?) {
            logger.d("Interstitial video complete for Mintegral placement: $placementId")
        }

        override fun onEndcardShow(ids: MBridgeIds?) {
            logger.d("Interstitial endcard displayed for Mintegral placement: $placementId")
        }

        override fun onAdCloseWithNIReward(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
            // The interstitial grants no reward, so this only logs and forwards nothing.
            logger.w("Unexpected reward on interstitial ad (not supported): $rewardInfo")
        }
    }
}
