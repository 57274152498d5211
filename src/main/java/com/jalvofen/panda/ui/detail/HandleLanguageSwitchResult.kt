/*
 * After a language switch yields a new answer attempt, this swaps the current answer's pager slot
 * for the new answer and shows it without animation. It then asks the shared view model to
 * generate the new answer in the chosen language, posts false on the hide-re-answer event and
 * refreshes the language button for the new answer id.
 */
package com.jalvofen.panda.ui.detail

import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.panda.app.App
import com.jalvofen.panda.data.model.entity.AnswerAttemptEntity

internal fun SolveyStreamDetailActivityV2.handleLanguageSwitchResult(
    qid: String,
    attemptNo: Int,
    newAnswer: AnswerAttemptEntity,
    answerDisplayModel: String,
    isMultiModel: Boolean,
    answerId: String,
    languageCode: String,
    currentAnswerId: String
) {
    // Returns early once the activity is finishing or destroyed, so no pager or view model work
    // runs after teardown.
    if (isFinishing || isDestroyed) return
    val adapterRef = answersPagerAdapter
    if (adapterRef != null) {
        // The slot is looked up by currentAnswerId. If that id is absent (index -1), the pager is
        // left as it is, but the regeneration below still runs.
        val currentIndex = adapterRef.getAllData().indexOfFirst { it.answerId == currentAnswerId }
        if (currentIndex >= 0) {
            adapterRef.updateAnswerAtPosition(
                currentIndex,
                AnswerFragmentData(qid, attemptNo, newAnswer.answerId, answerDisplayModel)
            )
            mDatabind.answersPager.setCurrentItem(currentIndex, false)
        }
    }
    // Multi-model answers regenerate with their display model. The single-model path passes empty
    // lists and an empty string instead.
    if (isMultiModel) {
        App.appResolveDetailViewModelV2.reAnswerForMoreAI(
            qid,
            newAnswer.answerId,
            answerId,
            attemptNo,
            answerDisplayModel,
            languageCode
        )
    } else {
        App.appResolveDetailViewModelV2.reAnswer(
            qid,
            newAnswer.answerId,
            answerId,
            attemptNo,
            emptyList(),
            "",
            emptyList(),
            languageCode
        )
    }
    LiveEventBus.get("event_hide_re_answer", Boolean::class.java).post(false)
    updateLanguageButtonState2(newAnswer.answerId)
}
