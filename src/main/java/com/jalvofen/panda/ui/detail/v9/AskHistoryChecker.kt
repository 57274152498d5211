/*
 * Queries the view model for whether the current question and answer already have follow-up
 * history, then switches to the main dispatcher to pass the result to the web view while the
 * fragment is active.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.libbase.util.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 检查当前解题是否已存在追问历史，并同步更新按钮状态。
 */
suspend fun AnswerAttemptFragmentV9.checkAskHistory() {
    try {
        // 通过 ViewModel 查询是否存在追问历史
        val hasHistory = mViewModel.hasAskHistory(questionId, answerId)

        // 回到主线程更新 UI
        withContext(Dispatchers.Main) {
            if (isActive()) {
                webView?.createAskHistory(hasHistory)
            }
        }
    } catch (e: Exception) {
        // Any exception still sets the web view state, as false, so the button is not left unset.
        LogUtils.debugInfo(logTag, "检查追问历史失败: ${e.message}")
        withContext(Dispatchers.Main) {
            if (isActive()) {
                webView?.createAskHistory(false)
            }
        }
    }
}
