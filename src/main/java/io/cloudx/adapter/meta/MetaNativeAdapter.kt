/*
 * Loads a Meta Audience Network native ad for the CloudX SDK and relays its events to a CloudX
 * native listener. load first checks that NativeAd.NativeOptions resolves, then reads and
 * validates the placement ID from serverExtras, builds options from localExtras, and starts an
 * asynchronous load with an optional bid payload. The listener from createAdListener wraps the
 * loaded ad, a MediaView and an AdOptionsView into MetaCloudXNativeAd, and forwards click,
 * impression, close and error events. nativeAd, listener and optedOut are state shared by load,
 * the Meta callbacks and destroy; once destroy has nulled listener, later callbacks reach no one.
 */
package io.cloudx.adapter.meta

import android.content.Context
import android.os.Bundle
import androidx.annotation.VisibleForTesting
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.MediaViewListener
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdListener
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXNativeAdAdapter
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterListener
import io.cloudx.sdk.toCloudXError

/**
 * Native ad adapter for Meta Audience Network.
 */
@VisibleForTesting
internal class MetaNativeAdapter(
    private val context: Context,
    private val serverExtras: Bundle,
    private val localExtras: Map<String, Any?>,
    private val adm: String?,
    private var listener: CloudXNativeAdAdapterListener?,
    private val logger: CloudXLogger,
) : CloudXNativeAdAdapter {

    /**
     * Set by load and cleared by destroy; onAdLoaded reads this field rather than the callback's
     * Ad and reports an internal error if it is null.
     */
    private var nativeAd: NativeAd? = null

    /**
     * Set when the user completes an AdChoices opt-out, so the ad close is reported only once.
     */
    private var optedOut: Boolean = false

    /**
     * Builds Meta `NativeOptions` from the boolean flags in the local extras.
     * Options not present fall back to Meta's defaults.
     */
    private fun buildNativeOptions(): NativeAd.NativeOptions {
        // An option is applied only when its key holds a Boolean true; false, an absent key or
        // another type leaves Meta's default, e.g. "video_start_unmuted" stored as the String
        // "true" fails the as? cast and is ignored.
        val options = NativeAd.NativeOptions()

        (localExtras["video_disable_fullscreen"] as? Boolean)?.let { disable ->
            if (disable) {
                options.setDisableFullScreen(true)
                logger.d("NativeOptions: disableFullScreen = true")
            }
        }

        (localExtras["video_start_unmuted"] as? Boolean)?.let { unmuted ->
            if (unmuted) {
                options.setUnMuteVolume(true)
                logger.d("NativeOptions: unMuteVolume = true")
            }
        }

        (localExtras["video_hide_media_controls"] as? Boolean)?.let { hide ->
            if (hide) {
                options.setHideMediaControls(true)
                logger.d("NativeOptions: hideMediaControls = true")
            }
        }

        return options
    }

    override fun destroy() {
        // The placement ID is looked up here only for the log line.
        val placementId = getMetaPlacementId(serverExtras)
        logger.d("Destroying native ad for Meta placement: $placementId")

        // Both calls are skipped by the safe calls when load never created an ad.
        nativeAd?.unregisterView()
        nativeAd?.destroy()

        nativeAd = null
        // With the listener nulled, any Meta callback arriving after destroy is dropped by the
        // listener?. calls.
        listener = null
    }

    /**
     * Every failure path reports through the listener and returns before a NativeAd is created.
     */
    override fun load(params: CloudXAdapterLoadParams) {
        // Check for proper Meta SDK version that supports native ads
        verifyClassesAvailable()
            .onFailure {
                val errorMessage = "Using a version of Meta SDK that does not support native ads"
                logger.e(errorMessage)
                listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION.toCloudXError(errorMessage))
                // onFailure is inline, so this return leaves load itself, not just the lambda.
                return
            }

        val placementId = getMetaPlacementId(serverExtras)

        // A null and an empty ID both take this path.
        if (placementId.isNullOrEmpty()) {
            val errorMessage = "Meta placement ID is null or empty"
            logger.e(errorMessage)
            listener?.onAdError(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(errorMessage))
            return
        }

        logger.d("Loading native ad for Meta placement: $placementId")

        // Create native ad with options
        val nativeOptions = buildNativeOptions()
        // Kept in the field so onAdLoaded and destroy reach the same instance; the icon size that
        // follows converts 40dp to pixels, e.g. 40 × 2.625 density = 105 px after toInt
        // truncation.
        nativeAd = NativeAd(context, placementId, nativeOptions)

        // Use 40dp as icon size
        val iconSizePx = (40 * context.resources.displayMetrics.density).toInt()

        // Build load config
        val loadConfig = nativeAd!!.buildLoadAdConfig()
            .withAdListener(createAdListener(placementId))
            .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
            .withPreloadedIconView(iconSizePx, iconSizePx)

        // A null or blank adm loads by placement ID alone; only a non-blank adm is attached as the
        // bid.
        adm?.takeIf { it.isNotBlank() }?.let { loadConfig.withBid(adm) }

        // The load is asynchronous; its outcome arrives through the listener built by
        // createAdListener.
        nativeAd!!.loadAd(loadConfig.build())
    }

    /**
     * Creates an NativeAdListener for handling Meta native ad events.
     */
    private fun createAdListener(placementId: String): NativeAdListener {
        return object : NativeAdListener {
            override fun onAdLoaded(ad: Ad) {
                logger.d("Native ad loaded for Meta placement: $placementId")

                // A null field here means the reference was cleared, for example by destroy,
                // before the load finished.
                val nativeAd = this@MetaNativeAdapter.nativeAd ?: run {
                    listener?.onAdError(
                        CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError(
                            "Native ad reference lost after load"
                        )
                    )
                    return
                }

                // Create MediaViews from the native ad
                val nativeAdMediaView = MediaView(context)
                nativeAdMediaView.setListener(createMediaViewListener(placementId))

                // The close handler below is the only source of onAdClosed in this adapter.
                val nativeAdOptionsView = AdOptionsView(context, nativeAd, null)
                // An AdChoices opt-out closes the ad; report the close only once.
                nativeAdOptionsView.setOnAdClosedListener {
                    // optedOut is never reset, so this adapter reports onAdClosed at most once
                    // however often the options view signals a close.
                    if (optedOut) return@setOnAdClosedListener
                    optedOut = true
                    logger.i("User completed AdChoices opt-out (reported/hid the ad)")
                    listener?.onAdClosed()
                }

                // Create wrapper native ad
                val cloudXNativeAd = MetaCloudXNativeAd(
                    metaNativeAd = nativeAd,
                    metaMediaView = nativeAdMediaView,
                    metaAdOptionsView = nativeAdOptionsView,
                    logger = logger
                )

                // The wrapper owns the MediaView and AdOptionsView built in this callback; each
                // successful load builds new ones.
                listener?.onNativeAdLoaded(cloudXNativeAd)
            }

            override fun onAdClicked(ad: Ad) {
                logger.d("Native ad clicked for Meta placement: $placementId")
                listener?.onAdClicked()
            }

            override fun onLoggingImpression(ad: Ad) {
                logger.d("Native ad impression for Meta placement: $placementId")
                listener?.onAdImpression()
            }

            /**
             * Only logged; nothing is forwarded to the CloudX listener.
             */
            override fun onMediaDownloaded(ad: Ad) {
                logger.d("Native ad media downloaded for Meta placement: $placementId")
            }

            override fun onError(ad: Ad, adError: AdError?) {
                logger.e("Native ad error for Meta placement $placementId: ${adError?.errorMessage} (${adError?.errorCode})")
                // The nullable AdError is passed as is to toCloudXError to produce the reported
                // CloudX error.
                listener?.onAdError(toCloudXError(adError))
            }
        }
    }

    /**
     * Creates a MediaViewListener that logs video events.
     */
    private fun createMediaViewListener(placementId: String): MediaViewListener {
        // Every callback here only logs with the placement ID; none reaches the CloudX listener.
        return object : MediaViewListener {
            override fun onComplete(mediaView: MediaView) {
                logger.d("MediaView video complete for $placementId")
            }

            override fun onEnterFullscreen(mediaView: MediaView) {
                logger.d("MediaView enter fullscreen for $placementId")
            }

            override fun onExitFullscreen(mediaView: MediaView) {
                logger.d("MediaView exit fullscreen for $placementId")
            }

            override fun onFullscreenBackground(mediaView: MediaView) {
                logger.d("MediaView fullscreen background for $placementId")
            }

            override fun onFullscreenForeground(mediaView: MediaView) {
                logger.d("MediaView fullscreen foreground for $placementId")
            }

            override fun onPause(mediaView: MediaView) {
                logger.d("MediaView video pause for $placementId")
            }

            override fun onPlay(mediaView: MediaView) {
                logger.d("MediaView video play for $placementId")
            }

            override fun onVolumeChange(mediaView: MediaView, volume: Float) {
                logger.d("MediaView volume change for $placementId: $volume")
            }
        }
    }

    companion object {
        /**
         * Checks that the Meta SDK provides native ad options.
         */
        private fun verifyClassesAvailable(): Result<Any> {
            // runCatching turns a failure to resolve the class into a failed Result, which load
            // reports as an invalid configuration.
            return runCatching { NativeAd.NativeOptions::class.java }
        }
    }
}
