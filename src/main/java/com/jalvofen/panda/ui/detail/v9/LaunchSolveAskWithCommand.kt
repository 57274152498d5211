/*
 * Opens the follow-up ask screen for one answer of a problem, after recording a follow-up usage
 * for the question.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.panda.app.util.ThirdPartyModelUsageTracker
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.ui.ask.AskIntentData
import com.jalvofen.panda.ui.ask.SolveAskActivity

internal fun SolveyStreamDetailActivityV9.launchSolveAskWithCommand(
    problem: SolvedProblem?,
    questionId: String,
    attemptNo: Int,
    answerId: String,
    solveLanguage: String?,
    command: Int
) {
    // A null problem still launches the screen, with empty question text and solve time; fromType
    // 0 and isStep false are the same on every call.
    val askData = AskIntentData(
        fromType = 0,
        questionId = questionId,
        questionText = problem?.questionText ?: "",
        solveTime = problem?.fennevanTime ?: "",
        answerPosition = attemptNo,
        answerId = answerId,
        isStep = false,
        language = solveLanguage,
        command = command
    )
    // Recorded before the screen starts, using the follow-up purchase config constant.
    ThirdPartyModelUsageTracker.recordFollowupUsage(
        questionId,
        ThirdPartyModelUsageTracker.FOLLOWUP_PURCHASE_CONFIG
    )
    SolveAskActivity.start(this, askData)
}
