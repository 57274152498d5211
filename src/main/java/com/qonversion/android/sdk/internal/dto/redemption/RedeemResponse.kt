/*
 * Holds a redemption result: whether it was redeemed, defaulting to false, and an optional
 * app_uid.
 */
package com.qonversion.android.sdk.internal.dto.redemption

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class RedeemResponse(
    @Json(name = "redeemed")
    val redeemed: Boolean = false,

    @Json(name = "app_uid")
    val appUid: String? = null
)
