/*
 * Keeps at most one AdMob native ad in the inherited ad slot and reports its load, impression,
 * click, close, show-failure and paid-revenue events to Firebase, and its revenue to Adjust.
 * loadAdInternal builds an AdLoader inside an IO coroutine and posts every state change and the
 * load callback to the main dispatcher. showAdInternal stores the caller's AdCallbacks, and the
 * click, close and show-failure paths later reach the caller through them. handleAdClosed and
 * handleAdShowFail invoke their callback before destroyCurrentAd clears adCallbacks, so that order
 * must stay. releaseAd destroys the cached NativeAd and empties the slot.
 */
package com.jalvofen.panda.app.ad.manager

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.AdjustLogger
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.ad.AdLocal
import com.jalvofen.panda.app.ad.AdPosition
import com.jalvofen.panda.app.ad.AdStatus
import com.jalvofen.panda.app.ad.AdType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 原生广告管理类，继承 BaseAdManager
 */
class NativeAdManager(
    context: Context = appContext,
    adUnitId: String = AdUnitIds.NATIVE_HISTORY_AD_ID,
    adLocal: AdLocal = AdLocal.History,
    adPosition: AdPosition = AdPosition.History
) : BaseAdManager<NativeAd>(
    context = context,
    adUnitId = adUnitId,
    adType = AdType.NATIVE_AD,
    adPosition = adPosition,
    firebaseEvents = AdFirebaseEvents(
        loadSuccess = "ads_native_load_success",
        loadFail = "ads_native_load_fail",
        showSuccess = "ads_native_show_success",
        showFail = "ads_native_show_fail",
        showReject = "ads_native_show_reject",
        clicked = "ads_native_clicked",
        closed = "ads_native_closed",
        requestSent = "ads_native_request_sent",
        "Intmode_Int_request_to_close_time"
    )
) {
    /**
     * Tag for every LogUtils call here; reportRevenue reads it through the instance it is given.
     */
    private val logTag = "广告服务-NativeAdManager"

    // 原生广告专属回调
    private var adCallbacks: AdCallbacks? = null

    companion object {

        /**
         * The manager is passed in explicitly, so the paid listener needs only this instance and
         * the ad. The log converts micro-units, so a valueMicros of 1,250,000 prints as 1.25.
         * Adjust and Firebase receive the raw AdValue. Firebase also gets the mediation adapter
         * class name, which is null when the ad has no response info.
         */
        fun reportRevenue(nativeAdManager: NativeAdManager, nativeAd: NativeAd, adValue: AdValue) {
            LogUtils.debugInfo(
                nativeAdManager.logTag,
                "setOnPaidEventListener 广告收入回调，adValue:${adValue.valueMicros / 1e6}"
            )
            AdjustLogger.logAdmobRevenue(adValue)
            FirebaseLogger.logAdmobRevenue(
                adValue,
                nativeAd.responseInfo?.mediationAdapterClassName,
                nativeAdManager.adUnitId,
                nativeAdManager.adType.typeName,
                nativeAdManager.adPosition.value
            )
        }
    }

    /**
     * With the stored callbacks dropped, later clicks and closes from an earlier show reach no
     * caller.
     */
    override fun clearPreviousCallbacks() {
        adCallbacks = null
    }

    /**
     * 销毁当前缓存广告
     */
    fun destroyCurrentAd() {
        // Releases the NativeAd first, then resets both inherited flags so the next load starts
        // from an empty, not-loading state; callbacks are dropped last.
        releaseAd()
        isLoadingAd = false
        isAdLoadedAndReadyToShow = false
        adCallbacks = null
    }

    /**
     * Null before a successful load and after any release.
     */
    fun getCurrentAd(): NativeAd? {
        return ad
    }

    fun handleAdClosed() {
        LogUtils.debugInfo(logTag, "handleAdClosed 业务侧点击close")
        FirebaseLogger.logEvent(
            firebaseEvents.closed,
            mapOf(
                "Ad_Id" to adUnitId,
                "Ad_Format" to adType.typeName,
                "Ad_Position" to adPosition.value,
                "Ad_IS_Preload" to false
            )
        )
        // The ad is destroyed before notifying, so an onAdClosed listener sees getCurrentAd()
        // return null.
        releaseAd()
        // 触发原生广告关闭回调
        adCallbacks?.onAdClosed?.invoke(adUnitId)
        // Must come after the callback because it nulls adCallbacks; its releaseAd finds the slot
        // already empty.
        destroyCurrentAd()
    }

    /**
     * Follows the same order as handleAdClosed, but logs the show-fail event and hands the caller
     * a fixed code "0" and a fixed message.
     */
    fun handleAdShowFail() {
        LogUtils.debugInfo(logTag, "handleAdClosed 业务侧点击close")
        FirebaseLogger.logEvent(
            firebaseEvents.showFail,
            mapOf(
                "Ad_Id" to adUnitId,
                "Ad_Format" to adType.typeName,
                "Ad_Position" to adPosition.value,
                "Ad_IS_Preload" to false
            )
        )
        releaseAd()
        // 触发原生广告展示失败回调
        adCallbacks?.onAdFailedToShow?.invoke("0", "no Ad~")
        // Runs after the callback for the same reason as in handleAdClosed.
        destroyCurrentAd()
    }

    override fun loadAdInternal(
        context: Context,
        adUnitId: String,
        onAdLoaded: (status: AdStatus, errorCode: Int?, errorMsg: String?, adLoadType: String?) -> Unit
    ) {
        LogUtils.debugInfo(logTag, "loadAdInternal 开始加载广告")
        // Requests portrait media and places the AdChoices icon in the top-left corner.
        val videoOptions =
            NativeAdOptions.Builder()
                .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_PORTRAIT)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                .build()

        // This coroutine only builds and starts the request. Results are posted to Main, so ad,
        // the ready flag and onAdLoaded are touched on the main dispatcher.
        CoroutineScope(Dispatchers.IO).launch {
            val adLoader = AdLoader.Builder(context, adUnitId)
                .forNativeAd { nativeAd ->
                    LogUtils.debugInfo(logTag, "forNativeAd 原生广告已成功加载，ad:$nativeAd")
                    // 加载成功处理
                    CoroutineScope(Dispatchers.Main).launch {
                        ad = nativeAd
                        isAdLoadedAndReadyToShow = true
                        // Passes the adapter's simple class name as the load type:
                        // "com.google.ads.mediation.admob.AdMobAdapter" becomes "AdMobAdapter". It
                        // is null when response info or the adapter name is missing.
                        onAdLoaded(
                            AdStatus.SUCCESS, null, null,
                            nativeAd.responseInfo?.mediationAdapterClassName?.substringAfterLast(".")
                        )
                    }
                }
                .withAdListener(object : AdListener() {
                    // Only logs; the success path is handled in forNativeAd, which receives the ad
                    // object.
                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        // 加载完成处理
                        LogUtils.debugInfo(logTag, "onAdLoaded 原生广告load回调")
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        // 加载失败处理
                        LogUtils.debugInfo(logTag, "onAdFailedToLoad 原生广告加载失败，ad:${loadAdError.message}")
                        CoroutineScope(Dispatchers.Main).launch {
                            // Leaves ad untouched and clears only the ready flag before reporting
                            // the SDK error code and message.
                            isAdLoadedAndReadyToShow = false
                            onAdLoaded(
                                AdStatus.FAIL,
                                loadAdError.code,
                                loadAdError.message,
                                null
                            )
                        }
                    }

                    override fun onAdImpression() {
                        super.onAdImpression()
                        LogUtils.debugInfo(logTag, "onAdImpression 原生广告展示成功回调")
                        // The show-success event is logged on the SDK impression, not when
                        // showAdInternal runs.
                        recordNonSplashInterstitialAdShown()
                        FirebaseLogger.logEvent(
                            firebaseEvents.showSuccess,
                            mapOf(
                                "Ad_Id" to adUnitId,
                                "Ad_Format" to adType.typeName,
                                "Ad_Position" to adPosition.value,
                                "Ad_IS_Preload" to false
                            )
                        )
                    }

                    override fun onAdOpened() {
                        super.onAdOpened()
                        LogUtils.debugInfo(logTag, "onAdOpened 原生广告打开回调")
                    }

                    override fun onAdClicked() {
                        super.onAdClicked()
                        LogUtils.debugInfo(logTag, "onAdClicked 原生广告点击事件回调")
                        FirebaseLogger.logEvent(
                            firebaseEvents.clicked,
                            mapOf(
                                "Ad_Id" to adUnitId,
                                "Ad_Format" to adType.typeName,
                                "Ad_Position" to adPosition.value,
                                "Ad_IS_Preload" to false
                            )
                        )
                        // Reaches the caller only if showAdInternal stored callbacks and nothing
                        // has cleared them since.
                        adCallbacks?.onAdClick?.invoke(adUnitId)
                    }

                    // Only logs; the app-side close and its cleanup go through handleAdClosed.
                    override fun onAdClosed() {
                        super.onAdClosed()
                        LogUtils.debugInfo(logTag, "onAdClosed 原生广告关闭事件回调")
                    }

                    override fun onAdSwipeGestureClicked() {
                        super.onAdSwipeGestureClicked()
                        LogUtils.debugInfo(logTag, "onAdSwipeGestureClicked 点击广告时滑动手势")
                    }
                })
                .withNativeAdOptions(videoOptions)
                .build()
            // A new default AdRequest is built for each load.
            adLoader.loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * 预拉，暂时不支持
     */
    override fun loadPreAd(
        context: Context,
        adUnitId: String,
        onLoadSuccess: (loadTime: Long, adLoadType: String?) -> Unit,
        onLoadFail: (errorCode: Int?, errorMsg: String?, loadTime: Long) -> Unit
    ) {

    }

    override fun setOnPaidEventListener(ad: NativeAd) {
        // Each paid event reports revenue through the companion helper, using this manager's unit,
        // format and position.
        ad.setOnPaidEventListener { adValue ->
            reportRevenue(this, ad, adValue)
        }
    }

    /**
     * Reports show success as soon as the callbacks are stored, without waiting for the
     * impression.
     */
    override fun showAdInternal(activity: Activity, ad: NativeAd, callbacks: AdCallbacks) {
        adCallbacks = callbacks
        // Attaches the revenue listener to the ad being shown.
        setOnPaidEventListener(ad)
        callbacks.onAdShowSuccess(adUnitId)
    }

    /**
     * A second call finds ad already null and does nothing.
     */
    fun releaseAd() {
        this.ad?.destroy()
        this.ad = null
    }
}
