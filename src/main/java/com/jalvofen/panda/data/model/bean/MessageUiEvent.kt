package com.jalvofen.panda.data.model.bean

import com.jalvofen.panda.data.model.entity.ProblemMessage

/**
 * UI 层事件
 */
sealed class MessageUiEvent {
    /**
     * 1. 请求开始
     */
    data class StartRequest(val message: ProblemMessage) : MessageUiEvent()

    /**
     * 2. 增量更新
     * @param message 对应的消息
     * @param contentChunk 本次新增的片段
     */
    data class AppendContent(val message: ProblemMessage, val contentChunk: String) : MessageUiEvent()

    /**
     * 3. 流结束
     */
    data class StreamDone(val message: ProblemMessage) : MessageUiEvent()

    /**
     * 4. 流中断
     */
    data class StreamInterrupted(val message: ProblemMessage) : MessageUiEvent()

    /**
     * 5. 流异常，errorMsg 为错误信息
     */
    data class StreamError(val message: ProblemMessage, val errorMsg: String?) : MessageUiEvent()
}
