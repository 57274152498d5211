/*
 * Loads the saved follow-up conversations for one answer and shows the history section when any
 * exist. After the next layout pass it asks the pager helper to resize to the current page.
 */
package com.jalvofen.panda.ui.detail

import android.view.View
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.repository.local.SolveAskRepository
import com.jalvofen.panda.databinding.LayoutAnswerAttemptPlaceholderBinding

suspend fun AnswerAttemptFragment.loadAskHistory(questionId: String, answerId: String) {
    val repository = SolveAskRepository(AppDatabase.database.problemMessageDao())
    val conversations = repository.getConversationsWithMessagesByAnswerId(questionId, answerId)
    // The flag follows each query result, while this function only ever makes the layout visible.
    showAskHistory = conversations.isNotEmpty()
    if (showAskHistory) {
        (mDatabind as LayoutAnswerAttemptPlaceholderBinding).layoutAskHistory.visibility = View.VISIBLE
    }

    // 历史记录页进入，答案已完成，手动触发一次 ViewPager2 高度刷新
    mDatabind.root.post {
        if (!isActive) return@post
        // ART_MORE questions skip the height refresh. Other questions refresh it without saving,
        // at this attempt's position and model.
        if (questionType != SolveQuestionType.ART_MORE.value) {
            LogUtils.debugInfo("流式", "历史记录页进入，isDone完成 调用 updatePagerHeightForCurrentPage")
            helper()?.updatePagerHeightForCurrentPage(
                isSave = false,
                position = attemptNo,
                modelType = answerModel
            )
        }
    }
}
