/*
 * Wraps Mintegral's bid-based rewarded video handler behind the CloudX rewarded adapter contract.
 * load checks SDK state, server extras and the bid token, then gets a handler from
 * MintegralHandlerCache keyed by placement and unit, attaches an inner listener and loads from the
 * bid. show and isAdReady read the same handler field. The inner listener turns Mintegral
 * callbacks into calls on the adapter's nullable listener. Calls run as load, then show once the
 * handler reports isBidReady, and destroy clears both handler and listener.
 */
package io.cloudx.adapter.mintegral

import android.content.Context
import android.os.Bundle
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.toCloudXError

/**
 * Mintegral adapter
 */
internal class MintegralRewardedAdapter(
    val context: Context,
    val serverExtras: Bundle,
    val adm: String,
    val reward: CloudXReward,
    var listener: CloudXRewardedAdapterListener?,
    val logger: CloudXLogger
) : CloudXRewardedAdapter {

    /**
     * Set only by load and cleared by destroy. While it is null, show reports ADAPTER_AD_NOT_READY
     * and isAdReady returns false.
     */
    private var rewardedHandler: MBBidRewardVideoHandler? = null

    override fun load(params: CloudXAdapterLoadParams) {
        // Each failed check sends one onAdError and returns before any handler is touched, so
        // rewardedHandler keeps whatever value it had before.
        if (!isMintegralSdkInitialized()) {
            logger.e("Mintegral SDK not initialized")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError("Mintegral SDK not initialized")
            )
            return
        }

        val placementId = serverExtras.getMintegralPlacementId()
        val adUnitId = serverExtras.getMintegralAdUnitId()

        // isNullOrEmpty also smart-casts placementId to a non-null String, which the cache call
        // and the listener constructor need.
        if (placementId.isNullOrEmpty()) {
            logger.e("Mintegral placement ID is null or empty")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError("Mintegral placement ID is null or empty")
            )
            return
        }

        if (adUnitId.isNullOrEmpty()) {
            logger.e("Mintegral ad unit ID is null or empty")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError("Mintegral ad unit ID is null or empty")
            )
            return
        }

        val admString = adm
        // Only an empty token is rejected here; a blank but non-empty token still reaches
        // loadFromBid.
        if (admString.isEmpty()) {
            logger.e("Mintegral bid token (adm) is empty")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError("Mintegral bid token (adm) is empty")
            )
            return
        }

        logger.d("Loading rewarded ad for Mintegral placement: $placementId, adUnit: $adUnitId")

        // The listener is attached before loadFromBid, so the load result from this handler is
        // routed to this adapter. A second load replaces the listener on the handler it gets back.
        rewardedHandler = MintegralHandlerCache.getOrCreateRewardedHandler(
            context = context,
            placementId = placementId,
            unitId = adUnitId
        ).apply {
            setRewardVideoListener(MintegralRewardedVideoListener(placementId))
            logger.d("Starting to load rewarded ad from bid for Mintegral placement: $placementId")
            loadFromBid(admString)
        }
    }

    override fun show(params: CloudXAdapterShowParams) {
        // The placement ID is used only for logging here and may be null.
        val placementId = serverExtras.getMintegralPlacementId()
        logger.d("Attempting to show rewarded ad for Mintegral placement: $placementId")

        val handler = rewardedHandler
        if (handler == null) {
            logger.w("Rewarded ad handler is null")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError("Rewarded ad handler is null")
            )
            return
        }

        // The result of showFromBid arrives later through onAdShow or onShowFail, not as a return
        // value.
        if (handler.isBidReady) {
            logger.d("Showing rewarded ad for Mintegral placement: $placementId")
            handler.showFromBid(params.activity)
        } else {
            logger.w("Rewarded ad is not ready to show (isBidReady=false)")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError("Rewarded ad is not ready to show (isBidReady=false)")
            )
        }
    }

    override fun isAdReady(): Boolean {
        // False before load, after destroy, and until the handler reports its bid ready.
        return rewardedHandler?.isBidReady ?: false
    }

    /**
     * The handler stays in MintegralHandlerCache; the listener attached at load is detached so the
     * cached handler no longer reaches this adapter.
     */
    override fun destroy() {
        val placementId = serverExtras.getMintegralPlacementId()
        logger.d("Destroying rewarded ad for Mintegral placement: $placementId")
        rewardedHandler?.setRewardVideoListener(null)
        rewardedHandler = null
        // With the listener null, any later inner-listener callback becomes a no-op through the
        // safe calls.
        listener = null
    }

    /**
     * This is an inner class so it can read the enclosing adapter's rewardedHandler, reward and
     * listener at callback time, not at creation.
     */
    inner class MintegralRewardedVideoListener(private val placementId: String) : RewardVideoListener {
        override fun onVideoLoadSuccess(ids: MBridgeIds?) {
            // The creative ID is read only for the log line.
            val creativeId = rewardedHandler?.creativeIdWithUnitId
            logger.d("Rewarded video loaded for Mintegral placement: $placementId, creativeId: $creativeId")
            listener?.onAdLoaded()
        }

        override fun onVideoLoadFail(ids: MBridgeIds?, errorMessage: String?) {
            logger.e("Rewarded video failed to load for Mintegral placement $placementId: $errorMessage")
            // The message is mapped by content, so for example "load timeout" arrives as
            // ADAPTER_TIMEOUT and a null message as ADAPTER_INTERNAL_ERROR.
            listener?.onAdError(errorMessage.toMintegralError())
        }

        override fun onAdShow(ids: MBridgeIds?) {
            logger.d("Rewarded ad displayed for Mintegral placement: $placementId")
            // One Mintegral show callback yields both CloudX events, displayed first, then
            // impression.
            listener?.onAdDisplayed()
            listener?.onAdImpression()
        }

        override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
            // A null rewardInfo counts as an incomplete view. The reward fires only on a complete
            // view and before onAdHidden, which fires on every close.
            val isCompleteView = rewardInfo?.isCompleteView ?: false
            logger.d("Rewarded ad closed for Mintegral placement: $placementId, isCompleteView: $isCompleteView")
            if (isCompleteView) {
                listener?.onUserRewarded(reward)
            }
            listener?.onAdHidden()
        }

        override fun onShowFail(ids: MBridgeIds?, errorMessage: String?) {
            logger.e("Rewarded ad failed to show for Mintegral placement $placementId: $errorMessage")
            // Show failures always map to ADAPTER_DISPLAY_FAILED, whatever the message. A null
            // message gets default text.
            listener?.onAdError(CloudXErrorCode.ADAPTER_DISPLAY_FAILED.toCloudXError("[Mintegral] ${errorMessage ?: "Ad display failed"}"))
        }

        override fun onVideoAdClicked(ids: MBridgeIds?) {
            logger.d("Rewarded ad clicked for Mintegral placement: $placementId")
            listener?.onAdClicked()
        }

        /**
         * This callback and the two below only log and raise no CloudX event.
         */
        override fun onVideoComplete(ids: MBridgeIds?) {
            logger.d("Rewarded video complete for Mintegral placement: $placementId")
        }

        override fun onEndcardShow(ids: MBridgeIds?) {
            logger.d("Rewarded endcard displayed for Mintegral placement: $placementId")
        }

        override fun onLoadSuccess(ids: MBridgeIds?) {
            logger.d("Rewarded campaign loaded for Mintegral placement: $placementId")
        }
    }
}
