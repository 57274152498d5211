/*
 * Shows an InMobi banner through the CloudX ad-view adapter interface. load checks that the SDK is
 * initialized and that the placement ID is positive. It then creates an InMobiBanner, configures
 * it with partner extras, no animation and no auto refresh, sizes it in pixels and loads it from
 * the adm payload. The object from createAdListener passes InMobi events on to the CloudX
 * listener. destroy releases the banner and drops the listener.
 */
package io.cloudx.adapter.inmobi

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener
import com.inmobi.sdk.InMobiSdk

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.toCloudXError

class InMobiAdViewAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adm: String,
    private val adViewSize: CloudXAdViewSize,
    private var listener: CloudXAdViewAdapterListener?,
    private val logger: CloudXLogger,
    private val sdkVersion: String
) : CloudXAdViewAdapter {

    /**
     * Set by load and cleared by destroy; it is null before the first load and after destroy.
     */
    private var banner: InMobiBanner? = null

    /**
     * When banner is null, as before any load or on a second call, only the log line and the two
     * clearing assignments take effect.
     */
    override fun destroy() {
        val inMobiPlacementId = serverExtras.getInMobiPlacementId()
        logger.d("Destroying banner ad for InMobi placement: $inMobiPlacementId")

        // Destroy the banner if it exists
        banner?.destroy()

        banner = null
        listener = null
    }

    override fun load(params: CloudXAdapterLoadParams) {
        // Failures are reported through onAdError and return before any banner is created, so
        // banner keeps whatever value it had before.
        if (!InMobiSdk.isSDKInitialized()) {
            logger.e("InMobi SDK not initialized")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED
                    .toCloudXError("InMobi SDK not initialized")
            )
            return
        }

        // Extract placement ID from server extras
        val inMobiPlacementId = serverExtras.getInMobiPlacementId()
        // Zero and negative IDs are rejected along with a missing one; only a positive Long goes
        // on to InMobiBanner.
        if (inMobiPlacementId == null || inMobiPlacementId <= 0) {
            logger.e("InMobi placement ID is null or invalid")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS
                    .toCloudXError("InMobi placement ID is null or invalid")
            )
            return
        }

        logger.d("Loading banner ad for InMobi placement: $inMobiPlacementId")

        // Create InMobiBanner instance with context and placement ID
        val inMobiBanner = InMobiBanner(context, inMobiPlacementId)
        // Stored before the banner is configured and loaded, so destroy can reach it while the
        // load is still pending.
        banner = inMobiBanner
        inMobiBanner.apply {
            // Set InMobi extras for the SDK version
            setExtras(getInMobiExtras(sdkVersion))
            setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF)
            setEnableAutoRefresh(false) // Disable auto refresh
            // The listener's current value is passed in and captured, so the callbacks use the
            // listener as it was when load ran.
            setListener(createAdListener(inMobiPlacementId, listener))

            // Convert CloudX ad view size to pixel dimensions and set layout params
            val (width, height) = when (adViewSize) {
                CloudXAdViewSize.Standard -> Pair(320, 50)
                CloudXAdViewSize.MREC -> Pair(300, 250)
                else -> Pair(adViewSize.w, adViewSize.h)
            }

            // Dp become pixels by multiplying by the display density and truncating: an MREC at
            // density 2.75 gives 825 by 687 pixels, since 250 × 2.75 = 687.5.
            val layoutParams = FrameLayout.LayoutParams(
                (width * context.resources.displayMetrics.density).toInt(),
                (height * context.resources.displayMetrics.density).toInt()
            )
            setLayoutParams(layoutParams)

            logger.d("Starting to load banner ad for InMobi placement: $inMobiPlacementId")

            // Load the ad from the adm payload
            load(adm.toByteArray())
        }
    }

    /**
     * Creates InMobi ad listener.
     */
    private fun createAdListener(
        inMobiPlacementId: Long,
        adListener: CloudXAdViewAdapterListener?
    ): BannerAdEventListener {
        // Only load success, load failure, impression and click reach adListener; the other
        // callbacks are only logged.
        return object : BannerAdEventListener() {
            override fun onAdLoadSucceeded(inMobiAdView: InMobiBanner, info: AdMetaInfo) {
                logger.d("Banner ad loaded for InMobi placement: $inMobiPlacementId")
                adListener?.onAdLoaded(inMobiAdView)

            }

            override fun onAdLoadFailed(inMobiAdView: InMobiBanner, status: InMobiAdRequestStatus) {
                logger.e("Banner ad failed to load for InMobi placement $inMobiPlacementId with error: ${status.message} (${status.getStatusCode()})")
                adListener?.onAdError(status.convertToCloudXError())
            }

            override fun onAdImpression(inMobiAdView: InMobiBanner) {
                logger.d("Banner ad impression logged for InMobi placement: $inMobiPlacementId")
                adListener?.onAdDisplayed() // For banner ads onAdImpression -> onAdDisplayed
                adListener?.onAdImpression()
            }

            override fun onAdFetchSuccessful(inMobiAdView: InMobiBanner, info: AdMetaInfo) {
                logger.d("Banner ad fetched for InMobi placement: $inMobiPlacementId")
            }

            /**
             * A fetch failure is only logged; a CloudX error is sent only from onAdLoadFailed.
             */
            override fun onAdFetchFailed(inMobiAdView: InMobiBanner, status: InMobiAdRequestStatus) {
                logger.e("Banner ad fetch failed for InMobi placement $inMobiPlacementId: ${status.message}")
            }

            override fun onAdDisplayed(inMobiAdView: InMobiBanner) {
                logger.d("Banner ad displayed for InMobi placement: $inMobiPlacementId")
            }

            override fun onAdDismissed(inMobiAdView: InMobiBanner) {
                logger.d("Banner ad dismissed for InMobi placement: $inMobiPlacementId")
            }

            override fun onAdClicked(inMobiAdView: InMobiBanner, eventData: Map<Any, Any>) {
                logger.d("Banner ad clicked for InMobi placement: $inMobiPlacementId")
                adListener?.onAdClicked()
            }

            override fun onRewardsUnlocked(
                inMobiAdView: InMobiBanner,
                rewards: Map<Any, Any>
            ) {
                // Rewards are not passed to adListener; they are only logged as a warning.
                logger.w("Unexpected reward on banner ad (not supported): $rewards")

            }

            override fun onUserLeftApplication(inMobiAdView: InMobiBanner) {
                logger.d("User left application for InMobi placement: $inMobiPlacementId")
            }
        }

    }

}
