/*
 * Decides paywall access from a local membership flag, a backend membership query and a Qonversion
 * sync, stopping at the first conclusive answer. checkAppWebPaywall calls backendMember at most
 * twice and sync at most once, while resolveAppWebPaywallCheck turns a possibly missing check into
 * a result.
 */
package com.jalvofen.panda.ui.appweb

import com.jalvofen.panda.app.manager.QonversionSyncOutcome
import com.jalvofen.panda.app.network.QonversionSyncResult

internal suspend fun checkAppWebPaywall(
    localMember: Boolean,
    backendMember: suspend () -> Boolean?,
    sync: suspend () -> QonversionSyncOutcome?,
    bypassCheck: Boolean = false
): AppWebPaywallCheckResult {
    // A local non-member, or a bypass, opens the paywall with no backend or sync call.
    if (!localMember || bypassCheck) return AppWebPaywallCheckResult(AppWebPaywallAccess.OPEN)
    when (backendMember()) {
        true -> return AppWebPaywallCheckResult(AppWebPaywallAccess.MEMBER)
        // A null answer means the backend could not say, so the caller should retry.
        null -> return AppWebPaywallCheckResult(AppWebPaywallAccess.RETRY)
        false -> Unit
    }
    val outcome = sync()
    if (outcome == QonversionSyncOutcome.NoActiveEntitlement) {
        return AppWebPaywallCheckResult(AppWebPaywallAccess.OPEN)
    }
    // A null or non-Response outcome leaves response null, so only the final RETRY is reachable.
    val response = (outcome as? QonversionSyncOutcome.Response)?.value
    if (response?.result == QonversionSyncResult.BOUND_TO_OTHER_ACCOUNT) {
        return AppWebPaywallCheckResult(
            AppWebPaywallAccess.BOUND_TO_OTHER_ACCOUNT,
            response.boundAccountEmailMasked
        )
    }
    if (
        response?.result == QonversionSyncResult.SYNCED ||
        response?.result == QonversionSyncResult.ALREADY_SYNCED ||
        response?.result == QonversionSyncResult.BACKEND_ENTITLEMENT_PRESENT
    ) {
        // After a successful sync the backend is asked again, and only a confirmed true grants
        // MEMBER.
        val retryBackend = backendMember()
        return AppWebPaywallCheckResult(
            if (retryBackend == true) AppWebPaywallAccess.MEMBER else AppWebPaywallAccess.RETRY
        )
    }
    return AppWebPaywallCheckResult(AppWebPaywallAccess.RETRY)
}

internal fun resolveAppWebPaywallCheck(
    check: AppWebPaywallCheckResult?,
    syncResult: QonversionSyncResult? = null
): AppWebPaywallCheckResult {
    // A bound sync result wins: an existing check keeps its masked email only if it already says
    // BOUND_TO_OTHER_ACCOUNT.
    if (syncResult == QonversionSyncResult.BOUND_TO_OTHER_ACCOUNT) {
        return check?.takeIf { it.access == AppWebPaywallAccess.BOUND_TO_OTHER_ACCOUNT }
            ?: AppWebPaywallCheckResult(AppWebPaywallAccess.BOUND_TO_OTHER_ACCOUNT)
    }
    return check ?: AppWebPaywallCheckResult(AppWebPaywallAccess.RETRY)
}
