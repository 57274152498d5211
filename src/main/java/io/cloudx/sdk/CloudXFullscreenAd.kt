package io.cloudx.sdk

import android.app.Activity
import org.json.JSONException

/**
 * Generic contract for a fullscreen ad.
 * Implementations manage loading, readiness, presentation, and listener callbacks.
 */
interface CloudXFullscreenAd<T : CloudXFullscreenAdListener> : CloudXDestroyable {

    /**
     * Callback for events related to this fullscreen ad instance.
     * See [CloudXFullscreenAdListener].
     */
    var listener: T?

    /**
     * Callback for revenue data for this fullscreen ad instance.
     * See [CloudXAdRevenueListener].
     */
    var revenueListener: CloudXAdRevenueListener?

    /**
     * Indicates whether the ad is ready to be shown.
     */
    val isAdReady: Boolean

    /**
     * Requests an ad to be loaded.
     * It is a non-suspendable call.
     */
    fun load()

    /**
     * Presents the ad over the provided [activity] without placement or custom data.
     */
    fun show(activity: Activity) {
        // Every overload funnels into the three-argument show, so an implementation overrides that
        // one to cover all call paths.
        show(activity, null, null)
    }

    /**
     * Presents the ad over the provided [activity] with an optional [placement] and no custom data.
     */
    fun show(activity: Activity, placement: String?) {
        // Custom data is always null here, and a null placement gives the same call as
        // show(activity).
        show(activity, placement, null)
    }

    /**
     * Presents the ad over the provided [activity].
     * The presentation may fail if [isAdReady] returns false.
     *
     * @param activity The Android Activity to present from.
     * @param placement Optional placement identifier to distinguish different ad placements.
     * @param customData Optional custom data string for advanced targeting or analytics.
     */
    fun show(
        activity: Activity,
        placement: String?,
        customData: String?
    )

    /**
     * Sets an extra parameter to be sent with ad requests.
     *
     * @param key The parameter key.
     * @param value The parameter value, or null.
     */
    @Throws(JSONException::class)
    fun setExtraParameter(key: String, value: Any?)
}
