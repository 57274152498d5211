/*
 * Reads the answer row on the caller's dispatcher, then calls openStepAsk on the main thread. Any
 * exception is only logged, and the step ask then never opens.
 */
package com.jalvofen.panda.ui.detail

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.App
import com.jalvofen.panda.data.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * StepAsk 语言统一获取：
 * 优先使用当前答案记录的 solveLanguage，缺省时回退到当前详情页语言。
 */
suspend fun AnswerAttemptFragment.askStepWithLanguage(titleContent: String?, contentText: String) {
    try {
        val answerId = getAnswerIdOrDefault()
        val answerEntity = AppDatabase.database.answerAttemptDao().getByAnswerId(answerId)

        val language = answerEntity?.solveLanguage?.takeIf { it.isNotEmpty() }
            ?: App.appResolveDetailViewModelV2.getSolveLanguage()

        withContext(Dispatchers.Main) {
            openStepAsk(titleContent, contentText, language)
        }
    } catch (e: Exception) {
        LogUtils.debugInfo("流式", "获取答案语言失败: ${e.message}")
    }
}
