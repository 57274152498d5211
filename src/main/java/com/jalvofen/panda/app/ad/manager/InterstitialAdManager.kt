package com.jalvofen.panda.app.ad.manager

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.AdjustLogger
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.ad.AdLocal
import com.jalvofen.panda.app.ad.AdPosition
import com.jalvofen.panda.app.ad.AdStatus
import com.jalvofen.panda.app.ad.AdType
import com.jalvofen.panda.app.ad.preload.GlobalInterstitialAdPreloadManager

/**
 * AdMob 插页广告管理器：一个 ad unit 一个实例，加载/预加载/展示走 [BaseAdManager] 的统一流程。
 */
class InterstitialAdManager(
    context: Context,
    adUnitId: String,
    val adLocal: AdLocal = AdLocal.Solve,
    adPosition: AdPosition = AdPosition.Ocr
) : BaseAdManager<InterstitialAd>(
    context, adUnitId, AdType.INTERSTITIAL, adPosition, AdFirebaseEvents(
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
    private val logTag = "广告服务-InterstitialAdManager"

    override fun loadAdInternal(
        context: Context,
        adUnitId: String,
        onAdLoaded: (AdStatus, Int?, String?, String?) -> Unit
    ) {
        InterstitialAd.load(context, adUnitId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                LogUtils.debugInfo(logTag, "插页加载失败 $adUnitId: ${adError.message}")
                onAdLoaded(AdStatus.FAIL, adError.code, adError.message, null)
            }

            override fun onAdLoaded(ad: InterstitialAd) {
                LogUtils.debugInfo(logTag, "插页加载成功 $adUnitId")
                this@InterstitialAdManager.ad = ad
                onAdLoaded(
                    AdStatus.SUCCESS, null, null,
                    ad.responseInfo.mediationAdapterClassName?.substringAfterLast(".")
                )
            }
        })
    }

    override fun loadPreAd(
        context: Context,
        adUnitId: String,
        onLoadSuccess: (Long, String?) -> Unit,
        onLoadFail: (Int?, String?, Long) -> Unit
    ) {
        GlobalInterstitialAdPreloadManager.startPreload(adUnitId, bufferSize, onLoadSuccess, onLoadFail)
    }

    override fun clearPreviousCallbacks() {
        currentPreloadCallbacks?.let {
            GlobalInterstitialAdPreloadManager.removeCallbacks(adUnitId, it.first, it.second)
            currentPreloadCallbacks = null
        }
    }

    override fun setOnPaidEventListener(ad: InterstitialAd) {
        ad.setOnPaidEventListener { adValue ->
            LogUtils.debugInfo(logTag, "插页收入回调：${adValue.valueMicros / 1_000_000.0}")
            AdjustLogger.logAdmobRevenue(adValue)
            FirebaseLogger.logAdmobRevenue(
                adValue,
                ad.responseInfo.mediationAdapterClassName,
                adUnitId,
                adType.typeName,
                adPosition.value
            )
        }
    }

    override fun showAdInternal(activity: Activity, ad: InterstitialAd, callbacks: AdCallbacks) {
        ad.show(activity)
    }
}
