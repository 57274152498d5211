/*
 * Submits star feedback for the fragment's question and attempt, passing the chosen tags, the text
 * and the problem's fennevanTime. When the view model invokes the completion callback, a cache
 * flag records that feedback was given. Exceptions raised while loading or submitting are logged
 * and dropped.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.util.CacheUtil

internal class FeedbackSubmitTask(
    private val fragment: AnswerAttemptFragmentV9,
    private val selectedTags: List<String>,
    private val feedback: String,
    private val starNumber: Int
) {
    suspend fun run() {
        try {
            // A missing problem still submits, with an empty fennevanTime.
            val problem = fragment.mViewModel.getProblem(fragment.questionId)
            fragment.mViewModel.feedback(
                fragment.questionId,
                problem?.fennevanTime ?: "",
                selectedTags, feedback, starNumber, fragment.attemptNo, fragment.answerId
            ) {
                // This runs only if feedback invokes its callback, so a failed submission leaves
                // the cached flag untouched.
                FeedbackSubmitTask.markFeedbackSubmitted()
            }
        } catch (e: Exception) {
            LogUtils.debugInfo(fragment.logTag, "提交反馈失败: ${e.message}")
        }
    }

    /**
     * Being private, the companion lets only this class set the cache flag.
     */
    private companion object {
        fun markFeedbackSubmitted() {
            CacheUtil.setAlreadyFeedback(true)
        }
    }
}
