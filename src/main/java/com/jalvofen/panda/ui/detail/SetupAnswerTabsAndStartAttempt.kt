/*
 * Builds the answer tabs from the given list, then asks the shared view model to ensure an attempt
 * is started for this question.
 */
package com.jalvofen.panda.ui.detail

import com.jalvofen.panda.app.App

internal fun SolveyStreamDetailActivityV2.setupAnswerTabsAndStartAttempt(sortedNos: List<AnswerFragmentData>) {
    setupAnswerTabs(sortedNos)
    App.appResolveDetailViewModelV2.ensureActiveAttemptStarted(mViewModel.questionId, true, null, true)
}
