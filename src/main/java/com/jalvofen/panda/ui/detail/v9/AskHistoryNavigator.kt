/*
 * Builds the follow-up ask payload from the fragment's ids, the loaded problem and the chosen
 * language. It logs an analytics event and then starts SolveAskActivity.
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.fragment.app.FragmentActivity

import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.ui.ask.AskIntentData
import com.jalvofen.panda.ui.ask.SolveAskActivity

/** 跳转追问页面：构造 AskIntentData 并启动 SolveAskActivity */
internal class AskHistoryNavigator(
    private val fragment: AnswerAttemptFragmentV9,
    private val problem: SolvedProblem?,
    private val solveLanguage: String?,
    private val activity: FragmentActivity
) {
    fun run() {
        // Rechecks the fragment's state because this runs after a dispatcher switch, when the
        // fragment may already be gone.
        if (!fragment.isActive()) return

        FirebaseLogger.logEvent("Followup_page_Bottom_send", fragment.eventParams())

        // A null problem still navigates, with empty question text and an empty solve time.
        val data = AskIntentData(
            fromType = 1,
            questionId = fragment.questionId,
            questionText = problem?.questionText ?: "",
            solveTime = problem?.fennevanTime ?: "",
            answerPosition = fragment.attemptNo,
            answerId = fragment.answerId,
            isStep = false,
            language = solveLanguage
        )
        SolveAskActivity.start(activity, data)
    }
}
