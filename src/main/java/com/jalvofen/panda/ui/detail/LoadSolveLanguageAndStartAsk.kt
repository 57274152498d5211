/*
 * Looks up the stored solve language for the current answer, falls back to the view model's value,
 * then opens the streaming-mode follow-up ask screen on the main thread.
 */
package com.jalvofen.panda.ui.detail

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.App
import com.jalvofen.panda.data.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 流式模式下确认按钮：从 DB 获取 solveLanguage 后跳转，SolveAskActivity 直接传递 solveLanguage。
 * DB 中 solveLanguage 为空时使用 ViewModel 中的值（App.appResolveDetailViewModelV2.getSolveLanguage）。
 */
internal suspend fun AnswerAttemptFragment.loadSolveLanguageAndStartAsk(
    titleText: String,
    contentText: String,
    totalHeight: Int
) {
    try {
        // Any exception from this lookup or from the launch is caught and only logged, so no
        // screen opens.
        val dbEntity = AppDatabase.database.answerAttemptDao().getByAnswerId(getAnswerIdOrDefault())
        // An empty stored string counts as missing, so null and "" both fall back.
        val solveLanguageToPass = dbEntity?.solveLanguage?.takeIf { it.isNotEmpty() }
            ?: App.appResolveDetailViewModelV2.getSolveLanguage()
        withContext(Dispatchers.Main) {
            startStepAskWithContent(titleText, contentText, totalHeight, solveLanguageToPass)
        }
    } catch (e: Exception) {
        LogUtils.debugInfo("流式", "获取答案语言失败: ${e.message}")
    }
}
