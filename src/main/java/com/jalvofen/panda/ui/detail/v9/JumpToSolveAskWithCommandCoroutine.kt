/*
 * Looks up the stored problem and the answer attempt for a question, picks a solve language, and
 * then asks the activity to launch the ask-with-command flow on the main thread. The database
 * lookups run on whatever dispatcher calls run(), since only the activity call is wrapped in
 * withContext. If any step throws, the exception is only logged and nothing is launched.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.App
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.repository.local.SolveyRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class JumpToSolveAskWithCommandCoroutine(
    private val questionId: String,
    private val answerId: String,
    private val attemptNo: Int,
    private val command: Int,
    private val activity: SolveyStreamDetailActivityV9
) {
    suspend fun run() {
        try {
            val solvedProblemRepository = SolveyRepository(
                AppDatabase.getDatabase()
                    .solvedProblemDao()
            )
            val solvedProblem = solvedProblemRepository.getByQuestionId(
                questionId
            )
            val attempt = AppDatabase.getDatabase().answerAttemptDao()
                .getByAnswerId(answerId)
            // Prefer the attempt's own language, else fall back to the problem's language
            var solveLanguage =
                if (attempt != null && !attempt.solveLanguage.isNullOrEmpty()) {
                    attempt.solveLanguage
                } else {
                    // When the attempt is missing or its language is null or empty, the shared
                    // solve view model derives the language from the problem's language, or from
                    // null when no problem row matched questionId.
                    App.Companion.getSolveVMV3()
                        .getSolveLanguage(
                            if (solvedProblem != null
                            ) solvedProblem.language
                            else null
                        )
                }
            val finalProblem = solvedProblem
            val finalSolveLanguage = solveLanguage
            withContext(Dispatchers.Main) {
                // The problem may be null here and is passed on as is, while questionId, answerId,
                // attemptNo and command go through unchanged.
                activity.launchSolveAskWithCommand(
                    finalProblem,
                    questionId,
                    attemptNo,
                    answerId,
                    finalSolveLanguage,
                    command
                )
            }
        } catch (e: Exception) {
            // The same catch covers the lookups and the launch, so a failure in either leaves the
            // user with no launch and only a debug log entry.
            LogUtils.debugInfo(
                "v9Tag",
                "获取问题信息失败: " + e.message
            )
        }
    }

}
