/*
 * Holds one purchase for JSON as product, purchase_token and purchase_time, and can be built
 * straight from a billing library Purchase.
 */
package com.qonversion.android.sdk.internal.dto.purchase

import com.android.billingclient.api.Purchase
import com.qonversion.android.sdk.internal.billing.getProductId
import com.qonversion.android.sdk.internal.milliSecondsToSeconds
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class PurchaseRecord(
    @Json(name = "product")
    val productId: String,
    @Json(name = "purchase_token")
    val purchaseToken: String,
    @Json(name = "purchase_time")
    val purchaseTime: Long
) {
    /**
     * A missing product ID becomes an empty string, and the purchase time is passed through
     * milliSecondsToSeconds.
     */
    constructor(purchase: Purchase) : this(
        getProductId(purchase) ?: "",
        purchase.purchaseToken,
        milliSecondsToSeconds(purchase.purchaseTime)
    )
}
