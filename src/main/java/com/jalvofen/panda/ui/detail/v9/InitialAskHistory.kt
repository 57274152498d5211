/*
 * Returns the view model's result directly, with no thread switch or error handling.
 */
package com.jalvofen.panda.ui.detail.v9

/**
 * 判断是否存在历史追问记录。
 */
internal suspend fun AnswerAttemptFragmentV9.loadAskHistory(): Boolean {
    return mViewModel.hasAskHistory(questionId, answerId)
}
