/*
 * Starts the follow-up ask screen for a message the user typed, with a language supplied by the
 * caller, then switches the fragment to show its ask history. It runs synchronously and does no
 * database lookup of its own.
 */
package com.jalvofen.panda.ui.detail

import androidx.fragment.app.FragmentActivity
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.ui.ask.AskIntentData
import com.jalvofen.panda.ui.ask.SolveAskActivity

internal class MsgAskLauncher(
    private val fragment: AnswerAttemptFragment,
    private val msg: String,
    private val solveLanguage: String,
    private val activity: FragmentActivity
) {
    fun launch() {
        // An inactive fragment makes the whole launch a no-op: nothing is logged, started or
        // shown.
        if (!fragment.isActive) return
        val data = AskIntentData(
            0,
            questionId = fragment.questionId,
            questionText = App.appResolveDetailViewModelV2.solvedProblem.value?.questionText ?: "",
            solveTime = App.appResolveDetailViewModelV2.solvedProblem.value?.fennevanTime ?: "",
            answerPosition = fragment.attemptNo,
            answerId = fragment.getAnswerIdOrDefault(),
            askMsg = msg,
            false,
            language = solveLanguage
        )
        FirebaseLogger.logEvent(
            "Answer_Followup_Bottom_send",
            fragment.getAnalyticsParams()
        )
        SolveAskActivity.start(activity, data)
        // The history flag and layout are updated only after the ask screen has been started.
        fragment.showAskHistory = true
        fragment.showAskHistoryLayout()
    }
}
