/*
 * Builds a remote-config key from a percentile and a country code, reads its Double, and reports a
 * 0.0 result as an analytics event. The country comes from stored user info, falling back to the
 * device location; a stored "en" that differs from the location is cleared and persisted first.
 */
package com.jalvofen.panda.config

import android.text.TextUtils
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.util.DeviceUtil
import com.jalvofen.panda.user.manager.UserManager
import java.util.Locale

object AdTopConfig {

    const val TAG = "AdTopConfig"

    /**
     * 获取广告LTV配置值 从Firebase Remote Config 中获取对应百分位和国家的广告LTV值。
     * Key 格式： NewUserAdLTVTOP{percentage}_{country(大写)}
     *
     * @param percentage 广告LTV百分位
     * @return Double 对应的广告LTV值
     */
    fun getAdTop(percentage: AdTopPercentage): Double {

        var countryCode = UserManager.userInfoData?.countryCode
        LogUtils.debugInfo(
            TAG,
            "当前本地local地区，${DeviceUtil.getCountryFromLocation(appContext)}，user中保存的地址值：${countryCode}"
        )
        // Example: stored "en" with location "AE" gives "ae" != "en", so the stored code is wiped
        // and the key ends in _AE.
        if (UserManager.userInfoData != null && countryCode == "en" && countryCode != DeviceUtil.getCountryFromLocation(
                appContext
            ).lowercase()
        ) {
            UserManager.userInfoData?.countryCode = ""
            val userInfo = UserManager.userInfoData!!
            userInfo.countryCode = ""
            UserManager.saveUserInfo(userInfo)
            countryCode = ""
        }

        //如果国家信息为空就使用本地Local的国家值
        if (countryCode == null || TextUtils.isEmpty(countryCode)) {
            // Null or empty stored codes fall back to the location; the later uppercase makes
            // their case irrelevant.
            countryCode = DeviceUtil.getCountryFromLocation(appContext)
        }

        // 拼接生成真实广告LTV配置的键
        val adLtvKey = "${FirebaseConfigKeys.AD_TOP_KEY_PREFIX}${percentage.value}_${countryCode.uppercase()}"

        // 从Firebase Remote Config获取对应值
        var adLifetimeValue = FirebaseConfigManager.getDouble(adLtvKey)
        // Zero is treated as a missing key but is still returned to the caller.
        if (adLifetimeValue == 0.0) {
            FirebaseLogger.logEvent(
                "AD_Top_Get_Value_Error", mapOf(
                    // 告警
                    "ad_key"        to  adLtvKey
                )
            )
        }
        return adLifetimeValue
    }

    // 打印当前adTop配置值
    fun refreshConfig(){
        // Only logs the value of one fixed key; errors are printed, not rethrown.
        try {
            LogUtils.debugInfo(
                TAG, "刷新adTop配置，${
                    FirebaseConfigManager.getDouble("NewUserAdLTVTOP30_AE")
                }"
            )
        }catch (e : Exception){
            e.printStackTrace()
        }
    }
}
