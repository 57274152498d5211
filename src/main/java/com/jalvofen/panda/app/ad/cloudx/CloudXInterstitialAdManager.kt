/*
 * Wraps a CloudX interstitial ad in the shared base manager, which receives the ad unit, the
 * position and a fixed set of analytics event names for interstitials. createAndLoadInternal
 * creates the SDK ad and keeps it in the inherited ad field. It sends load results to the load
 * callback and display-side events to the show callback, then starts loading. The readiness, show
 * and destroy hooks act on the stored ad or on the instance the base class passes in.
 */
package com.jalvofen.panda.app.ad.cloudx

import android.app.Activity
import android.content.Context
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.ad.AdPosition
import com.jalvofen.panda.app.ad.AdStatus
import com.jalvofen.panda.app.ad.AdType
import com.jalvofen.panda.app.ad.manager.AdFirebaseEvents
import io.cloudx.sdk.CloudX
import io.cloudx.sdk.CloudXAd
import io.cloudx.sdk.CloudXAdRevenueListener
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXInterstitialAd
import io.cloudx.sdk.CloudXInterstitialListener

/**
 * CloudX 插屏广告管理器，基于 [CloudXBaseAdManager]。
 */
class CloudXInterstitialAdManager(
    context: Context = appContext,
    adUnitId: String = CloudXAdUnitIds.OCR_INTERSTITIAL,
    adPosition: AdPosition = AdPosition.Ocr,
) : CloudXBaseAdManager<CloudXInterstitialAd>(
    context = context,
    adUnitId = adUnitId,
    adType = AdType.INTERSTITIAL,
    adPosition = adPosition,
    firebaseEvents = AdFirebaseEvents(
        loadSuccess = "ads_int_load_success",
        loadFail = "ads_int_load_fail",
        showSuccess = "ads_int_show_success",
        showFail = "ads_int_show_fail",
        showReject = "ads_int_show_reject",
        clicked = "ads_int_clicked",
        closed = "ads_int_closed",
        requestSent = "ads_int_request_sent",
        requestToCloseTime = "Intmode_Int_request_to_close_time"
    )
) {
    /**
     * Success carries the network name and revenue with null error fields; failure carries the
     * error code and message with null network and revenue.
     */
    override fun createAndLoadInternal(
        context: Context,
        adUnitId: String,
        onLoadCallback: (status: AdStatus, errorCode: Int?, errorMessage: String?, networkName: String?, actualValueUsd: Double?) -> Unit,
        onShowEventCallback: CloudXShowEventCallback
    ) {
        val ad = CloudX.createInterstitial(context, adUnitId)
        
        // Assigned before load() is called, so a readiness check made while loading reads this new
        // instance rather than an earlier one.
        this.ad = ad

        // Both listeners are attached before load() is called, so the load outcome and later
        // events reach these handlers.
        ad.listener = object : CloudXInterstitialListener {
            override fun onAdDisplayed(ad: CloudXAd) {
                // 广告展示成功
                onShowEventCallback.onAdShown()
            }

            // The SDK error's code field is itself an object, and its inner code is the Int passed
            // on.
            override fun onAdLoadFailed(adUnitId: String, error: CloudXError) {
                // 通知加载失败
                onLoadCallback(AdStatus.FAIL, error.code.code, error.message, null, null)
            }
            
            override fun onAdLoaded(ad: CloudXAd) {
                // Debug log only; the ad's placement value is printed under the country label.
                LogUtils.debugInfo("CloudXInterstitial", "onAdLoaded network=${ad.networkName},revenue:${ad.revenue} ，coutry:${ad.placement}")
                // 通知加载成功
                onLoadCallback(AdStatus.SUCCESS, null, null, ad.networkName, ad.revenue)
            }

            override fun onAdClicked(ad: CloudXAd) {
                onShowEventCallback.onAdClicked()
            }

            override fun onAdDisplayFailed(ad: CloudXAd, error: CloudXError) {
                // error.code 需再取 .code 得到 Int 错误码
                onShowEventCallback.onAdShowFailed(error.code.code, error.message)
            }

            override fun onAdHidden(ad: CloudXAd) {
                onShowEventCallback.onAdHidden()
            }
        }
        
        // Revenue arrives separately from the display callback and is forwarded with the network
        // name.
        ad.revenueListener = object: CloudXAdRevenueListener {
            override fun onAdRevenuePaid(ad: CloudXAd) {
                // 收益回调（美元），附带 networkName
                onShowEventCallback.onAdRevenuePaid(ad.revenue, ad.networkName)
            }
        }
        
        // The result comes back asynchronously through onAdLoaded or onAdLoadFailed above.
        ad.load()
    }

    override fun destroyAdInternal(ad: CloudXInterstitialAd) {
        ad.destroy()
    }

    override fun isAdReadyInternal(): Boolean {
        // A null ad, meaning none has been created yet, counts as not ready.
        return ad?.isAdReady == true
    }

    override fun showAdInternal(activity: Activity, ad: CloudXInterstitialAd) {
        ad.show(activity)
    }
}
