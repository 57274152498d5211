/*
 * Same lookup and fallback as the streaming variant, but the step title and text go to
 * startStepAskWithSteps, which also reveals the bottom ask bar and the ask history.
 */
package com.jalvofen.panda.ui.detail

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.App
import com.jalvofen.panda.data.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 从 DB 获取 solveLanguage 后跳转到步骤追问页。
 * DB 中 solveLanguage 为空时使用 ViewModel 中的值（App.appResolveDetailViewModelV2.getSolveLanguage）。
 */
internal suspend fun AnswerAttemptFragment.loadSolveLanguageAndStartSteps(
    stepTitleContent: String, 
    stepContentText: String
) {
    try {
        val dbEntity = AppDatabase.database.answerAttemptDao().getByAnswerId(getAnswerIdOrDefault())
        // A null entity, a null language or an empty string all use the view model value.
        val solveLanguageToPass = dbEntity?.solveLanguage?.takeIf { it.isNotEmpty() }
            ?: App.appResolveDetailViewModelV2.getSolveLanguage()
        
        // The launch must run on Main; a failure anywhere in the try block is logged and
        // swallowed.
        withContext(Dispatchers.Main) {
            // 直接传递 solveLanguage
            startStepAskWithSteps(stepTitleContent, stepContentText, solveLanguageToPass)
        }
    } catch (e: Exception) {
        LogUtils.debugInfo("流式", "获取答案语言失败: ${e.message}")
    }
}
