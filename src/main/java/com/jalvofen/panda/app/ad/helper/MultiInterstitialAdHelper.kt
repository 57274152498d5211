/*
 * Loads several interstitial ad units one after another, moving to the next unit only when the
 * current one fails, and reports the outcome through a callback. initAdManagers must run first to
 * build one InterstitialAdManager per id; loadAdsSequentially then walks the list from index 0,
 * and currentManagerIndex stays on the unit that succeeded so adManager exposes it. performRetry
 * restarts the whole chain and destroy tears all managers down.
 */
package com.jalvofen.panda.app.ad.helper

import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.ad.AdLocal
import com.jalvofen.panda.app.ad.AdPosition
import com.jalvofen.panda.app.ad.AdStatus
import com.jalvofen.panda.app.ad.AdType
import com.jalvofen.panda.app.ad.manager.InterstitialAdManager

/**
 * 多个广告id串行切换加载
 */
class MultiInterstitialAdHelper : BaseAdHelper<InterstitialAdManager>(AdType.INTERSTITIAL) {
    private val adManagers: MutableList<InterstitialAdManager> = mutableListOf()

    // 当前加载广告的索引
    @Volatile
    private var currentManagerIndex = 0

    // 是否正在加载
    private var loadingInProgress = false

    fun initAdManagers(adUnitIds: List<String>, adLocal: AdLocal = AdLocal.Solve, adPosition: AdPosition = AdPosition.Ocr) {
        // Repeat calls are ignored while managers exist, so ids passed later have no effect until
        // destroy clears the list.
        if (adManagers.isNotEmpty()) {
            return
        }
        adUnitIds.forEach {
            val adManager = InterstitialAdManager(appContext, it, adLocal, adPosition)
            adManagers.add(adManager)
        }
    }

    /**
     * 串行加载所有广告
     */
    fun loadAdsSequentially(onComplete: (Boolean) -> Unit = {}) {
        // With no managers the callback reports false at once instead of touching the index.
        if (adManagers.isEmpty()) {
            onComplete(false)
            return
        }
        loadingInProgress = true
        currentManagerIndex = 0
        loadCurrentAd(onComplete)
    }

    /**
     * 加载当前索引对应的广告
     */
    private fun loadCurrentAd(onComplete: (Boolean) -> Unit) {
        if (currentManagerIndex >= adManagers.size) {
            // 所有广告都加载完成了，但都没有成功
            LogUtils.debugInfo(TAG, "串行广告全部加载完毕，没有成功")
            loadingInProgress = false
            onComplete(false)
            return
        }
        val currentManager = adManagers[currentManagerIndex]
        // 重写是否加载成功监听
        currentManager.loadAd { status ->
            when (status) {
                AdStatus.SUCCESS -> {
                    // 加载成功，重置状态
                    loadingInProgress = false
                    onComplete(true)
                    LogUtils.debugInfo(TAG, "串行广告请求加载成功，开启重置定时器，currentManagerIndex:$currentManagerIndex,adUid:${currentManager.adUnitId}")
                    // 开启重试定时器
                    startRetryTimer()
                }
                AdStatus.FAIL -> {
                    // 当前广告加载失败，继续加载下一个
                    LogUtils.debugInfo(TAG, "串行广告请求加载失败，进入下一个广告加载，currentManagerIndex:$currentManagerIndex,adUid:${currentManager.adUnitId}")
                    // Example: with three ids where the first fails and the second succeeds, the
                    // index goes 0 to 1, onComplete(true) fires and the index stays at 1.
                    currentManagerIndex++
                    loadCurrentAd(onComplete)
                }
                // If the manager is not yet ready here, onComplete is not called from this branch.
                AdStatus.LOADING -> {
                    // 回调正在加载,触发一次当前的广告面板是否准备就绪
                    LogUtils.debugInfo(TAG, "串行广告请求加载中，currentManagerIndex:$currentManagerIndex,adUid:${currentManager.adUnitId}")
                    loadingInProgress = false
                    if (currentManager.isReadyToShowAd()) {
                        onComplete(true)
                    }
                }
                else -> {
                    loadingInProgress = false
                    onComplete(false)
                }
            }
        }
    }

    /**
     * 销毁所有广告
     */
    override fun destroy() {
        super.destroy()
        adManagers.forEach {
            it.resetAdState()
            it.destroy()
        }
        adManagers.clear()
    }

    /**
     * 返回当前广告管理器
     */
    override val adManager: InterstitialAdManager
        get() = adManagers.getOrNull(currentManagerIndex) ?: adManagers.first()

    override fun performRetry() {
        // 复写重试逻辑，需要串行加载广告
        LogUtils.debugInfo(TAG, "复写重试逻辑，需要串行加载广告,currentManagerIndex:$currentManagerIndex")
        // States are reset before restarting so each unit is requested again from index 0; the
        // retry passes no callback, so its outcome is not reported.
        adManagers.forEach {
            it.resetAdState()
        }
        loadAdsSequentially()
    }

    /**
     * 返回第一个已准备好展示的广告管理器
     */
    fun getReadyAdManager(): InterstitialAdManager? {
        // Scans in list order, so an earlier unit wins when several are ready; returns null when
        // none is.
        return adManagers.find { it.isReadyToShowAd() }
    }
}
