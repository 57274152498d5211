package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger

/**
 * Logs a page_answer_stay_time analytics event with both stay durations plus the question category
 * and real subject cached by persistEventBody. Empty strings are substituted when nothing has been
 * cached, and any exception is logged and swallowed.
 */
internal fun AppResolveDetailViewModelV3.uploadStayTimeBody(stayTime: Long, finalAnswerStayTime: Long) {
    try {
        val bundle = mapOf(
            "stay_time" to stayTime,
            "questionCategory" to (cachedQuestionCategory ?: ""),
            "realSubject" to (cachedRealSubject ?: ""),
            "finalAnswerStayTime" to finalAnswerStayTime
        )
        FirebaseLogger.logEvent("page_answer_stay_time", bundle)
        LogUtils.debugInfo("v9Tag", "上报停留时间: stayTime=$stayTime, finalAnswerStayTime=$finalAnswerStayTime")
    } catch (e: Exception) {
        LogUtils.debugInfo("v9Tag", "上报停留时间失败: ${e.message}")
    }
}
