/*
 * Loads, preloads, shows and tracks rewarded ads for one ad unit and placement, supplying the
 * rewarded-specific steps that BaseAdManager calls. Direct loads go through RewardedAd.load and
 * report a status together with a trimmed mediation network name. Preloading and listener removal
 * are handed to the shared GlobalRewardedAdPreloadManager, and currentPreloadCallbacks holds the
 * last registered listener pair until it is cleared. Revenue and reward events are logged by
 * companion helpers that keep no state of their own.
 */
package com.jalvofen.panda.app.ad.manager

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.jalvofen.libbase.getAppContext
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.AdjustLogger
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.ad.AdPosition
import com.jalvofen.panda.app.ad.AdStatus
import com.jalvofen.panda.app.ad.AdType
import com.jalvofen.panda.app.ad.preload.GlobalRewardedAdPreloadManager

/**
 * 激励视频广告管理器
 * 用户观看完整视频可获得奖励
 * 使用GlobalRewardedAdPreloadManager进行预加载管理
 */
class RewardedAdManager(
    context: Context = getAppContext(),
    adUnitId: String = AdUnitIds.REWARDED_AD_ID,
    adPosition: AdPosition = AdPosition.HotStart
) : BaseAdManager<RewardedAd>(
    context, adUnitId, AdType.REWARDED, adPosition, AdFirebaseEvents(
        loadSuccess = "rewarded_ad_load_success",
        loadFail = "rewarded_ad_load_fail",
        showSuccess = "rewarded_ad_show_success",
        showFail = "rewarded_ad_show_fail",
        showReject = "rewarded_ad_show_reject",
        clicked = "rewarded_ad_clicked",
        closed = "rewarded_ad_closed",
        requestToCloseTime = "Intmode_Int_request_to_close_time",
    )
) {
    /**
     * 加载激励广告实现
     */
    override fun loadAdInternal(
        context: Context,
        adUnitId: String,
        onLoadResult: (status: AdStatus, errorCode: Int?, errorMessage: String?, networkName: String?) -> Unit
    ) {
        // Each direct load builds a new request with no options set, separate from the preload
        // buffer.
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(context, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                LogUtils.debugInfo("RewardedAdManager", "激励视频加载失败: $adError")
                // A failure forwards the SDK error code and message, with null for the network
                // name because no response was matched.
                onLoadResult(AdStatus.FAIL, adError.code, adError.message, null)
            }

            // The ad is stored on the base field before success is reported, so code run from
            // onLoadResult can already read it.
            override fun onAdLoaded(ad: RewardedAd) {
                LogUtils.debugInfo("RewardedAdManager", "激励视频加载完成: $ad")
                this@RewardedAdManager.ad = ad
                // Keeps only the simple class name, e.g.
                // com.google.ads.mediation.admob.AdMobAdapter becomes AdMobAdapter; a name without
                // dots is kept whole, and a null adapter name gives null.
                val networkName =
                    ad.responseInfo.mediationAdapterClassName?.substringAfterLast(".")
                onLoadResult(AdStatus.SUCCESS, null, null, networkName)
            }
        })
    }

    /**
     * 重写预加载方法，使用GlobalRewardedAdPreloadManager
     */
    override fun loadPreAd(
        context: Context,
        adUnitId: String,
        onLoadSuccess: (firstLoadDuration: Long, networkName: String?) -> Unit,
        onLoadFail: (errorCode: Int?, errorMessage: String?, firstLoadDuration: Long) -> Unit
    ) {
        // 调用全局预加载管理器
        GlobalRewardedAdPreloadManager.startPreload(
            adUnitId = adUnitId,
            bufferSize = bufferSize,
            onLoadSuccess = onLoadSuccess,
            onLoadFail = onLoadFail
        )
    }

    /**
     * Does nothing when no pair is held; nulling it after removal makes a second call a no-op.
     */
    override fun clearPreviousCallbacks() {
        currentPreloadCallbacks?.let {
            // 取消上一次预加载注册
            GlobalRewardedAdPreloadManager.removeCallbacks(
                adUnitId, it.first, it.second
            )
            currentPreloadCallbacks = null
        }
    }

    /**
     * 设置广告收入回调
     */
    override fun setOnPaidEventListener(ad: RewardedAd) {
        // The instance is captured so the companion helper, which has no instance access, can read
        // the ad type, unit ID and position.
        val manager = this
        ad.setOnPaidEventListener { adValue ->
            logPaidRevenue(ad, manager, adValue)
        }
    }

    /**
     * 显示广告
     */
    override fun showAdInternal(activity: Activity, ad: RewardedAd, callbacks: AdCallbacks) {
        ad.setImmersiveMode(true)
        // The reward listener only logs the reward item; this method grants nothing.
        ad.show(activity) { rewardItem ->
            logUserReward(rewardItem)
        }
    }

    companion object {

        /**
         * 记录付费收入
         */
        private fun logPaidRevenue(
            ad: RewardedAd,
            manager: RewardedAdManager,
            adValue: AdValue
        ) {
            // valueMicros is in millionths of the currency unit, e.g. 1_500_000 is logged as 1.5.
            LogUtils.debugInfo("RewardedAdManager", "收到收入回调：${adValue.valueMicros / 1_000_000.0}")
            AdjustLogger.logAdmobRevenue(adValue)
            // Here format is the full mediation adapter class name, untrimmed unlike the load
            // path, and may be null.
            FirebaseLogger.logAdmobRevenue(
                value = adValue,
                format = ad.responseInfo.mediationAdapterClassName,
                adType = manager.adType.typeName,
                unitId = manager.adUnitId,
                adPosition = manager.adPosition.value
            )
        }

        /**
         * 记录用户获得奖励
         */
        private fun logUserReward(rewardItem: RewardItem) {
            LogUtils.debugInfo(
                "RewardedAdManager", "用户获得激励: ${rewardItem.amount} ${rewardItem.type}"
            )
        }
    }
}
