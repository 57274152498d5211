// Stand-in for the Qonversion SDK's error types (the SDK is not served): an error code and its text.
package com.qonversion.android.sdk.dto

enum class QonversionErrorCode {
    PlayStoreError,
    PurchaseCanceled,
    BillingUnavailable,
    ProductNotFound,
}

data class QonversionError(
    val code: QonversionErrorCode,
    val description: String,
)

/** The user as Qonversion knows it; qonversionId is the id the backend sync sends. */
data class QUser(
    val qonversionId: String,
    val identityId: String? = null,
)
