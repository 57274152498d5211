// Stand-in for the Qonversion SDK's entitlement types (the SDK is not served), with the fields the app reads.
package com.qonversion.android.sdk.dto.entitlements

import java.util.Date

enum class QEntitlementSource { Unknown, PlayStore, AppStore, Stripe, Manual }

data class QTransaction(
    val transactionId: String?,
    val originalTransactionId: String?,
    val transactionDate: Date?,
)

data class QEntitlement(
    val id: String,
    val productId: String,
    val isActive: Boolean,
    val source: QEntitlementSource,
    val startedDate: Date,
    val expirationDate: Date?,
    val trialStartDate: Date? = null,
    val transactions: List<QTransaction> = emptyList(),
)
