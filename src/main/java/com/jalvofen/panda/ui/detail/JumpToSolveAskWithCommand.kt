/*
 * Resolves an answer's solve language and then opens the ask screen for that answer with the given
 * command. The language comes from the stored answer attempt in the local database, or from the
 * shared view model when none is stored. The screen is opened on the main thread, and a follow-up
 * usage is recorded first. Any exception is only logged, so the ask screen stays closed on
 * failure.
 */
package com.jalvofen.panda.ui.detail

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.util.ThirdPartyModelUsageTracker
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.ui.ask.AskIntentData
import com.jalvofen.panda.ui.ask.SolveAskActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 根据答案ID获取语言后跳转到Ask页面
 * @param answerId 答案ID
 * @param questionId 题目ID
 * @param attemptNo 尝试次数
 * @param command 命令类型
 */
internal suspend fun SolveyStreamDetailActivityV2.jumpToSolveAskWithCommand(
    answerId: String,
    questionId: String,
    attemptNo: Int,
    command: Int
) {
    try {
        // The database read runs in the caller's coroutine context. Only the UI part below
        // switches to the main dispatcher.
        val answerAttemptEntity = AppDatabase.database.answerAttemptDao().getByAnswerId(answerId)
        // A missing entity, a null language or an empty language all fall back to the view model's
        // language.
        val language = answerAttemptEntity?.solveLanguage?.takeIf { it.isNotEmpty() }
            ?: App.appResolveDetailViewModelV2.getSolveLanguage()

        // 切换到主线程执行UI操作
        withContext(Dispatchers.Main) {
            // Checked again after the read, since the activity may have closed while it ran.
            if (!isFinishing && !isDestroyed) {
                // Question text and solve time become empty strings when no solved problem is
                // loaded.
                val askIntentData = AskIntentData(
                    0,
                    questionId = questionId,
                    questionText = App.appResolveDetailViewModelV2.solvedProblem.value?.questionText ?: "",
                    solveTime = App.appResolveDetailViewModelV2.solvedProblem.value?.fennevanTime ?: "",
                    answerPosition = attemptNo,
                    answerId = answerId,
                    isStep = false,
                    command = command,
                    language = language
                )
                ThirdPartyModelUsageTracker.recordFollowupUsage(
                    questionId,
                    ThirdPartyModelUsageTracker.FOLLOWUP_PURCHASE_CONFIG
                )
                SolveAskActivity.start(this@jumpToSolveAskWithCommand, askIntentData)
            }
        }
    } catch (e: Exception) {
        LogUtils.debugInfo("流式", "获取答案语言失败: ${e.message}")
    }
}
