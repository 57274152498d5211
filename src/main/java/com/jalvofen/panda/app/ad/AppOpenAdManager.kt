package com.jalvofen.panda.app.ad

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.jalvofen.libbase.util.LogUtils

/**
 * Holds at most one loaded app open ad and starts a new load after each show ends.
 */
class AppOpenAdManager(
    private val adUnitId: String = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY",
) {
    private var appOpenAd: AppOpenAd? = null
    private var isLoading = false
    var isShowingAd = false

    /** Load an ad.  */
    fun loadAd(
        context: Context,
        onAdLoaded: () -> Unit = {},
    ) {
        // Do not load an ad if one is already loading.
        if (isLoading) {
            // A call made while a load is running is dropped, and its onAdLoaded never runs.
            return
        }
        isLoading = true
        val request = AdRequest.Builder().build()
        // Requests a portrait ad. onAdLoaded runs only on success and is never called on failure.
        AppOpenAd.load(context, adUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                LogUtils.debugInfo("Ad was loaded.")
                appOpenAd = ad
                isLoading = false
                onAdLoaded.invoke()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                LogUtils.debugInfo(loadAdError.message)
                isLoading = false
            }
        })
    }

    /** Shows the ad if one isn't already showing.  */
    fun showAdIfAvailable(
        activity: Activity
    ) {
        // Show the ad (FullScreenContentCallback onAdDismissedFullScreenContent)
        // will load a new one.
        showAdIfAvailable(
            activity,
            object : OnShowAdCompleteListener {
                override fun onShowAdComplete() {
                    // Empty because the user will go back to the activity that shows the ad.
                    LogUtils.debugInfo("Empty because the user will go back to the activity that shows the ad.")
                }
            })
    }

    /** Shows the ad if one isn't already showing.  */
    fun showAdIfAvailable(
        activity: Activity,
        onShowAdCompleteListener: OnShowAdCompleteListener
    ) {
        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd) {
            LogUtils.debugInfo("The app open ad is already showing.")
            return
        }

        // The callback is attached before show. Dismissal and failure both clear the used ad,
        // reset isShowingAd, notify the listener and start a new load.
        appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                LogUtils.debugInfo("Ad dismissed fullscreen content.")
                // The reference is dropped so the next show waits for the new load.
                appOpenAd = null
                isShowingAd = false
                onShowAdCompleteListener.onShowAdComplete()
                loadAd(activity)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Called when fullscreen content failed to show.
                LogUtils.debugInfo(adError.message)
                appOpenAd = null
                isShowingAd = false
                onShowAdCompleteListener.onShowAdComplete()
                loadAd(activity)
            }

            override fun onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                LogUtils.debugInfo("Ad showed fullscreen content.")
            }
        }
        // isShowingAd is set only when an ad exists. With no ad, nothing shows and the listener is
        // never called.
        if (appOpenAd != null) isShowingAd = true
        appOpenAd?.show(activity)
    }
}
