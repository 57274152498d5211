/*
 * Refreshes remote purchase info, tagging the request with the caller-supplied reason.
 */
package com.jalvofen.panda.viewmodel

import com.jalvofen.panda.app.manager.RemotePurchaseInfoManager

internal class AppWebLeaveRefresh(private val reason: String) {
    suspend operator fun invoke() {
        RemotePurchaseInfoManager.refreshPurchaseInfo(reason)
    }
}
