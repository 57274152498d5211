/*
 * Holds a product's promotion; SpProduct.discountAmountMajor treats amount and amountOff as minor
 * units, percentOff as a percentage and locale.amount as final.
 */
package com.jalvofen.panda.ui.vip

import com.google.gson.annotations.SerializedName

data class SpProductCoupon(
    @SerializedName("promotionCode")
    val promotionCode: String? = null,
    @SerializedName("amountOff")
    val amountOff: Double? = null,
    @SerializedName("percentOff")
    val percentOff: Double? = null,
    @SerializedName("amount")
    val amount: Double? = null,
    @SerializedName("locale")
    val locale: SpProductLocale? = null
)
