/*
 * Starts the Mobile Ads SDK once per process and decides whether an ad unit may be preloaded. When
 * the SDK reports completion, the caller's callback runs first. Then an IO coroutine in the app
 * view model scope logs how long startup took and the error code and latency of each adapter to
 * analytics. Preloading is allowed only when three things hold: the local flag is on, the id is in
 * a fixed list and the remote config flag is true.
 */
package com.jalvofen.panda.app.ad

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.ad.manager.AdUnitIds
import com.jalvofen.panda.config.FirebaseConfigManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

object AdMobHandler {
    private var enableAdmobPreload = false
    /**
     * These are the ad unit ids eligible for preloading, and isHavePreLoadADID matches them by
     * exact string equality.
     */
    private val preloadAdIds = listOf(
        AdUnitIds.INTERSTITIALS_AD_ID,
        AdUnitIds.OCR_A1,
        AdUnitIds.OCR_A2,
        AdUnitIds.OCR_A3,
        AdUnitIds.OCR_A4,
        AdUnitIds.OCR_A5,
        AdUnitIds.OCR_B1,
        AdUnitIds.OCR_B2,
        AdUnitIds.OCR_C1,
        AdUnitIds.OCR_C2,
        AdUnitIds.OCR_C3,
        AdUnitIds.OCR_D1,
        AdUnitIds.OCR_D2
    )
    /**
     * It is volatile so that the value written in initAdMob is visible to callers on other
     * threads.
     */
    @Volatile
    var isInit: Boolean = false

    private fun onInitComplete(
        startTime: Long,
        onCompleteCallBack: (() -> Unit)?,
        initializationStatus: InitializationStatus
    ) {
        val currentTime = System.currentTimeMillis()
        val costTime = currentTime - startTime
        // The callback runs before the report is queued, so it never waits for the analytics
        // coroutine.
        onCompleteCallBack?.invoke()
        reportInitTime(costTime, initializationStatus)
    }

    /**
     * 提取错误码的通用方法
     */
    private fun parseErrorCode(description: String?): String {
        // Null, empty or whitespace-only descriptions give "0", which is the same result as
        // finding no code.
        if (description.isNullOrBlank()) return "0"
        
        try {
            // 尝试解析JSON格式
            val trimmed = description.trim()
            if (trimmed.startsWith("{")) {
                val jsonObject = JSONObject(description)
                // An uppercase "Code" key wins over "code". A non-integer value makes getInt
                // throw, and the catch then sends the text to the fallback below.
                return when {
                    jsonObject.has("Code") -> jsonObject.getInt("Code").toString()
                    jsonObject.has("code") -> jsonObject.getInt("code").toString()
                    else -> extractErrorCode(description)
                }
            }
        } catch (e: Exception) {
            // JSON解析失败，使用文本解析
        }
        
        return extractErrorCode(description)
    }

    private fun extractErrorCode(desc: String): String {
        // 使用正则表达式提取数字
        val match = Regex("""(\d+)[:\s]""").find(desc)
        // This takes the first run of digits that is followed by a colon or whitespace. "Error 3:
        // no fill" gives "3", while "code 7" has nothing after its digits, so it does not match
        // and gives "0".
        return match?.groupValues?.get(1) ?: "0"
    }

    private fun reportInitTime(
        costTime: Long,
        initializationStatus: InitializationStatus
    ) {
        // 打印并上报初始化结果
        App.appViewModelInstance.viewModelScope.launch(Dispatchers.IO) {
            Log.d(
                "InterstitialAd",
                "初始化广告服务完成,耗时：$costTime, ${MobileAds.getVersion()},thread:${Thread.currentThread().name}" // 输出当前线程，校验是否在子线程
            )
            val events = mutableMapOf<String, Any>()
            initializationStatus.getAdapterStatusMap().keys.forEach { key ->
                val provider = key.substringAfterLast(".")
                val adList = initializationStatus.getAdapterStatusMap()[key]
                LogUtils.debugInfo("InterstitialAd", "广告适配器名称: $provider," + " Description: ${adList?.description}, Latency: ${adList?.latency}")
                // 提取错误码
                val errorCode = parseErrorCode(adList?.description)
                // Each value has the form "code,latency", such as "0,120"; a missing map entry
                // makes the latency part "null".
                events[provider] = "$errorCode,${adList?.latency}"
            }
            events["time"] = costTime
            FirebaseLogger.logEvent("Ads_Init_Time", events)
        }
    }

    fun getEnableAdmobPreload(): Boolean {
        return enableAdmobPreload
    }

    fun setEnableAdmobPreload(enable: Boolean) {
        enableAdmobPreload = enable
    }

    @SuppressLint("DefaultLocale")
    fun initAdMob(context: Context, onCompleteCallBack: (() -> Unit)? = null) {
        // isInit is set before initialize runs, so repeat calls return here even if the first call
        // threw.
        if (isInit) return
        Log.d("InterstitialAd", "初始化广告服务")
        isInit = true
        // 初始化广告
        val startTime = System.currentTimeMillis()
        try {
            MobileAds.initialize(context) { initializationStatus ->
                onInitComplete(startTime, onCompleteCallBack, initializationStatus)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val exceptionMessage = e.message?.take(80)
            FirebaseLogger.logEvent("Ads_Init_Error", mapOf("error" to exceptionMessage.toString()))
            LogUtils.debugInfo("InterstitialAd", "初始化广告服务失败: $e")
        }
    }

    fun isHavePreLoadADID(adUnitId: String): Boolean {
        return preloadAdIds.contains(adUnitId)
    }

    fun isStartPreload(adUnitId: String): Boolean {
        if (!enableAdmobPreload) {
            return false
        }
        if (!isHavePreLoadADID(adUnitId)) {
            return false
        }
        // The remote config flag is read only after both local checks have passed.
        return FirebaseConfigManager.getBoolean("adPreConfigV2")
    }
}
