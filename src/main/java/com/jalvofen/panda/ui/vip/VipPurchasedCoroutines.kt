package com.jalvofen.panda.ui.vip

import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.app.manager.SpPaymentManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Cancels the web (SP) subscription off the main thread, then updates the page on Main: the result
 * dialog and refreshed plan on success, a toast on failure. A page already closed is left alone.
 */
suspend fun doCancelCoroutine(subscriptionId: String, activity: VipPurchasedActivity, expiresTimestamp: Long) {
    val success = SpPaymentManager.cancelSubscription(subscriptionId, "vip_purchased_cancel")
    withContext(Dispatchers.Main) {
        if (activity.isFinishing || activity.isDestroyed) return@withContext
        activity.dismissLoading()
        if (success) {
            activity.trackEvent("SP_Subscription_Cancel_Success", subscriptionId, expiresTimestamp)
            activity.bindVipInfo()
            activity.showCancelResult(subscriptionId, expiresTimestamp)
        } else {
            activity.trackEvent("SP_Subscription_Cancel_Fail", subscriptionId, expiresTimestamp)
            ToastUtils.showShort(R.string.try_again)
        }
    }
}

/** Reactivates a cancelled web (SP) subscription; same page handling as doCancelCoroutine. */
suspend fun doReactivateCoroutine(subscriptionId: String, activity: VipPurchasedActivity) {
    val success = SpPaymentManager.reactivateSubscription(subscriptionId, "vip_purchased_reactivate")
    withContext(Dispatchers.Main) {
        if (activity.isFinishing || activity.isDestroyed) return@withContext
        activity.dismissLoading()
        if (success) {
            activity.trackEvent("SP_Reactivate_Success", subscriptionId)
            activity.bindVipInfo()
            activity.showReactivateResult(subscriptionId)
        } else {
            activity.trackEvent("SP_Reactivate_Fail", subscriptionId)
            ToastUtils.showShort(R.string.try_again)
        }
    }
}
