/*
 * Wraps the Google Mobile Ads RewardedAdPreloader so that only ad units allowed by
 * AdMobHandler.isStartPreload are preloaded, and lets many listeners share one preloader per unit.
 * startPreload adds the caller's listeners to per-unit lists. It starts the preloader only the
 * first time, with one PreloadCallbackV2 that passes each load event to every listener in the
 * current lists. Load durations are measured from requestStartTimes, which is reset after each
 * failure and on exhaustion. stopPreload destroys the preloader but leaves the listener lists and
 * timings in place.
 */
package com.jalvofen.panda.app.ad.preload

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.preload.PreloadCallbackV2
import com.google.android.gms.ads.preload.PreloadConfiguration
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdPreloader
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.ad.AdMobHandler
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 激励广告预加载管理器，封装 [RewardedAdPreloader] 提供统一的预加载入口。
 */
object GlobalRewardedAdPreloadManager {

    private val logTag = "广告服务-全局激励广告预加载"
    /**
     * Holds the units whose RewardedAdPreloader.start returned true, so a repeated startPreload
     * only adds listeners and stopPreload only destroys units started here.
     */
    private val startedAdUnitIds = mutableSetOf<String>()
    // 记录每个 adUnitId 的首次加载时长（毫秒）
    private val firstLoadDurations = ConcurrentHashMap<String, Long>()
    // 记录每个 adUnitId 的请求开始时间，用于准确计算首次加载时长
    private val requestStartTimes = ConcurrentHashMap<String, Long>()
    // 存储多个回调，键为 adUnitId，值为回调列表
    private val successCallbacks = ConcurrentHashMap<String, CopyOnWriteArrayList<(Long, String?) -> Unit>>()
    /**
     * Failure listeners receive the error code, the error message and the elapsed milliseconds
     * since the stored request start.
     */
    private val failCallbacks = ConcurrentHashMap<String, CopyOnWriteArrayList<(Int?, String?, Long) -> Unit>>()

    /**
     * 获取已缓存可用广告的数量。
     */
    fun getNumAdsAvailable(adUnitId: String): Int =
        if (AdMobHandler.isStartPreload(adUnitId)) {
            // When the unit is not allowed, the preloader is never queried and 0 is returned.
            RewardedAdPreloader.getNumAdsAvailable(adUnitId)
        } else {
            0
        }

    /**
     * 是否已缓存可用广告。
     */
    fun isAdAvailable(adUnitId: String): Boolean =
        if (AdMobHandler.isStartPreload(adUnitId)) {
            RewardedAdPreloader.isAdAvailable(adUnitId)
        } else {
            false
        }

    /**
     * 获取预加载的广告。
     */
    fun pollAd(adUnitId: String): RewardedAd? = RewardedAdPreloader.pollAd(adUnitId)

    /**
     * 移除回调
     */
    fun removeCallbacks(
        adUnitId: String,
        onLoadSuccess: (Long, String?) -> Unit,
        onLoadFail: (Int?, String?, Long) -> Unit
    ) {
        // Removal uses the list's equality check, so the caller must pass the same lambda
        // instances it gave to startPreload.
        successCallbacks[adUnitId]?.remove(onLoadSuccess)
        failCallbacks[adUnitId]?.remove(onLoadFail)

        // 如果没有回调了，清理相关数据
        if (successCallbacks[adUnitId]?.isEmpty() == true) {
            // Once the success list for a unit is empty, both lists for that unit are dropped
            // together, even if the failure list still holds entries.
            successCallbacks.remove(adUnitId)
            failCallbacks.remove(adUnitId)
            LogUtils.debugInfo(logTag, "清理adUnitId相关数据: $adUnitId")
        }
    }

    /**
     * 启动预加载。
     */
    fun startPreload(
        adUnitId: String,
        bufferSize: Int = 2,
        onLoadSuccess: (Long, String?) -> Unit = { _, _ -> },
        onLoadFail: (Int?, String?, Long) -> Unit = { _, _, _ -> }
    ): Boolean {
        // 检查是否满足预加载条件
        if (!AdMobHandler.isStartPreload(adUnitId)) {
            LogUtils.debugInfo(logTag, "不满足预加载条件: $adUnitId")
            // No listeners are stored in this case, so nothing will be called back for this unit.
            return false
        }

        // 存储多个回调，支持同一个广告单元有多个回调
        successCallbacks.computeIfAbsent(adUnitId) { CopyOnWriteArrayList() }
            .add(onLoadSuccess)
        // Listeners are stored before the started check, so a caller arriving after the preloader
        // is running still receives later events.
        failCallbacks.computeIfAbsent(adUnitId) { CopyOnWriteArrayList() }
            .add(onLoadFail)

        // 如果已经启动预加载，直接返回，新增回调将在加载事件触发时执行
        if (startedAdUnitIds.contains(adUnitId)) {
            LogUtils.debugInfo(logTag, "激励广告预加载已启动: $adUnitId, 新增回调")
            // Returns true without a new start, so the bufferSize passed on this call has no
            // effect.
            return true
        }

        //bufferSize 缓存数
        val preloadConfiguration =
            PreloadConfiguration.Builder(adUnitId).setAdRequest(AdRequest.Builder().build())
                .setBufferSize(bufferSize)
                .build()
        // 记录请求开始时间
        val requestStartTime = System.currentTimeMillis()
        // The start time is stored before start() is called, so a callback that fires early
        // already finds a baseline.
        requestStartTimes[adUnitId] = requestStartTime
        val result = RewardedAdPreloader.start(
            adUnitId,
            preloadConfiguration,
            object : PreloadCallbackV2() {
                override fun onAdFailedToPreload(preloadId: String, error: AdError) {
                    super.onAdFailedToPreload(preloadId, error)
                    // 逐个执行失败回调
                    failCallbacks[adUnitId]?.forEach { callback ->
                        try {
                            // 实时获取当前时间，计算准确的加载时长
                            val currentTime = System.currentTimeMillis()
                            // For example, a start time of 1000 and a failure at 1450 give 450;
                            // the start time is then reset to the failure time.
                            val requestStartTime = requestStartTimes[preloadId] ?: 0
                            val actualDuration = currentTime - requestStartTime
                            callback.invoke(error.code, error.message, actualDuration)
                        } catch (e: Exception) {
                            LogUtils.debugInfo(logTag, "回调执行异常: ${e.message}")
                        }
                    }
                    // 重置当前时间为请求开始时间
                    requestStartTimes[preloadId] = System.currentTimeMillis()
                    // Every failure restarts the clock, so the next failure's duration is measured
                    // from the previous one.
                    LogUtils.debugInfo(logTag, "激励广告预加载失败: $preloadId, 错误: ${error.message}")
                }

                override fun onAdPreloaded(preloadId: String, responseInfo: ResponseInfo?) {
                    super.onAdPreloaded(preloadId, responseInfo)
                    // 记录首次加载时长
                    if (!firstLoadDurations.containsKey(preloadId) && requestStartTimes[preloadId] != null) {
                        // 实时获取当前时间，准确计算加载时长
                        val currentTime = System.currentTimeMillis()
                        val requestStartTime = requestStartTimes[preloadId] ?: 0
                        val actualDuration = currentTime - requestStartTime
                        // This is recorded only once per id, so later successes report the same
                        // first-load duration rather than a new measurement.
                        firstLoadDurations[preloadId] = actualDuration
                        LogUtils.debugInfo(
                            logTag, "记录首次加载时长: $preloadId, duration: $actualDuration"
                        )
                    }

                    // 获取广告平台信息
                    val mediationAdapterClassName =
                        responseInfo?.mediationAdapterClassName?.substringAfterLast(".")

                    // 逐个执行成功回调，传入首次加载时长
                    val duration = firstLoadDurations[preloadId] ?: 0
                    // When no first duration exists, listeners receive 0, together with the
                    // adapter's simple class name, or null when there is no responseInfo.
                    successCallbacks[adUnitId]?.forEach { callback ->
                        try {
                            callback.invoke(duration, mediationAdapterClassName)
                        } catch (e: Exception) {
                            LogUtils.debugInfo(logTag, "回调执行异常: ${e.message}")
                        }
                    }

                    LogUtils.debugInfo(
                        logTag,
                        "激励广告预加载成功: $preloadId, 可用数量: ${
                            RewardedAdPreloader.getNumAdsAvailable(
                                preloadId
                            )
                        }"
                    )
                }

                override fun onAdsExhausted(preloadId: String) {
                    // 预加载广告耗尽时重置计时，确保后续广告加载时长计算准确
                    requestStartTimes[preloadId] = System.currentTimeMillis()
                    // This resets only the clock, so firstLoadDurations keeps the first value and
                    // later successes still report it.
                    LogUtils.debugInfo(logTag, "预加载广告耗尽，重新开始计时: $preloadId")
                }
            },
        )
        if (result) {
            // The unit is marked as started only when start() succeeds, so a failed start can be
            // retried by calling startPreload again.
            startedAdUnitIds.add(adUnitId)
            LogUtils.debugInfo(logTag, "启动激励广告预加载成功: $adUnitId, bufferSize: $bufferSize")
        } else {
            LogUtils.debugInfo(logTag, "启动激励广告预加载失败: $adUnitId")
        }
        return result
    }

    /**
     * 停止预加载。
     */
    fun stopPreload(adUnitId: String) {
        if (startedAdUnitIds.contains(adUnitId)) {
            // Only the preloader is destroyed here, and listeners stay registered until
            // removeCallbacks is called.
            RewardedAdPreloader.destroy(adUnitId)
            startedAdUnitIds.remove(adUnitId)
            LogUtils.debugInfo(logTag, "停止激励广告预加载: $adUnitId")
        }
    }

}
