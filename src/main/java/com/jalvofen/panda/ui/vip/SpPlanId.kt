package com.jalvofen.panda.ui.vip

import com.google.gson.annotations.SerializedName

/**
 * Plan of a web (SP) product as the purchase-info server names it; an unknown name parses as null,
 * and SpProduct then keeps its UNKNOWN default.
 */
enum class SpPlanId {
    @SerializedName("monthly")
    MONTHLY,

    @SerializedName("quarterly")
    QUARTERLY,

    @SerializedName("annual")
    ANNUAL,

    @SerializedName("unknown")
    UNKNOWN,
}
