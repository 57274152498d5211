/*
 * Holds a checkout session reply parsed by Gson; either field may be null.
 */
package com.jalvofen.panda.ui.vip

import com.google.gson.annotations.SerializedName

data class SpCheckoutSessionResponse(
    @SerializedName("sessionId")
    val sessionId: String? = null,
    @SerializedName("checkoutUrl")
    val checkoutUrl: String? = null
)
