package com.jalvofen.panda.analytics

import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.preference.Preferences

/**
 * Events reported both to Firebase (by name) and to Adjust (by event token), and the app's
 * solve-funnel events built on them.
 */
object SNAnalytics {
    /** Logs [eventName] to Firebase and the Adjust event [adjustToken], with the same params. */
    fun logEvent(eventName: String, adjustToken: String, params: Map<String, Any?> = emptyMap()) {
        FirebaseLogger.logEvent(eventName, params.filterValues { it != null }.mapValues { it.value!! })
        AdjustLogger.logEvent(adjustToken, params.mapValues { it.value?.toString() })
    }

    /** Logs the first open once per install, on the first run only. */
    fun logAppFirstOpen() {
        if (!CacheUtil.isFirst() || Preferences.global.getBoolean("appFirstOpenLogged", false)) return
        Preferences.global.putBoolean("appFirstOpenLogged", true)
        FirebaseLogger.logEvent("App_First_Open")
    }

    /** A step of the in-app purchase funnel (3 = purchasing, 6 = paid). */
    fun logIAPMixEvent(step: Int) {
        FirebaseLogger.logEvent("IAP_MIX", mapOf("step" to step))
    }

    /** Counts a successful solve on this device and logs the running count. */
    fun increaseSolveySuccessCount() {
        val count = Preferences.global.getInt("solveySuccessCount", 0) + 1
        Preferences.global.putInt("solveySuccessCount", count)
        FirebaseLogger.logEvent("Solve_Success_Count", mapOf("count" to count))
    }

    /** A solve that failed on the user's connection. */
    fun solveFailWithUserConnect(questionId: String? = "", answerId: String? = "") =
        logSolveFail("user_connect", questionId, answerId)

    /** A solve that failed because the model timed out. */
    fun solveFailWithGPTTimeOut(questionId: String? = "", answerId: String? = "") =
        logSolveFail("gpt_timeout", questionId, answerId)

    private fun logSolveFail(reason: String, questionId: String?, answerId: String?) {
        FirebaseLogger.logEvent("Solve_Fail", mapOf("reason" to reason, "questionId" to questionId, "answerId" to answerId))
    }
}
