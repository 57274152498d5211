/*
 * Forwards the feedback to the WebView's createHelpfulSolution only when the fragment is active
 * and has a WebView.
 */
package com.jalvofen.panda.ui.detail.v9

/**
 * 同步有效反馈 UI。
 */
internal class FeedbackStateSync(
    private val fragment: AnswerAttemptFragmentV9,
    private val feedback: String,
) {
    fun run() {
        if (fragment.isActive()) {
            fragment.webView?.createHelpfulSolution(feedback)
        }
    }
}
