package com.jalvofen.panda.ui.detail

import androidx.fragment.app.FragmentActivity
import com.jalvofen.panda.ui.dialog.SubmitListener

/**
 * 重新作答入口的配置。
 *
 * @param attemptCount 当前题目已有的答案数，超过上限时不再弹出重答
 * @param isReAnswerHidden 旧数据或带模型的答案页不提供重答
 */
data class ReAnswerConfig(
    val activity: FragmentActivity,
    val questionId: String,
    val answerId: String,
    val submitListener: SubmitListener,
    val attemptCount: () -> Int,
    val isReAnswerHidden: Boolean
)
