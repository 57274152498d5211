/*
 * Handles a push message that reports a paid SP checkout. Messages without a session id are logged
 * as invalid and dropped; otherwise receipt is logged. If VipBuyMoreAIActivity is open, the
 * message is handed to it through LiveEventBus. Otherwise the session is verified here and the
 * result is logged.
 */
package com.jalvofen.panda.app.service

import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.manager.SpPaymentManager
import com.jalvofen.panda.data.model.bean.JPushMessageBean
import com.jalvofen.panda.ui.vip.VipBuyMoreAIActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SpCheckoutPushHandler {

    suspend fun handle(message: JPushMessageBean) {
        // orEmpty turns a null id into an empty string, so the blank check below catches null,
        // empty and whitespace-only ids alike.
        val sessionId = message.extras.sessionId.orEmpty()
        if (sessionId.isBlank()) {
            FirebaseLogger.logEvent(
                "SP_Checkout_Push_Invalid",
                mapOf("reason" to "no_sessionId")
            )
            LogUtils.debugInfo("JPush", "skip SP checkout paid push, sessionId empty")
            return
        }

        FirebaseLogger.logEvent(
            "SP_Checkout_Push_Received",
            mapOf(
                "sessionId" to sessionId,
                "subscriptionId" to message.extras.subscriptionId.orEmpty()
            )
        )

        // Counts as false when mActivityTracker is null, which leads to verification here.
        val currentActivity = App.mActivityTracker?.isHaveActivity(VipBuyMoreAIActivity::class.java.simpleName) == true
        if (currentActivity) {
            LiveEventBus.get("push_sp_checkout_paid", JPushMessageBean::class.java).post(message)
            return
        }

        // handle suspends until verifySession returns on the IO dispatcher, and only then logs the
        // result.
        val verified = withContext(Dispatchers.IO) {
            SpPaymentManager.verifySession(sessionId, "sp_checkout_push")
        }
        FirebaseLogger.logEvent(
            "SP_Checkout_Push_Verify_Result",
            mapOf(
                "sessionId" to sessionId,
                "success" to verified.toString()
            )
        )
    }
}
