/*
 * Launches the follow-up ask screen for one step's title and text. It then reveals the bottom ask
 * bar and the ask history whether or not the answer is done.
 */
package com.jalvofen.panda.ui.detail

import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.ui.ask.AskIntentData
import com.jalvofen.panda.ui.ask.SolveAskActivity

internal suspend fun AnswerAttemptFragment.startStepAskWithSteps(
    stepTitleContent: String, 
    stepContentText: String,
    solveLanguage: String
) {
    // Returns before analytics or UI changes when isActive is false.
    if (!isActive) return
    val questionId = questionId
    val solvedProblem = App.appResolveDetailViewModelV2.solvedProblem.value
    val questionText = solvedProblem?.questionText ?: ""
    val fennevanTime = solvedProblem?.fennevanTime ?: ""

    val answerId = getAnswerIdOrDefault()
    val attemptNo = attemptNo

    // 使用 stepTitleContent 作为标题，stepContentText 作为 contentText
    val askIntentData = AskIntentData(
        0, questionId, questionText, fennevanTime, attemptNo, answerId, "", true, stepTitleContent, stepContentText, null,
        solveLanguage
    )
    // Firebase: 追问步骤点击
    FirebaseLogger.logEvent("Answer_Followup_Step_Clicked", getAnalyticsParams())
    // The steps below run even when no activity is attached and the screen did not open.
    activity?.let { SolveAskActivity.start(it, askIntentData) }
    
    // A null helper skips only the bottom ask; the history is still shown.
    helper()?.showBottomAsk()
    showAskHistory = true
    showAskHistoryLayout()
}
