/*
 * Refreshes remote purchase info and feeds the result into the Google entitlement sync for a
 * session version. Only the reason "login_success" makes the sync block the UI. For that reason
 * alone, a response saying the purchase is bound to another account offers the binding notice on
 * the main thread.
 */
package com.jalvofen.panda.viewmodel

import com.jalvofen.panda.app.manager.QonversionSyncManager
import com.jalvofen.panda.app.manager.QonversionSyncOutcome
import com.jalvofen.panda.app.manager.RemotePurchaseInfoManager
import com.jalvofen.panda.app.network.QonversionSyncResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 刷新远端购买信息并同步权益；登录后发现已绑定其他账号时在主线程提示
internal suspend fun QSViewModel.syncRemotePurchaseInfo(
    reason: String,
    sessionVersion: Long,
) {
    val refreshed = RemotePurchaseInfoManager.refreshPurchaseInfoResult(reason)
    val syncOutcome = syncGoogleEntitlement(
        refreshed = refreshed,
        reason = reason,
        sessionVersion = sessionVersion,
        blockUi = reason == "login_success",
    )
    // Any outcome that is not a Response yields null, so no notice is offered.
    val syncValue = (syncOutcome as? QonversionSyncOutcome.Response)?.value
    if (reason == "login_success" && syncValue != null &&
        syncValue.result == QonversionSyncResult.BOUND_TO_OTHER_ACCOUNT
    ) {
        withContext(Dispatchers.Main) {
            loginBindingNotice.offer(
                sessionVersion = sessionVersion,
                currentSessionVersion = QonversionSyncManager.currentSessionVersion(),
                boundAccountEmailMasked = syncValue.boundAccountEmailMasked,
            )
        }
    }
}
