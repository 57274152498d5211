/*
 * Holds the layout resource and the view ids that CloudXNativeAdView uses to find each native ad
 * element. Builder collects them through chained setters that each return the same builder, and
 * build copies them into a binder whose values cannot change. Any element left unset keeps id 0,
 * which the view treats as absent.
 */
package io.cloudx.sdk

import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

class CloudXNativeAdViewBinder private constructor(
    val layoutResourceId: Int,
    @IdRes val titleTextViewId: Int,
    @IdRes val bodyTextViewId: Int,
    @IdRes val callToActionButtonId: Int,
    @IdRes val iconImageViewId: Int,
    @IdRes val mediaContentViewGroupId: Int,
    @IdRes val optionsContentViewGroupId: Int,
    @IdRes val advertiserTextViewId: Int,
    @IdRes val starRatingContentViewGroupId: Int,
) {
    /**
     * Only the layout is required. A setter called twice keeps the last id, and build does not
     * check that the ids exist in the layout.
     */
    class Builder(@LayoutRes private val layoutResourceId: Int) {
        /**
         * 0 matches Resources.ID_NULL and marks the element as not set.
         */
        @IdRes private var titleTextViewId: Int = 0
        @IdRes private var bodyTextViewId: Int = 0
        @IdRes private var callToActionButtonId: Int = 0
        @IdRes private var iconImageViewId: Int = 0
        @IdRes private var mediaContentViewGroupId: Int = 0
        @IdRes private var optionsContentViewGroupId: Int = 0
        @IdRes private var advertiserTextViewId: Int = 0
        @IdRes private var starRatingContentViewGroupId: Int = 0

        fun setTitleTextViewId(@IdRes id: Int) = apply {
            titleTextViewId = id
        }

        fun setBodyTextViewId(@IdRes id: Int) = apply {
            bodyTextViewId = id
        }

        fun setCallToActionButtonId(@IdRes id: Int) = apply {
            callToActionButtonId = id
        }

        fun setIconImageViewId(@IdRes id: Int) = apply {
            iconImageViewId = id
        }

        fun setMediaContentViewGroupId(@IdRes id: Int) = apply {
            mediaContentViewGroupId = id
        }

        fun setOptionsContentViewGroupId(@IdRes id: Int) = apply {
            optionsContentViewGroupId = id
        }

        fun setAdvertiserTextViewId(@IdRes id: Int) = apply {
            advertiserTextViewId = id
        }

        fun setStarRatingContentViewGroupId(@IdRes id: Int) = apply {
            starRatingContentViewGroupId = id
        }

        /**
         * Each call creates a new binder from the current values, so later setter calls do not
         * affect binders already built.
         */
        fun build() = CloudXNativeAdViewBinder(
            layoutResourceId,
            titleTextViewId,
            bodyTextViewId,
            callToActionButtonId,
            iconImageViewId,
            mediaContentViewGroupId,
            optionsContentViewGroupId,
            advertiserTextViewId,
            starRatingContentViewGroupId,
        )
    }
}
