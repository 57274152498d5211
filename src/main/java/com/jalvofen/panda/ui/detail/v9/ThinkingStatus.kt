package com.jalvofen.panda.ui.detail.v9

/**
 * [ThinkingView] 的展示状态。
 *
 * Thinking_* are the states while the stream is thinking or has just finished; Finished_* are
 * the states of a thinking block shown from history.
 */
enum class ThinkingStatus {
    Wait,
    Thinking_Expanded,
    Thinking_Closed,
    Thinking_Finish,
    Thinking_Finished_Expanded,
    Thinking_Finished_Closed,
    Finished_Expanded,
    Finished_Closed,
}
