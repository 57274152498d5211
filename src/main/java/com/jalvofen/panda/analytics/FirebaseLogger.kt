/*
 * Reports analytics to Firebase Analytics and fans the data out to Bugtags, Crashlytics, a local
 * revenue helper, FacebookLogger and the CloudX bid floor bridge. initialize must run first: it
 * sets the shared FirebaseAnalytics instance and requests the app instance id, which is cached in
 * Preferences and sent to the server when it changes. The two revenue methods build one bundle per
 * impression and add a load-versus-actual comparison. They log it under two event names, record it
 * locally, forward it to Facebook, and then notify the bid floor bridge outside the try block. The
 * generic logEvent calls turn parameter maps into bundles and skip unsupported value types.
 */
package com.jalvofen.panda.analytics

import ai.fennevan.bugtags.Bugtags
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.ads.AdValue
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.network.response.ApiResponse
import com.jalvofen.panda.app.flutterMethodViewModel
import com.jalvofen.panda.app.qsViewModel
import com.jalvofen.panda.app.ad.cloudx.bid.BidSession
import com.jalvofen.panda.app.ad.cloudx.bid.CXbidFloorBridge
import com.jalvofen.panda.app.ad.helper.AdRevenueHelper
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.user.manager.UserManager

object FirebaseLogger {
    /**
     * Set by initialize; any logging before that throws inside the try blocks and ends as a
     * warning.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics

    fun initialize(context: Context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        // The id is requested only after the instance is set, and its result arrives later through
        // the completion listener.
        fetchAppInstanceId()
    }

    /**
     * 获取appInstanceId,并且存储到全局
     */
    private fun fetchAppInstanceId() {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(appContext)
        firebaseAnalytics.appInstanceId.addOnCompleteListener { task ->
            handleAppInstanceId(task)
        }
    }

    /**
     * 处理获取到的appInstanceId
     */
    private fun handleAppInstanceId(task: Task<String?>){
        // A failed request is ignored: nothing is stored or sent, and the cached id stays as it
        // was.
        if (task.isSuccessful) {
            val pseudoId = task.result
            val localPseudoId = Preferences.global.getString(KEY_FIREBASE_PSEUDO_ID,"")
            // Only a changed id is stored and sent to the server. When no user info is loaded, the
            // new id is stored but not posted, so this method posts it only if the id changes
            // again.
            if(localPseudoId != pseudoId){ // 如果有变更，重新上传到服务器，更新用户信息
                Preferences.global.putString(KEY_FIREBASE_PSEUDO_ID,pseudoId)
                UserManager.userInfoData?.let {
                    flutterMethodViewModel.postUserInfo(it) { result ->
                        logPseudoIdUpdate(result)
                    }

                }
            }
            // Unlike the server update, this runs on every successful fetch, changed or not, but
            // only for a non-null id.
            pseudoId?.let {
                qsViewModel.setFirebasePseudoId(it)
            }
            LogUtils.debugInfo("FirebaseLogger","获取到pseudoId:${pseudoId}")
        }
    }
    
    private fun logPseudoIdUpdate(result: ApiResponse<Any>) {
        LogUtils.debugInfo("获取fireBase PseudoId，更新服务器id完成 result : $result")
    }

    /**
     * Preferences key under which the last seen app instance id is cached for the change check.
     */
    const val KEY_FIREBASE_PSEUDO_ID = "firebase_pseudo_id"

    /**
     * Log Admob impression revenue into firebase.
     *
     * @param value 广告收益
     * @param format e.g. banner, native
     * @param unitId e.g. ad unit id
     * @param adType 广告类型
     * @param adPosition 广告位
     * @param loadAdValue 广告加载时返回的载入价值
     * @param loadAdValueCurrency 载入价值货币
     * @param loadAdValuePrecision 载入价值精度
     */
    @SuppressLint("LogNotTimber")
    fun logAdmobRevenue(
        value: AdValue, 
        format: String?, 
        unitId: String, 
        adType: String, 
        adPosition: String,
        loadAdValue: Double? = null,
        loadAdValueCurrency: String? = null,
        loadAdValuePrecision: String? = null
    ) {
        // Computed before the try, so the bid floor notification below still gets the amount if
        // logging throws; for example, 250,000 micros gives 0.25.
        val realPrice = value.valueMicros.toDouble() / 1000000.0
        val currency = value.currencyCode
        try {
            val bundle = Bundle()
            bundle.putString("ad_platform","Admob")
            bundle.putString("ad_source","Admob") // Source of the ad sale
            bundle.putString("platform","Admob") // 可作为广告源的通用标识
            bundle.putString("Ad_Position",adPosition)
            // ad_format is left out of the bundle when format is null or empty.
            if (!TextUtils.isEmpty(format)) {
                bundle.putString("ad_format", format)
            }
            bundle.putString("ad_unit_name", unitId)
            bundle.putDouble("value", realPrice)
            bundle.putString("currency", currency)
            bundle.putString("ad_type",adType)
            // 载入vs真实价值对比参数
            if (loadAdValue != null) {
                // Precision is attached only when a load value exists, and a null precision is
                // sent as an empty string.
                bundle.putString("load_ad_value_precision", loadAdValuePrecision ?: "")
            }
            // 添加载入vs真实的差异百分比和更详细分析
            addLoadVsActualComparison(bundle, loadAdValue, loadAdValueCurrency, realPrice)
            // The same bundle is logged under two event names, so both events carry identical
            // parameters.
            firebaseAnalytics.logEvent("ad_impression_revenue", bundle)
            
            // ad_impression_revenue_copy 使用 double 类型的 value
            firebaseAnalytics.logEvent("ad_impression_revenue_copy", bundle)
            
            LogUtils.debugInfo("FirebaseLogger","eventName:ad_impression_revenue,platform:Admob,adPosition:${adPosition},adType:${adType},value:${realPrice},currency:${currency},adid:${unitId}")
            // 记录到本地收益统计
            AdRevenueHelper.recordAdRevenue(value)
            // 单独给faceBook 上传AdValue
            FacebookLogger.logAdmobRevenue(value, format, unitId, adType, adPosition)
        } catch (e: Exception) {
            Log.w("FirebaseLogger","eventName:ad_impression_revenue(${"Admob"})", e)
        }
        // 通知 CXbidFloorBridge
        CXbidFloorBridge.notifyPaidEvent(
            adPosition = adPosition,
            actualValueUsd = realPrice,
            source = "Admob_onPaid",
        )
    }


    // CloudX 广告平台收益统计到本地，并单独上传给faceBook
    // 同时上传给firebase

    /**
     * Log CloudX impression revenue into firebase.
     *
     * @param revenueUsd 单位美元
     * @param currency 货币类型
     * @param format e.g. banner, native
     * @param unitId e.g. ad unit id
     * @param adType 广告类型
     * @param adPosition 广告位
     * @param networkName CloudX 广告源名称（用于 ad_source 上报）
     * @param loadAdValue 广告加载时返回的载入价值
     * @param loadAdValueCurrency 载入价值货币
     */
    fun logCloudXRevenue(
        revenueUsd: Double,
        currency: String = "USD",
        format: String?,
        unitId: String,
        adType: String,
        adPosition: String,
        networkName: String? = null,
        loadAdValue: Double? = null,
        loadAdValueCurrency: String? = null
    ) {
        // A null network name falls back to CloudX for ad_source, while Ad_Adapter below gets an
        // empty string instead.
        val resolvedAdSource = networkName ?: "CloudX"
        try {
            val bundle = Bundle()
            bundle.putString("ad_platform","CloudX")
            bundle.putString("ad_source", resolvedAdSource) // Source of the ad sale（CloudX 路由到的具体网络）
            bundle.putString("platform","CloudX") // 可作为广告源的通用标识
            bundle.putString("Ad_Position",adPosition)
            if (!TextUtils.isEmpty(format)) {
                bundle.putString("ad_format", format)
            }
            bundle.putString("ad_unit_name", unitId)
            bundle.putDouble("value", revenueUsd) // 美元
            bundle.putString("currency", currency)
            bundle.putString("ad_type",adType)
            bundle.putString("Ad_Adapter", networkName ?: "") // Name of the adapter that is the source of the ad
            // 添加载入vs真实的差异百分比和更详细分析
            addLoadVsActualComparison(bundle, loadAdValue, loadAdValueCurrency, revenueUsd)
            firebaseAnalytics.logEvent("ad_impression_revenue", bundle)
            
            // ad_impression_revenue_copy 使用 double 类型的 value
            firebaseAnalytics.logEvent("ad_impression_revenue_copy", bundle)
            
            LogUtils.debugInfo("FirebaseLogger","eventName:ad_impression_revenue,platform:CloudX,adPosition:${adPosition},adType:${adType},value:${revenueUsd},currency:${currency},adid:${unitId}")
            // 记录到本地收益统计
            AdRevenueHelper.recordCloudXRevenue(revenueUsd = revenueUsd, currency)
            // 单独给faceBook 上传AdValue
            FacebookLogger.logCloudXRevenue(revenueUsd,currency, format, unitId, adType, adPosition)
        } catch (e: Exception) {
            Log.w("FirebaseLogger","eventName:ad_impression_revenue(${"CloudX"})", e)
        }
        // 通知 CXbidFloorBridge
        CXbidFloorBridge.notifyPaidEvent(
            adPosition = adPosition,
            actualValueUsd = revenueUsd,
            source = "CloudX_onPaid",
        )
    }
    /**
     * Sends the event with no parameters to Firebase and tracks the same name in Bugtags.
     */
    fun logEvent(eventName: String){
        try {
            firebaseAnalytics.logEvent(eventName, Bundle())
            Bugtags.track(eventName)
            LogUtils.debugInfo("FirebaseLogger","eventName:${eventName}")
        }catch (e: Exception) {
            Log.w("FirebaseLogger","eventName:${eventName}", e)
        }
    }
    
    fun logEvent(eventName: String, params: Map<String, Any?>) {
        try {
            // Copies the map so the decoration below changes only the copy, never the caller's
            // map.
            val analyticsParams = params.toMutableMap()
            BidSession.decorateIfOcrAdEvent(analyticsParams)

            // 将 Map 转换为 Bundle
            val bundle = Bundle()
            // Each value is added by its runtime type. Null, Float and any other type are skipped
            // with a warning, so they still reach Bugtags through the map but not Firebase.
            analyticsParams.forEach { (key, value) ->
                when (value) {
                    is String -> bundle.putString(key, value)
                    is Int -> bundle.putInt(key, value)
                    is Long -> bundle.putLong(key, value)
                    is Double -> bundle.putDouble(key, value)
                    is Boolean -> bundle.putBoolean(key, value)
                    else -> Log.w("FirebaseLogger", "Type of parameter \"$key\" not supported.")
                }
            }
            firebaseAnalytics.logEvent(eventName, bundle)
            Bugtags.track(eventName, analyticsParams)
            LogUtils.debugInfo("FirebaseLogger", "eventName:${eventName},params:${analyticsParams}")
        }catch (e: Exception) {
            // The warning shows the caller's original params, not the decorated copy.
            Log.w("FirebaseLogger","eventName:${eventName},params:${params}", e)
        }
    }
    
    /**
     * 添加广告载入vs真实价值对比分析参数
     * @param bundle Firebase事件参数包
     * @param loadAdValue 广告加载时返回的载入价值
     * @param loadAdValueCurrency 载入价值货币
     * @param actualRevenue 实际收益
     */
    private fun addLoadVsActualComparison(
        bundle: Bundle,
        loadAdValue: Double?,
        loadAdValueCurrency: String?,
        actualRevenue: Double
    ) {
        // Without a load value only the marker is written, and load_ad_value and its currency are
        // left out.
        if (loadAdValue == null) {
            // 如果没有载入价值数据，标记为未知
            bundle.putString("load_vs_actual", "load_unavailable")
            return
        }
        bundle.putDouble("load_ad_value", loadAdValue)
        bundle.putString("load_ad_value_currency", loadAdValueCurrency ?: "")
        
        // 实际收益与载入价值之比
        val ratio = if (loadAdValue > 0) {
            actualRevenue / loadAdValue
        } else {
            -1.0 // 无法计算时标记
        }
        
        // 确定对比结果
        val comparison = when {
            ratio < 0 -> "load_value_zero" // 载入价值为0
            ratio > 1.2 -> "actual_much_higher" // 实际收益比载入价值高20%以上
            ratio > 1.05 -> "actual_higher" // 实际收益比载入价值高5%-20%
            ratio < 0.8 -> "actual_much_lower" // 实际收益比载入价值低20%以上
            ratio < 0.95 -> "actual_lower" // 实际收益比载入价值低5%-20%
            else -> "similar" // 接近
        }
        
        bundle.putString("load_vs_actual", comparison)
        LogUtils.debugInfo("FirebaseLogger","loadAdValue:$loadAdValue,actualValue:$actualRevenue,comparison:$comparison")
    }

    /**
     * Sets the same user id on Analytics and Crashlytics; if the first call throws, the second is
     * skipped.
     */
    fun saveUserId(userId: String) {
        try {
            firebaseAnalytics.setUserId(userId)
            Firebase.crashlytics.setUserId(userId)
            LogUtils.debugInfo("FirebaseLogger","saveUserId:$userId")
        }catch (e: Exception){
            Log.w("FirebaseLogger","saveUserId:$userId", e)
        }
    }
}
