package com.jalvofen.panda.ui.main.aitutor

/**
 * 流式请求状态
 */
data class StreamingState(
    val answer: String,
    val shouldScroll: Boolean = true
)
