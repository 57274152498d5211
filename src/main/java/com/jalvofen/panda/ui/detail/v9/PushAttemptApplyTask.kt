/*
 * Shows a successful attempt on the main thread by hiding the placeholder animation, applying the
 * attempt and then syncing the annotation entry.
 */
package com.jalvofen.panda.ui.detail.v9

import android.view.View
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.data.model.entity.AnswerAttemptEntity
import com.jalvofen.panda.databinding.LayoutAnswerAttemptPlaceholderV9Binding

internal class PushAttemptApplyTask(
    private val fragment: AnswerAttemptFragmentV9,
    private val attempt: AnswerAttemptEntity
) {
    fun run() {
        // Every view change is skipped once the fragment is no longer active.
        if (!fragment.isActive()) return
        ((fragment.mDatabind as LayoutAnswerAttemptPlaceholderV9Binding).animationLayout).visibility = View.GONE
        fragment.applyAttempt(attempt)
        fragment.syncAnnotationEntry()
        LogUtils.debugInfo(fragment.logTag, "推送后从历史记录读取成功: answerId=${fragment.answerId}")
    }
}
