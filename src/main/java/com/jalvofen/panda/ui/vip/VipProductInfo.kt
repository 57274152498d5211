package com.jalvofen.panda.ui.vip

/**
 * 售卖页展示的一个方案（商店商品的价格与 offer 信息）。
 *
 * totalPriceAmount is what the first period charges; monthlyPriceAmount is the per-month figure
 * shown on the card. channel tells which store sells it.
 */
data class VipProductInfo(
    val basePlanId: String,
    val offerId: String?,
    val planType: PlanType,
    val unitMonth: Int,
    val isWeekPlan: Boolean = false,
    val currencySymbol: String,
    val currencyCode: String,
    val totalPriceAmount: Double,
    val monthlyPriceAmount: Double,
    val formattedMonthlyPrice: String,
    val formattedTotalPrice: String,
    val formattedCardBottomPrice: String = formattedTotalPrice,
    val originalPrice: Double? = null,
    val originalPriceDescription: String? = null,
    val hasDiscount: Boolean = false,
    val isPromotion: Boolean = false,
    val showOldPriceStrikethrough: Boolean = false,
    val hasTrial: Boolean = false,
    val channel: Channel = Channel.GOOGLE_PLAY,
    val priceId: String? = null,
) {
    enum class PlanType { WEEKLY, MONTHLY, QUARTERLY, ANNUAL }

    enum class Channel { GOOGLE_PLAY, SP }
}
