/*
 * Receives the result of an entitlements query tagged with a session version. A failure falls back
 * to the view model's expiry check. A success records an empty map with the sync manager, applies
 * a non-empty map to the view model, and then may trigger a restore.
 */
package com.jalvofen.panda.viewmodel

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.manager.QonversionSyncManager
import com.jalvofen.panda.app.qsViewModel
import com.qonversion.android.sdk.dto.QonversionError
import com.qonversion.android.sdk.dto.entitlements.QEntitlement
import com.qonversion.android.sdk.listeners.QonversionEntitlementsCallback

/**
 * 查询用户权益回调
 */
class QSViewModelEntitlementsCallback(
    private val sessionVersion: Long,
    private val viewModel: QSViewModel,
) : QonversionEntitlementsCallback {

    override fun onError(error: QonversionError) {
        LogUtils.debugInfo(viewModel.TAG, "查询订阅状态失败： $error")
        viewModel.checkSubscriptionExpiry()
    }

    override fun onSuccess(entitlements: Map<String, QEntitlement>) {
        // Only an empty result is remembered here; a non-empty one goes to applyEntitlements
        // instead, so exactly one of the two branches runs for any map.
        if (entitlements.isEmpty()) {
            QonversionSyncManager.rememberEntitlements(entitlements, sessionVersion)
        }
        LogUtils.debugInfo(viewModel.TAG, "查询订阅状态 $entitlements")
        if (entitlements.isNotEmpty()) {
            viewModel.applyEntitlements(entitlements, sessionVersion)
        }
        val entitlement = entitlements["fennevan_billing"]
        // Restore runs on the app-level qsViewModel whenever "fennevan_billing" is missing or
        // inactive, which includes after an empty map.
        if (entitlement == null || !entitlement.isActive) {
            // 权益不存在或未激活时恢复购买
            qsViewModel.restore()
        }
    }
}
