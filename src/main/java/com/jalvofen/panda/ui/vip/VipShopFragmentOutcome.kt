package com.jalvofen.panda.ui.vip

import androidx.lifecycle.withResumed
import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.panda.R

/**
 * 处理一次性的购买 / 恢复结果：仅在视图 RESUMED 时处理，先消费再通知宿主。
 *
 * "purchased" and "restored" close the paywall as bought; "failed" and "restore_empty" tell the user
 * so; "dismissed" (the user cancelled) shows nothing.
 */
internal suspend fun VipShopFragment.showPurchaseOutcome(outcome: String) {
    viewLifecycleOwner.lifecycle.withResumed {
        val viewModel = getMViewModel()
        // An outcome already consumed by an earlier call is not handled twice.
        if (viewModel.purchaseOutcome.value != outcome) return@withResumed
        viewModel.consumePurchaseOutcome()
        val host = (parentFragment as? VipBuyFragment.Host) ?: (activity as? VipBuyFragment.Host)
        host?.onPaymentResult(outcome)
        when (outcome) {
            "purchased", "restored" -> host?.onPaywallClosed(true, routeToHome = false)
            "failed" -> ToastUtils.showLong(R.string.purchase_failed)
            "restore_empty" -> ToastUtils.showLong(R.string.vip_shop_restore_empty)
            else -> Unit
        }
    }
}
