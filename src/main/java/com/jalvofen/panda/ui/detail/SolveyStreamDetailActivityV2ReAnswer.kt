/*
 * Extends the detail activity with the step that puts a newly requested answer attempt on screen
 * and then asks the shared view model to produce it. A multi-model request inserts the attempt at
 * its model's slot in multiModelOptions order and scrolls there. A plain request appends the
 * attempt, rebuilds the tab mediator and re-selects the current tab. With no pager adapter yet,
 * the list is rebuilt from the stored attempts through showAnswerAttempts.
 */
package com.jalvofen.panda.ui.detail

import android.net.Uri
import android.view.View
import com.google.android.material.tabs.TabLayoutMediator
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.App
import com.jalvofen.panda.data.model.entity.AnswerAttemptEntity

// Shows the new attempt in the answers pager and starts the matching re-answer request.
internal fun SolveyStreamDetailActivityV2.applyReAnswer(
    isReAnswerForMoreAI: Boolean,
    answerDisplayModel: String,
    newAnswerData: AnswerFragmentData,
    attempts: List<AnswerAttemptEntity>,
    qid: String,
    answer: AnswerAttemptEntity,
    fromAnswerId: String,
    nextAttemptNo: Int,
    selectedTags: List<String>,
    userInput: String,
    imageUris: List<Uri>
) {
    // Only multi-model requests record the display model, so plain re-answers leave
    // reAnswerDisplayModel as it was.
    if (isReAnswerForMoreAI) {
        reAnswerDisplayModel = answerDisplayModel
    }

    val adapter = answersPagerAdapter
    if (adapter != null && isReAnswerForMoreAI) {
        val modelOrder = multiModelOptions.map { it.id }
        // A result of -1 means the model was null or not in modelOrder. In that case nothing is
        // inserted and the pager stays on its page.
        val insertedPosition = adapter.appendAttemptForModel(newAnswerData, modelOrder)
        if (insertedPosition >= 0) {
            val currentBinding = mDatabind
            // The scroll is posted so the pager has seen the inserted item before it moves.
            // mDatabind is read again when the runnable runs.
            currentBinding.answersPager.post {
                val latest = mDatabind
                latest.answersPager.setCurrentItem(insertedPosition, true)
            }
            LogUtils.debugInfo(TAG, "多模型答案已插入，位置: $insertedPosition, 模型: $answerDisplayModel")
        }
    } else if (adapter != null) {
        adapter.appendAttempt(newAnswerData)
        // An appended attempt is always last, so lastIndex is its page.
        val newIndex = adapter.getAllData().lastIndex
        mDatabind.answersPager.setCurrentItem(newIndex, true)
    } else {
        val allAttempts = ArrayList<AnswerFragmentData>()
        // Stored attempts are mapped to pager data and the new attempt is added after them. With
        // no stored attempts the list stays empty.
        if (attempts.isNotEmpty()) {
            attempts.forEach { attempt ->
                allAttempts.add(
                    AnswerFragmentData(
                        qid,
                        attempt.attemptNo,
                        attempt.answerId,
                        attempt.answerDisplayModel
                    )
                )
            }
            allAttempts.add(newAnswerData)
        }
        // Plain lists are ordered by attemptNo, so stored attempts 3 and 1 plus new attempt 2
        // become 1, 2, 3.
        val sortedAttempts = if (isReAnswerForMoreAI) {
            buildMultiModelAnswers(allAttempts)
        } else {
            allAttempts.sortedBy { it.attemptNo }.toMutableList()
        }
        showAnswerAttempts(sortedAttempts)
    }

    if (isReAnswerForMoreAI) {
        App.appResolveDetailViewModelV2.reAnswerForMoreAI(
            qid,
            answer.answerId,
            fromAnswerId,
            nextAttemptNo,
            answerDisplayModel
        )
    } else {
        App.appResolveDetailViewModelV2.reAnswer(
            qid,
            answer.answerId,
            fromAnswerId,
            nextAttemptNo,
            selectedTags,
            userInput,
            imageUris
        )

        // The indicator is shown once the adapter holds at least two pages, and is only switched
        // on here, never off.
        if (answersPagerAdapter?.itemCount ?: 0 > 1 && mDatabind.answersIndicator.visibility != View.VISIBLE) {
            mDatabind.answersIndicator.visibility = View.VISIBLE
        }

        // Detaching first stops the old mediator from still driving the indicator. The new one
        // rebuilds the tabs from the current page count and leaves each tab unconfigured.
        tabLayoutMediator?.detach()
        tabLayoutMediator = TabLayoutMediator(mDatabind.answersIndicator, mDatabind.answersPager) { _, _ ->
        }
        tabLayoutMediator?.attach()
        // Keep the indicator in sync with the pager's current page once the tabs are laid out.
        mDatabind.answersIndicator.post {
            val currentItem = mDatabind.answersPager.currentItem
            val tab = mDatabind.answersIndicator.getTabAt(currentItem)
            if (tab != null) {
                mDatabind.answersIndicator.selectTab(tab)
                mDatabind.answersIndicator.setScrollPosition(currentItem, 0f, true)
            }
        }
    }

    LiveEventBus.get("event_hide_re_answer", Boolean::class.java).post(false)
}
