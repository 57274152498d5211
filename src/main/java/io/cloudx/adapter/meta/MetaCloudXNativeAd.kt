/*
 * Exposes a loaded Meta native ad through the CloudX native ad interface. Text and icon values are
 * read from the Meta ad on each access, and media metrics come from the Meta MediaView.
 * prepareForInteraction registers the publisher's container, media view and clickable views with
 * Meta so clicks and impressions are tracked.
 */
package io.cloudx.adapter.meta

import android.view.View
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXNativeAd
import io.cloudx.sdk.CloudXNativeAdImage

/**
 * Implementation of CloudXNativeAd for Meta (Facebook Audience Network).
 *
 * Wraps Meta's NativeAd and provides access to its native ad properties
 * and interaction tracking (registerViewForInteraction).
 */
@VisibleForTesting
internal class MetaCloudXNativeAd internal constructor(
    private val metaNativeAd: NativeAd,
    private val metaMediaView: MediaView,
    private val metaAdOptionsView: AdOptionsView,
    private val logger: CloudXLogger
) : CloudXNativeAd {

    override val title: String?
        get() = metaNativeAd.adHeadline

    override val body: String?
        get() = metaNativeAd.adBodyText

    override val advertiser: String?
        get() = metaNativeAd.advertiserName

    override val callToAction: String?
        get() = metaNativeAd.adCallToAction

    override val icon: CloudXNativeAdImage?
        get() = metaNativeAd.preloadedIconViewDrawable?.let { CloudXNativeAdImage(it) }

    /**
     * Neither value is filled from the Meta ad; both stay null unless a caller assigns them.
     */
    override var mainImage: CloudXNativeAdImage? = null

    override var starRating: Double? = null

    override val mediaView: View
        get() = metaMediaView

    override val optionsView: View
        get() = metaAdOptionsView

    override val isVideoContent: Boolean
        get() = metaMediaView.isVideoContent

    /**
     * A zero or negative height returns 0f instead of dividing; for example 1280 by 720 media
     * gives about 1.78.
     */
    override val mediaContentAspectRatio: Float
        get() {
            val height = metaMediaView.mediaHeight
            return if (height > 0) metaMediaView.mediaWidth.toFloat() / height else 0f
        }

    /**
     * The Meta duration is treated as milliseconds and converted to seconds, so 15000 becomes
     * 15.0; zero or a negative value yields 0.0.
     */
    override val videoDuration: Double
        get() {
            val duration = metaMediaView.videoDuration
            return if (duration > 0) duration / 1000.0 else 0.0
        }

    override fun isExpired(): Boolean {
        return metaNativeAd.isAdInvalidated
    }

    override fun prepareForInteraction(
        clickableViews: List<View>,
        container: ViewGroup
    ): Boolean {
        // Registration failures are logged and returned as false rather than thrown, so callers
        // must check the result.
        return try {
            metaNativeAd.registerViewForInteraction(
                container,
                metaMediaView,
                clickableViews
            )
            true
        } catch (e: Exception) {
            logger.e("prepareForInteraction failed", e)
            false
        }
    }

}
