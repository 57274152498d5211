/*
 * Request body for the sync call; Gson writes each field under its listed key, and because default
 * Gson skips nulls, the two transaction ids are left out when null.
 */
package com.jalvofen.panda.app.network

import com.google.gson.annotations.SerializedName

data class QonversionSyncRequest(
    @SerializedName("requestId")
    val requestId: String,
    @SerializedName("qonversionUserId")
    val qonversionUserId: String,
    @SerializedName("entitlementId")
    val entitlementId: String,
    @SerializedName("transactionId")
    val transactionId: String?,
    @SerializedName("originalTransactionId")
    val originalTransactionId: String?,
    @SerializedName("trigger")
    val trigger: String,
    @SerializedName("reconcile")
    val reconcile: Boolean = false,
)
