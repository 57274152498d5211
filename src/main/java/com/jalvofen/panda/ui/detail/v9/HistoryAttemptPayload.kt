package com.jalvofen.panda.ui.detail.v9

/**
 * 历史答案的渲染数据（从 answer_attempt 读出）。
 *
 * @param questionType 1 文科单题，2 文科多题，其余为普通题
 */
data class HistoryAttemptPayload(
    val questionType: Int,
    val questionSingleData: V9QuestionSingleData?,
    val questionMultipleData: V9QuestionMultipleData?,
    val feedbackState: String,
    val displayModulesJson: String,
)
