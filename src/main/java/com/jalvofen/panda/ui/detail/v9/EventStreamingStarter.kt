/*
 * Collects the answer's event stream on the fragment's view lifecycle scope, so collection ends
 * with the view. Each active run stores renderProtocol and resets the WebView bottom state, even
 * when no stream is started. Streaming is set up only when the answer is streaming or the fragment
 * is on its last page. A streamJob that is still active is kept, so repeated calls do not start a
 * second collector.
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.lifecycle.lifecycleScope
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.service.SolvedProblemStatus
import com.jalvofen.panda.data.model.entity.AnswerAttemptEntity
import kotlinx.coroutines.launch

/**
 * 监听事件流（仅流式状态或最后一页）- 由 [AnswerAttemptFragmentV9.startEventStreaming] 委托。
 */
internal class EventStreamingStarter(
    private val fragment: AnswerAttemptFragmentV9,
    private val renderProtocol: String,
    private val isStreaming: Boolean,
    private val attempt: AnswerAttemptEntity?,
) {
    fun run() {
        if (!fragment.isActive()) return
        // 保存 renderProtocol 到 Fragment 实例字段
        fragment.renderProtocol = renderProtocol
        // 复位 WebView 滑动到底部状态
        fragment.webView?.resetBottomState()
        LogUtils.debugInfo(fragment.logTag, "重置WebView滑动到底部状态")
        // 只有流式状态或者最后一页才监听事件流
        if (!isStreaming && !fragment.isLastPage()) {
            LogUtils.debugInfo(fragment.logTag, "非流式状态且非最后一页，不监听新事件: answerId=${fragment.answerId}, isLast=${fragment.isLastPage()}")
            return
        }
        // 如果状态是失败，处理失败答案
        if (attempt?.status == SolvedProblemStatus.FAIL.value) {
            // This runs before the active-job check, so a FAIL attempt is handled on every
            // qualifying call, even when a stream is already running.
            fragment.handleFailedAnswer()
        }

        // 如果已经有活跃的job，不需要重新创建
        if (fragment.streamJob?.isActive == true) {
            LogUtils.debugInfo(fragment.logTag, "事件流监听已存在且活跃，跳过重新创建: answerId=${fragment.answerId}, isLast=${fragment.isLastPage()}")
            return
        }

        LogUtils.debugInfo(fragment.logTag, "事件流监听，没有活跃的job, 开始创建新的job: answerId=${fragment.answerId}, isLast=${fragment.isLastPage()}, isStreaming=$isStreaming")

        // 取消旧的监听
        fragment.streamJob?.cancel()

        // 重置流式状态
        fragment.resetStreamState()

        // The old job is cancelled and the stream state reset first, so the new collector starts
        // from a fresh state.
        fragment.streamJob = fragment.viewLifecycleOwner.lifecycleScope.launch {
            App.solveVMV3.observeAnswerEvents(fragment.answerId).collect { event ->
                fragment.handleNewEvent(event)
            }
        }

        LogUtils.debugInfo(fragment.logTag, "开始监听V9事件流: answerId=${fragment.answerId}, isLast=${fragment.isLastPage()}, isStreaming=$isStreaming")
    }
}
