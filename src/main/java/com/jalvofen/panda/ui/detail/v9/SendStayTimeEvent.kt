/*
 * Reports how long the answer page was viewed as an analytics event carrying the cached question
 * category and real subject, then logs the two times.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger

/**
 * 发送页面停留时间埋点。
 */
internal fun AppResolveDetailViewModelV3.sendStayTimeEvent(stayTime: Long, finalAnswerStayTime: Long) {
    try {
        // Uncached category or subject is sent as an empty string.
        FirebaseLogger.logEvent(
            "page_answer_stay_time",
            mapOf(
                "stay_time" to stayTime,
                "questionCategory" to (cachedQuestionCategory ?: ""),
                "realSubject" to (cachedRealSubject ?: ""),
                "finalAnswerStayTime" to finalAnswerStayTime
            )
        )
        LogUtils.debugInfo("v9Tag", "上报停留时间: stayTime=$stayTime, finalAnswerStayTime=$finalAnswerStayTime")
    } catch (e: Exception) {
        // A logging failure is only noted here and never reaches the caller.
        LogUtils.debugInfo("v9Tag", "上报停留时间失败: ${e.message}")
    }
}
