/*
 * Opens SolveAskActivity in streaming mode with the whole answer title and body as step content.
 * It passes totalHeight through, where the step variants pass null, then shows ask history if the
 * answer is done.
 */
package com.jalvofen.panda.ui.detail

import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.ui.ask.AskIntentData
import com.jalvofen.panda.ui.ask.SolveAskActivity

/**
 * 用答案内容（标题 + 正文）作为步骤内容启动 SolveAskActivity（流式模式确认按钮专用），solveLanguage 由调用方传入。
 */
internal suspend fun AnswerAttemptFragment.startStepAskWithContent(
    titleText: String,
    contentText: String,
    totalHeight: Int,
    solveLanguage: String
) {
    if (!isActive) return
    val questionId = questionId
    val solvedProblem = App.appResolveDetailViewModelV2.solvedProblem.value
    // A null solved problem yields empty strings, so the launch still proceeds.
    val questionText = solvedProblem?.questionText ?: ""
    val fennevanTime = solvedProblem?.fennevanTime ?: ""

    val answerId = getAnswerIdOrDefault()
    val attemptNo = attemptNo

    val askIntentData = AskIntentData(
        0,
        questionId,
        questionText,
        fennevanTime,
        attemptNo,
        answerId,
        "",
        true,
        titleText,
        contentText,
        totalHeight,
        solveLanguage
    )

    // Firebase: 追问确认按钮点击（流式模式）
    FirebaseLogger.logEvent("Answer_Followup_Step_Clicked", getAnalyticsParams())
    // With no activity attached nothing opens, yet the history below may still be shown.
    activity?.let { SolveAskActivity.start(it, askIntentData) }

    if (isDone) {
        showAskHistory = true
        showAskHistoryLayout()
    }
}
