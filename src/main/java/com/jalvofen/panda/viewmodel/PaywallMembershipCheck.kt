/*
 * Runs one app-web paywall check, and returns RETRY at once when current() is false. Otherwise
 * checkAppWebPaywall receives the local membership and bypass flags plus two suspending callbacks:
 * a backend purchase-info refresh and a Google entitlement sync. Both callbacks store their
 * results in the shared Ref holders so the caller can read them later. The sync passes on whatever
 * backend result is stored at that moment. current() is checked again after suspending so that
 * stale results are dropped.
 */
package com.jalvofen.panda.viewmodel

import com.jalvofen.panda.app.manager.PurchaseInfoRefreshResult
import com.jalvofen.panda.app.manager.QonversionSyncOutcome
import com.jalvofen.panda.app.manager.RemotePurchaseInfoManager
import com.jalvofen.panda.app.network.QonversionSyncResult
import com.jalvofen.panda.app.qsViewModel
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.ui.appweb.AppWebPaywallAccess
import com.jalvofen.panda.ui.appweb.AppWebPaywallCheckResult
import com.jalvofen.panda.ui.appweb.checkAppWebPaywall
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PaywallMembershipCheck(
    private val current: () -> Boolean,
    private val localMember: Boolean,
    private val bypassCheck: Boolean,
    private val backend: Ref.ObjectRef<PurchaseInfoRefreshResult?>,
    private val model: AppWebViewModel,
    private val syncAttempted: Ref.BooleanRef,
    private val version: Long,
    private val syncResult: Ref.ObjectRef<QonversionSyncResult?>
) {
    suspend operator fun invoke(): AppWebPaywallCheckResult {
        if (!current()) return AppWebPaywallCheckResult(AppWebPaywallAccess.RETRY)
        return checkAppWebPaywall(localMember, {
            backendMembership()
        }, {
            syncAndReport()
        }, bypassCheck)
    }

    private suspend fun backendMembership(): Boolean? {
        backend.element = RemotePurchaseInfoManager.refreshPurchaseInfoResult("app_web_paywall_check")
        // The backend answer counts only if the result is a Success, its uid matches
        // model.sessionUid and current() still holds; otherwise this returns null, while backend
        // keeps the raw result.
        return (backend.element as? PurchaseInfoRefreshResult.Success)
            ?.takeIf { current() && it.uid == model.sessionUid }?.hasActiveEntitlement()
    }

    private suspend fun syncAndReport(): QonversionSyncOutcome? {
        if (!current()) return null
        syncAttempted.element = true
        val result = qsViewModel.syncGoogleEntitlement(backend.element, "app_web_paywall_check", version, true, true)
        // Stays null unless the outcome is a Response.
        syncResult.element = (result as? QonversionSyncOutcome.Response)?.value?.result
        // Rechecks on the main thread, where a stale check returns null; only NoActiveEntitlement
        // clears the cached plus-user flag.
        return withContext(Dispatchers.Main) {
            if (!current()) null else result.also { outcome ->
                if (outcome == QonversionSyncOutcome.NoActiveEntitlement) CacheUtil.setIsPlusUser(false)
            }
        }
    }
}
