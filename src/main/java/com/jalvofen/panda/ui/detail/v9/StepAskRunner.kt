/*
 * Resolves the problem and the answer's solve language, then starts the step follow-up on the main
 * dispatcher. The language comes from the stored answer record when it is non-empty; otherwise it
 * is derived from the problem's language by the shared solve view model.
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.fragment.app.FragmentActivity
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.App
import com.jalvofen.panda.data.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Step追问 执行器
 *
 * 负责确定解题语言，并在主线程发起 Step追问。
 */
suspend fun AnswerAttemptFragmentV9.runStepAsk(
    titleContent: String?,
    contentText: String?,
    act: FragmentActivity?
) {
    try {
        // 第一步：快速预检查，避免Fragment销毁后的无效调用
        if (!isActive()) {
            return
        }
        
        // 第二步：获取题目和解题语言
        val problem = mViewModel.getProblem(questionId)
        
        // 从数据库获取答案语言（使用 solveLanguage 字段缓存）
        val answerAttempt = AppDatabase.getDatabase().answerAttemptDao().getByAnswerId(answerId)
        // takeIf turns an empty cached string into null, so the fallback below runs.
        var answerLanguage = answerAttempt?.solveLanguage?.takeIf { it.isNotEmpty() }

        // 如果缓存为空，使用公共逻辑获取
        if (answerLanguage.isNullOrEmpty()) {
            answerLanguage = App.getSolveVMV3().getSolveLanguage(problem?.language)
        }
        
        // 第三步：切换到主线程更新UI
        withContext(Dispatchers.Main) {
            // With no activity the block returns early and no follow-up starts; a null content
            // text is sent as an empty string.
            startStepAsk(act ?: return@withContext, problem, titleContent, contentText.orEmpty(), answerLanguage)
        }
        
    } catch (e: Exception) {
        // Failures are only logged, so the caller never sees an error.
        LogUtils.debugInfo(logTag, "Step追问失败: ${e.message}")
    }
}
