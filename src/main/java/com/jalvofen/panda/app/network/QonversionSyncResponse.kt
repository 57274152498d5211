/*
 * Payload inside the sync ApiResponse, mapped by Gson from the listed JSON keys; result is
 * nullable, and the other fields declare defaults, such as a retryAfterSeconds of 30, for
 * instances built in Kotlin.
 */
package com.jalvofen.panda.app.network

import com.google.gson.annotations.SerializedName

data class QonversionSyncResponse(
    @SerializedName("result")
    val result: QonversionSyncResult?,
    @SerializedName("retryable")
    val retryable: Boolean = false,
    @SerializedName("retryAfterSeconds")
    val retryAfterSeconds: Long = 30L,
    @SerializedName("bindingRef")
    val bindingRef: String? = null,
    @SerializedName("subscriptionRef")
    val subscriptionRef: String? = null,
    @SerializedName("boundAccountEmailMasked")
    val boundAccountEmailMasked: String? = null,
)
