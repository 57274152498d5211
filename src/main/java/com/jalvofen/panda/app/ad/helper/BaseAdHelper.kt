/*
 * Base for ad helpers: it wraps a subclass-supplied ad manager, forwards load and show, and runs a
 * main-thread timer that reloads the ad after a configured interval. loadAdOfReload sends load
 * results through handleLoadResult, which starts the timer on SUCCESS. When the timer fires it
 * logs a timeout event and calls performRetry, which resets the manager and reloads through the
 * same path. So each successful reload arms the timer again. Plain loadAd skips this handling.
 * destroy and stopRetryTimer clear the shared handler, runnable and active flag.
 */
package com.jalvofen.panda.app.ad.helper

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.ad.AdRetryConfigManager
import com.jalvofen.panda.app.ad.AdStatus
import com.jalvofen.panda.app.ad.AdType
import com.jalvofen.panda.app.ad.manager.AdCallbacks
import com.jalvofen.panda.app.ad.manager.BaseAdManager
import com.jalvofen.panda.config.FirebaseConfigManager

abstract class BaseAdHelper<T : BaseAdManager<*>>(
    val adType: AdType
) : IAdRetryManager {

    val TAG = "广告服务"

    abstract val adManager: T

    val ad: T get() = adManager

    private var retryHandler: Handler? = null
    private var retryRunnable: Runnable? = null
    private var retryActive = false

    val isReadyToShowAd: Boolean
        @JvmName("readyToShowAd") get() = ad.isReadyToShowAd()

    fun isReadyToShowAd(): Boolean = isReadyToShowAd

    /**
     * The context is not used. Initialising through the reload path means a successful first load
     * starts the timer.
     */
    fun initAd(context: Context? = null) =
        loadAdOfReload(onAdLoaded = { status -> logInitResult(status) })

    open fun showAd(activity: Activity, callbacks: AdCallbacks) {
        ad.showAd(activity, callbacks)
    }

    fun loadAd(onAdLoaded: (AdStatus) -> Unit = {}) {
        // Results here bypass handleLoadResult, so a successful load does not start the timer.
        ad.loadAd(onAdLoaded = { status -> onAdLoaded(status) })
    }

    fun loadAdOfReload(onAdLoaded: (AdStatus) -> Unit = {}) {
        ad.loadAd(onAdLoaded = { status -> handleLoadResult(status, onAdLoaded) })
    }

    open fun destroy() {
        stopRetryTimer()
    }

    override fun shouldEnableRetry(): Boolean = true

    override fun isRetryTimerRunning(): Boolean {
        return retryActive && retryHandler != null
    }

    override fun startRetryTimer() {
        if (FirebaseConfigManager.getBoolean("isCloseRetryAd")) return
        // Stopping first removes any pending runnable, so at most one retry is posted.
        stopRetryTimer()
        val interval = AdRetryConfigManager.getRetryInterval(adType)
        retryActive = true
        retryHandler = Handler(Looper.getMainLooper())
        retryRunnable = object : Runnable {
            override fun run() {
                // Checked at run time so a run after stopRetryTimer does nothing.
                if (retryActive) {
                    LogUtils.debugInfo(
                        TAG,
                        "${adType.typeName} 执行过期重试"
                    )
                    FirebaseLogger.logEvent(
                        "Intmode_Int_Request_Timeout",
                        mapOf(
                            "Ad_Format" to adType.typeName,
                            "Ad_Position" to adManager.adPosition.value,
                        )
                    )
                    performRetry()
                }
            }
        }
        LogUtils.debugInfo(
            TAG,
            "${adType.typeName} 启动重试定时器，间隔：${interval / 1_000 / 60f}分钟"
        )
        // The runnable fires once; only the next SUCCESS from handleLoadResult re-arms it. The
        // interval is in ms, so 1_800_000 is logged as 30.0 minutes.
        retryHandler?.postDelayed(retryRunnable!!, interval)
    }

    override fun stopRetryTimer() {
        retryActive = false
        retryRunnable?.let { r -> retryHandler?.removeCallbacks(r) }
        retryHandler = null
        retryRunnable = null
        LogUtils.debugInfo(
            TAG,
            "${adType.typeName} 停止重试定时器"
        )
    }

    override fun performRetry() {
        LogUtils.debugInfo(
            TAG,
            "${adType.typeName} 执行过期重试"
        )
        // The manager is reset before the reload; a SUCCESS from that reload restarts the timer.
        adManager.resetAdState()
        loadAdOfReload(onAdLoaded = { status -> logRetryResult(status) })
    }

    override fun resetRetryTimer() {
        // startRetryTimer does not consult shouldEnableRetry, so only this path depends on an
        // override returning false.
        if (shouldEnableRetry()) {
            LogUtils.debugInfo(
                TAG,
                "${adType.typeName} 重置重试定时器"
            )
            stopRetryTimer()
            startRetryTimer()
        }
    }

    private fun handleLoadResult(status: AdStatus, onAdLoaded: (AdStatus) -> Unit) {
        LogUtils.debugInfo(
            TAG,
            "加载广告完成，type:${adType.typeName} ,load结果：$status"
        )
        // Only SUCCESS arms the timer; LOADING only logs and other statuses do nothing. The
        // caller's callback runs in every case.
        when (status) {
            AdStatus.SUCCESS -> {
                LogUtils.debugInfo(
                    TAG,
                    "加载广告成功，开启重置定时器"
                )
                startRetryTimer()
            }

            AdStatus.LOADING -> {
                LogUtils.debugInfo(TAG, "当前已经有加载的广告了")
            }

            else -> {}
        }
        onAdLoaded(status)
    }

    private fun logRetryResult(status: AdStatus) {
        LogUtils.debugInfo(
            TAG,
            "${adType.typeName} 重试结果：$status"
        )
    }

    private fun logInitResult(status: AdStatus) {
        LogUtils.debugInfo(
            TAG,
            "${adType.typeName}初始化结果：$status"
        )
    }
}
