/*
 * Wraps the Adjust SDK: setup with attribution handling, ad revenue reporting for AdMob and for a
 * self-managed source, custom events by token, and deep-link attribution. Attribution, whether
 * present at startup or delivered later through the change listener, is flattened into a map,
 * over-long strings are replaced, and the result is sent to Firebase as Channel_Adjust. A global
 * preference flag then records the upload, so startup does not send it again, while later changes
 * are always sent.
 */
package com.jalvofen.panda.analytics

import android.content.Context
import android.net.Uri
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.google.android.gms.ads.AdValue
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.preference.Preferences

object AdjustLogger {
    //token
    /**
     * 解题成功用户数统计
     */
    const val Solve_Success_UV = "1tysc0"

    /**
     * 解题成功次数统计
     */
    const val Solve_Success_PV = "182k36"

    const val soleve3Day3quesion = "4svszh"

    const val adTop30 = "7oe4x3"

    /**
     * 初始化 Adjust SDK 并设置归因回调
     *
     * @param context 应用级 Context
     */
    fun initialize(context: Context) {
        val config = AdjustConfig(context, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION)
        // Requesting cost data makes the attribution carry the cost fields that reportAttribution
        // copies.
        config.setNeedsCost(true)
        config.setSendInBackground(true)
        config.setOnAttributionChangedListener { attribution ->
            onAttributionChanged(attribution)
        }
        Adjust.onCreate(config)
        //如果之前未上传归因则开始进行额外归因信息上传
        val adjustAttribution = Adjust.getAttribution()
        // When no attribution is available yet, reporting is left to the change listener.
        if (adjustAttribution != null) {
            // The flag is set only after a report succeeds, so a failed report is tried again on
            // the next startup.
            val isUpload = Preferences.global.getBoolean("isUploadAttribution", false)
            if (!isUpload) {
                reportAttribution(adjustAttribution)
            }
            LogUtils.debugInfo("AdjustLogger", "获取归因信息 adjustattribution:${adjustAttribution.fbInstallReferrer}")
        }
    }

    /**
     * 归因信息变更时触发
     */
    private fun onAttributionChanged(attribution: AdjustAttribution) {
        // Changes are reported regardless of the upload flag.
        reportAttribution(attribution)
        MetaAppDataCollector.refresh("adjust_attribution", attribution)

        LogUtils.debugInfo("AdjustLogger", "归因变更 attribution:$attribution")
    }

    private fun reportAttribution(adjustAttribution: AdjustAttribution) {
        try {
            val attributionMap = mutableMapOf<String, Any?>(
                "network" to adjustAttribution.network,
                "campaign" to adjustAttribution.campaign,
                "adgroup" to adjustAttribution.adgroup,
                "creative" to adjustAttribution.creative,
                "costType" to adjustAttribution.costType,
                "costAmount" to (adjustAttribution.costAmount ?: 0.0),
                "costCurrency" to adjustAttribution.costCurrency,
                "trackerToken" to adjustAttribution.trackerToken,
                "trackerName" to adjustAttribution.trackerName
            )
            //人工点击链接留存
            adjustAttribution.clickLabel?.let {
                // An empty click label adds no web_uuid entry.
                if (it.isNotEmpty()) {
                    attributionMap["web_uuid"] = it
                }
            }
            // 加固：二次校验，避免超过长度的值
            val limitedMap = attributionMap.mapValues {
                // A string of 100 or more characters is replaced by its key plus a fixed marker,
                // e.g. a 120-character campaign becomes the marker text; other values pass
                // unchanged.
                if (it.value is String && (it.value as String).length > 99) {
                    "${it.key}超出100字符"
                } else {
                    it.value
                }
            }
            FirebaseLogger.logEvent("Channel_Adjust", limitedMap)
            Preferences.global.putBoolean("isUploadAttribution", true)
        } catch (e: Exception) {
            // On failure the flag stays unset and an error event carrying the exception message is
            // logged.
            e.printStackTrace()
            FirebaseLogger.logEvent("Channel_Adjust_Error", mapOf("error" to e.message.toString()))
        }
    }


    /**
     * 上报 AdMob 广告收益
     *
     *
     * @param adValue AdMob 广告值
     */
    fun logAdmobRevenue(adValue: AdValue?) {
        if (adValue == null) return

        // Revenue is converted from micros, e.g. 1,250,000 micros becomes 1.25 in the given
        // currency code.
        val adRevenue = AdjustAdRevenue("admob_sdk")
        // 收益金额（valueMicros / 1_000_000.0 微单位转为货币单位）
        adRevenue.setRevenue(
            adValue.valueMicros / 1_000_000.0,
            adValue.currencyCode
        )
        Adjust.trackAdRevenue(adRevenue)
    }

    /**
     * 上报自管理 mopub（CloudX）广告收益
     *
     * - sourceName 固定为 "mopub"
     * - networkName 传入具体网络名
     * - 仅当 revenueUsd > 0 时上报
     */
    fun logCloudXRevenue(
        revenueUsd: Double,
        currency: String = "USD",
        networkName: String? = null
    ) {
        // Zero or negative revenue is dropped without any report.
        if (revenueUsd <= 0) return
        val adRevenue = AdjustAdRevenue("mopub")
        adRevenue.setRevenue(revenueUsd, currency)
        // A null or empty network name leaves the network field unset.
        networkName?.takeIf { it.isNotEmpty() }?.let {
            adRevenue.setAdRevenueNetwork(it)
        }
        Adjust.trackAdRevenue(adRevenue)
    }

    /**
     * 用于发送自定义事件上报。
     *
     * @param eventToken 事件 token
     * @param parameters 可选参数
     */
    fun logEvent(eventToken: String, parameters: Map<String, String?>? = null) {
        val event = AdjustEvent(eventToken)
        // With a null map the event is sent with no callback parameters.
        parameters?.forEach { (key, value) ->
            event.addCallbackParameter(key, value)
        }
        Adjust.trackEvent(event)
        LogUtils.debugInfo("AdjustLogger", "eventToken :$eventToken , parameters:$parameters")
    }


    /**
     * 用于跟踪外部链接的归因信息。
     *
     * @param value 来源 URL
     */
    fun trackDeepLinkOpen(value: String) {
        val uri = Uri.parse(value)
        // Only https links are passed on; other schemes, or a missing scheme, return silently.
        if (!uri.scheme.equals("https", ignoreCase = true)) return
        try {
            Adjust.appWillOpenUrl(uri, appContext)
        } catch (e: Exception) {
            // Failures are logged and not rethrown, so callers never see an exception from this
            // call.
            LogUtils.debugInfo("AdjustLogger", "外部链接归因调用失败")
        }
    }


}
