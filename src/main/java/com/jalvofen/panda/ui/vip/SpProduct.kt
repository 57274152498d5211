/*
 * Models a purchasable plan read from JSON and works out display prices from it. An amount in a
 * locale block is used as it is, while the top-level and coupon amounts are divided by 100.
 */
package com.jalvofen.panda.ui.vip

import com.google.gson.annotations.SerializedName
import java.util.Locale

data class SpProduct(
    @SerializedName("planId")
    val planId: SpPlanId = SpPlanId.UNKNOWN,
    @SerializedName("priceId")
    val priceId: String = "",
    @SerializedName("currency")
    val currency: String? = null,
    @SerializedName("amount")
    val amount: Double = 0.0,
    @SerializedName("trialDays")
    val trialDays: Int = 0,
    @SerializedName("coupon")
    val coupon: SpProductCoupon? = null,
    @SerializedName("locale")
    val locale: SpProductLocale? = null
) {
    fun isWeekPlan(): Boolean = false

    /**
     * A non-blank locale currency wins, then the uppercased top-level currency, then an empty
     * string.
     */
    fun displayCurrencyCode(): String {
        return locale?.currency?.takeIf { it.isNotBlank() }
            ?: currency?.uppercase(Locale.ROOT)?.takeIf { it.isNotBlank() }
            ?: ""
    }

    fun displayCurrencySymbol(): String? = locale?.symbol

    fun originalAmountMajor(): Double = locale?.amount ?: toMajorUnits(amount)

    /**
     * UNKNOWN counts as one month.
     */
    fun unitMonth(): Int = when (planId) {
        SpPlanId.MONTHLY -> 1
        SpPlanId.QUARTERLY -> 3
        SpPlanId.ANNUAL -> 12
        SpPlanId.UNKNOWN -> 1
    }

    fun promotionCodeValue(): String? = coupon?.promotionCode

    /**
     * Returns null without a promotion code; otherwise returns the first non-null candidate in
     * order, falling back to the full price. Example: original 10.0, percentOff 20, no coupon
     * amount or locale gives 8.0.
     */
    fun discountAmountMajor(): Double? {
        val code = promotionCodeValue()
        if (code.isNullOrBlank()) return null
        val original = originalAmountMajor()
        return coupon?.locale?.amount
            ?: coupon?.amount?.takeIf { it > 0.0 }?.let(::toMajorUnits)
            ?: coupon?.percentOff?.let { original * (100.0 - it) / 100.0 }
            ?: coupon?.amountOff?.takeIf { it > 0.0 }?.let { original - toMajorUnits(it) }?.coerceAtLeast(0.0)
            ?: toMajorUnits(amount)
    }

    fun toMajorUnits(value: Double): Double = value / 100.0
}
