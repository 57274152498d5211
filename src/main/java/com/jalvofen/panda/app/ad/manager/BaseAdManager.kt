/*
 * Loads and shows one full-screen ad unit for a fixed ad type and position, and leaves the
 * SDK-specific loading, preloading, showing and paid-event setup to subclasses. loadAd takes one
 * of two paths. In preload mode it reports an ad that the global preload manager for the type
 * already holds, or else requests one through loadPreAd with success and failure callbacks.
 * Otherwise it runs loadAdInternal directly. Both paths log Firebase events for each outcome.
 * showAd checks a 30-second cooldown that every instance shares, picks the held ad or a polled
 * preloaded one, attaches wrapped callbacks and calls showAdInternal. The show callbacks and
 * resetAdState clear the state flags afterwards.
 */
package com.jalvofen.panda.app.ad.manager

import android.app.Activity
import android.content.Context
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.jalvofen.libbase.util.LogUtils.debugInfo
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.ad.ADShowRejectReason
import com.jalvofen.panda.app.ad.AdMobHandler
import com.jalvofen.panda.app.ad.AdPosition
import com.jalvofen.panda.app.ad.AdStatus
import com.jalvofen.panda.app.ad.AdType
import com.jalvofen.panda.app.ad.AppOpenAdHotStartHandler
import com.jalvofen.panda.app.ad.preload.GlobalAppOpenAdPreloadManager
import com.jalvofen.panda.app.ad.preload.GlobalInterstitialAdPreloadManager
import com.jalvofen.panda.app.ad.preload.GlobalRewardedAdPreloadManager

/**
 * 广告管理基类，统一预加载、传统加载、展示与回调处理逻辑。
 */
abstract class BaseAdManager<T : Any>(
    val context: Context,
    val adUnitId: String,
    val adType: AdType,
    val adPosition: AdPosition,
    val firebaseEvents: AdFirebaseEvents
) {

    /**
     * Tag passed to every debugInfo call in this class.
     */
    private val logTag: String = "广告服务"

    /**
     * Read once, at construction, and used by loadAd, showAd and the logged events.
     * isReadyToShowAd asks AdMobHandler again on every call instead.
     */
    private val preloadEnabled: Boolean = AdMobHandler.isStartPreload(adUnitId)

    /**
     * The ad held for showing, which showAd prefers over any preloaded ad. loadAd never assigns it
     * in preload mode, and it is set back to null after a failed direct load or by resetAdState.
     */
    var ad: T? = null

    /**
     * Set only on the direct-load path, and cleared inside that path's load callback.
     */
    var isLoadingAd: Boolean = false
    /**
     * True from the moment showAd hands an ad to showAdInternal until dismissal or a show failure.
     * The background listener reads it.
     */
    var isShowingAd: Boolean = false
    /**
     * Set by a successful load or a preload hit, and cleared when the ad appears on screen or by
     * resetAdState.
     */
    var isAdLoadedAndReadyToShow: Boolean = false

    /**
     * Start of the latest loadAd request. Load durations, failure times and request-to-close times
     * are all measured from it.
     */
    var loadTime = 0L
    /**
     * Value data sent with load-success events. This class never assigns it, and resetAdState
     * clears it together with its currency and precision.
     */
    var loadAdValue: Double? = null
    var loadAdValueCurrency: String? = null // currency
    var loadAdValuePrecision: String? = null // precision

    companion object {
        /**
         * Shared by every BaseAdManager instance in the process, so a non-splash interstitial
         * shown by any manager starts the cooldown for all of them. It starts at 0, so the first
         * check passes.
         */
        private var lastNonSplashShownTime: Long = 0
    }

    /**
     * Registered when an ad appears and unregistered when it is dismissed. If the app goes to the
     * background while an ad is on screen, the next hot-start app-open show is flagged to be
     * skipped.
     */
    private val appStatusChangedListener = object : Utils.OnAppStatusChangedListener {
        override fun onForeground(activity: android.app.Activity) {
        }

        override fun onBackground(activity: android.app.Activity) {
            // 应用程序进入后台
            if (isShowingAd) {
                AppOpenAdHotStartHandler.setSkipNextShow("当前正在展示广告")
            }
        }

    }

    /**
     * Must call back with status, error code, error message and mediated adapter name. Until it
     * does, isLoadingAd stays true and further loadAd calls only receive LOADING.
     */
    abstract fun loadAdInternal(
        context: Context,
        adUnitId: String,
        onAdLoaded: (AdStatus, Int?, String?, String?) -> Unit
    )

    /**
     * Starts a load through the preload manager. loadAd passes callbacks that log the result and
     * forward SUCCESS or FAIL. The defaults do nothing.
     */
    abstract fun loadPreAd(
        context: Context,
        adUnitId: String,
        onLoadSuccess: (Long, String?) -> Unit = { _, _ -> },
        onLoadFail: (Int?, String?, Long) -> Unit = { _, _, _ -> }
    )

    /**
     * Receives the ad only after the paid listener and full-screen callbacks are attached, and
     * after isShowingAd has been set.
     */
    abstract fun showAdInternal(activity: Activity, ad: T, callbacks: AdCallbacks)

    /**
     * Called for each ad just before it is shown, whether it was held or polled from preload.
     */
    abstract fun setOnPaidEventListener(ad: T)

    /**
     * 从预加载管理器获取广告
     */
    fun pollPreloadedAd(): T? {
        // Takes an ad for adUnitId from the preload manager that matches adType. Any other type
        // gives null, and an exception is printed and also turned into null, so showAd treats both
        // as "not ready".
        return try {
            when (adType) {
                AdType.INTERSTITIAL -> GlobalInterstitialAdPreloadManager.pollAd(
                    adUnitId
                ) as? T

                AdType.REWARDED -> GlobalRewardedAdPreloadManager.pollAd(
                    adUnitId
                ) as? T

                AdType.APP_OPEN -> GlobalAppOpenAdPreloadManager.pollAd(adUnitId) as? T
                else -> null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Returns the last segment of the mediation adapter class name of the held ad, for example
     * "com.example.SomeAdapter" becomes "SomeAdapter". It returns "" when no ad is held, the type
     * is unknown or the name is null. A preloaded ad polled in showAd is never stored in ad, so it
     * is not seen here.
     */
    fun getAdapterClassName(): String {
        val adapter = when (val loaded = ad) {
            is AppOpenAd -> loaded.responseInfo.mediationAdapterClassName?.substringAfterLast(".")
            is InterstitialAd -> loaded.responseInfo.mediationAdapterClassName?.substringAfterLast(".")
            is RewardedAd -> loaded.responseInfo.mediationAdapterClassName?.substringAfterLast(".")
            else -> ""
        }
        return adapter ?: ""
    }


    /**
     * 获取当前已加载广告的价值
     */
    val currentLoadAdValue: Double? get() = loadAdValue


    /**
     * 销毁广告
     */
    open fun destroy() {
        // 清除之前的预加载回调
        clearPreviousCallbacks()
    }

    val bufferSize = 1
    /**
     * The success and failure pair most recently passed to loadPreAd. It is assigned just before
     * that call, and clearing it is left to clearPreviousCallbacks.
     */
    var currentPreloadCallbacks: Pair<(Long, String?) -> Unit, (Int?, String?, Long) -> Unit>? =
        null

    // 清除之前的回调
    abstract fun clearPreviousCallbacks()


    /**
     * With preloading on, an available ad in the matching global manager is enough. Otherwise the
     * answer falls back to the local ready flag. With preloading off, only the flag counts.
     */
    fun isReadyToShowAd(): Boolean {
        return if (AdMobHandler.isStartPreload(adUnitId)) {
            val ready = when (adType) {
                AdType.INTERSTITIAL -> {
                    GlobalInterstitialAdPreloadManager.isAdAvailable(adUnitId)
                }

                AdType.REWARDED -> {
                    GlobalRewardedAdPreloadManager.isAdAvailable(adUnitId)
                }

                AdType.APP_OPEN -> {
                    GlobalAppOpenAdPreloadManager.isAdAvailable(adUnitId)
                }

                else -> false
            }
            if (ready) true else isAdLoadedAndReadyToShow
        } else isAdLoadedAndReadyToShow
    }

    /**
     * 获取预加载的广告数量
     */
    fun getPreloadedAdCount(): Int {
        // Number of preloaded ads the global manager for adType holds for this unit. It is 0 for
        // any other type.
        return when (adType) {
            AdType.REWARDED -> {
                GlobalRewardedAdPreloadManager.getNumAdsAvailable(adUnitId)
            }

            AdType.INTERSTITIAL -> {
                GlobalInterstitialAdPreloadManager.getNumAdsAvailable(adUnitId)
            }

            AdType.APP_OPEN -> {
                GlobalAppOpenAdPreloadManager.getNumAdsAvailable(adUnitId)
            }

            else -> 0
        }
    }

    /**
     * 检查是否在冷却期内（用于非开屏插屏广告）
     */
    fun isInCooldown(): Boolean {
        // Only non-splash interstitials, and native ads at History, are subject to the cooldown.
        // Everything else is never in cooldown.
        if (!isNonSplashInterstitial()) return false

        // Example: last shown at 100000 ms and now 120000 ms gives 20000, which is under 30000, so
        // the ad is in cooldown. At 131000 ms the gap is 31000 and the show is allowed.
        val timeSinceLastShow = System.currentTimeMillis() - lastNonSplashShownTime
        return timeSinceLastShow < 30000L // 30秒
    }

    /**
     * 判断是否为非开屏插屏广告
     */
    fun isNonSplashInterstitial(): Boolean {
        // True for interstitials at any position other than HotStart, SolveBack and ColdStart, and
        // for native ads at History.
        val result =
            (adType === AdType.INTERSTITIAL && (adPosition != AdPosition.HotStart && adPosition != AdPosition.SolveBack && adPosition != AdPosition.ColdStart))
                    || (adType === AdType.NATIVE_AD && adPosition == AdPosition.History)
        return result
    }

    /**
     * 记住非开屏插屏广告展示时间
     */
    fun recordNonSplashInterstitialAdShown() {
        // Stamps the shared time only for ads that isNonSplashInterstitial accepts, so splash-type
        // shows never start the cooldown.
        if (isNonSplashInterstitial()) {
            lastNonSplashShownTime = System.currentTimeMillis()
            debugInfo(logTag, "记录非开屏广告展示时间: $lastNonSplashShownTime")
        }
    }

    /**
     * 统一的广告加载逻辑
     */
    fun loadAd(
        context: Context = this.context,
        onAdLoaded: (AdStatus) -> Unit = {}
    ) {
        // Every status reaches the caller through onAdLoaded, except when an exception is thrown,
        // where only the catch block's event is logged.
        try {
            // 检查是否已有广告或正在加载
            if (ad != null || isLoadingAd) {
                // The same LOADING status is reported whether an ad is already held or a direct
                // load is still running.
                onAdLoaded(AdStatus.LOADING)
                return
            }

            // 清除之前的回调
            clearPreviousCallbacks()

            // Reset on every real request, before the request event is logged.
            loadTime = System.currentTimeMillis()

            // 发送请求事件
            firebaseEvents.requestSent?.let { eventName ->
                FirebaseLogger.logEvent(
                    eventName = eventName,
                    params = mapOf(
                        "Ad_Id" to adUnitId,
                        "Ad_Format" to adType.typeName,
                        "Ad_Position" to adPosition.value,
                        "Ad_IS_Preload" to preloadEnabled
                    )
                )
            }


            // Preload mode never sets isLoadingAd, so calling again before the callbacks run
            // starts another loadPreAd and replaces currentPreloadCallbacks.
            if (preloadEnabled) {
                // 先检查是否已有可用的预加载广告
                val numAdsAvailable = getPreloadedAdCount()
                // A preloaded ad is already waiting, so the result is SUCCESS at once. No new
                // request is made and no loadSuccess event is sent.
                if (numAdsAvailable > 0) {
                    // 立即标记为成功，避免后续检查时认为未加载
                    isAdLoadedAndReadyToShow = true
                    debugInfo(logTag, "使用全局预加载广告，已有加载完成的广告，直接返回: $adUnitId, 剩余: ${getPreloadedAdCount()}")
                    onAdLoaded(AdStatus.SUCCESS)
                    return
                }

                // 预加载模式
                val onLoadSuccess: (Long, String?) -> Unit = { time, mediatedName ->
                    FirebaseLogger.logEvent(
                        eventName = firebaseEvents.loadSuccess,
                        params = mapOf(
                            "time" to time,
                            "Ad_Adapter" to mediatedName.orEmpty(),
                            "Ad_Id" to adUnitId,
                            "Ad_Format" to adType.typeName,
                            "Ad_Position" to adPosition.value,
                            "Ad_IS_Preload" to true,
                            "load_ad_value" to (loadAdValue ?: ""),
                            "load_ad_value_currency" to (loadAdValueCurrency ?: ""),
                            "load_ad_value_precision" to (loadAdValuePrecision ?: "")
                        )
                    )
                    debugInfo(logTag, "使用全局预加载广告,预加载成功: $adUnitId, 剩余: ${getPreloadedAdCount()}")
                    isAdLoadedAndReadyToShow = true
                    onAdLoaded(AdStatus.SUCCESS)

                    clearPreviousCallbacks()
                }

                // On failure isAdLoadedAndReadyToShow is left unchanged. Only FAIL is forwarded
                // and the failure is logged.
                val onLoadFail: (Int?, String?, Long) -> Unit = { errorCode, errorMsg, time ->
                    FirebaseLogger.logEvent(
                        eventName = firebaseEvents.loadFail,
                        params = mapOf(
                            "time" to time,
                            "error_code" to (errorCode ?: ""),
                            "error_message" to (errorMsg ?: ""),
                            "Ad_Id" to adUnitId,
                            "Ad_Format" to adType.typeName,
                            "Ad_Position" to adPosition.value,
                            "Ad_IS_Preload" to true
                        )
                    )
                    debugInfo(logTag, "使用全局预加载广告,预加载失败: $adUnitId, 剩余: ${getPreloadedAdCount()}")
                    onAdLoaded(AdStatus.FAIL)

                    clearPreviousCallbacks()
                }
                // Stored before loadPreAd runs, so the pair is in place even if loadPreAd calls
                // back synchronously.
                currentPreloadCallbacks = Pair(onLoadSuccess, onLoadFail)
                // 开始加载新广告，传入回调函数
                loadPreAd(context, adUnitId, onLoadSuccess, onLoadFail)

                // Logged on every preload request that reaches this point, right after loadPreAd
                // returns and before its outcome is known.
                FirebaseLogger.logEvent(
                    eventName = "Ad_Preload_Fallback_To_Normal",
                    params = mapOf(
                        "Ad_Id" to adUnitId,
                        "Ad_Format" to adType.typeName,
                        "Ad_Position" to adPosition.value,
                        "Ad_IS_Preload" to true,
                        "reason" to "no_preloaded_ad_available"
                    )
                )

                debugInfo(logTag, "预加载广告未完成: $adUnitId")
                debugInfo(logTag, "使用全局预加载广告，预加载广告未完成，等待预加载回调: ${adUnitId}, 剩余: ${getPreloadedAdCount()}")

                // 注意：预加载模式下不在这里发送loadfail，因为加载中可能成功
                // loadfail事件会在预加载失败时触发
            } else {
                // Marks a direct load as in progress, so the early check in later calls returns
                // LOADING until the callback clears the flag.
                isLoadingAd = true
                debugInfo(logTag, "${adType.typeName} 开始传统加载")
                // 传统加载模式
                loadAdInternal(context, adUnitId) { adStatus, adError, adErrorMsg, mediatedName ->
                    isLoadingAd = false
                    // Any status other than SUCCESS leaves the ad marked as not ready.
                    isAdLoadedAndReadyToShow = adStatus == AdStatus.SUCCESS
                    val loadEndTime = System.currentTimeMillis()
                    // Example: loadTime 1000 and loadEndTime 3500 give 2500 ms, which is sent as
                    // "time".
                    val time = loadEndTime - loadTime
                    when (adStatus) {
                        AdStatus.SUCCESS -> {
                            debugInfo(logTag, "${adType.typeName}传统加载成功 id:${adUnitId}")
                            FirebaseLogger.logEvent(
                                eventName = firebaseEvents.loadSuccess,
                                params = mapOf(
                                    "time" to time,
                                    "Ad_Adapter" to (mediatedName ?: ""),
                                    "Ad_Id" to adUnitId,
                                    "Ad_Format" to adType.typeName,
                                    "Ad_Position" to adPosition.value,
                                    "Ad_IS_Preload" to preloadEnabled,
                                    "load_ad_value" to (loadAdValue ?: ""),
                                    "load_ad_value_currency" to (loadAdValueCurrency ?: ""),
                                    "load_ad_value_precision" to (loadAdValuePrecision
                                        ?: "")
                                )
                            )
                        }

                        AdStatus.FAIL -> {
                            debugInfo(logTag, "${adType.typeName}传统加载失败")
                            logLoadFailure(adError, adErrorMsg)
                            // Clearing the ad lets the next loadAd pass the early "already have an
                            // ad" check.
                            ad = null
                        }

                        else -> {}
                    }
                    // The caller is told only after the events have been logged and the state
                    // updated.
                    onAdLoaded(adStatus)
                }
            }
        } catch (e: Exception) {
            // Sends the fixed error code "0" with the exception message. onAdLoaded is not called
            // on this path.
            FirebaseLogger.logEvent(
                eventName = firebaseEvents.loadFail,
                params = mapOf(
                    "error_code" to "0",
                    "error_message" to "加载错误：${e.message}",
                    "Ad_Id" to adUnitId,
                    "Ad_Format" to adType.typeName,
                    "Ad_Position" to adPosition.value,
                    "Ad_IS_Preload" to true
                )
            )
            e.printStackTrace()
        }
    }

    /**
     * 记录加载失败事件
     */
    fun logLoadFailure(errorCode: Int?, errorMsg: String?) {
        // Keeps at most 150 characters, so a 200-character message is cut to its first 150. A null
        // message becomes "".
        val limitedErrorMsg = errorMsg?.let {
            if (it.length > 150) it.substring(0, 150) else it
        } ?: ""

        // Time is measured from loadTime, the start of the latest loadAd.
        FirebaseLogger.logEvent(
            eventName = firebaseEvents.loadFail,
            params = mapOf(
                "error_code" to (errorCode ?: ""),
                "error_message" to limitedErrorMsg,
                "time" to (System.currentTimeMillis() - loadTime),
                "Ad_Id" to adUnitId,
                "Ad_Format" to adType.typeName,
                "Ad_IS_Preload" to preloadEnabled,
                "Ad_Position" to adPosition.value,
            )
        )
    }

    /**
     * 统一的广告展示逻辑
     */
    fun showAd(activity: Activity, callbacks: AdCallbacks) {

        // 检查冷却期
        if (isInCooldown()) {
            // In cooldown the show is refused before any ad is polled, so a preloaded ad stays in
            // its manager.
            debugInfo(logTag, "广告在30秒冷却期内，拒绝展示")
            FirebaseLogger.logEvent(
                eventName = firebaseEvents.showReject,
                params = mapOf(
                    "Ad_Id" to adUnitId,
                    "Ad_Format" to adType.typeName,
                    "Ad_Position" to adPosition.value,
                    "Ad_IS_Preload" to preloadEnabled,
                    "Reject_Reason" to ADShowRejectReason.Freq_30s.value
                )
            )
            // A rejection uses onAdFailedOfReject rather than onAdFailedToShow, so callers can
            // tell the two apart.
            callbacks.onAdFailedOfReject()
            return
        }

        // A held ad always wins. The preload manager is polled only when nothing is held and
        // preloading was on at construction.
        val adToShow = when {
            ad != null -> ad
            preloadEnabled -> {
                val preloadAd = pollPreloadedAd()
                debugInfo(logTag, "当前是预加载广告，获取到ad: $preloadAd")
                preloadAd
            }

            else -> null
        }

        // Nothing to show: a showFail event is logged and the caller is notified. No state
        // changes.
        if (adToShow == null) {
            val errorMsg = "${adType.typeName}未准备好"
            debugInfo(logTag, errorMsg)
            // 使用传入的回调
            FirebaseLogger.logEvent(
                eventName = firebaseEvents.showFail,
                params = mapOf(
                    "Ad_Error" to errorMsg,
                    "Ad_Id" to adUnitId,
                    "Ad_Format" to adType.typeName,
                    "Ad_Position" to adPosition.value,
                    "Ad_IS_Preload" to preloadEnabled
                )
            )
            callbacks.onAdFailedToShow(errorMsg, adUnitId)
            return
        }

        // 设置事件回调
        attachPaidEventListener(adToShow)
        // Callbacks are attached before showAdInternal so that no full-screen event is missed.
        // isShowingAd is set first so the background listener sees it.
        attachShowCallbacks(adToShow, callbacks)
        isShowingAd = true
        showAdInternal(activity, adToShow, callbacks)
    }

    /**
     * 设置事件回调
     */
    fun attachPaidEventListener(
        ad: T
    ) {
        setOnPaidEventListener(ad)
    }

    fun attachShowCallbacks(
        ad: T,
        callbacks: AdCallbacks
    ) {

        // Events arrive through the wrapper built in setFullScreenContentCallback.
        setFullScreenContentCallback(ad, object : FullScreenContentCallback() {
            override fun onAdClicked() {
                debugInfo(logTag, "${adType.typeName}点击")
                FirebaseLogger.logEvent(
                    eventName = firebaseEvents.clicked,
                    params = mapOf(
                        "Ad_Id" to adUnitId,
                        "Ad_Format" to adType.typeName,
                        "Ad_Position" to adPosition.value,
                        "Ad_IS_Preload" to preloadEnabled
                    )
                )

                callbacks.onAdClick(adUnitId)
                // A click marks the next hot-start app-open show to be skipped, so returning from
                // the clicked destination shows no app-open ad.
                AppOpenAdHotStartHandler.setSkipNextShow("广告被点击了")
            }

            override fun onAdDismissedFullScreenContent() {
                debugInfo(logTag, "${adType.typeName}关闭")
                // State is reset before onAdClosed, so a handler that calls loadAd again passes
                // the early check.
                resetAdState()
                FirebaseLogger.logEvent(eventName = firebaseEvents.closed)
                firebaseEvents.requestToCloseTime?.let { eventName ->
                    FirebaseLogger.logEvent(
                        eventName = eventName,
                        params = mapOf(
                            "time" to (System.currentTimeMillis() - loadTime),
                            "Ad_Id" to adUnitId,
                            "Ad_Format" to adType.typeName,
                            "Ad_Position" to adPosition.value,
                            "Ad_IS_Preload" to preloadEnabled
                        )
                    )
                }
                callbacks.onAdClosed(adUnitId)
                // Undoes the skip flag set at show time and removes the listener registered in
                // onAdShowedFullScreenContent.
                AppOpenAdHotStartHandler.clearSkipFlag()
                AppUtils.unregisterAppStatusChangedListener(appStatusChangedListener)
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                debugInfo(logTag, "${adType.typeName}展示失败：${error.message}")
                // Resets the state so a new load can start. The listener is not touched here
                // because it is registered only once an ad has appeared.
                resetAdState()
                FirebaseLogger.logEvent(
                    eventName = firebaseEvents.showFail,
                    params = mapOf(
                        "error_code" to error.code,
                        "Ad_Error" to error.message,
                        "Ad_Id" to adUnitId,
                        "Ad_Format" to adType.typeName,
                        "Ad_Position" to adPosition.value,
                        "Ad_IS_Preload" to preloadEnabled
                    )
                )
                callbacks.onAdFailedToShow(error.message, adUnitId)
            }

            override fun onAdShowedFullScreenContent() {
                debugInfo(logTag, "${adType.typeName}展示成功")
                // The shown ad is used up, so the ready flag drops even though ad stays set until
                // dismissal.
                isAdLoadedAndReadyToShow = false
                FirebaseLogger.logEvent(
                    eventName = firebaseEvents.showSuccess,
                    params = mapOf(
                        "Ad_Id" to adUnitId,
                        "Ad_Format" to adType.typeName,
                        "Ad_Position" to adPosition.value,
                        "Ad_IS_Preload" to preloadEnabled
                    )
                )
                callbacks.onAdShowSuccess(adUnitId)

                // While the ad is visible, hot-start app-open shows are skipped, and backgrounding
                // is watched through the listener.
                AppOpenAdHotStartHandler.setSkipNextShow("广告展示出来了")
                AppUtils.registerAppStatusChangedListener(appStatusChangedListener)

                // 记录非开屏广告展示时间
                recordNonSplashInterstitialAdShown()
            }
        })
    }

    /**
     * 重置广告状态
     */
    fun resetAdState() {
        // isLoadingAd is not touched, so a direct load that is still running stays flagged.
        ad = null
        isShowingAd = false
        isAdLoadedAndReadyToShow = false
        // 清除广告价值相关信息
        loadAdValue = null
        loadAdValueCurrency = null
        loadAdValuePrecision = null
    }

    /**
     * 为具体广告类型设置回调
     */
    fun setFullScreenContentCallback(ad: T, callback: FullScreenContentCallback) {
        // Forwards five events: clicked, dismissed, failed to show, impression and showed. Each is
        // passed to the given callback after the base method runs.
        val interCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                super.onAdClicked()
                callback.onAdClicked()
            }

            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                callback.onAdDismissedFullScreenContent()
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                super.onAdFailedToShowFullScreenContent(error)
                callback.onAdFailedToShowFullScreenContent(error)
            }

            override fun onAdImpression() {
                super.onAdImpression()
                callback.onAdImpression()
            }

            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
                callback.onAdShowedFullScreenContent()
            }
        }
        // Only AppOpenAd, InterstitialAd and RewardedAd receive the wrapper. For any other type no
        // callback is set and none of the show events fire.
        when (ad) {
            is AppOpenAd -> ad.fullScreenContentCallback = interCallback
            is InterstitialAd -> ad.fullScreenContentCallback = interCallback
            is RewardedAd -> ad.fullScreenContentCallback = interCallback
        }
    }

}
