/*
 * Holds a checkout verification reply parsed by Gson; subscriptionId and status may be null.
 */
package com.jalvofen.panda.ui.vip

import com.google.gson.annotations.SerializedName

data class SpCheckoutVerifyResponse(
    @SerializedName("subscriptionId")
    val subscriptionId: String? = null,
    @SerializedName("status")
    val status: String? = null
)
