/*
 * Loads and shows one Google Mobile Ads interstitial at a time, tracking it in three fields. A
 * load must finish with SUCCESS before a show call can display anything; otherwise the show call
 * reports failure through onAdFailedToShow. When the user dismisses the ad, it is cleared and a
 * new load starts with no callback. A failed show clears the ad without reloading. The context
 * given at construction is used to load and must be an Activity to show.
 */
package com.jalvofen.panda.app.ad

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.jalvofen.libbase.util.LogUtils

class InterstitialAdManager(
    private val context: Context,
    private val adUnitId: String = "ca-app-pub-XXXXXXXXXXXXXXXX/ZZZZZZZZZZ"
) {
    /**
     * Holds the ad from a successful load until it is dismissed or fails to show; null otherwise.
     */
    private var interstitialAd: InterstitialAd? = null
    private var isLoading = false
    /**
     * True only after a successful load and before the ad appears on screen. Callers can read it,
     * but only this class sets it.
     */
    var isReadyToShowAd = false
        private set

    // 加载插页广告
    fun loadInterstitialAd(
        onAdLoaded: (AdStatus) -> Unit = {},
    ) {
        // A second load while one is pending reports UNAVAILABLE at once and sends no new request.
        // The pending request's callback still fires later.
        if (isLoading) {
            onAdLoaded.invoke(AdStatus.UNAVAILABLE)
            return
        }
        isLoading = true
        val adRequest = AdRequest.Builder().build()

        InterstitialAd.load(
            context,
            adUnitId,
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    LogUtils.debugInfo(
                        "InterstitialAd",
                        "Ad failed to load with error: ${adError.message}"
                    )
                    interstitialAd = null
                    isLoading = false
                    isReadyToShowAd = false
                    onAdLoaded.invoke(AdStatus.FAIL)
                }

                // Both load callbacks clear isLoading before calling the caller, so the caller can
                // start another load from inside its callback.
                override fun onAdLoaded(ad: InterstitialAd) {
                    LogUtils.debugInfo("InterstitialAd", "Ad was loaded.")
                    interstitialAd = ad
                    isLoading = false
                    isReadyToShowAd = true
                    onAdLoaded.invoke(AdStatus.SUCCESS)
                }
            }
        )
    }

    // 显示插页广告
    fun showInterstitialAd(
        onAdClosed: () -> Unit = {},
        onAdFailedToShow: () -> Unit = {}
    ) {

        // Both the flag and the ad must be set. Once onAdShowedFullScreenContent clears the flag,
        // another call while the ad is on screen takes the not-ready branch.
        if (isReadyToShowAd && interstitialAd != null) {
            // Showing needs an Activity. With any other context, the loaded ad is dropped here, so
            // a new load is needed.
            if (context is Activity) {
                interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        LogUtils.debugInfo("InterstitialAd", "Ad was dismissed.")
                        interstitialAd = null
                        isReadyToShowAd = false
                        onAdClosed()
                        // Reloads with the default no-op callback so an ad is ready for the next
                        // show; a failed reload is only logged.
                        loadInterstitialAd()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        LogUtils.debugInfo(
                            "InterstitialAd",
                            "Ad failed to show with error: ${adError.message}"
                        )
                        // Unlike dismissal, a failed show does not start a new load; the caller
                        // must call loadInterstitialAd again.
                        interstitialAd = null
                        isReadyToShowAd = false
                        onAdFailedToShow()
                    }

                    override fun onAdShowedFullScreenContent() {
                        LogUtils.debugInfo("InterstitialAd", "Ad showed fullscreen content.")
                        // Cleared as soon as the ad is on screen, so repeated show calls during
                        // display are rejected.
                        isReadyToShowAd = false
                    }
                }
                interstitialAd?.show(context)
            } else {
                LogUtils.debugInfo("InterstitialAd", "Context is not an Activity.")
                onAdFailedToShow()
                interstitialAd = null
                isReadyToShowAd = false
            }
        } else {
            LogUtils.debugInfo("InterstitialAd", "The interstitial ad wasn't ready yet.")
            onAdFailedToShow()
        }
    }


}
