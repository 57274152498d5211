/*
 * Opens the follow-up ask screen for one answer. It packs the question, attempt, answer, language
 * and feedback command into AskIntentData, records a follow-up use with the tracker, and then
 * starts SolveAskActivity from the detail activity.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.panda.app.util.ThirdPartyModelUsageTracker
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.ui.ask.AskIntentData
import com.jalvofen.panda.ui.ask.SolveAskActivity

internal class JumpToSolveAskTask(
    private val problem: SolvedProblem?,
    private val questionId: String,
    private val attemptNo: Int,
    private val answerId: String,
    private val solveLanguage: String,
    private val command: Int,
    private val activity: SolveyStreamDetailActivityV9,
) {

    fun run() {
        // A null problem gives empty question text and date rather than cancelling the jump.
        val questionText = problem?.questionText ?: ""
        val fennevanTime = problem?.fennevanTime ?: ""
        val intentData = AskIntentData(
            askLanguageMode = 0,
            questionId = questionId,
            foregroundText = questionText,
            questionDate = fennevanTime,
            attemptNo = attemptNo,
            answerId = answerId,
            isFromHistory = false,
            solveLanguage = solveLanguage,
            feedbackCommandType = command,
        )
        val tracker = ThirdPartyModelUsageTracker
        // Every run records one follow-up use for this question id under FOLLOWUP_PURCHASE_CONFIG,
        // before the screen opens.
        tracker.recordFollowupUsage(
            qid = questionId,
            followupMode = tracker.FOLLOWUP_PURCHASE_CONFIG,
        )
        SolveAskActivity.start(activity, intentData)
    }
}
