/*
 * Loads and tracks one Meta banner for the CloudX SDK. load reads the Meta placement ID from the
 * server extras, picks a Meta size from the CloudX size, creates an AdView and loads the bid
 * markup with a listener that turns Meta callbacks into CloudX ones. destroy releases the view and
 * drops the listener.
 */
package io.cloudx.adapter.meta

import android.content.Context
import android.os.Bundle
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.toCloudXError

/**
 * Meta (Facebook) banner (ad view) implementation.
 */
internal class MetaAdViewAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val adm: String,
    private val adViewSize: CloudXAdViewSize,
    private var listener: CloudXAdViewAdapterListener?,
    private val logger: CloudXLogger,
) : CloudXAdViewAdapter {

    /**
     * Set only after the placement ID is valid; onAdLoaded reports this field, so once destroy
     * clears it a late load callback reports nothing.
     */
    private var adView: AdView? = null

    override fun destroy() {
        val placementId = getMetaPlacementId(serverExtras)
        logger.d("Destroying banner ad for Meta placement: $placementId")
        adView?.destroy()
        adView = null
        // The AdListener built in load keeps its own captured listener reference, so clearing this
        // field affects only code that reads the field.
        listener = null
    }

    override fun load(params: CloudXAdapterLoadParams) {
        // Extract Meta placement ID from server extras
        val placementId = getMetaPlacementId(serverExtras)

        // A missing or empty ID fails at once with an invalid server extras error and creates no
        // AdView.
        if (placementId.isNullOrEmpty()) {
            logger.e("Meta placement ID is null or empty")
            listener?.onAdError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "Meta placement ID is null or empty"
                )
            )
            return
        }

        logger.d("Loading banner ad for Meta placement: $placementId")
        // Only CloudXAdViewSize.standard maps to the 50-high banner; every other size gets the
        // 250-high rectangle.
        val adSize = when (adViewSize) {
            CloudXAdViewSize.standard -> AdSize.BANNER_HEIGHT_50
            else -> AdSize.RECTANGLE_HEIGHT_250
        }

        val adViewInstance = AdView(context, placementId, adSize)
        adView = adViewInstance

        logger.d("Starting to load banner ad for Meta placement: $placementId")
        // The auction's bid markup is attached through withBid, so the load serves that bid for
        // the placement.
        adViewInstance.loadAd(
            adViewInstance.buildLoadAdConfig()
                .withAdListener(createAdListener(placementId, listener))
                .withBid(adm)
                .build()
        )
    }

    private fun createAdListener(
        placementId: String,
        listener: CloudXAdViewAdapterListener?
    ): AdListener {
        return object : AdListener {
            /**
             * The error can be null; the log then shows null for both message and code, and the
             * nullable value is still passed to toCloudXError.
             */
            override fun onError(ad: Ad, error: AdError?) {
                logger.e("Banner ad error for Meta placement $placementId with error: ${error?.errorMessage} (${error?.errorCode})")
                listener?.onAdError(error.toCloudXError())
            }

            override fun onAdLoaded(ad: Ad) {
                logger.d("Banner ad loaded for Meta placement: $placementId")
                adView?.let { listener?.onAdLoaded(it) }
            }

            override fun onAdClicked(ad: Ad) {
                logger.d("Banner ad clicked for Meta placement: $placementId")
                listener?.onAdClicked()
            }

            override fun onLoggingImpression(ad: Ad) {
                logger.d("Banner ad impression logged for Meta placement: $placementId")
                // A single Meta impression callback drives both the CloudX displayed and
                // impression events, in that order.
                listener?.onAdDisplayed()
                listener?.onAdImpression()
            }
        }
    }
}
