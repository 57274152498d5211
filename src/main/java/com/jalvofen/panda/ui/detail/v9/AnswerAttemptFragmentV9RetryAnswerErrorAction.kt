/*
 * Hides the loading animation and shows the error view while active.
 */
package com.jalvofen.panda.ui.detail.v9

import android.view.View

internal suspend fun AnswerAttemptFragmentV9.retryAnswerErrorAction() {
    if (!isActive()) return
    mDatabind.animationLayout.visibility = View.GONE
    mDatabind.errorView.visibility = View.VISIBLE
}
