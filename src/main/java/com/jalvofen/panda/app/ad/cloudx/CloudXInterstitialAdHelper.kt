/*
 * Keeps one CloudX interstitial for the Ocr position and loads it only after CloudXHandler reports
 * initialization. After each successful load, it arms a main-thread timer that resets and reloads
 * the ad when the configured interval passes. The manager is created lazily on first use. The
 * timer chain continues as long as each reload succeeds, and destroy stops it before releasing the
 * ad.
 */
package com.jalvofen.panda.app.ad.cloudx

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.ad.AdPosition
import com.jalvofen.panda.app.ad.AdRetryConfigManager
import com.jalvofen.panda.app.ad.AdStatus
import com.jalvofen.panda.app.ad.AdType
import com.jalvofen.panda.app.ad.manager.AdCallbacks
import com.jalvofen.panda.config.FirebaseConfigManager

object CloudXInterstitialAdHelper {
    /**
     * Created on first access through ad or getAdManager. loadAd and isReadyToShowAd do not touch
     * it while CloudX is not initialized.
     */
    private val adManagerLazy = lazy { createAdManager() }
    private var retryHandler: Handler? = null
    private var retryRunnable: Runnable? = null
    /**
     * Checked by the runnable, so a run that fires after stopRetryTimer cleared the flag does
     * nothing.
     */
    private var retryActive = false

    private fun createAdManager(): CloudXInterstitialAdManager {
        return CloudXInterstitialAdManager(
            appContext,
            CloudXAdUnitIds.OCR_INTERSTITIAL,
            AdPosition.Ocr
        )
    }

    internal fun getAdManager(): CloudXInterstitialAdManager {
        return adManagerLazy.value
    }

    val ad: CloudXInterstitialAdManager
        get() = getAdManager()

    val adType: AdType
        get() = AdType.INTERSTITIAL

    /**
     * 处理加载回调，成功时启动过期重试定时器
     */
    private fun handleLoadResult(onAdLoaded: (AdStatus) -> Unit, status: AdStatus) {
        // Only success arms the timer, so a failed reload ends the refresh chain until a later
        // load succeeds.
        if (status == AdStatus.SUCCESS) {
            LogUtils.debugInfo("广告服务-" + "CloudX", "CloudX 加载成功，开启过期重试定时器")
            startRetryTimer()
        }
        onAdLoaded(status)
    }

    // 重试加载的结果回调，仅记录日志
    private fun onAdPreloadResult(status: AdStatus) {
        LogUtils.debugInfo("广告服务-" + "CloudX", "${adType.typeName} CloudX 重试结果：$status")
    }

    /**
     * 停止重试定时器并销毁广告
     */
    fun destroy() {
        stopRetryTimer()
        ad.destroy()
    }

    /**
     * 重新加载广告
     */
    fun reloadAd() {
        // Resets before loading. The outcome is only logged, and a success re-arms the timer
        // through handleLoadResult.
        ad.resetAdState()
        loadAd { status ->
            onAdPreloadResult(status)
        }
    }

    /**
     * 广告是否准备好展示
     * @return 是否准备好
     */
    fun isReadyToShowAd(): Boolean {
        return CloudXHandler.isInit() && ad.isReadyToShowAd
    }

    /**
     * 启动重试定时器
     */
    private fun startRetryTimer() {
        // A true value for this remote flag disables the refresh timer entirely.
        if (FirebaseConfigManager.getBoolean("isCloseRetryAd")) return //true关闭重试广告
        // Cancels any earlier timer, so this helper keeps only one reload queued.
        stopRetryTimer()

        val interval = AdRetryConfigManager.getRetryInterval(adType)
        retryActive = true
        retryHandler = Handler(Looper.getMainLooper())

        retryRunnable = object : Runnable {
            override fun run() {
                if (!retryActive) return
                LogUtils.debugInfo(
                    "广告服务-" + "CloudX",
                    "${adType.typeName} CloudX 执行过期重试"
                )

                FirebaseLogger.logEvent(
                    "Intmode_Int_Request_Timeout",
                    mapOf(
                        "Ad_Format" to adType.typeName,
                        "Ad_Position" to AdPosition.Ocr.value,
                        "platform" to "CloudX"
                    )
                )
                reloadAd()
            }
        }

        // Example: an interval of 1,800,000 ms logs as 30.0 minutes.
        LogUtils.debugInfo(
            "广告服务-" + "CloudX",
            "${adType.typeName} CloudX 启动重试定时器，间隔：${interval / 1000 / 60.0f}分钟"
        )
        retryHandler?.postDelayed(retryRunnable!!, interval)
    }

    /**
     * 停止重试定时器
     */
    private fun stopRetryTimer() {
        retryActive = false
        retryRunnable?.let { retryHandler?.removeCallbacks(it) }
        retryHandler = null
        retryRunnable = null
    }


    /**
     * 加载广告
     * @param onAdLoaded 加载完成回调，参数为加载结果
     */
    fun loadAd(onAdLoaded: (AdStatus) -> Unit = { }) {
        // CloudX 未初始化时直接返回失败
        if (!CloudXHandler.isInit()) {
            // Reported synchronously on the caller's thread, and no timer is started.
            onAdLoaded(AdStatus.FAIL)
            return
        }
        ad.loadAd { status ->
            handleLoadResult(onAdLoaded, status)
        }
    }

    /**
     * 显示广告
     * @param activity 当前Activity
     * @param callbacks 广告事件回调
     */
    fun showAd(activity: Activity, callbacks: AdCallbacks) {
        // No initialization check is made here; readiness is left to isReadyToShowAd.
        ad.showAd(activity, callbacks)
    }
}
