/*
 * Runs one shared AdMob app-open preloader per ad unit and passes its preload events to every
 * listener registered for that unit. startPreload is gated by AdMobHandler.isStartPreload, records
 * the listeners and starts the preloader only on the first successful start per unit; later calls
 * only add listeners. The preloader callbacks time loads through preloadStartTimes, keep the first
 * success time in firstLoadDurations and restart the clock after each failure or exhaustion. Ads
 * are taken with pollAd and listeners are dropped with removeCallbacks. stopPreload destroys the
 * preloader but keeps listeners and timing data.
 */
package com.jalvofen.panda.app.ad.preload

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.appopen.AppOpenAdPreloader
import com.google.android.gms.ads.preload.PreloadCallbackV2
import com.google.android.gms.ads.preload.PreloadConfiguration
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.ad.AdMobHandler
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 全局开屏广告预加载管理器
 *
 * 职责：
 * 1. 管理开屏广告预加载的建立和清理
 * 2. 提供全局单例访问
 */
object GlobalAppOpenAdPreloadManager {
    private val logTag = "广告服务-全局开屏广告预加载"

    // 存储已开始预加载的广告单元ID
    private val startedAdUnitIds = mutableSetOf<String>()

    // 存储首次加载时长
    private val firstLoadDurations = ConcurrentHashMap<String, Long>()

    // 预加载开始时间
    private val preloadStartTimes = ConcurrentHashMap<String, Long>()

    // 成功回调函数
    private val successCallbacks = ConcurrentHashMap<String, CopyOnWriteArrayList<(Long, String?) -> Unit>>()

    // 失败回调函数
    private val failCallbacks = ConcurrentHashMap<String, CopyOnWriteArrayList<(Int?, String?, Long) -> Unit>>()

    /**
     * 启动开屏广告预加载
     */
    fun startPreload(
        adUnitId: String,
        bufferSize: Int = 2,
        onLoadSuccess: (duration: Long, networkName: String?) -> Unit = { _, _ -> },
        onLoadFail: (errorCode: Int?, errorMessage: String?, duration: Long) -> Unit = { _, _, _ -> }
    ): Boolean {
        // When the gate fails it returns false and registers nothing. Otherwise it returns true if
        // the preloader is already running, or the result of the start call.
        if (!AdMobHandler.isStartPreload(adUnitId)) {
            LogUtils.debugInfo(logTag, "不满足预加载条件: $adUnitId")
            return false
        }

        // 注册回调函数
        successCallbacks.computeIfAbsent(adUnitId) {
            CopyOnWriteArrayList()
        }
            .add(onLoadSuccess)
        failCallbacks.computeIfAbsent(adUnitId) {
            CopyOnWriteArrayList()
        }
            .add(onLoadFail)

        // 如果预加载已经启动，直接返回true
        if (startedAdUnitIds.contains(adUnitId)) {
            // The listeners were added above, so a repeat call joins the running preload and hears
            // only its later successes or failures, not ads loaded before it joined.
            LogUtils.debugInfo(logTag, "开屏广告预加载已启动: $adUnitId, 新增回调")
            return true
        }

        // 配置预加载参数
        val preloadConfig = PreloadConfiguration.Builder(adUnitId)
            .setAdRequest(AdRequest.Builder().build())
            .setBufferSize(bufferSize)
            .build()

        // 记录预加载开始时间
        preloadStartTimes[adUnitId] = System.currentTimeMillis()

        // 启动预加载
        val started = AppOpenAdPreloader.start(adUnitId, preloadConfig, object : PreloadCallbackV2() {
            // Called on each failed attempt. Every listener for the unit gets the time since the
            // last start or reset, e.g. a start at 10_000 ms and a failure at 12_500 ms gives
            // 2_500.
            override fun onAdFailedToPreload(preloadId: String, adError: AdError) {
                super.onAdFailedToPreload(preloadId, adError)

                // 通知所有失败回调
                val callbacks = failCallbacks[adUnitId]
                if (callbacks != null) {
                    for (callback in callbacks) {
                        // A listener that throws is logged and skipped, so the rest still run.
                        try {
                            val currentTime = System.currentTimeMillis()
                            // If no start time was recorded, the 0L fallback makes the duration
                            // the whole current epoch time.
                            val startTime = preloadStartTimes[preloadId] ?: 0L
                            val duration = currentTime - startTime
                            callback(adError.code, adError.message, duration)
                        } catch (e: Exception) {
                            LogUtils.debugInfo(logTag, "回调执行异常: ${e.message}")
                        }
                    }
                }

                // 重置预加载计时
                preloadStartTimes[preloadId] = System.currentTimeMillis()

                // The clock was reset just above, so the next failure or first success is measured
                // from this failure.
                LogUtils.debugInfo(logTag, "开屏广告预加载失败: $preloadId, 错误: ${adError.message}")
            }

            override fun onAdPreloaded(preloadId: String, responseInfo: ResponseInfo?) {
                super.onAdPreloaded(preloadId, responseInfo)

                // 记录首次加载时长
                if (!firstLoadDurations.containsKey(preloadId)) {
                    // Only the first success per preload ID is timed. Later refills report that
                    // same value, and because entries are never removed here, a preload that is
                    // stopped and restarted keeps its earlier figure.
                    val startTime = preloadStartTimes[preloadId]
                    if (startTime != null) {
                        val duration = System.currentTimeMillis() - startTime
                        firstLoadDurations[preloadId] = duration
                        LogUtils.debugInfo(
                            logTag, "记录首次加载时长: $preloadId, duration: $duration"
                        )
                    }
                }

                // 获取网络名称
                val networkName =
                    responseInfo?.mediationAdapterClassName?.substringAfterLast(".")
                // Falls back to 0 when no start time existed at the first success.
                val firstLoadDuration = firstLoadDurations[preloadId] ?: 0L

                // 通知所有成功回调
                val callbacks = successCallbacks[adUnitId]
                // Listeners are looked up by the adUnitId captured at start, while timing uses the
                // preloadId the callback receives, which is the ID passed to start.
                if (callbacks != null) {
                    for (callback in callbacks) {
                        try {
                            callback(firstLoadDuration, networkName)
                        } catch (e: Exception) {
                            LogUtils.debugInfo(logTag, "回调执行异常: ${e.message}")
                        }
                    }
                }

                LogUtils.debugInfo(
                    logTag,
                    "开屏广告预加载成功: $preloadId, 可用数量: ${AppOpenAdPreloader.getNumAdsAvailable(preloadId)}"
                )
            }

            // Only the start time is reset. Failures after exhaustion are measured from here, and
            // the recorded first-load duration stays unchanged.
            override fun onAdsExhausted(preloadId: String) {
                // 在这里处理广告耗尽的情况
                // 重置预加载计时
                preloadStartTimes[preloadId] = System.currentTimeMillis()
                LogUtils.debugInfo(logTag, "预加载广告耗尽，重新开始计时: $preloadId")
            }
        })

        // Only a successful start marks the unit, so after a failed start the next accepted call
        // tries to start again.
        if (started) {
            startedAdUnitIds.add(adUnitId)
            LogUtils.debugInfo(logTag, "启动开屏广告预加载成功: $adUnitId, bufferSize: $bufferSize")
        } else {
            LogUtils.debugInfo(logTag, "启动开屏广告预加载失败: $adUnitId")
        }

        return started
    }

    /**
     * 停止开屏广告预加载
     */
    fun stopPreload(adUnitId: String) {
        // Acts only on units this object started. Listeners and timing entries are kept, so a
        // later startPreload reuses them.
        if (startedAdUnitIds.contains(adUnitId)) {
            AppOpenAdPreloader.destroy(adUnitId)
            startedAdUnitIds.remove(adUnitId)
            LogUtils.debugInfo(logTag, "停止开屏广告预加载: $adUnitId")
        }
    }

    /**
     * 检查开屏广告是否可用
     */
    fun isAdAvailable(adUnitId: String): Boolean {
        // Not gated by isStartPreload, unlike getNumAdsAvailable.
        return AppOpenAdPreloader.isAdAvailable(adUnitId)
    }

    /**
     * 获取可用广告数量
     */
    fun getNumAdsAvailable(adUnitId: String): Int {
        // Reports 0 when the gate fails, without asking the preloader.
        return if (AdMobHandler.isStartPreload(adUnitId)) {
            AppOpenAdPreloader.getNumAdsAvailable(adUnitId)
        } else {
            0
        }
    }

    /**
     * 获取已加载的广告
     */
    fun pollAd(adUnitId: String): AppOpenAd? {
        // Takes one ad out of the preload buffer and returns null when none is ready.
        return AppOpenAdPreloader.pollAd(adUnitId)
    }

    /**
     * 移除特定回调函数
     */
    fun removeCallbacks(
        adUnitId: String,
        onLoadSuccess: (duration: Long, networkName: String?) -> Unit,
        onLoadFail: (errorCode: Int?, errorMessage: String?, duration: Long) -> Unit
    ) {
        // Removal matches by lambda reference, so callers must pass the same instances they
        // registered. Only one matching entry is removed from each list, and a list may hold
        // duplicates.
        successCallbacks[adUnitId]?.remove(onLoadSuccess)
        failCallbacks[adUnitId]?.remove(onLoadFail)
        // 当所有回调都移除时，清理相关数据
        if (successCallbacks[adUnitId]?.isEmpty() == true) {
            successCallbacks.remove(adUnitId)
            failCallbacks.remove(adUnitId)
            LogUtils.debugInfo(logTag, "清理adUnitId相关数据: $adUnitId")
        }
    }
}
