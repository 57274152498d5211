/*
 * Marks a stored solve record as read, but only when the record exists and its status equals the
 * success value; every exception is logged and swallowed.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.service.SolvedProblemStatus
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.repository.local.SolveyRepository

/**
 * The viewModel is used only for its log tag.
 */
internal suspend fun updateUnreadStatus(viewModel: SolveDetailV9ViewModel, questionId: String) {
    try {
        val database = AppDatabase.getDatabase()
        val solvedProblemDao = database.solvedProblemDao()
        val repository = SolveyRepository(solvedProblemDao)

        //获取解题状态
        val existing = repository.getByQuestionId(questionId) ?: return
        val isSolved = existing.status == SolvedProblemStatus.SUCCESS.value

        if (isSolved){
            // 更新数据库中的状态为已读
            repository.updateUnread(questionId, unread = false)
            LogUtils.debugInfo(viewModel.TAG, "更新已读状态: questionId=$questionId, unread=false")
        }
    } catch (e: Exception) {
        LogUtils.debugInfo(viewModel.TAG, "更新已读状态失败: ${e.message}")
    }
}
