/*
 * Refreshes remote purchase info and returns the result, tagging the request with a reason built
 * from the model destination's gateKey.
 */
package com.jalvofen.panda.viewmodel

import com.jalvofen.panda.app.manager.PurchaseInfoRefreshResult
import com.jalvofen.panda.app.manager.RemotePurchaseInfoManager

internal class AppWebMembershipResume(private val model: AppWebViewModel) {
    suspend operator fun invoke(): PurchaseInfoRefreshResult =
        RemotePurchaseInfoManager.refreshPurchaseInfoResult("app_web_${model.destination.gateKey}_resume")
}
