/*
 * Starts a step-level follow-up ask from data the caller already holds: it builds the intent data,
 * records follow-up usage, logs the click event, then launches SolveAskActivity. Unlike the H5
 * variant, it does no loading, no thread switch and no exception handling, so errors reach the
 * caller.
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.fragment.app.FragmentActivity
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.util.ThirdPartyModelUsageTracker
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.ui.ask.AskIntentData
import com.jalvofen.panda.ui.ask.SolveAskActivity

/**
 * 启动 step 级别的追问
 */
internal suspend fun AnswerAttemptFragmentV9.startStepAsk(
    act: FragmentActivity,
    problem: SolvedProblem?,
    titleContent: String?,
    contentText: String,
    solveLanguage: String?
) {
    // Does nothing once the fragment is inactive, so no usage is recorded.
    if (!isActive()) return
    
    // 构造追问数据
    val askData = AskIntentData(
        0,
        questionId = questionId,
        questionText = problem?.questionText ?: "",
        solveTime = problem?.fennevanTime ?: "",
        answerPosition = attemptNo,
        answerId = answerId,
        isStep = true,
        stepTitle = titleContent ?: "",
        stepContent = contentText,
        language = solveLanguage
    )
    
    // 记录追问使用情况
    ThirdPartyModelUsageTracker.recordFollowupUsage(
        questionId = questionId,
        config = ThirdPartyModelUsageTracker.FOLLOWUP_PURCHASE_CONFIG
    )
    
    // 上报埋点
    FirebaseLogger.logEvent(
        "Answer_Followup_Step_Clicked",
        eventParams()
    )
    
    SolveAskActivity.start(act, askData)
}
