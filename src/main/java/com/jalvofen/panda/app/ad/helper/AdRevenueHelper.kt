/*
 * Adds ad revenue into a running total kept in global preferences. When that total reaches the
 * country's 30% threshold, it sends one analytics event and sets a flag that stops further
 * accumulation. CloudX revenue counts only when positive and in USD, and AdValue micros are
 * converted to units. Both paths go through accumulateAdRevenue, which skips installs older than 7
 * days or an install time it can't read, adds the amount, then calls checkTop30Threshold.
 */
package com.jalvofen.panda.app.ad.helper

import com.google.android.gms.ads.AdValue
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.SNAnalytics
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.DeviceUtil
import com.jalvofen.panda.config.AdTopConfig
import com.jalvofen.panda.config.AdTopPercentage
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.user.manager.UserManager

object AdRevenueHelper {

    /**
     * 记录 CloudX 收益，只有 USD 收益计入阈值检查
     * @param revenueUsd 收益（USD）
     * @param currency 币种
     */
    fun recordCloudXRevenue(
        revenueUsd: Double,
        currency: String = "USD"
    ) {
        // Zero or negative amounts are dropped before the currency check, and the currency match
        // ignores case, so "usd" also counts.
        if (revenueUsd <= 0) return
        if (currency.equals("USD", true)) {
            accumulateAdRevenue(revenueUsd)
        } else {
            LogUtils.debugInfo(
                "FirebaseLogger",
                "CloudX 非 USD 币种($currency)收入暂不计入 ARPDAU 阈值检查"
            )
        }
    }

    fun recordAdRevenue(adValue: AdValue) {
        // Micros become units: 1_500_000 gives 1.5.
        val revenue = adValue.valueMicros.toDouble() / 1_000_000.0
        accumulateAdRevenue(revenue)
    }

    /**
     * 检查是否达到配置国家的30%阈值
     */
    fun checkTop30Threshold(dailyRevenue: Double) {
        // This method does not read the reached flag itself; only accumulateAdRevenue checks it
        // before calling here.
        val top30Threshold = AdTopConfig.getAdTop(AdTopPercentage.PERCENT_30)

        // A threshold of exactly 0.0 returns with no event and no flag.
        if (top30Threshold == 0.0) return

        // With a threshold of 0.05, a total of 0.06 fires the event; all three parameters are sent
        // as strings.
        if (dailyRevenue >= top30Threshold) {
            val eventParams = mapOf(
                "daily_revenue" to dailyRevenue.toString(),
                "threshold" to top30Threshold.toString(),
                "country_code" to (UserManager.getUserInfoData()?.countryCode ?: DeviceUtil.getCountryFromLocation(appContext))
            )

            SNAnalytics.logEvent(
                "ARPDAU_top_thirty_percentile_binned_ver1",
                "7oe4x3",
                eventParams
            )
            // 设置标记，避免重复发送事件
            Preferences.global.putBoolean("top30_threshold_reached", true)
            LogUtils.debugInfo(
                "FirebaseLogger",
                "达到30%阈值! 收入: $dailyRevenue, 阈值: $top30Threshold"
            )
        }
    }

    /**
     * 累计广告收益
     */
    private fun accumulateAdRevenue(revenue: Double) {
        // 检查用户安装时间，只有安装 7 天内的用户才统计广告收益
        if (!isUserWithinFirstThreeDays(7)) {
            // Reached when the install is over 7 days old or its time can't be read; the total is
            // left untouched.
            LogUtils.debugInfo(
                "FirebaseLogger",
                "用户安装时间超过${7}天，跳过广告收入累计"
            )
            return
        }
        
        // 检查是否已经触发过30%事件
        val alreadyReached = Preferences.global.getBoolean("top30_threshold_reached", false)
        // Once the flag is set the total stops growing, so the event fires only until the flag is
        // stored.
        if (alreadyReached) {
            LogUtils.debugInfo(
                "FirebaseLogger",
                "已经触发过30%事件，跳过广告收入累计"
            )
            return
        }
        // 累计收益 - 使用SP存储
        val key = "daily_ad_revenue"
        // Read, add and write back: a stored 0.02 plus 0.01 is saved as 0.03 and passed on to the
        // threshold check.
        val currentTotal = Preferences.global.getDouble(key, 0.0)
        val newTotal = currentTotal + revenue
        Preferences.global.putDouble(key, newTotal)

        LogUtils.debugInfo(
            "FirebaseLogger",
            "累计广告收入: $currentTotal + $revenue = $newTotal，当前国家：${UserManager.getUserInfoData()?.countryCode ?: DeviceUtil.getCountryFromLocation(appContext)},当前国家30%阈值：${AdTopConfig.getAdTop(
                AdTopPercentage.PERCENT_30)}"
        )

        // 检查是否达到30%阈值
        checkTop30Threshold(newTotal)
    }

    /**
     * 检查用户安装时间是否在指定天数内
     * @param day 天数
     * @return 如果安装时间在指定天数内返回true，否则返回false
     */
    fun isUserWithinFirstThreeDays(day: Int): Boolean {
        return try {
            // A non-numeric install time gives null here, which counts as outside the window.
            val installTime = CacheUtil.getFirstInstallTime().toLongOrNull()
            if (installTime == null) {
                false
            } else {
                val currentTime = System.currentTimeMillis()
                // A negative difference, meaning the install time is later than now, still passes
                // the check below. For 7 days the limit is 604,800,000 ms.
                val timeDiff = currentTime - installTime
                // 指定天数的毫秒数 (day * 24小时 * 60分钟 * 60秒 * 1000毫秒)
                val within3Days = timeDiff <= (day * 24 * 60 * 60 * 1000L)

                LogUtils.debugInfo(
                    "FirebaseLogger",
                    "安装时间检查: 安装时间=$installTime, 当前时间=$currentTime, 差值=${timeDiff / 1000 / 60 / 60}小时, 是否在${day}天内=$within3Days"
                )
                within3Days
            }
        } catch (e: Exception) {
            // Any exception counts as outside the window, so no revenue is added.
            LogUtils.debugInfo(
                "FirebaseLogger",
                "检查安装时间异常: ${e.message}"
            )
            // 如果解析失败，默认认为用户安装时间超过指定天数，不统计广告收益
            false
        }
    }
}
