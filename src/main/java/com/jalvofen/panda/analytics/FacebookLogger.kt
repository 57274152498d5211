/*
 * Forwards app events and ad impression revenue to the Facebook SDK's AppEventsLogger, which is
 * held in a single shared object. initialize must run before any logging call; until then each
 * call fails inside its try block and only a warning is logged. FirebaseLogger calls the revenue
 * methods after its own reporting. Each of them sends one AdImpression event, with the amount as
 * the event's value sum and the ad details as string parameters.
 */
package com.jalvofen.panda.analytics

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.ads.AdValue
import com.jalvofen.libbase.util.LogUtils

object FacebookLogger {
    /**
     * Shared by every method and set by initialize; reading it earlier throws, and the callers'
     * try blocks turn that into a warning.
     */
    lateinit var logger: AppEventsLogger

    fun initialize(context: Context) {
        logger = AppEventsLogger.newLogger(context)
    }

    fun logEvent(eventName: String){
        // Failures are swallowed and logged as warnings, so analytics errors never reach the
        // caller.
        try {
            logger.logEvent(eventName)
            LogUtils.debugInfo("Facebook Logger","eventName:${eventName}")
        }catch (e: Exception) {
            Log.w("FacebookLogger","eventName:${eventName}", e)
        }
    }

    /**
     * Log Admob impression revenue into Facebook.
     *
     * @param value 广告收益
     * @param format e.g. banner, native
     * @param unitId e.g. ad unit id
     * @param adType 广告类型
     * @param adPosition 广告位
     */
    @SuppressLint("LogNotTimber")
    fun logAdmobRevenue(value: AdValue, format: String?, unitId: String, adType: String, adPosition: String) {
        try {
            val params = Bundle()
            // AdMob reports micro-units, so 1,500,000 micros becomes 1.5 in the ad's currency.
            val valueDouble = value.valueMicros.toDouble() / 1000000.0
            params.putString("fb_currency", value.currencyCode)
            params.putString("AD_TYPE", adType)
            params.putString("AD_UNIT_NAME", unitId)
            params.putString("PARAMS_AD_POSITION",adPosition)
            params.putString("platform","Admob") // 可作为广告源的通用标识
            LogUtils.debugInfo("faceBook", "eventName:ad_impression_revenue，adPosition:${adPosition},value.currencyCode:${value.currencyCode}")
            // Both revenue methods use the same event name and are told apart by the platform
            // parameter. The amount goes in as the event's value sum, not inside the bundle.
            logger.logEvent("AdImpression", valueDouble, params)
        } catch (e: Exception) {
            Log.w("FirebaseLogger","eventName:ad_impression_revenue", e)
        }
    }

    /**
     * Log CloudX impression revenue into Facebook.
     *
     * @param revenueUsd 单位美元
     */
    @SuppressLint("LogNotTimber")
    fun logCloudXRevenue(
        revenueUsd: Double,
        currency: String,
        format: String?,
        unitId: String,
        adType: String,
        adPosition: String
    ) {
        try {
            val params = Bundle()
            params.putString("fb_currency", currency)
            params.putString("AD_TYPE", adType)
            params.putString("AD_UNIT_NAME", unitId)
            params.putString("PARAMS_AD_POSITION",adPosition)
            params.putString("platform","CloudX") // 可作为广告源的通用标识
            LogUtils.debugInfo("faceBook", "eventName:ad_impression_revenue(CloudX)，adPosition:${adPosition},currency:$currency,value:$revenueUsd")
            // revenueUsd is passed on as it is, because it is already a plain amount rather than
            // micros.
            logger.logEvent("AdImpression", revenueUsd, params)
        } catch (e: Exception) {
            Log.w("FirebaseLogger","eventName:ad_impression_revenue(CloudX)", e)
        }
    }
}
