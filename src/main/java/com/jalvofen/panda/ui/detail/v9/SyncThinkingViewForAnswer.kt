/*
 * Reconciles the thinking panel with the stored answer attempt. The record is read first, then the
 * UI decision runs on the main thread, where the result is dropped if the activity is closing or
 * another answer has become current in the meantime.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.service.SolvedProblemStatus
import com.jalvofen.panda.data.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 同步 thinking 视图状态: 以数据库为准重置 thinking 视图。
 *
 * - 数据库无记录                    -> 隐藏 thinking（由 hideThinkingView 统一处理）
 * - 成功且有 thinking               -> 显示历史记录
 * - 成功但无 thinking / 其他状态     -> 隐藏 thinking
 */
suspend fun SolveyStreamDetailActivityV9.syncThinkingViewForAnswer(answerId: String) {
    // The lookup runs in the caller's coroutine context; only the view work below is moved to the
    // main thread.
    val entity = AppDatabase.getDatabase()
        .answerAttemptDao()
        .getByAnswerId(answerId)
    withContext(Dispatchers.Main) {
        // The query can finish after the screen starts closing, and touching views then would act
        // on a dying activity.
        if (isFinishing || isDestroyed) {
            return@withContext
        }
        // While the query ran, the user may have switched answers; applying this result would then
        // overwrite the newer answer's panel.
        if (answerId != currentAnswerId) return@withContext
        if (entity == null) {
            hideThinkingView(answerId)
            LogUtils.debugInfo("v9Tag", "syncThinkingViewForAnswer: 答案不存在，隐藏: answerId=$answerId")
            return@withContext
        }

        if (entity.status == SolvedProblemStatus.SUCCESS.value) {
            val thinking = entity.thinking
            if (!thinking.isNullOrEmpty()) {
                updateThinkingContent(answerId, entity.thinking)
                LogUtils.debugInfo(
                    "v9Tag",
                    "syncThinkingViewForAnswer: 显示历史记录: answerId=${answerId}, contentLength=${thinking.length}"
                )
            } else {
                hideThinkingView(answerId)
                LogUtils.debugInfo("v9Tag", "syncThinkingViewForAnswer: 历史记录无thinking，隐藏: answerId=$answerId")
            }
        } else {
            hideThinkingView(answerId)
            LogUtils.debugInfo(
                "v9Tag",
                "syncThinkingViewForAnswer: 其他状态，隐藏: answerId=$answerId, status=${entity.status}"
            )
        }
    }
}
