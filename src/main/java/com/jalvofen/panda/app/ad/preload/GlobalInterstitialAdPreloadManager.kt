/*
 * Keeps interstitial ads loading ahead of time through the Mobile Ads preloader, one preload per
 * ad unit ID, and passes its events on to any number of listeners. startPreload registers the
 * caller's callbacks, starts the preloader once per unit and installs a callback object that looks
 * up the current listener lists on each event, so listeners added later are reached too. Shared
 * maps record when the current request cycle began and how long the first successful load took.
 * stopPreload tears down the preloader, while removeCallbacks detaches listeners on its own.
 */
package com.jalvofen.panda.app.ad.preload

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdPreloader
import com.google.android.gms.ads.preload.PreloadCallbackV2
import com.google.android.gms.ads.preload.PreloadConfiguration
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.ad.AdMobHandler
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 描述：全局插页广告预加载
 */
object GlobalInterstitialAdPreloadManager {
    private const val logTag = "广告服务-全局插页广告预加载"

    // 使用LinkedHashSet保持插入顺序
    private val startedAdUnitIds = mutableSetOf<String>()

    // 广告单元ID与加载回调方法的映射
    // 使用CopyOnWriteArrayList确保线程安全
    // 使用广告单元ID作为键，回调方法列表作为值
    private val successCallbacks =
        ConcurrentHashMap<String, CopyOnWriteArrayList<(Long, String?) -> Unit>>()
    private val failCallbacks =
        ConcurrentHashMap<String, CopyOnWriteArrayList<(Int?, String?, Long) -> Unit>>()

    // 记录请求开始时间
    private val requestStartTimes = ConcurrentHashMap<String, Long>()

    // 记录每个广告单元ID首次加载完成的时长
    private val firstLoadDurations = ConcurrentHashMap<String, Long>()

    // 默认的成功回调
    private val noopSuccessCallback = { _: Long, _: String? -> }

    // 默认的失败回调
    private val noopFailCallback = { _: Int?, _: String?, _: Long -> }

    /**
     * 获取可用广告数量
     * @param adUnitId 广告单元ID
     * @return 可用广告数量
     *
     */
    fun getNumAdsAvailable(adUnitId: String): Int {
        // Returns 0 without asking the preloader when AdMobHandler.isStartPreload says no, even if
        // ads were buffered earlier.
        return if (AdMobHandler.isStartPreload(adUnitId)) {
            InterstitialAdPreloader.getNumAdsAvailable(adUnitId)
        } else {
            0
        }
    }

    /**
     * 检查是否有可用的预加载广告
     * @param adUnitId 预加载ID
     * @return 是否有可用广告
     *
     */
    fun isAdAvailable(adUnitId: String): Boolean {
        // Unlike getNumAdsAvailable, this goes straight to the preloader with no isStartPreload
        // check.
        return InterstitialAdPreloader.isAdAvailable(adUnitId)
    }

    /**
     * 获取预加载的广告
     * @param adUnitId 预加载ID
     * @return 预加载的广告实例，如果没有可用广告则返回null
     *
     */
    fun pollAd(adUnitId: String): InterstitialAd? {
        // Takes an ad out of the buffer, so each ad is handed out once; null when none is ready.
        return InterstitialAdPreloader.pollAd(adUnitId)
    }

    /**
     * 启动预加载
     * @param adUnitId 预加载ID
     * @param bufferSize 预加载缓冲区大小
     * @param onLoadSuccess 加载成功回调
     * @param onLoadFail 加载失败回调
     * @return 是否成功启动预加载
     *
     */
    fun startPreload(
        adUnitId: String,
        bufferSize: Int = 2,
        onLoadSuccess: (Long, String?) -> Unit = noopSuccessCallback,
        onLoadFail: (Int?, String?, Long) -> Unit = noopFailCallback
    ): Boolean {
        //不满足条件
        if (!AdMobHandler.isStartPreload(adUnitId)) {
            LogUtils.debugInfo(
                logTag,
                "不满足预加载条件: $adUnitId"
            )
            return false
        }

        // 注册回调
        successCallbacks.computeIfAbsent(adUnitId) { CopyOnWriteArrayList() }
            .add(onLoadSuccess)
        // Listeners are added before the already-started check, so every call that passes the
        // condition adds its pair, duplicates included; a start that fails at the preloader still
        // leaves them registered.
        failCallbacks.computeIfAbsent(adUnitId) { CopyOnWriteArrayList() }
            .add(onLoadFail)

        // 如果已经启动，则不再重复启动
        if (startedAdUnitIds.contains(adUnitId)) {
            LogUtils.debugInfo(
                logTag,
                "插页广告预加载已启动: $adUnitId, 新增回调"
            )
            // The bufferSize given in this call is not applied to the preloader already running.
            return true
        }

        // 预加载配置
        val preloadConfig =
            PreloadConfiguration.Builder(adUnitId).setAdRequest(AdRequest.Builder().build())
                .setBufferSize(bufferSize)
                .build()

        // 同步记录请求开始时间
        requestStartTimes[adUnitId] = System.currentTimeMillis()

        // 启动预加载
        val successRes = InterstitialAdPreloader.start(
            adUnitId, preloadConfig, object : PreloadCallbackV2() {
                // Only the start time resets here; the first-load duration is already fixed, so
                // this only changes the elapsed time that later failures report.
                override fun onAdsExhausted(preloadId: String) {
                    // 广告耗尽时重新开始计时
                    requestStartTimes[preloadId] = System.currentTimeMillis()
                    LogUtils.debugInfo(
                        logTag,
                        "预加载广告耗尽，重新开始计时: $preloadId"
                    )
                }

                override fun onAdPreloaded(preloadId: String, info: ResponseInfo?) {
                    super.onAdPreloaded(preloadId, info)
                    // 回调分发
                    try {
                        // 记录首次加载完成的时长
                        if (!firstLoadDurations.containsKey(preloadId) && requestStartTimes[preloadId] != null) {
                            val duration = System.currentTimeMillis() - (requestStartTimes[preloadId] ?: 0)
                            firstLoadDurations[preloadId] = duration
                            LogUtils.debugInfo(logTag, "记录首次加载时长: $preloadId, duration: $duration")
                        }

                        // 只保留类名
                        val mediationAdapterClassName =
                            info?.mediationAdapterClassName?.substringAfterLast(".")

                        val duration = firstLoadDurations[preloadId] ?: 0

                        // The list is read at event time through the captured adUnitId. If one
                        // listener throws, the rest are skipped and the catch logs it; the
                        // availability log below still runs.
                        successCallbacks[adUnitId]?.forEach { it.invoke(duration, mediationAdapterClassName) }
                    } catch (e: Exception) {
                        LogUtils.debugInfo(
                            logTag,
                            "回调执行异常: ${e.message}"
                        )
                    }

                    LogUtils.debugInfo(
                        logTag,
                        "插页广告预加载成功: $preloadId, 可用数量: ${
                            InterstitialAdPreloader.getNumAdsAvailable(preloadId)
                        }"
                    )
                }

                override fun onAdFailedToPreload(preloadId: String, error: AdError) {
                    super.onAdFailedToPreload(preloadId, error)
                    // If a listener throws, the window reset and the failure log that follow are
                    // skipped and only the exception is logged.
                    try {
                        failCallbacks[adUnitId]?.forEach {
                            // Elapsed time since the window start: a window at 1000 ms and a
                            // failure at 1800 ms give 800. Afterwards the window restarts at 1800.
                            // A missing start time makes this the raw clock value.
                            it.invoke(
                                error.code,
                                error.message,
                                System.currentTimeMillis() - (requestStartTimes[preloadId] ?: 0)
                            )
                        }
                        // 重新开始计时
                        requestStartTimes[preloadId] = System.currentTimeMillis()
                        LogUtils.debugInfo(
                            logTag,
                            "插页广告预加载失败: $preloadId, 错误: ${error.message}"
                        )
                    } catch (e: Exception) {
                        LogUtils.debugInfo(
                            logTag,
                            "回调执行异常: ${e.message}"
                        )
                    }
                }
            }
        )

        if (successRes) {
            // The ID is recorded only on success, so a later call can try to start a failed unit
            // again.
            startedAdUnitIds.add(adUnitId)
            LogUtils.debugInfo(
                logTag,
                "启动插页广告预加载: $adUnitId, bufferSize: $bufferSize"
            )
        } else {
            LogUtils.debugInfo(
                logTag,
                "启动插页广告预加载失败: $adUnitId"
            )
        }
        return successRes
    }

    /**
     * 停止预加载并清理资源
     * @param adUnitId 预加载ID
     */
    fun stopPreload(adUnitId: String) {
        if (startedAdUnitIds.contains(adUnitId)) {
            // Destroys the preloader for the unit; listener lists and timing entries are left in
            // place, so a later startPreload adds to them.
            InterstitialAdPreloader.destroy(adUnitId)
            startedAdUnitIds.remove(adUnitId)
            LogUtils.debugInfo(
                logTag,
                "停止插页广告预加载: $adUnitId"
            )
        }
    }

    /**
     * 移除回调函数并清理相关数据
     * @param adUnitId 预加载ID
     * @param onLoadSuccess 成功回调函数
     * @param onLoadFail 失败回调函数
     */
    fun removeCallbacks(
        adUnitId: String,
        onLoadSuccess: (Long, String?) -> Unit,
        onLoadFail: (Int?, String?, Long) -> Unit
    ) {
        // 移除指定的回调函数
        successCallbacks[adUnitId]?.remove(onLoadSuccess)
        // Removal uses equals, so callers must pass the same lambda instances they registered; the
        // shared default no-op lambdas are one instance each, so one call removes one matching
        // entry.
        failCallbacks[adUnitId]?.remove(onLoadFail)

        // 如果该adUnitId下没有回调函数了，清理相关数据
        if (successCallbacks[adUnitId]?.isEmpty() == true) {
            // Only the success list's emptiness decides here; when it is empty, the failure list
            // is dropped too, even if it still holds entries. A unit with no success list is left
            // untouched.
            successCallbacks.remove(adUnitId)
            failCallbacks.remove(adUnitId)
            LogUtils.debugInfo(
                logTag,
                "清理adUnitId相关数据: $adUnitId"
            )
        }
    }
}
