/*
 * Retries an answer through the host activity, choosing a retry or a first solve by attempt
 * number.
 */
package com.jalvofen.panda.ui.detail.v9

import android.view.View
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.data.model.entity.AnswerAttemptEntity

internal suspend fun AnswerAttemptFragmentV9.retryAnswerAction(attempt: AnswerAttemptEntity, displayModel: String) {
    if (!isActive()) return
    val activity = this@retryAnswerAction.activity as? SolveyStreamDetailActivityV9
    // With no host activity, no retry can start, so the error view replaces the animation.
    if (activity == null) {
        LogUtils.debugInfo(logTag, "重试失败: activity 为空")
        mDatabind.animationLayout.visibility = View.GONE
        mDatabind.errorView.visibility = View.VISIBLE
        return
    }
    // An attempt number of 0 or less means a first solve.
    if (attempt.attemptNo > 0) {
        activity.retryAnswer(answerId, displayModel)
    } else {
        activity.retryFirstSolve(answerId, displayModel)
    }
}
