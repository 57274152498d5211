package com.jalvofen.panda.app.ad.manager

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.AdjustLogger
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.ad.AdPosition
import com.jalvofen.panda.app.ad.AdStatus
import com.jalvofen.panda.app.ad.AdType
import com.jalvofen.panda.app.ad.preload.GlobalAppOpenAdPreloadManager

/**
 * AdMob 开屏广告管理器（竖屏），加载/预加载/展示走 [BaseAdManager] 的统一流程。
 */
class AppOpenAdManager(
    context: Context = appContext,
    adUnitId: String = AdUnitIds.APP_OPEN_ID,
    adPosition: AdPosition = AdPosition.HotStart
) : BaseAdManager<AppOpenAd>(
    context, adUnitId, AdType.APP_OPEN, adPosition, AdFirebaseEvents(
        loadSuccess = "ads_open_load_success",
        loadFail = "ads_open_load_fail",
        showSuccess = "ads_open_show_success",
        showFail = "ads_open_show_fail",
        showReject = "ads_open_show_reject",
        clicked = "ads_open_clicked",
        closed = "ads_open_closed",
        requestSent = "ads_open_request_sent",
    )
) {
    private val logTag = "广告服务-AppOpenAdManager"

    override fun loadAdInternal(
        context: Context,
        adUnitId: String,
        onAdLoaded: (AdStatus, Int?, String?, String?) -> Unit
    ) {
        AppOpenAd.load(
            context, adUnitId, AdRequest.Builder().build(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    LogUtils.debugInfo(logTag, "开屏加载成功 $adUnitId")
                    this@AppOpenAdManager.ad = ad
                    onAdLoaded(
                        AdStatus.SUCCESS, null, null,
                        ad.responseInfo.mediationAdapterClassName?.substringAfterLast(".")
                    )
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    LogUtils.debugInfo(logTag, "开屏加载失败 $adUnitId: ${loadAdError.message}")
                    onAdLoaded(AdStatus.FAIL, loadAdError.code, loadAdError.message, null)
                }
            })
    }

    override fun loadPreAd(
        context: Context,
        adUnitId: String,
        onLoadSuccess: (Long, String?) -> Unit,
        onLoadFail: (Int?, String?, Long) -> Unit
    ) {
        GlobalAppOpenAdPreloadManager.startPreload(adUnitId, bufferSize, onLoadSuccess, onLoadFail)
    }

    override fun clearPreviousCallbacks() {
        currentPreloadCallbacks?.let {
            GlobalAppOpenAdPreloadManager.removeCallbacks(adUnitId, it.first, it.second)
            currentPreloadCallbacks = null
        }
    }

    override fun setOnPaidEventListener(ad: AppOpenAd) {
        ad.setOnPaidEventListener { adValue ->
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

    override fun showAdInternal(activity: Activity, ad: AppOpenAd, callbacks: AdCallbacks) {
        ad.show(activity)
    }
}
