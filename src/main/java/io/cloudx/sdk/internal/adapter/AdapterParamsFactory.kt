/*
 * Builds the params objects that adapters receive for init, privacy, bid extras, loading each ad
 * format, and showing, by passing the arguments into the matching Impl class. Each method that
 * takes a component string turns it into a logger through CXLogger. Init, privacy and bid-extras
 * params get forComponent(component). The interstitial, rewarded, native and AdView params get
 * forAdUnit(component, adUnitId), so the ad unit id also reaches their logger. The object keeps no
 * state of its own, and load params reuse one shared instance.
 */
package io.cloudx.sdk.internal.adapter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdViewAdapterParams
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasListener
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams
import io.cloudx.sdk.adapter.CloudXAdapterInitListener
import io.cloudx.sdk.adapter.CloudXAdapterInitParams
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyParams
import io.cloudx.sdk.adapter.CloudXAdapterPrivacySettings
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterParams
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterListener
import io.cloudx.sdk.adapter.CloudXNativeAdapterParams
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.adapter.CloudXRewardedAdapterParams
import io.cloudx.sdk.internal.CXLogger

/**
 * Factory for creating all CloudX adapter parameters from internal SDK components.
 * Centralizes parameter creation logic across all adapter types.
 * Uses CXLogger to create the loggers for parameter implementations.
 */
internal object AdapterParamsFactory {

    /**
     * The testMode flag and serverExtras pass through as given, and the logger is scoped by
     * component alone because this method has no ad unit id to give.
     */
    fun createInitParams(
        context: Context,
        serverExtras: Bundle,
        testMode: Boolean,
        listener: CloudXAdapterInitListener,
        component: String
    ): CloudXAdapterInitParams =
        InitParamsImpl(context, serverExtras, testMode, listener, CXLogger.forComponent(component))

    /**
     * The settings object is handed over unchanged, so the adapter reads privacy state from the
     * same instance the caller passed.
     */
    fun createPrivacyParams(
        context: Context,
        settings: CloudXAdapterPrivacySettings,
        component: String
    ): CloudXAdapterPrivacyParams =
        PrivacyParamsImpl(context, settings, CXLogger.forComponent(component))

    /**
     * adFormat tells the adapter which format the bid extras are for, and results go back through
     * the listener rather than a return value.
     */
    fun createBidExtrasParams(
        context: Context,
        adFormat: CloudXAdFormat,
        listener: CloudXAdapterBidExtrasListener,
        component: String
    ): CloudXAdapterBidExtrasParams =
        BidExtrasParamsImpl(context, adFormat, listener, CXLogger.forComponent(component))

    /**
     * adm and serverExtras pass through unchanged, and the params object re-exposes the same
     * localExtras map reference, so later changes to that map are visible to the adapter.
     */
    fun createInterstitialParams(
        context: Context,
        adUnitId: String,
        adm: String,
        serverExtras: Bundle,
        localExtras: Map<String, Any>,
        listener: CloudXInterstitialAdapterListener,
        component: String
    ): CloudXInterstitialAdapterParams =
        InterstitialParamsImpl(
            context, adUnitId, adm, serverExtras, localExtras, listener,
            CXLogger.forAdUnit(component, adUnitId)
        )

    /**
     * Same shape as the interstitial params, plus the reward, which is stored on the params
     * exactly as given.
     */
    fun createRewardedParams(
        context: Context,
        adUnitId: String,
        adm: String,
        serverExtras: Bundle,
        localExtras: Map<String, Any>,
        reward: CloudXReward,
        listener: CloudXRewardedAdapterListener,
        component: String
    ): CloudXRewardedAdapterParams =
        RewardedParamsImpl(
            context, adUnitId, adm, serverExtras, localExtras, reward, listener,
            CXLogger.forAdUnit(component, adUnitId)
        )

    /**
     * Mirrors the interstitial params, with only the listener type differing.
     */
    fun createNativeParams(
        context: Context,
        adUnitId: String,
        adm: String,
        serverExtras: Bundle,
        localExtras: Map<String, Any>,
        listener: CloudXNativeAdAdapterListener,
        component: String
    ): CloudXNativeAdapterParams =
        NativeParamsImpl(
            context, adUnitId, adm, serverExtras, localExtras, listener,
            CXLogger.forAdUnit(component, adUnitId)
        )

    /**
     * Named arguments tie each value to AdViewParamsImpl's constructor, where localExtras comes
     * before adViewSize.
     */
    fun createAdViewParams(
        context: Context,
        adUnitId: String,
        adm: String,
        serverExtras: Bundle,
        localExtras: Map<String, Any>,
        adViewSize: CloudXAdViewSize,
        listener: CloudXAdViewAdapterListener,
        component: String
    ): CloudXAdViewAdapterParams =
        AdViewParamsImpl(
            context = context,
            adUnitId = adUnitId,
            adm = adm,
            serverExtras = serverExtras,
            localExtras = localExtras,
            adViewSize = adViewSize,
            listener = listener,
            logger = CXLogger.forAdUnit(component, adUnitId)
        )


    /**
     * Show params carry only the activity, with no logger or component attached.
     */
    fun createShowParams(activity: Activity): CloudXAdapterShowParams =
        ShowParamsImpl(activity)

    /**
     * Returns the shared LoadParamsImpl.DEFAULT on every call instead of a new object. This is
     * workable because LoadParamsImpl has no members.
     */
    fun createLoadParams(): CloudXAdapterLoadParams = LoadParamsImpl.DEFAULT
}
