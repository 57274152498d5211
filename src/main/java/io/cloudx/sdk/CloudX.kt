package io.cloudx.sdk

import android.content.Context
import io.cloudx.sdk.internal.CXSdk
import io.cloudx.sdk.internal.LogcatHandler
import io.cloudx.sdk.internal.ads.fullscreen.interstitial.CXInterstitialAd

/** The SDK's entry point. */
object CloudX {

    /** Fetches the app's configuration and initialises the ad networks; [listener] gets the outcome. */
    @JvmStatic
    @JvmOverloads
    fun initialize(
        context: Context,
        configuration: CloudXInitializationConfiguration,
        listener: CloudXInitializationListener? = null,
    ) = CXSdk.instance.initialize(context, configuration, listener)

    /** Lowest level written to logcat; [CloudXLogLevel.NONE] writes nothing. */
    @JvmStatic
    fun setMinLogLevel(level: CloudXLogLevel) {
        LogcatHandler.minLevel = level
    }

    /** An interstitial of [adUnitId]; it can be loaded once the SDK is initialised. */
    @JvmStatic
    fun createInterstitial(context: Context, adUnitId: String): CloudXInterstitialAd = CXInterstitialAd(adUnitId)

}
