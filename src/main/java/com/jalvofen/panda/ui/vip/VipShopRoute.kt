/*
 * Chooses between the new VIP shop and the older buy screen, and resolves the plan list for the
 * current user.
 */
package com.jalvofen.panda.ui.vip

import androidx.fragment.app.Fragment
import com.jalvofen.panda.config.FirebaseConfigManager
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.user.manager.UserManager

object VipShopRoute {
    /**
     * 远程配置开启，且当前年级对应的套餐配置完整时，才使用新的售卖页
     */
    fun isEnabled(): Boolean {
        // Evaluated on every create call: the remote flag defaults to on, and a plan list failing
        // isConfigured forces the older screen.
        return FirebaseConfigManager.getBooleanOrDefault("vipShopEnabled", true) &&
            VipShopConfig.isConfigured(VipShopRoute.currentPlans())
    }

    fun create(from: String, isUS: Boolean = false, sheet: Boolean = false): Fragment {
        return if (isEnabled()) VipShopFragment.newInstance(from, isUS, sheet)
        else VipBuyFragment.newInstance(from, isUS, sheet)
    }

    fun currentPlans(): List<VipShopConfig.Plan> {
        // A blank user grade falls back to the stored one; if both are missing, the empty grade
        // selects by experiment group.
        val grade =
            UserManager.userInfo?.grade?.takeIf { it.isNotBlank() }
                ?: Preferences.global.getString("KEY_USER_GRADE", "").orEmpty()
        return VipShopConfig.plansForGrade(grade, WeekPriceTest.currentGroup())
    }
}
