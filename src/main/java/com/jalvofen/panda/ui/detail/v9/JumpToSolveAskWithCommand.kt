/*
 * Reads the solved problem and the answer attempt for the given ids from the local database and
 * picks a solve language. It then calls launchSolveAskWithCommand on the main thread with those
 * values plus attemptNo and command.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.App
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.repository.local.SolveyRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 加载问题与答案信息，确定解题语言后在主线程跳转
 */
suspend fun SolveyStreamDetailActivityV9.jumpToSolveAskWithCommand(
    questionId: String,
    answerId: String,
    attemptNo: Int,
    command: Int
) {
    try {
        val solvedProblemRepository = SolveyRepository(AppDatabase.getDatabase().solvedProblemDao())
        val solvedProblem = solvedProblemRepository.getByQuestionId(questionId)
        val answerAttempt =
            AppDatabase.getDatabase().answerAttemptDao().getByAnswerId(answerId)

        // 获取解题语言：优先使用当前答案记录的 solveLanguage，否则使用默认值
        val solveLanguage = answerAttempt?.solveLanguage?.takeIf { it.isNotEmpty() }
            ?: App.getSolveVMV3().getSolveLanguage(solvedProblem?.language)

        // Only the launch runs on Dispatchers.Main; the database reads above stay in the caller's
        // context.
        withContext(Dispatchers.Main) {
            launchSolveAskWithCommand(
                solvedProblem, questionId, attemptNo, answerId, solveLanguage, command
            )
        }
    } catch (e: Exception) {
        // Any exception is only logged, so the jump is skipped without notice.
        LogUtils.debugInfo("v9Tag", "获取问题信息失败: ${e.message}")
    }
}
