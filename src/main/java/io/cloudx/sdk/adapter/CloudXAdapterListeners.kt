package io.cloudx.sdk.adapter

import android.os.Bundle
import android.view.View
import androidx.annotation.RestrictTo
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXNativeAd
import io.cloudx.sdk.CloudXReward

/** What an adapter reports about its initialisation. */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXAdapterInitListener {
    fun onInitialized()
    fun onInitializationFailed(error: CloudXError)
}

/** Callbacks of a full-screen interstitial adapter. */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXInterstitialAdapterListener {
    fun onAdLoaded(extraInfo: Bundle? = null)
    fun onAdError(error: CloudXError, extraInfo: Bundle? = null)
    fun onAdDisplayed(extraInfo: Bundle? = null)
    fun onAdImpression(extraInfo: Bundle? = null)
    fun onAdClicked(extraInfo: Bundle? = null)
    fun onAdHidden(extraInfo: Bundle? = null)
}

/** Callbacks of a rewarded adapter: the interstitial ones plus the reward. */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXRewardedAdapterListener {
    fun onAdLoaded(extraInfo: Bundle? = null)
    fun onAdError(error: CloudXError, extraInfo: Bundle? = null)
    fun onAdDisplayed(extraInfo: Bundle? = null)
    fun onAdImpression(extraInfo: Bundle? = null)
    fun onAdClicked(extraInfo: Bundle? = null)
    fun onAdHidden(extraInfo: Bundle? = null)
    fun onUserRewarded(reward: CloudXReward, extraInfo: Bundle? = null)
}

/** Callbacks of a banner adapter; [onAdLoaded] hands over the banner view. */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXAdViewAdapterListener {
    fun onAdLoaded(view: View, extraInfo: Bundle? = null)
    fun onAdError(error: CloudXError, extraInfo: Bundle? = null)
    fun onAdDisplayed(extraInfo: Bundle? = null)
    fun onAdImpression(extraInfo: Bundle? = null)
    fun onAdClicked(extraInfo: Bundle? = null)
    fun onAdHidden(extraInfo: Bundle? = null)
    fun onAdExpanded(extraInfo: Bundle? = null)
    fun onAdCollapsed(extraInfo: Bundle? = null)
}

/** Callbacks of a native adapter. */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXNativeAdAdapterListener {
    fun onNativeAdLoaded(nativeAd: CloudXNativeAd, extraInfo: Bundle? = null)
    fun onAdError(error: CloudXError, extraInfo: Bundle? = null)
    fun onAdImpression(extraInfo: Bundle? = null)
    fun onAdClicked(extraInfo: Bundle? = null)
    fun onAdClosed(extraInfo: Bundle? = null)
    fun onAdExpired(extraInfo: Bundle? = null)
}

/** Parameters of an adapter's load call (none so far). */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXAdapterLoadParams

/** Parameters of an adapter's show call. */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXAdapterShowParams {
    val activity: android.app.Activity
}

/** Consent values forwarded to the ad networks; the manual ones are set by the publisher. */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXAdapterPrivacySettings {
    val hasUserConsent: Boolean?
    val isDoNotSell: Boolean?
    val manualHasUserConsent: Boolean?
    val manualIsDoNotSell: Boolean?
}

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXAdapterPrivacyParams : CloudXAdapterParams {
    val settings: CloudXAdapterPrivacySettings
}

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXNativeAdapterParams : CloudXAdapterFactoryParams {
    val listener: CloudXNativeAdAdapterListener
}
