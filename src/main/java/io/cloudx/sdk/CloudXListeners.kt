/*
 * Declares the app-facing callback contracts and ad handles. The interstitial and rewarded
 * listeners share one full-screen base, and the rewarded one adds the reward. Banners and native
 * ads have their own callback sets. Initialisation reports either a configuration or an error.
 * Load failures carry only the ad unit id, because no CloudXAd exists yet; later callbacks carry
 * the ad.
 */
package io.cloudx.sdk

import android.view.View

/** Callbacks shared by interstitial and rewarded ads. */
interface CloudXFullscreenAdListener {
    fun onAdLoaded(ad: CloudXAd)
    fun onAdLoadFailed(adUnitId: String, error: CloudXError)
    fun onAdDisplayed(ad: CloudXAd)
    fun onAdDisplayFailed(ad: CloudXAd, error: CloudXError)
    fun onAdHidden(ad: CloudXAd)
    fun onAdClicked(ad: CloudXAd)
}

/**
 * Adds nothing to the shared full-screen callbacks.
 */
interface CloudXInterstitialListener : CloudXFullscreenAdListener

interface CloudXRewardedListener : CloudXFullscreenAdListener {
    fun onUserRewarded(ad: CloudXAd, reward: CloudXReward)
}

/**
 * Gets its load and show methods from the generic full-screen ad interface, typed to the
 * interstitial listener.
 */
interface CloudXInterstitialAd : CloudXFullscreenAd<CloudXInterstitialListener>

/**
 * Declares its members directly rather than through the full-screen generic, and its show also
 * takes a placement and custom data.
 */
interface CloudXRewardedAd : CloudXDestroyable {
    var listener: CloudXRewardedListener?
    var revenueListener: CloudXAdRevenueListener?
    fun isAdReady(): Boolean
    fun load()
    /**
     * Both placement and customData may be null.
     */
    fun show(activity: android.app.Activity, placement: String?, customData: String?)
    fun setExtraParameter(key: String, value: Any?)
}

interface CloudXAdViewListener {
    fun onAdLoaded(ad: CloudXAd)
    fun onAdLoadFailed(adUnitId: String, error: CloudXError)
    fun onAdClicked(ad: CloudXAd)
    fun onAdExpanded(ad: CloudXAd)
    fun onAdCollapsed(ad: CloudXAd)
}

/**
 * Internal, so only SDK code implements it. The loaded view passed on success is nullable.
 */
internal interface CloudXNativeAdListener {
    fun onNativeAdLoaded(adView: CloudXNativeAdView?, ad: CloudXAd)
    fun onNativeAdLoadFailed(adUnitId: String, error: CloudXError)
    fun onNativeAdClicked(ad: CloudXAd)
    fun onNativeAdClosed(ad: CloudXAd)
    fun onNativeAdExpired(ad: CloudXAd)
}

interface CloudXInitializationListener {
    /**
     * The configuration holds the app key and the network names of the configured bidders.
     */
    fun onInitialized(configuration: CloudXSdkConfiguration)
    fun onInitializationFailed(cloudXError: CloudXError)
}

/** Result of a successful initialisation. */
data class CloudXSdkConfiguration(val appKey: String, val networks: List<String>)

/** The assets of a loaded native ad. */
interface CloudXNativeAd {
    val title: String?
    val body: String?
    val advertiser: String?
    val callToAction: String?
    val icon: CloudXNativeAdImage?
    var mainImage: CloudXNativeAdImage?
    var starRating: Double?
    val mediaView: View
    val optionsView: View
    val isVideoContent: Boolean
    val mediaContentAspectRatio: Float
    val videoDuration: Double
    fun isExpired(): Boolean
    fun prepareForInteraction(clickableViews: List<View>, container: android.view.ViewGroup): Boolean
}

internal interface CloudXNativeAdLoader : CloudXDestroyable {
    var isVideoFullScreenDisabled: Boolean
    var isStartVideoUnmuted: Boolean
    var isVideoMediaControlsHidden: Boolean
    var nativeAdListener: CloudXNativeAdListener?
    var revenueListener: CloudXAdRevenueListener?
    fun destroy(ad: CloudXAd)
    fun loadAd()
    /**
     * Two loadAd overloads, one without a view and one with a native ad view to fill.
     */
    fun loadAd(adView: CloudXNativeAdView)
    fun render(adView: CloudXNativeAdView, ad: CloudXAd)
    fun setCustomData(customData: String?)
    fun setExtraParameter(key: String, value: Any?)
    fun setLocalExtraParameter(key: String, value: Any?)
    fun setPlacement(placement: String?)
}
