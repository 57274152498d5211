package com.jalvofen.panda.app.manager

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.network.purchaseInfoApiService
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Each operation has its own in-flight flag, so a cancel and a reactivate can run at the same
 * time, but a second call of the same kind cannot start until the first one ends.
 */
object SpPaymentManager {
    private const val TAG = "SpPaymentManager"
    private val cancelInFlight = AtomicBoolean(false)
    private val reactivateInFlight = AtomicBoolean(false)

    /**
     * Returns true only when the server answers with statusCode 200. An empty id, a call already
     * running, any other status and any thrown exception all return false.
     */
    suspend fun cancelSubscription(
        subscriptionId: String,
        reason: String
    ): Boolean {
        // This check comes before the flag is taken, so an empty id never blocks a later valid
        // call.
        if (subscriptionId.isEmpty()) {
            LogUtils.debugInfo(TAG, "skip cancel subscription, subscriptionId empty, reason=$reason")
            return false
        }
        // A concurrent duplicate gets false at once and does not wait for the running request's
        // result.
        if (!cancelInFlight.compareAndSet(false, true)) {
            LogUtils.debugInfo(TAG, "skip cancel subscription, request already running, reason=$reason")
            return false
        }
        return try {
            val result = purchaseInfoApiService.spCancelSubscription(
                mapOf("subscriptionId" to subscriptionId)
            )
            if (result.statusCode == 200) {
                LogUtils.debugInfo(TAG, "cancel subscription success, reason=$reason, subscriptionId=$subscriptionId")
                // Purchase info is refreshed only after a confirmed success, so local state does
                // not change on a failed request.
                RemotePurchaseInfoManager.refreshPurchaseInfo("sp_cancel")
                true
            } else {
                LogUtils.debugInfo(TAG, "cancel subscription failed, statusCode=${result.statusCode}, reason=$reason")
                false
            }
        } catch (e: Exception) {
            LogUtils.debugInfo(TAG, "cancel subscription exception, reason=$reason, message=${e.message}")
            false
        } finally {
            // The flag is reset only on paths that acquired it. A throw or a non-200 status never
            // leaves it stuck.
            cancelInFlight.set(false)
        }
    }

    suspend fun reactivateSubscription(
        subscriptionId: String,
        reason: String
    ): Boolean {
        if (subscriptionId.isEmpty()) {
            LogUtils.debugInfo(TAG, "skip reactivate subscription, subscriptionId empty, reason=$reason")
            return false
        }
        // Same single-flight rule as cancel, with a separate flag.
        if (!reactivateInFlight.compareAndSet(false, true)) {
            LogUtils.debugInfo(TAG, "skip reactivate subscription, request already running, reason=$reason")
            return false
        }
        return try {
            val result = purchaseInfoApiService.spReactivateSubscription(
                mapOf("subscriptionId" to subscriptionId)
            )
            if (result.statusCode == 200) {
                LogUtils.debugInfo(TAG, "reactivate subscription success, reason=$reason, subscriptionId=$subscriptionId")
                RemotePurchaseInfoManager.refreshPurchaseInfo("sp_reactivate")
                true
            } else {
                LogUtils.debugInfo(TAG, "reactivate subscription failed, statusCode=${result.statusCode}, reason=$reason")
                false
            }
        } catch (e: Exception) {
            LogUtils.debugInfo(TAG, "reactivate subscription exception, reason=$reason, message=${e.message}")
            false
        } finally {
            reactivateInFlight.set(false)
        }
    }
}
