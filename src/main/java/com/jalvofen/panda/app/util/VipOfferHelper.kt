/*
 * Checks, in order, an experiment flag, subscription status from CacheUtil and product
 * availability from qsViewModel, returning true only when every check passes and logging the first
 * one that fails.
 */
package com.jalvofen.panda.app.util

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.ad.helper.AdRevenueHelper
import com.jalvofen.panda.app.qsViewModel

object VipOfferHelper {
    // 实验分组
    private val inExperimentGroup: Boolean = false

    fun isDay0(freeDays: Int = 1) = AdRevenueHelper.isUserWithinFirstThreeDays(freeDays)

    fun isEligibleUser(): Boolean {
        if (!inExperimentGroup) {
            LogUtils.debugInfo("VipOfferHelper", "用户不在实验组")
            return false
        }
        // Subscribed users are excluded even when they are in the experiment group.
        if (CacheUtil.isPlusUser()) {
            LogUtils.debugInfo("VipOfferHelper", "用户已订阅，不符合条件")
            return false
        }
        LogUtils.debugInfo("VipOfferHelper", "用户符合营销优惠条件")
        return true
    }

    fun isInTestGroup(): Boolean {
        return inExperimentGroup
    }

    /**
     * 是否应该展示营销优惠
     */
    fun shouldShowMarketingOffer(): Boolean {
        // Eligibility is checked before qsViewModel is queried, so users outside the experiment or
        // already subscribed never reach the product check.
        if (!isEligibleUser())
            return false

        if (!qsViewModel.shouldShowVipMonthYearOffer()) {
            LogUtils.debugInfo("VipOfferHelper", "没有可用的商品数据")
            return false
        }
        return true
    }
}
