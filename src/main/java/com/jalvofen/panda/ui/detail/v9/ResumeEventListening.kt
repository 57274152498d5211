/*
 * Starts event-stream listening on resume, then logs the answer id and last-page flag.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.libbase.util.LogUtils

/**
 * Resume 阶段事件监听能力。
 */
internal fun AnswerAttemptFragmentV9.resumeEventListening() {
    // Resume 阶段启动事件流监听
    startEventListening()
    LogUtils.debugInfo(logTag, "onResume: Fragment在流式状态，确保事件流监听已启动: answerId=${answerId}, isLast=${isLastPage()}")
}
