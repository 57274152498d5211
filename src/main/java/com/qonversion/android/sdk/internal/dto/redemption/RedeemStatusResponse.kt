/*
 * Holds a redemption status with consumed and expired flags, each defaulting to false when absent.
 */
package com.qonversion.android.sdk.internal.dto.redemption

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class RedeemStatusResponse(
    @Json(name = "consumed")
    val consumed: Boolean = false,

    @Json(name = "expired")
    val expired: Boolean = false
)
