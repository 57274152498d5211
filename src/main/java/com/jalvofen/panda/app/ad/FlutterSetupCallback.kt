package com.jalvofen.panda.app.ad

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.jalvofen.libbase.util.LogUtils

/**
 * Result listener of consuming an in-app [purchase] (coins); it only logs the outcome.
 */
class FlutterSetupCallback(private val purchase: Purchase) : ConsumeResponseListener {
    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        LogUtils.debugInfo(
            "Billing",
            "consume ${purchase.products} code=${billingResult.responseCode} ${billingResult.debugMessage}"
        )
    }
}
