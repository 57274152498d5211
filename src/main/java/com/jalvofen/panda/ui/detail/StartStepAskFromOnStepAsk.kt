/*
 * Builds follow-up ask data from the current solved problem and the step text, logs the step
 * click, records third-party follow-up usage and opens SolveAskActivity; the caller chooses the
 * language.
 */
package com.jalvofen.panda.ui.detail

import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.util.ThirdPartyModelUsageTracker
import com.jalvofen.panda.ui.ask.AskIntentData
import com.jalvofen.panda.ui.ask.SolveAskActivity

/**
 * onStepAsk 回调中启动追问，solveLanguage 由调用方传入。
 * stepTitleContent 可为 null（传入空字符串）。
 */
internal suspend fun AnswerAttemptFragment.startStepAskFromOnStepAsk(
    stepTitleContent: String?,
    stepContentText: String,
    solveLanguage: String
) {
    // Returns before any logging or launch when isActive is false.
    if (!isActive) return
    val questionId = questionId
    val solvedProblem = App.appResolveDetailViewModelV2.solvedProblem.value
    // A missing solved problem gives empty question text and time rather than failing.
    val questionText = solvedProblem?.questionText ?: ""
    val fennevanTime = solvedProblem?.fennevanTime ?: ""
    val answerId = getAnswerIdOrDefault()
    val attemptNo = attemptNo
    val titleContent = stepTitleContent ?: ""

    val askIntentData = AskIntentData(
        0, questionId, questionText, fennevanTime, attemptNo, answerId, "", true, titleContent, stepContentText, null,
        solveLanguage
    )

    // Firebase: 追问步骤点击
    FirebaseLogger.logEvent("Answer_Followup_Step_Clicked", getAnalyticsParams())
    // Without an attached activity, usage is not recorded and the screen does not open.
    activity?.let {
        ThirdPartyModelUsageTracker.recordFollowupUsage(questionId, ThirdPartyModelUsageTracker.FOLLOWUP_PURCHASE_CONFIG)
        SolveAskActivity.start(it, askIntentData)
    }
    // The history flag is set only once the answer is done, and the layout is not refreshed here.
    if (isDone) {
        showAskHistory = true
    }
}
