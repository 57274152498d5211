/*
 * Chooses the wait, in milliseconds, before an ad type retries loading. Release builds always use
 * the ad type's own retryInterval. Debug builds may replace it for every type with one value in
 * seconds kept in global preferences, which the set and clear methods edit and
 * getAllRetryIntervalInfo summarises.
 */
package com.jalvofen.panda.app.ad

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.util.AppConstantInfo
import com.jalvofen.panda.preference.Preferences

/**
 * 广告重试间隔配置管理器
 * 专门用于调试模式下的广告重试间隔设置
 */
object AdRetryConfigManager {

    

    /**
     * 获取指定广告类型的重试间隔
     * @param adType 广告类型
     * @return 重试间隔（毫秒）
     */
    fun getRetryInterval(adType: AdType): Long {
        return if (AppConstantInfo.isDebug) {
            resolveRetryInterval(adType)
        } else {
            adType.retryInterval  // 正式版使用各广告类型自己的重试间隔
        }
    }
    
    /**
     * 调试模式下解析重试间隔
     */
    private fun resolveRetryInterval(adType: AdType): Long {
        // 调试模式：优先使用调试设置，否则使用各广告类型默认值
        val debugInterval = getDebugRetryIntervalSeconds()
        // Only a positive override counts; both the default -1 and zero fall back to the type's
        // own interval.
        return if (debugInterval > 0) {
            // Multiplying by a Long promotes the Int, so large second values do not overflow: 30
            // becomes 30000.
            val intervalMs = debugInterval * 1000L // 转换为毫秒
            LogUtils.debugInfo("广告服务", "${adType.typeName} 使用调试重试间隔：${debugInterval}秒 (${intervalMs}ms)")
            intervalMs
        } else {
            // 未设置调试间隔时，使用各广告类型自己的重试间隔
            val typeInterval = adType.retryInterval
            LogUtils.debugInfo("广告服务", "${adType.typeName} 使用默认重试间隔：${typeInterval}ms")
            typeInterval
        }
    }

    /**
     * 获取调试重试间隔设置
     * @return 重试间隔（秒），-1表示使用默认值
     */
    fun getDebugRetryIntervalSeconds(): Int {
        return if (AppConstantInfo.isDebug) {
            // This returns -1 when the key was never set or has been removed by
            // clearDebugRetryInterval.
            Preferences.global.getInt("debug_ad_retry_interval_seconds", -1)
        } else {
            -1
        }
    }

    /**
     * 设置调试重试间隔
     * @param seconds 重试间隔（秒），-1表示使用默认值
     */
    fun setDebugRetryInterval(seconds: Int) {
        if (AppConstantInfo.isDebug) {
            Preferences.global.putInt("debug_ad_retry_interval_seconds", seconds)
            LogUtils.debugInfo("广告服务", "设置调试重试间隔：${seconds}秒")
        } else {
            LogUtils.debugInfo("广告服务", "非调试模式，忽略重试间隔设置")
        }
    }

    /**
     * 清除调试重试间隔设置
     */
    fun clearDebugRetryInterval() {
        if (AppConstantInfo.isDebug) {
            Preferences.global.remove("debug_ad_retry_interval_seconds")
            LogUtils.debugInfo("广告服务", "清除调试重试间隔设置")
        }
    }

    
    /**
     * 获取所有广告类型的重试间隔信息，用于显示
     */
    fun getAllRetryIntervalInfo(): String {
        val sb = StringBuilder()
        AdType.values().forEach { adType ->
            val intervalMs = getRetryInterval(adType)
            // Integer division truncates, so 90000 ms shows as 1 minute and anything under 60000
            // ms shows as 0.
            val intervalMinutes = intervalMs / 1000 / 60
            sb.append("${adType.typeName}: ${intervalMinutes}分钟\n")
        }
        // trim removes the newline after the last entry.
        return sb.toString().trim()
    }
}
