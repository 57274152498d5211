/*
 * Picks and shows a single interstitial ad when the user backs out of the solve screen, choosing
 * between two groups of ad units and a fallback helper. initAdRequest builds an immediate group
 * (C1/C3/C5) and a delayed group (B1/B2). loadAds then loads the immediate group at once,
 * schedules the delayed group three seconds later on the main looper, and also loads the fallback.
 * At show time, the ready manager from each group is compared by priority, and the fallback is
 * used only when neither group has one. A two-minute cooldown, keyed on the time passed to
 * recordAdShown, blocks showing entirely.
 */
package com.jalvofen.panda.app.ad

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.ad.helper.InterstitialSolveBackAdHelper
import com.jalvofen.panda.app.ad.helper.MultiInterstitialAdHelper
import com.jalvofen.panda.app.ad.manager.AdCallbacks
import com.jalvofen.panda.app.ad.manager.AdUnitIds
import com.jalvofen.panda.app.ad.manager.InterstitialAdManager
import com.jalvofen.panda.config.FirebaseConfigManager

object SolveBackAdHelper {

    const val TAG = "广告服务 解题页返回"

    // C1/C3/C5，立即加载
    private var primaryAdHelper: MultiInterstitialAdHelper? = null
    // B1/B2，延时加载
    private var delayedAdHelper: MultiInterstitialAdHelper? = null

    // 优先级：数字越小越优先
    private fun getAdUnitPriority(adUnitId: String): Int {
        // Maps a unit id to a rank where lower wins. The A and C units share ranks and the B units
        // sit between them, so the order is C1, B1, C3, B2, C5.
        return when (adUnitId) {
            AdUnitIds.SA_AnswerInt_A1, AdUnitIds.SA_AnswerInt_C1 -> 1
            AdUnitIds.SA_AnswerInt_B1 -> 2
            AdUnitIds.SA_AnswerInt_A3, AdUnitIds.SA_AnswerInt_C3 -> 3
            AdUnitIds.SA_AnswerInt_B2 -> 4
            AdUnitIds.SA_AnswerInt_A5, AdUnitIds.SA_AnswerInt_C5 -> 5
            else -> 999  // 未知adUnitId，最低优先级
        }
    }

    // 用于延时3秒加载B1/B2
    private var mainHandler: Handler? = null
    /**
     * Kept as one fixed instance so that removeCallbacks in loadAds can find and cancel an earlier
     * pending post.
     */
    private val loadDelayedAdsTask = Runnable { loadDelayedAds() }

    /**
     * 加载延时广告（B1/B2）
     */
    private fun loadDelayedAds() {
        // Does nothing if initAdHelpers has not run yet, because the helper is still null.
        delayedAdHelper?.loadAdsSequentially()
    }

    /**
     * 初始化广告（C1/C3/C5 立即加载组、B1/B2 延时加载组）
     */
    private fun initAdHelpers() {
        // 即时加载
        val primaryIds = listOf(
            AdUnitIds.SA_AnswerInt_C1,
            AdUnitIds.SA_AnswerInt_C3,
            AdUnitIds.SA_AnswerInt_C5
         )
        primaryAdHelper = MultiInterstitialAdHelper().apply {
            initAdManagers(primaryIds, AdLocal.Solve, AdPosition.SolveBack)
        }

        // Created here and also lazily in loadAds, so the delayed post always runs on the main
        // thread.
        mainHandler = Handler(Looper.getMainLooper())

        // 延时3秒加载
        val delayedIds = listOf(
            AdUnitIds.SA_AnswerInt_B1,
            AdUnitIds.SA_AnswerInt_B2
        )
        delayedAdHelper = MultiInterstitialAdHelper().apply {
            initAdManagers(delayedIds, AdLocal.Solve, AdPosition.SolveBack)
        }
    }

    /**
     * 广告冷却期判断：
     * - 距上次展示InterstitialAd不足2分钟则本次在返回Back时不展示
     */
    private var lastAdShownTime: Long = 0L  // 上次广告展示时间

    private fun isInCooldown(): Boolean {
        val currentTime = System.currentTimeMillis()
        // lastAdShownTime starts at 0, so before the first recordAdShown the difference is huge
        // and this returns false. showAd itself never updates the time.
        return currentTime - lastAdShownTime < 2 * 60 * 1000  // 2分钟
    }

    /**
     * 选择最优 InterstitialAdManager：优先级数字最小者胜出，同优先级取靠前的
     */
    private fun pickBestManager(managers: List<InterstitialAdManager>): InterstitialAdManager? {
        // Empty and single-element lists return early, so the loop below can start from index 1.
        if (managers.isEmpty()) return null
        if (managers.size == 1) return managers.first()
        var best = managers.first()
        var bestPriority = getAdUnitPriority(best.adUnitId)
        for (i in 1 until managers.size) {
            val cur = managers[i]
            val p = getAdUnitPriority(cur.adUnitId)
            // The strict comparison keeps the earlier manager on a tie, and since primary
            // candidates are added first, a primary manager beats a delayed one of equal rank.
            // Example: primary C3 (rank 3) against delayed B1 (rank 2) picks B1.
            if (bestPriority > p) {
                best = cur
                bestPriority = p
            }
        }
        return best
    }

    /**
     * 获取当前已经load完成，可以展示的InterstitialAd的adUnitId，未加载完成则返回空字符串
     */
    val readyAdId: String
        /**
         * Renames the JVM getter so it does not clash with the getReadyAdId function, which has
         * the same JVM signature.
         */
        @JvmName("readyAdIdValue") get() = getReadyAdId()

    /**
     * Uses the same candidate selection as showAd, so the returned id matches the ad showAd would
     * pick, unless readiness changes in between.
     */
    fun getReadyAdId(): String {
        val candidates = mutableListOf<InterstitialAdManager>()
        primaryAdHelper?.getReadyAdManager()?.let {
            LogUtils.debugInfo(TAG, "当前为实验组2，当前实验广告加载完成，可以展示，manager: $it")
            candidates.add(it)
        }
        delayedAdHelper?.getReadyAdManager()?.let {
            LogUtils.debugInfo(TAG, "当前为实验组2，当前延时广告加载完成，可以展示，manager: $it")
            candidates.add(it)
        }
        pickBestManager(candidates)?.let {
            LogUtils.debugInfo(TAG, "当前为实验组2，对比AB两组后胜出的manager: $it")
            return it.adUnitId
        }
        // Falls back to the fallback helper's ad unit, or returns an empty string when nothing is
        // ready.
        return if (InterstitialSolveBackAdHelper.isReadyToShowAd()) (InterstitialSolveBackAdHelper.ad as InterstitialAdManager).adUnitId else ""
    }

    @Volatile
    private var adInitialized = false
    /**
     * 初始化广告请求
     */
    fun initAdRequest() {
        // Makes every call after the first a no-op, so the helpers are built only once.
        if (adInitialized) return
        initAdHelpers()
        adInitialized = true
    }

    /**
     * True when any one of the three sources has a loaded ad. It ignores the cooldown, so showAd
     * may still reject.
     */
    fun isReadyToShowAd(): Boolean {
        return delayedAdHelper?.isReadyToShowAd() == true || primaryAdHelper?.isReadyToShowAd() == true ||
                InterstitialSolveBackAdHelper.isReadyToShowAd()
    }

    fun loadAds() {
        // When this remote flag is true, only the fallback is loaded and both groups stay
        // unloaded.
        if (FirebaseConfigManager.getBoolean("isClosePaulConfig")) {
            InterstitialSolveBackAdHelper.loadAdOfReload()
        } else {
            // 加载AB组广告
            // 主广告位全部自动加载
            primaryAdHelper?.loadAdsSequentially()

            // 延时广告位延时3秒加载（支持重复调用，会重置定时器）
            if (delayedAdHelper != null) {
                // Calling loadAds before initAdRequest leaves both helpers null, so this branch is
                // skipped and only the fallback loads.
                if (mainHandler == null) {
                    mainHandler = Handler(Looper.getMainLooper())
                }
                // 先移除之前的定时任务（如果存在），确保重复调用时不会产生多个定时任务
                mainHandler?.removeCallbacks(loadDelayedAdsTask)
                // 延时3秒后加载
                mainHandler?.postDelayed(loadDelayedAdsTask, 3000)
            }

            // 加载兜底广告
            InterstitialSolveBackAdHelper.loadAdOfReload()
        }
    }

    /**
     * 记录广告展示时间（用于冷却期判断）
     */
    fun recordAdShown() {
        lastAdShownTime = System.currentTimeMillis()
        LogUtils.debugInfo(TAG, "记录广告展示时间: $lastAdShownTime")
    }

    fun showAd(activity: Activity, callbacks: AdCallbacks) {
        // 广告冷却期内拒绝展示
        if (isInCooldown()) {
            LogUtils.debugInfo(TAG, "广告在冷却期内，拒绝展示")
            FirebaseLogger.logEvent(
                "ads_int_show_reject",
                mapOf(
                    "Ad_Format" to AdType.INTERSTITIAL.typeName,
                    "Ad_Position" to AdPosition.SolveBack.value,
                    "Reject_Reason" to ADShowRejectReason.Freq_30s.value
                )
            )
            // Reports a rejection rather than a show failure, and no manager is touched.
            callbacks.onAdFailedOfReject()
            return
        }

        // 先在两组已就绪的广告中按优先级选择，都未就绪时使用兜底广告
        val candidates = mutableListOf<InterstitialAdManager>()
        primaryAdHelper?.getReadyAdManager()?.let {
            LogUtils.debugInfo(TAG, "当前实验广告加载完成，可以展示，manager: $it")
            candidates.add(it)
        }
        delayedAdHelper?.getReadyAdManager()?.let {
            LogUtils.debugInfo(TAG, "当前延时广告加载完成，可以展示，manager: $it")
            candidates.add(it)
        }
        // Showing a group ad returns at once, so the fallback is neither checked nor shown.
        pickBestManager(candidates)?.let {
            it.showAd(activity, callbacks)
            return
        }

        if (InterstitialSolveBackAdHelper.isReadyToShowAd()) {
            LogUtils.debugInfo(TAG, "当前实验广告没有加载完成，兜底广告加载成功，可以展示兜底广告")
            InterstitialSolveBackAdHelper.showAd(activity, callbacks)
        } else {
            LogUtils.debugInfo(TAG, "当前实验广告没有加载完成，兜底广告也没有加载成功，不能展示")
            callbacks.onAdFailedToShow("${AdType.INTERSTITIAL.typeName}未准备好", "")
        }
    }
}
