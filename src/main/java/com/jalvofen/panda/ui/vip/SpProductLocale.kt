/*
 * Holds localized price data; SpProduct uses amount as a major-unit price and uses currency and
 * symbol for display.
 */
package com.jalvofen.panda.ui.vip

import com.google.gson.annotations.SerializedName

data class SpProductLocale(
    @SerializedName("amount")
    val amount: Double? = null,
    @SerializedName("currency")
    val currency: String? = null,
    @SerializedName("symbol")
    val symbol: String? = null,
    @SerializedName("display")
    val display: String? = null
)
