/*
 * Picks and shows a hot-start interstitial ad from two groups of ad units, with a fallback helper
 * behind them. initAdRequest must run first. It builds a group that loads at once and a group that
 * loads later, choosing the J/K or L/G unit set from a stored preference, and on low-end devices
 * it builds neither unless a remote flag allows it. loadAds starts the first group, schedules the
 * second group five seconds later on the main thread, and reloads the fallback. showAd and
 * getReadyAdId collect the ready manager from each group and keep the one with the lowest priority
 * number, turning to the fallback only when neither group is ready.
 */
package com.jalvofen.panda.app.ad

import android.app.Activity
import android.os.Handler
import android.os.Looper

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.ad.helper.InterstitialSplashAdHelper
import com.jalvofen.panda.app.ad.helper.MultiInterstitialAdHelper
import com.jalvofen.panda.app.ad.manager.AdCallbacks
import com.jalvofen.panda.app.ad.manager.AdUnitIds
import com.jalvofen.panda.app.ad.manager.InterstitialAdManager
import com.jalvofen.panda.app.util.DevicePerformanceDetector
import com.jalvofen.panda.config.FirebaseConfigManager
import com.jalvofen.panda.preference.Preferences

/**
 * 开屏广告辅助类，用于管理和展示热启动开屏广告
 * 支持AB测试，可加载两组不同ID的广告，并在无广告加载时使用兜底广告
 */
object AppOpenPaulHelper {
    /**
     * Log tag passed to every debugInfo call in this object.
     */
    const val TAG = "广告服务"
    
    /**
     * 初始化标志，确保广告组只初始化一次
     */
    @Volatile
    private var adRequestInitialized = false

    /**
     * 首选广告加载组的助手对象
     */
    private var primaryAdHelper: MultiInterstitialAdHelper? = null
    
    /**
     * 延迟广告加载组的助手对象
     */
    private var delayedAdHelper: MultiInterstitialAdHelper? = null
    
    /**
     * 主线程Handler，用于延迟加载B组广告
     */
    private var mainHandler: Handler? = null
    
    /**
     * AB测试变体标识：
     * 0 - 实验组2（L/G组），其他值 - 实验组1（J/K组）
     */
    private val testVariant: Int = Preferences.global.getInt("openAdPaulTestV2", 0)

    /**
     * 获取广告ID优先级，数字越小优先级越高
     * 用于在多个广告都加载成功时决定哪个广告优先展示
     *
     * @param adUnitId 广告单元ID
     * @return 优先级数值，数字越小优先级越高
     */
    private fun getAdPriority(adUnitId: String): Int {
        // Within each variant every unit has its own rank, so the two groups never tie. For J/K
        // the ranks interleave as J1=1, K1=2, J3=3, K2=4, J5=5, so a ready K1 beats a ready J3.
        return when(adUnitId) {
            // 第1量级
            AdUnitIds.SA_HSInt_J1, AdUnitIds.SA_HSInt_L1 -> 1
            // 第2量级
            AdUnitIds.SA_HSInt_K1, AdUnitIds.SA_HSInt_G1 -> 2
            // 第3量级
            AdUnitIds.SA_HSInt_L3, AdUnitIds.SA_HSInt_J3 -> 3
            // 第4量级
            AdUnitIds.SA_HSInt_K2, AdUnitIds.SA_HSInt_G2 -> 4
            // 第5量级
            AdUnitIds.SA_HSInt_L5, AdUnitIds.SA_HSInt_J5 -> 5
            // 默认低优先级
            else -> 999
        }
    }

    /**
     * 从广告管理器列表中选择优先级最高的广告管理器
     * 
     * @param managers 广告管理器列表
     * @return 优先级最高的广告管理器，如果列表为空则返回null
     */
    private fun pickBestManager(
        managers: List<InterstitialAdManager>,
    ): InterstitialAdManager? {
        if (managers.isEmpty()) return null
        var best = managers.first()
        var bestPriority = getAdPriority(best.adUnitId)
        for (i in 1 until managers.size) {
            val m = managers[i]
            val p = getAdPriority(m.adUnitId)
            // The strict comparison keeps the earlier entry on a tie, and callers add the first
            // group before the delayed one. For example, ranks [3, 2] pick the second entry, while
            // [999, 999] keep the first.
            if (bestPriority > p) {
                best = m
                bestPriority = p
            }
        }
        return best
    }
    
    /**
     * 获取当前已加载完成且优先级最高的广告ID
     * 
     * @return 最高优先级广告ID，如果没有可用广告则返回空字符串
     */
    fun getReadyAdId(): String {
        val allBestManagers = mutableListOf<InterstitialAdManager>()

        primaryAdHelper?.getReadyAdManager()?.let { res ->
            LogUtils.debugInfo(TAG, "当前为实验组2，当前实验广告加载完成，可以展示，manager: $res")
            allBestManagers.add(res)
        }
        delayedAdHelper?.getReadyAdManager()?.let { res ->
            LogUtils.debugInfo(TAG, "当前为实验组2，当前延时广告加载完成，可以展示，manager: $res")
            allBestManagers.add(res)
        }

        pickBestManager(allBestManagers)?.let { rst ->
            LogUtils.debugInfo(TAG, "当前为实验组2，对比AB两组后胜出的manager: $rst")
            return rst.adUnitId
        }
        // Reached only when neither group has a ready manager, which includes the case where the
        // groups were never built.
        return if (InterstitialSplashAdHelper.isReadyToShowAd()) {
            InterstitialSplashAdHelper.ad.adUnitId
        } else {
            ""
        }
    }
    
    /**
     * 延迟加载B组广告的任务
     */
    private val delayedLoadTask = Runnable {
        // Runs on the main looper through mainHandler. A second loadAds within five seconds
        // replaces the pending run, so calls at 0 s and 3 s give a single delayed load at 8 s.
        delayedAdHelper?.loadAdsSequentially()
    }

    /**
     * 根据AB测试结果初始化广告组
     */
    private fun initAdGroups() {
        // testVariant is read once when the object is first used, so a later change to the
        // preference only applies in a new process.
        if (testVariant == 0) {
            // 当前实验分组2
            initAlternateAdGroups()
        } else {
            // 当前实验分组1
            initPrimaryAdGroups()
        }
    }

    /**
     * 初始化首选广告组（实验组1）
     */
    private fun initPrimaryAdGroups() {
        // A组：J1, J3, J5立即加载
        val primaryIds = listOf(
            AdUnitIds.SA_HSInt_J1,
            AdUnitIds.SA_HSInt_J3,
            AdUnitIds.SA_HSInt_J5
        )
        // apply runs initAdManagers before the helper is stored, so the field never holds a helper
        // whose managers are not set up.
        primaryAdHelper = MultiInterstitialAdHelper().apply {
            initAdManagers(adUnitIds = primaryIds, adLocal = AdLocal.AppOpen, adPosition = AdPosition.HotStart)
        }

        // 创建主线程 Handler
        mainHandler = Handler(Looper.getMainLooper())

        // B组：K1, K2延迟加载
        val delayedIds = listOf(
            AdUnitIds.SA_HSInt_K1,
            AdUnitIds.SA_HSInt_K2
        )
        delayedAdHelper = MultiInterstitialAdHelper().apply {
            initAdManagers(adUnitIds = delayedIds, adLocal = AdLocal.AppOpen, adPosition = AdPosition.HotStart)
        }
    }

    /**
     * 初始化备用广告组（实验组2）
     */
    private fun initAlternateAdGroups() {
        // L组：L1, L3, L5立即加载
        val primaryIds = listOf(
            AdUnitIds.SA_HSInt_L1,
            AdUnitIds.SA_HSInt_L3,
            AdUnitIds.SA_HSInt_L5
        )
        primaryAdHelper = MultiInterstitialAdHelper().apply {
            initAdManagers(adUnitIds = primaryIds, adLocal = AdLocal.AppOpen, adPosition = AdPosition.HotStart)
        }

        // 创建主线程 Handler
        mainHandler = Handler(Looper.getMainLooper())

        // G组：G1, G2延迟加载
        val delayedIds = listOf(
            AdUnitIds.SA_HSInt_G1,
            AdUnitIds.SA_HSInt_G2
        )
        delayedAdHelper = MultiInterstitialAdHelper().apply {
            initAdManagers(adUnitIds = delayedIds, adLocal = AdLocal.AppOpen, adPosition = AdPosition.HotStart)
        }
    }

    /**
     * 初始化广告组，只执行一次
     */
    fun initAdRequest() {
        // With the flag set, repeat calls return here and never rebuild the helpers.
        if (adRequestInitialized) return
        
        // 如果不是低端机器或者远程配置允许，才初始化AB测试广告组
        if (!DevicePerformanceDetector.isLowEndDevice() || FirebaseConfigManager.getBoolean("isCloseLowPaul")) {
            // When this is skipped both helpers stay null, so loadAds, showAd and getReadyAdId
            // work only with the fallback ad.
            initAdGroups()
        }

        // The flag is set even when no groups were built, so a later change to the remote flag has
        // no effect until the process restarts.
        adRequestInitialized = true
    }

    /**
     * 检查广告是否准备好可以显示
     * @return 如果至少一组广告已加载完成或兜底广告可用则返回true，否则返回false
     */
    fun isReadyToShowAd(): Boolean {
        val hasB = delayedAdHelper?.isReadyToShowAd() == true
        val hasA = primaryAdHelper?.isReadyToShowAd() == true
        // A true result can come from the fallback alone, which matches the fallback branch in
        // showAd.
        return  hasB || hasA || InterstitialSplashAdHelper.isReadyToShowAd()
    }

    /**
     * 加载AB两组广告和兜底广告
     * A组立即加载，B组5秒后加载，同时加载兜底广告
     */
    fun loadAds() {
        // 加载A组广告
        primaryAdHelper?.loadAdsSequentially()

        // 延时加载B组广告（5秒后）
        if (delayedAdHelper != null) {
            // 如果 Handler 还没创建，先创建它
            if (mainHandler == null) {
                mainHandler = Handler(Looper.getMainLooper())
            }
            
            // 移除之前可能存在的延迟任务，然后重新开始 5 秒计时
            mainHandler?.removeCallbacks(delayedLoadTask)
            
            // 延迟 5 秒加载 B 组广告
            mainHandler?.postDelayed(delayedLoadTask, 5_000)


        }

        // 兜底广告
        InterstitialSplashAdHelper.loadAdOfReload()
    }

    /**
     * 展示开屏广告
     * 展示A、B两组中已加载且优先级最高的广告，如果两者都未准备好则展示兜底广告
     * 
     * @param activity 当前Activity
     * @param callbacks 广告回调接口
     */
    fun showAd(activity: Activity, callbacks: AdCallbacks) {
        // Uses the same gathering and ranking as getReadyAdId, so if no load state changes in
        // between, the unit it shows is the one that method reported.
        val allBestManagers = mutableListOf<InterstitialAdManager>()

        // 检查并添加A组已加载完成的广告管理器
        primaryAdHelper?.getReadyAdManager()?.let { res ->
            LogUtils.debugInfo(TAG, "当前实验广告加载完成，可以展示，manager: $res")
            allBestManagers.add(res)
        }
        
        // 检查并添加B组已加载完成的广告管理器
        delayedAdHelper?.getReadyAdManager()?.let { res ->
            LogUtils.debugInfo(TAG, "当前延时广告加载完成，可以展示，manager: $res")
            allBestManagers.add(res)
        }


        // 选择优先级最高的广告管理器展示
        pickBestManager(allBestManagers)?.let { rst ->
            rst.showAd(activity, callbacks)
            // This return skips the fallback, so the fallback's showAd is not called once a group
            // ad has been shown.
            return
        }
        
        // 如果没有已加载的广告，尝试展示兜底广告
        if (InterstitialSplashAdHelper.isReadyToShowAd()) {
            LogUtils.debugInfo(TAG, "当前实验广告没有加载完成，兜底广告加载成功，可以展示兜底广告")
            InterstitialSplashAdHelper.showAd(activity, callbacks)
        } else {
            // Nothing is shown and callbacks is never invoked on this path, so a caller waiting on
            // callbacks gets no signal.
            LogUtils.debugInfo(TAG, "当前实验广告没有加载完成，兜底广告也没有加载成功，不能展示")
        }
    }
}
