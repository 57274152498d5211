/*
 * Defines the weekly, monthly and annual store plans for the VIP shop and picks the weekly variant
 * for each user. plansForGrade always returns weekly, monthly and annual in that order.
 * isConfigured checks such a list before the route shows the new shop. entitlementPeriodMonths
 * maps a purchased product id back to its length in months.
 */
package com.jalvofen.panda.ui.vip

object VipShopConfig {

    data class Plan(
        val type: VipProductInfo.PlanType,
        val productId: String,
        val basePlanId: String,
        val introOfferId: String? = null
    )

    val week = Plan(VipProductInfo.PlanType.WEEKLY, "fennevan_plus_week_premium_us", "8000021", "week-discount")
    /**
     * studentWeek and weekPriceT1 are equal by value, so any code that must tell them apart has to
     * compare instances.
     */
    val studentWeek = week.copy(introOfferId = "week-student-discount")
    val weekPriceT1 = week.copy(introOfferId = "week-student-discount")
    val weekPriceT2 = Plan(VipProductInfo.PlanType.WEEKLY, "fennevan_plus_week_2026_12_11", "8000025", "week-first-discount")
    val month = Plan(VipProductInfo.PlanType.MONTHLY, "fennevan_plus_monthly_premium_us", "8000022", "monthly-discount")
    val year = Plan(VipProductInfo.PlanType.ANNUAL, "fennevan_plus_annual_premium_us", "8000024", null)

    /**
     * The student and T1 weekly plans share week.productId, so they also resolve to 0.25 here;
     * unknown or null ids give null.
     */
    fun entitlementPeriodMonths(productId: String?): Double? = when (productId) {
        week.productId, weekPriceT2.productId -> 0.25
        month.productId -> 1.0
        year.productId -> 12.0
        else -> null
    }

    fun isConfigured(plans: List<Plan>): Boolean {
        if (plans.size != 3) return false
        return plans.all { it.productId.isNotBlank() && it.basePlanId.isNotBlank() && (it.type == VipProductInfo.PlanType.ANNUAL || !it.introOfferId.isNullOrBlank()) }
    }

    // 年级 "2"、"3" 使用学生周售套餐，其余按周售价格实验分组选择
    fun plansForGrade(grade: String, weekPriceGroup: Int = WeekPriceTest.GROUP_CONTROL): List<Plan> {
        // Grade wins over the experiment, e.g. grade "3" in group T2 still gets studentWeek.
        val weekPlan = when {
            grade == "2" || grade == "3" -> studentWeek
            weekPriceGroup == WeekPriceTest.GROUP_T1 -> weekPriceT1
            weekPriceGroup == WeekPriceTest.GROUP_T2 -> weekPriceT2
            else -> week
        }
        return listOf(weekPlan, month, year)
    }
}
