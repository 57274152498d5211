/*
 * Runs the load, show and close lifecycle of one CloudX ad unit and logs each step to Firebase.
 * Subclasses supply the SDK calls. loadAd guards against duplicate or uninitialized loads, then
 * calls createAndLoadInternal, whose result flows into handleLoadResult to set the ready flag and
 * bid data. showAd checks a 30-second cooldown shared through the companion object, stores the
 * caller's callbacks and calls showAdInternal. From then on, the callback from
 * createShowEventCallback drives analytics, the hot-start skip flag and the background listener,
 * and it resets the state on show failure or close.
 */
package com.jalvofen.panda.app.ad.cloudx

import android.app.Activity
import android.content.Context
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.AdjustLogger
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.ad.ADShowRejectReason
import com.jalvofen.panda.app.ad.AdPosition
import com.jalvofen.panda.app.ad.AdStatus
import com.jalvofen.panda.app.ad.AdType
import com.jalvofen.panda.app.ad.AppOpenAdHotStartHandler
import com.jalvofen.panda.app.ad.manager.AdCallbacks
import com.jalvofen.panda.app.ad.manager.AdFirebaseEvents

/**
 * CloudX 广告管理器基类
 *
 * ## 子类职责
 *
 * 子类只需实现以下抽象方法：
 * 1. createAndLoadInternal() - 创建并加载广告
 *    - 加载回调：调用 onLoadCallback(状态, 错误码, 错误信息, 赢家网络名, 赢家出价)
 *    - 展示事件：通过 onShowEventCallback 传递（点击、关闭、收入、展示失败、展示成功）
 * 2. showAdInternal() - 展示广告
 * 3. destroyAdInternal() - 销毁广告资源
 * 4. isAdReadyInternal() - 检查广告是否准备好
 */
abstract class CloudXBaseAdManager<T : Any>(
    val context: Context,
    val adUnitId: String,
    val adType: AdType,
    val adPosition: AdPosition,
    val firebaseEvents: AdFirebaseEvents
) {

    // ==================== 通用状态管理 ====================

    @Volatile
    var ad: T? = null

    /**
     * Set in loadAd before the subclass load starts, and cleared in handleLoadResult or in the
     * catch block. While it is true, further loadAd calls report LOADING.
     */
    @Volatile
    var isLoadingAd = false

    /**
     * True from a ready showAd until resetAdState runs. The background listener reads it to decide
     * whether to skip the next hot-start app-open ad.
     */
    @Volatile
    var isShowingAd = false

    /**
     * Set only by a SUCCESS load result and cleared at the first impression, so isReadyToShowAd
     * turns false after one show even though ad stays non-null until close.
     */
    @Volatile
    var isAdLoadedAndReadyToShow = false

    /**
     * Epoch millis when the current load started. It gives the load cost in handleLoadResult and
     * the request-to-close time in onAdHidden.
     */
    var loadTime = 0L

    // 广告竞价信息
    var loadAdValue: Double? = null
    /**
     * Set together with loadAdValue and always "USD" when set; resetAdState clears both.
     */
    var loadAdValueCurrency: String? = null
    /**
     * Overwritten on every load result, failures included, with whatever name the subclass passes,
     * which may be null.
     */
    var winningNetworkName: String? = null

    /**
     * Callbacks of the caller whose ad is showing. showAd stores them and resetAdState drops them,
     * so show events after a reset reach no caller.
     */
    @Volatile
    private var adCallbacks: AdCallbacks? = null

    private val logTag = "广告服务-CloudX"

    /**
     * 获取当前的加载出价
     */
    val currentLoadAdValue: Double? get() = loadAdValue

    /**
     * 获取当前的胜利广告网络名
     */
    val currentNetworkName: String? get() = winningNetworkName

    // ==================== 抽象方法（子类必须实现） ====================

    /**
     * 创建并加载广告（内部方法，由基类的 loadAd 调用）
     */
    abstract fun createAndLoadInternal(
        context: Context,
        adUnitId: String,
        onLoadCallback: (AdStatus, Int?, String?, String?, Double?) -> Unit,
        onShowEventCallback: CloudXShowEventCallback
    )

    /**
     * 显示广告（内部方法，由基类的 showAd 调用）
     */
    abstract fun showAdInternal(activity: Activity, ad: T)

    /**
     * 销毁广告（内部方法，由基类的 resetAdState 调用）
     */
    abstract fun destroyAdInternal(ad: T)

    /**
     * 检查广告是否准备好展示
     */
    abstract fun isAdReadyInternal(): Boolean

    // ==================== 公开 API ====================

    fun loadAd(onAdLoaded: ((AdStatus) -> Unit) = {}) {
        // Any exception thrown synchronously in this block, including from the subclass load call,
        // is caught below and reported as FAIL.
        try {
            // A held ad or a load in flight means no new request. For example, a second loadAd
            // right after the first gets LOADING until handleLoadResult clears isLoadingAd.
            if (ad != null || isLoadingAd) {
                onAdLoaded(AdStatus.LOADING)
                return
            }

            // CloudX 未初始化，广告均无法加载
            if (!CloudXHandler.isInit()) {
                LogUtils.debugInfo(logTag, "CloudX 未初始化，跳过 load: $adUnitId")
                onAdLoaded(AdStatus.FAIL)
                return
            }

            // The start time and flag are set before the subclass call, so a callback that fires
            // synchronously from it is not overwritten back to loading.
            loadTime = System.currentTimeMillis()
            isLoadingAd = true

            // 发送开始加载事件
            firebaseEvents.requestSent?.run {
                // Logged only when a request-sent event name is configured. Every event in this
                // class merges Ad_IS_Preload=false into the base params.
                FirebaseLogger.logEvent(this, buildEventParams() + mapOf("Ad_IS_Preload" to false))
            }

            // 调用子类的创建和加载方法
            createAndLoadInternal(
                context = context,
                adUnitId = adUnitId,
                onLoadCallback = { status, errorCode, errorMessage, winnerNetworkName, winnerBid ->
                    handleLoadResult(onAdLoaded, status, errorCode, errorMessage, winnerNetworkName, winnerBid)
                },
                onShowEventCallback = createShowEventCallback()
            )

        } catch (e: Exception) {
            // Undoes the loading state so a later loadAd can try again. The logged error code is
            // the literal "0" because a thrown exception carries no SDK code.
            isLoadingAd = false
            isAdLoadedAndReadyToShow = false
            ad = null

            FirebaseLogger.logEvent(
                firebaseEvents.loadFail,
                buildEventParams() + mapOf(
                    "error_code" to "0",
                    "error_message" to "加载错误：${e.message}",
                    "Ad_IS_Preload" to false
                )
            )

            e.printStackTrace()
            onAdLoaded(AdStatus.FAIL)
        }
    }

    /**
     * 处理加载结果（加载成功/失败回调）
     */
    private fun handleLoadResult(
        onAdLoaded: (AdStatus) -> Unit,
        status: AdStatus,
        errorCode: Int?,
        errorMessage: String?,
        winnerNetworkName: String?,
        winnerBid: Double?
    ) {
        // Runs for every status the subclass reports. Any status other than SUCCESS leaves the ad
        // not ready, and only SUCCESS and FAIL log an event.
        isLoadingAd = false
        isAdLoadedAndReadyToShow = status == AdStatus.SUCCESS

        // 保存竞价信息
        this.winningNetworkName = winnerNetworkName
        // A null, zero or negative bid, or a non-success status, keeps the previous loadAdValue.
        // For example, a success with winnerBid 0.0 logs the earlier value, or an empty string
        // after a reset.
        if (status == AdStatus.SUCCESS && winnerBid != null && winnerBid > 0) {
            this.loadAdValue = winnerBid
            this.loadAdValueCurrency = "USD"
        }

        // Millis since loadAd stamped loadTime; a load started at 1000 and finished at 3500 logs
        // time 2500.
        val loadCost = System.currentTimeMillis() - loadTime

        when (status) {
            AdStatus.SUCCESS -> {
                LogUtils.debugInfo(logTag, "${adType.typeName} CloudX 加载成功 id:$adUnitId network:$winnerNetworkName revenue:$winnerBid")
                FirebaseLogger.logEvent(
                    firebaseEvents.loadSuccess,
                    buildEventParams() + mapOf(
                        "time" to loadCost,
                        "Ad_Adapter" to (winnerNetworkName ?: ""),
                        "Ad_IS_Preload" to false,
                        "load_ad_value" to (loadAdValue ?: ""),
                        "load_ad_value_currency" to (loadAdValueCurrency ?: "")
                    )
                )
            }
            AdStatus.FAIL -> {
                LogUtils.debugInfo(logTag, "${adType.typeName} CloudX 加载失败 id:$adUnitId code:$errorCode msg:$errorMessage")
                FirebaseLogger.logEvent(
                    firebaseEvents.loadFail,
                    buildEventParams() + mapOf(
                        "time" to loadCost,
                        "error_code" to (errorCode ?: ""),
                        "error_message" to (errorMessage ?: ""),
                        "Ad_IS_Preload" to false
                    )
                )
                // Dropping the ad reference on failure keeps the next loadAd from stopping at the
                // ad != null guard.
                ad = null
            }
            else -> {}
        }
        // The caller is told only after the flags and events are updated, so it may check
        // isReadyToShowAd or call loadAd again from inside the callback.
        onAdLoaded(status)
    }

    /**
     * A cooldown rejection goes to onAdFailedOfReject, and a missing or unready ad goes to
     * onAdFailedToShow. Only the ready path stores the callbacks and marks the ad as showing.
     */
    fun showAd(activity: Activity, callbacks: AdCallbacks) {
        // 检查30秒冷却期
        if (isWithinShowCooldown()) {
            LogUtils.debugInfo(logTag, "CloudX 广告在30秒冷却期内，拒绝展示")
            FirebaseLogger.logEvent(
                firebaseEvents.showReject,
                buildEventParams() + mapOf(
                    "Ad_IS_Preload" to false,
                    "Reject_Reason" to ADShowRejectReason.Freq_30s.value
                )
            )
            callbacks.onAdFailedOfReject.invoke()
            return
        }

        // Reads the volatile field once, so the null check and the show call use the same
        // instance.
        val currentAd = ad
        // Needs a held ad plus the subclass readiness check; unlike isReadyToShowAd, it does not
        // consult isAdLoadedAndReadyToShow.
        if (currentAd != null && isAdReadyInternal()) {
            adCallbacks = callbacks
            isShowingAd = true
            showAdInternal(activity, currentAd)
        } else {
            val error = "${adType.typeName} CloudX 未准备好"
            LogUtils.debugInfo(logTag, error)
            FirebaseLogger.logEvent(
                firebaseEvents.showFail,
                buildEventParams() + mapOf("Ad_Error" to error, "Ad_IS_Preload" to false)
            )
            callbacks.onAdFailedToShow(error, adUnitId)
        }
    }

    open fun destroy() {
        resetAdState()
    }

    /**
     * True only between a successful load and the first onAdShown, and only while the subclass
     * still reports the ad ready.
     */
    val isReadyToShowAd: Boolean
        get() = isAdLoadedAndReadyToShow && isAdReadyInternal()

    // ==================== 内部方法 ====================

    /**
     * 检查是否应该应用 30 秒冷却期
     */
    private fun shouldApplyFreqCap(): Boolean {
        // Only interstitials outside the HotStart, SolveBack and ColdStart positions take part in
        // the shared cooldown. All other managers neither check nor update it.
        return adType == AdType.INTERSTITIAL &&
                adPosition != AdPosition.HotStart &&
                adPosition != AdPosition.SolveBack &&
                adPosition != AdPosition.ColdStart
    }

    /**
     * 检查是否在频控冷却期内
     */
    private fun isWithinShowCooldown(): Boolean {
        // Compares against the companion timestamp. A capped interstitial shown at t=100000 blocks
        // every capped interstitial until t=130000, and the starting value 0 blocks nothing.
        if (!shouldApplyFreqCap()) return false
        val elapsed = System.currentTimeMillis() - lastShowTimeRef
        // 冷却期 30 秒
        return elapsed < 30_000L
    }

    /**
     * 更新最后展示时间
     */
    private fun updateLastShowTime() {
        // Called from onAdShown, not from showAd, so a show that fails does not start the
        // cooldown.
        if (shouldApplyFreqCap()) {
            lastShowTimeRef = System.currentTimeMillis()
        }
    }

    /**
     * Registered in onAdShown and removed on close or reset. If the app goes to the background
     * while an ad is showing, the next hot-start app-open ad is skipped.
     */
    private val appStatusChangedListener = object : Utils.OnAppStatusChangedListener {
        override fun onForeground(activity: Activity) {}

        override fun onBackground(activity: Activity) {
            if (isShowingAd) {
                AppOpenAdHotStartHandler.setSkipNextShow("当前正在展示广告(CloudX)")
            }
        }
    }

    /**
     * 创建展示事件回调
     */
    protected fun createShowEventCallback(): CloudXShowEventCallback {
        // Each call builds a fresh callback bound to this manager. Events reach the caller only
        // through adCallbacks, which showAd sets.
        return object : CloudXShowEventCallback {
            override fun onAdShown() {
                // Clearing readiness at the first impression keeps isReadyToShowAd from offering
                // the same ad twice.
                isAdLoadedAndReadyToShow = false
                FirebaseLogger.logEvent(
                    firebaseEvents.showSuccess,
                    buildEventParams() + mapOf("Ad_IS_Preload" to false, "Ad_Adapter" to (winningNetworkName ?: ""))
                )
                adCallbacks?.onAdShowSuccess?.invoke(adUnitId)
                // Marks the next hot-start ad for skipping and starts watching for backgrounding
                // while this ad is on screen.
                AppOpenAdHotStartHandler.setSkipNextShow("CloudX 广告展示出来了")
                AppUtils.registerAppStatusChangedListener(appStatusChangedListener)
                updateLastShowTime()
            }

            override fun onAdShowFailed(errorCode: Int?, errorMessage: String?) {
                LogUtils.debugInfo(logTag, "${adType.typeName} CloudX 展示失败：$errorMessage")
                // The callbacks are captured before resetAdState nulls adCallbacks, so the caller
                // still hears about the failure.
                val callbacks = adCallbacks
                // Also destroys the subclass ad and clears the bid data, so the next loadAd can
                // start a fresh request.
                resetAdState()
                FirebaseLogger.logEvent(
                    firebaseEvents.showFail,
                    buildEventParams() + mapOf(
                        "error_code" to (errorCode ?: ""),
                        "Ad_Error" to (errorMessage ?: ""),
                        "Ad_IS_Preload" to false
                    )
                )
                callbacks?.onAdFailedToShow?.invoke(errorMessage ?: "", adUnitId)
            }

            override fun onAdClicked() {
                FirebaseLogger.logEvent(
                    firebaseEvents.clicked,
                    buildEventParams() + mapOf("Ad_IS_Preload" to false)
                )
                adCallbacks?.onAdClick?.invoke(adUnitId)
                AppOpenAdHotStartHandler.setSkipNextShow("CloudX 广告被点击了")
            }

            override fun onAdHidden() {
                LogUtils.debugInfo(logTag, "${adType.typeName} CloudX 关闭")
                // Captured before the reset for the same reason as in onAdShowFailed, so
                // onAdClosed still reaches the caller.
                val callbacks = adCallbacks
                resetAdState()

                // The closed event is logged by name only, without the base parameters.
                FirebaseLogger.logEvent(firebaseEvents.closed)
                // The time is measured from loadTime, so it spans request, load and display;
                // loaded at 10000 and closed at 25000 gives 15000.
                firebaseEvents.requestToCloseTime?.let { eventName ->
                    val displayDuration = System.currentTimeMillis() - loadTime
                    FirebaseLogger.logEvent(
                        eventName,
                        buildEventParams() + mapOf("time" to displayDuration, "Ad_IS_Preload" to false)
                    )
                }

                callbacks?.onAdClosed?.invoke(adUnitId)
                // Once the ad is closed, the hot-start suppression set while it was showing is
                // lifted and the background listener is removed.
                AppOpenAdHotStartHandler.clearSkipFlag()
                AppUtils.unregisterAppStatusChangedListener(appStatusChangedListener)
            }

            /**
             * Revenue goes to Adjust and to Firebase in USD. The Firebase call also carries the
             * bid and currency that handleLoadResult saved, which are null when no positive bid
             * has been recorded since the last reset.
             */
            override fun onAdRevenuePaid(revenueUsd: Double, networkName: String?) {
                LogUtils.debugInfo(logTag, "${adType.typeName} CloudX 收入：$revenueUsd USD, network:$networkName, loadAdValue:$loadAdValue")
                AdjustLogger.logCloudXRevenue(
                    revenueUsd = revenueUsd,
                    currency = "USD",
                    networkName = networkName
                )
                FirebaseLogger.logCloudXRevenue(
                    revenueUsd,
                    "USD",
                    adType.typeName,
                    adUnitId,
                    adType.typeName,
                    adPosition.value,
                    networkName,
                    loadAdValue,
                    loadAdValueCurrency
                )
            }
        }
    }

    /**
     * Shared by every instance whatever T is, so all capped CloudX interstitials share one
     * 30-second window.
     */
    companion object {
        /** 全局共享的最后展示时间（所有 CloudX 广告共享冷却期）*/
        @Volatile
        private var lastShowTimeRef: Long = 0L
    }

    /**
     * Called on show failure, on close and by destroy. runCatching swallows errors from the
     * subclass destroy, so the fields below are always cleared.
     */
    fun resetAdState() {
        ad?.let { runCatching { destroyAdInternal(it) } }
        ad = null
        isShowingAd = false
        isAdLoadedAndReadyToShow = false
        loadAdValue = null
        loadAdValueCurrency = null
        winningNetworkName = null
        adCallbacks = null
        // Unregistering here also covers a destroy or show failure while an ad is on screen, not
        // just the close path.
        AppUtils.unregisterAppStatusChangedListener(appStatusChangedListener)
    }

    /**
     * 获取基础 Firebase 事件参数
     */
    fun buildEventParams(): Map<String, Any> = mapOf(
        "Ad_Id" to adUnitId,
        "Ad_Format" to adType.typeName,
        "Ad_Position" to adPosition.value,
        "platform" to "CloudX"
    )
}
