/*
 * Records how a purchase-info refresh ended: skipped, failed, or succeeded for a uid with optional
 * subscription info and an exam-access flag.
 */
package com.jalvofen.panda.app.manager

import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.data.model.bean.SubscriptionInfo

sealed class PurchaseInfoRefreshResult {
    data object Skipped : PurchaseInfoRefreshResult()

    data object Failed : PurchaseInfoRefreshResult()

    data class Success(
        val uid: String,
        val info: SubscriptionInfo?,
        val hasExamAccess: Boolean = false,
    ) : PurchaseInfoRefreshResult() {
        /**
         * False when info is null; otherwise the answer comes from CacheUtil.isBackendPlusUser.
         */
        fun hasActiveEntitlement(): Boolean =
            info != null && CacheUtil.isBackendPlusUser(info)
    }
}
