/*
 * Opens the follow-up question screen for a step picked in the H5 answer view. The problem and the
 * answer-attempt record are loaded first in the calling context. Then, on the main thread, usage
 * is recorded, an analytics event is logged and SolveAskActivity is started. Failures are logged
 * and swallowed.
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.fragment.app.FragmentActivity
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.util.ThirdPartyModelUsageTracker
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.ui.ask.AskIntentData
import com.jalvofen.panda.ui.ask.SolveAskActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AnswerAttemptFragmentV9.startH5StepAsk(
    act: FragmentActivity,
    stepTitle: String?,
    stepContent: String?
) {
    try {
        val problem = mViewModel.getProblem(questionId)
        val attemptForLanguage =
            AppDatabase.getDatabase().answerAttemptDao().getByAnswerId(answerId)
        // A non-empty language stored on the attempt wins; null or empty falls back to one derived
        // from the problem's language, e.g. solveLanguage "" uses
        // getSolveLanguage(problem?.language).
        val solveLanguage = attemptForLanguage?.solveLanguage?.takeIf { it.isNotEmpty() }
            ?: App.solveVMV3.getSolveLanguage(problem?.language)
        withContext(Dispatchers.Main) {
            // Skips tracking and navigation if the fragment is no longer active after the loads.
            if (!isActive()) return@withContext
            val currentProblemId = questionId
            ThirdPartyModelUsageTracker.recordFollowupUsage(
                questionId = currentProblemId,
                config = ThirdPartyModelUsageTracker.FOLLOWUP_PURCHASE_CONFIG
            )
            FirebaseLogger.logEvent(
                "Answer_Followup_Step_Clicked",
                eventParams()
            )
            // Null problem fields and step text become empty strings; isStep marks this as a
            // step-level ask.
            SolveAskActivity.start(
                act,
                AskIntentData(
                    0,
                    questionId = currentProblemId,
                    questionText = problem?.questionText ?: "",
                    solveTime = problem?.fennevanTime ?: "",
                    answerPosition = attemptNo,
                    answerId = answerId,
                    isStep = true,
                    stepTitle = stepTitle ?: "",
                    stepContent = stepContent ?: "",
                    language = solveLanguage
                )
            )
        }
    } catch (e: Exception) {
        LogUtils.debugInfo(logTag, "H5 step 追问失败: ${e.message}")
    }
}
