/*
 * Swaps the loading animation for the error view, only while the fragment is active.
 */
package com.jalvofen.panda.ui.detail.v9

import android.view.View

internal suspend fun AnswerAttemptFragmentV9.retryAnswerErrorFallbackAction() {
    if (!isActive()) return
    mDatabind.animationLayout.visibility = View.GONE
    mDatabind.errorView.visibility = View.VISIBLE
}
