/*
 * Routes every OCR interstitial request either to OcrCXbidHelper, when the CloudX experiment is
 * on, or to two MultiInterstitialAdHelper groups plus InterstitialAdHelper as a fallback.
 * initAdRequest picks the group ids by install age and must run before loadAds. Otherwise both
 * groups stay null and only the fallback loads. loadAds starts group A at once and group B after a
 * 3-second delay. getReadyAdId and showAd collect each group's ready manager and choose the lowest
 * priority number, using the fallback only when neither group is ready.
 */
package com.jalvofen.panda.app.ad

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.ad.cloudx.bid.OcrCXbidHelper
import com.jalvofen.panda.app.ad.helper.AdRevenueHelper
import com.jalvofen.panda.app.ad.helper.InterstitialAdHelper
import com.jalvofen.panda.app.ad.helper.MultiInterstitialAdHelper
import com.jalvofen.panda.app.ad.manager.AdCallbacks
import com.jalvofen.panda.app.ad.manager.AdUnitIds
import com.jalvofen.panda.app.ad.manager.InterstitialAdManager
import com.jalvofen.panda.app.util.ABTest
import com.jalvofen.panda.config.FirebaseConfigManager

/**
 * OCR 廣告管理類：
 * - CXbid 實驗組：由 [OcrCXbidHelper] 接管
 * - 其他組：在兩組 manager 中按優先級比價，並以兜底廣告補位
 */
object OcrAdExperimentHelper {
    const val TAG = "廣告服務"
    /**
     * Set only by initGroupA or initGroupB; while null, every safe call on it is skipped and the
     * group counts as not ready.
     */
    private var groupAHelper: MultiInterstitialAdHelper? = null
    private var groupBHelper: MultiInterstitialAdHelper? = null

    /**
     * Volatile makes the flag's write visible to other threads; nothing resets it, so
     * initialization runs at most once per process.
     */
    @Volatile
    private var isInitialized = false

    /**
     * 用于延时加载组B的Handler
     */
    private var bidWaitHandler: Handler? = null

    /**
     * Kept as one instance so removeCallbacks in loadAds can cancel an earlier pending post; it
     * reads groupBHelper when it runs, not when posted.
     */
    private val waitForBidGroupBRunnable = Runnable {
        groupBHelper?.loadAdsSequentially()
    }

    /**
     * 判斷是否啟用 CXbid 實驗組（走 CloudX 流程）。
     */
    fun isCloudXEnabled(): Boolean {
        return ABTest.isCloudXExperiment()
    }

    /**
     * 广告位优先级，数值越小越优先
     */
    fun getAdPriority(adUnitId: String): Int {
        // A lower number wins because pickBestManager takes the minimum. For example, OCR_B1
        // scores 2 and beats OCR_A3 at 3; ids not listed score 999 and rank last.
        return when (adUnitId) {
            AdUnitIds.OCR_A1, AdUnitIds.OCR_C1, AdUnitIds.OCR_E1 -> 1
            AdUnitIds.OCR_B1, AdUnitIds.OCR_D1, AdUnitIds.OCR_F1 -> 2
            AdUnitIds.OCR_A3, AdUnitIds.OCR_C2, AdUnitIds.OCR_E2 -> 3
            AdUnitIds.OCR_B2, AdUnitIds.OCR_D2, AdUnitIds.OCR_F2 -> 4

            AdUnitIds.OCR_A5, AdUnitIds.OCR_C3, AdUnitIds.OCR_E3 -> 5
            else -> 999
        }
    }

    /**
     * 初始化安装超过5天用户的两组广告id
     */
    fun initGroupA() {
        // initAdRequest calls this when the install is older than 5 days: the A ids load
        // immediately and the B ids are delayed.
        val ocrIdsA = listOf(
            AdUnitIds.OCR_A1,
            AdUnitIds.OCR_A3,
            AdUnitIds.OCR_A5,)
        groupAHelper = MultiInterstitialAdHelper().also { it.initAdManagers(adUnitIds = ocrIdsA) }
        // loadAds also creates this handler if it is still null.
        bidWaitHandler = Handler(Looper.getMainLooper())

        //延时加载组id
        val ocrIdsOld = listOf(
            AdUnitIds.OCR_B1,
            AdUnitIds.OCR_B2
        )
        groupBHelper = MultiInterstitialAdHelper().also { it.initAdManagers(adUnitIds = ocrIdsOld) }
    }

    /**
     * 初始化安装未超过5天用户的两组广告id
     */
    fun initGroupB() {
        // initAdRequest calls this within the first 5 days: the E ids load immediately and the F
        // ids are delayed.
        val ocrIdsA = listOf(
            AdUnitIds.OCR_E1,
            AdUnitIds.OCR_E2,
            AdUnitIds.OCR_E3,
        )
        groupAHelper = MultiInterstitialAdHelper().also { it.initAdManagers(adUnitIds = ocrIdsA) }
        bidWaitHandler = Handler(Looper.getMainLooper())

        //延时加载组id
        val ocrIdsOld = listOf(
            AdUnitIds.OCR_F1,
            AdUnitIds.OCR_F2
        )
        groupBHelper = MultiInterstitialAdHelper().also { it.initAdManagers(adUnitIds = ocrIdsOld) }
    }

    /**
     * Returns null for an empty list; on a tie minByOrNull keeps the first element, so group A
     * wins ties.
     */
    fun pickBestManager(managers: List<InterstitialAdManager>): InterstitialAdManager? {
        return managers.minByOrNull { getAdPriority(it.adUnitId) }
    }

    /**
     * 获取当前可展示广告的广告位id，没有则返回空字符串
     */
    val readyAdId: String
        /**
         * The JvmName keeps this getter from clashing on the JVM with getReadyAdId() below.
         */
        @JvmName("readyAdIdValue") get() = getReadyAdId()

    fun getReadyAdId(): String {
        if (isCloudXEnabled()) return OcrCXbidHelper.readyAdId
        // listOfNotNull drops groups that are null or have nothing ready, so the list holds zero
        // to two managers.
        val readyManagers = listOfNotNull(
            groupAHelper?.getReadyAdManager()?.also {
                LogUtils.debugInfo(TAG, "当前为实验组2，当前实验广告加载完成，可以展示，manager: $it")
            },
            groupBHelper?.getReadyAdManager()?.also {
                LogUtils.debugInfo(TAG, "当前为实验组2，当前延时广告加载完成，可以展示，manager: $it")
            },
        )
        val manager = pickBestManager(readyManagers)
        if (manager != null) {
            LogUtils.debugInfo(TAG, "当前为实验组2，对比AB两组后胜出的manager: $manager")
            return manager.adUnitId
        }

        if (InterstitialAdHelper.isReadyToShowAd()) {
            return InterstitialAdHelper.ad.adUnitId
        }
        // An empty string means no group and no fallback ad is ready.
        return ""
    }

    /**
     * 初始化广告请求数据
     * 根据安装时间初始化新用户组或老用户组
     */
    fun initAdRequest() {
        // 如果已经初始化过，则跳过（避免重复初始化导致数据被清除）
        if (isInitialized) {
            return
        }

        // On this path the groups are never built, and the flag still blocks later initialization.
        if (isCloudXEnabled()) {
            LogUtils.debugInfo(TAG, "命中 CXbid 实验组：使用 OcrCXbidHelper 接管 OCR 比价")
            isInitialized = true
            return
        }

        // The argument 5 is a day count; true selects the E/F ids through initGroupB.
        if (AdRevenueHelper.isUserWithinFirstThreeDays(5)) {
            LogUtils.debugInfo(TAG, "命中实验组且安装未超过5天,使用新用户id")
            initGroupB()//组B
        } else
        {
            LogUtils.debugInfo(TAG, "未命中实验组或安装超过5天,使用旧用户id")
            initGroupA()//组A
        }
        // 标记为已初始化
        isInitialized = true
    }

    /**
     * 检查是否准备好展示广告
     * 检查所有组的广告是否准备好
     */
    val isReadyToShowAd: Boolean
        @JvmName("readyToShowAdValue") get() = isReadyToShowAd()

    fun isReadyToShowAd(): Boolean {
        if (isCloudXEnabled()) return OcrCXbidHelper.isReadyToShowAd()
        // Short-circuits in the order group B, group A, fallback; any one being ready is enough.
        val ready =
            groupBHelper?.isReadyToShowAd() == true || groupAHelper?.isReadyToShowAd() == true || InterstitialAdHelper.isReadyToShowAd()
        return ready
    }

    /**
     * 加载广告
     * 根据实验组加载不同的广告
     */
    fun loadAds() {
        if (isCloudXEnabled()) {
            OcrCXbidHelper.loadAds()
            return
        }
        // 远程配置关闭时只加载兜底广告
        if (FirebaseConfigManager.getBoolean("isClosePaulConfig")) {
            // 加载兜底广告
            InterstitialAdHelper.loadAdOfReload()
            return
        }
        //立即加载组A，组B延时加载
        groupAHelper?.loadAdsSequentially()
        if (groupBHelper != null) {
            // 延时加载组B,等待bid返回
            if (bidWaitHandler == null) {
                bidWaitHandler = Handler(Looper.getMainLooper())
            }
            // Removing before posting means repeated loadAds calls leave one pending group-B load
            // and restart its 3-second wait.
            bidWaitHandler?.removeCallbacks(waitForBidGroupBRunnable)
            bidWaitHandler?.postDelayed(
                waitForBidGroupBRunnable, 3000L
            )

        }

        // 加载兜底广告
        // Load fallback ad
        InterstitialAdHelper.loadAdOfReload()
    }

    /**
     * 展示广告
     * 选择最佳的广告管理器展示广告
     */
    fun showAd(activity: Activity, callbacks: AdCallbacks) {
        if (isCloudXEnabled()) {
            OcrCXbidHelper.showAd(activity, callbacks)
            return
        }
        // 兩組皆 ready 時用優先級比價選贏家；僅一組 ready 時直接展示
        val readyManagers = listOfNotNull(
            groupAHelper?.getReadyAdManager()?.also {
                LogUtils.debugInfo(TAG, "当前实验广告加载完成，可以展示，manager: $it")
            },
            groupBHelper?.getReadyAdManager()?.also {
                LogUtils.debugInfo(TAG, "当前延时广告加载完成，可以展示，manager: $it")
            },
        )
        // If group A is ready with OCR_A3 (3) and group B with OCR_B1 (2), the group B manager is
        // shown.
        val manager = pickBestManager(readyManagers)
        if (manager != null) {
            manager.showAd(activity, callbacks)
            return
        }

        if (InterstitialAdHelper.isReadyToShowAd()) {
            LogUtils.debugInfo(TAG, "当前实验广告没有加载完成，兜底广告加载成功，可以展示兜底广告")
            InterstitialAdHelper.showAd(activity, callbacks)
        } else {
            LogUtils.debugInfo(TAG, "当前实验广告没有加载完成，兜底广告也没有加载成功，不能展示")
            // No exception is thrown when nothing is ready; the caller learns of it through
            // onAdFailedToShow.
            callbacks.onAdFailedToShow("${AdType.INTERSTITIAL.typeName}未准备好", "")
        }
    }

}
