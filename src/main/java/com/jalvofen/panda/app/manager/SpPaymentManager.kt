/*
 * Keeps the latest list of web-checkout plans and wraps the server calls that verify a web
 * checkout session and cancel or reactivate a subscription. Every method is a suspend function
 * that turns any non-200 status or thrown exception into a false result, logging the tag and the
 * caller's reason. After a session is verified, or a subscription is cancelled or reactivated, it
 * calls RemotePurchaseInfoManager.refreshPurchaseInfo so local purchase state can follow the
 * server. Cancel and reactivate each hold their own in-flight flag, so a second call of the same
 * kind while one is running returns false without sending a request.
 */
package com.jalvofen.panda.app.manager

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.network.purchaseInfoApiService
import com.jalvofen.panda.ui.vip.SpProduct
import java.util.concurrent.atomic.AtomicBoolean

object SpPaymentManager {
    private const val TAG = "SpPaymentManager"
    /**
     * Set by compareAndSet before a cancel request and cleared in its finally block. It is
     * separate from reactivateInFlight, so a cancel and a reactivate may run at the same time.
     */
    private val cancelInFlight = AtomicBoolean(false)
    private val reactivateInFlight = AtomicBoolean(false)

    /** 网页（SP）订阅方案，最近一次刷新成功的结果 */
    @Volatile
    var products: List<SpProduct> = emptyList()
        private set

    /**
     * Fetches the web-checkout plans. A failed or non-200 answer keeps the previous list and
     * returns false.
     */
    suspend fun refreshProducts(reason: String): Boolean {
        return try {
            val result = purchaseInfoApiService.spProducts()
            val data = result.data
            // Only a 200 with non-null data replaces the list. A 200 with null data counts as a
            // failure, while an empty list from the server is accepted and clears the plans.
            if (result.statusCode == 200 && data != null) {
                products = data
                LogUtils.debugInfo(TAG, "refresh products success, count=${data.size}, reason=$reason")
                true
            } else {
                LogUtils.debugInfo(TAG, "refresh products failed, statusCode=${result.statusCode}, reason=$reason")
                false
            }
        } catch (e: Exception) {
            LogUtils.debugInfo(TAG, "refresh products exception, reason=$reason, message=${e.message}")
            false
        }
    }

    /**
     * Asks the server whether a web checkout session was paid. Only a 200 answer naming the
     * subscription counts; then the purchase info is refreshed so Plus follows the backend.
     */
    suspend fun verifySession(sessionId: String, reason: String): Boolean {
        // A blank id, such as "" or "  ", returns false without contacting the server.
        if (sessionId.isBlank()) return false
        return try {
            val result = purchaseInfoApiService.spCheckoutVerify(mapOf("sessionId" to sessionId))
            val subscriptionId = result.data?.subscriptionId
            // Both checks must pass. For example, status 200 with a subscriptionId of "" or null
            // returns false and skips the purchase-info refresh.
            if (result.statusCode == 200 && !subscriptionId.isNullOrEmpty()) {
                LogUtils.debugInfo(TAG, "verify session success, reason=$reason, status=${result.data?.status}")
                // Runs only on success and passes its own fixed reason string rather than the
                // caller's reason.
                RemotePurchaseInfoManager.refreshPurchaseInfo("sp_verify_session")
                true
            } else {
                LogUtils.debugInfo(TAG, "verify session failed, statusCode=${result.statusCode}, reason=$reason")
                false
            }
        } catch (e: Exception) {
            LogUtils.debugInfo(TAG, "verify session exception, reason=$reason, message=${e.message}")
            false
        }
    }

    suspend fun cancelSubscription(
        subscriptionId: String,
        reason: String
    ): Boolean {
        if (subscriptionId.isEmpty()) {
            LogUtils.debugInfo(TAG, "skip cancel subscription, subscriptionId empty, reason=$reason")
            return false
        }
        // The flag is claimed before the try so that a rejected call returns without reaching the
        // finally below, which would otherwise clear a flag still owned by the running request. A
        // duplicate call is reported as false, the same as a failure.
        if (!cancelInFlight.compareAndSet(false, true)) {
            LogUtils.debugInfo(TAG, "skip cancel subscription, request already running, reason=$reason")
            return false
        }
        return try {
            val result = purchaseInfoApiService.spCancelSubscription(
                mapOf("subscriptionId" to subscriptionId)
            )
            // Unlike verifySession, any 200 counts as success, and the response body is not
            // inspected.
            if (result.statusCode == 200) {
                LogUtils.debugInfo(TAG, "cancel subscription success, reason=$reason, subscriptionId=$subscriptionId")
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
            // Released on every path through the try, including exceptions, so a failed request
            // never blocks later cancels.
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
        // Same guard as cancelSubscription, on its own flag, with the same ordering before the
        // try.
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
