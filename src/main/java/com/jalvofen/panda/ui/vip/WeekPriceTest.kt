/*
 * Reads the stored weekly price experiment group and maps the chosen weekly plan back to variant
 * ids. readStoredGroup feeds assignedGroup, and currentGroup narrows that to T1, T2 or control for
 * VipShopConfig.plansForGrade. label and qonversionVariant turn the plan actually shown into a
 * variant.
 */
package com.jalvofen.panda.ui.vip

import com.jalvofen.panda.app.util.AppConstantInfo
import com.jalvofen.panda.preference.Preferences

/**
 * 周售价格实验。
 */
object WeekPriceTest {

    /** 0 = 对照组 C，1 = T1，2 = T2 */
    const val GROUP_CONTROL = 0
    const val GROUP_T1 = 1
    const val GROUP_T2 = 2

    /** 实验分组在本地存储中的 key */
    const val TEST_KEY = "androidWeekPriceTest"

    /** Qonversion 实验 ID */
    const val QONVERSION_EXPERIMENT_ID = "bda53967-6c81-4160-8eca-87fd8045355e"

    /** 各分组对应的 Qonversion variant */
    const val QONVERSION_VARIANT_C = "22f4386c"
    const val QONVERSION_VARIANT_T1 = "fbf805a6"
    const val QONVERSION_VARIANT_T2 = "b37c7b8d"

    /** 读取存储的分组；debug 包优先读取测试覆盖值，未设置时为 -2 */
    fun readStoredGroup(): Int = if (AppConstantInfo.isDebug) {
        // -2 marks an unset override, so debug builds then read the regular key.
        Preferences.global.getInt("dokitTestCur@@_$TEST_KEY", -2)
            .let { if (it == -2) Preferences.global.getInt(TEST_KEY, -2) else it }
    } else {
        Preferences.global.getInt(TEST_KEY, -2)
    }

    fun assignedGroup(): Int? = try {
        // 负值表示尚未分组
        readStoredGroup().takeIf { it >= GROUP_CONTROL }
    } catch (_: Exception) {
        null
    }

    /** 实际走 T1/T2 的组；对照组或未分组/异常兜底 GROUP_CONTROL */
    fun currentGroup(): Int = assignedGroup()?.takeIf { it == GROUP_T1 || it == GROUP_T2 } ?: GROUP_CONTROL

    /** 周售套餐对应的实验标签（按实例区分） */
    fun label(weekPlan: VipShopConfig.Plan): String = when {
        // Identity is required because studentWeek equals weekPriceT1 by value, so == would label
        // T1 users "student".
        weekPlan === VipShopConfig.studentWeek -> "student"
        weekPlan === VipShopConfig.weekPriceT1 -> "T1"
        weekPlan === VipShopConfig.weekPriceT2 -> "T2"
        else -> "C"
    }

    /** 实验标签对应的 Qonversion variant，其余标签返回 null */
    fun qonversionVariant(label: String): String? = when (label) {
        "C" -> QONVERSION_VARIANT_C
        "T1" -> QONVERSION_VARIANT_T1
        "T2" -> QONVERSION_VARIANT_T2
        else -> null
    }
}
