/*
 * Applies a regeneration to the answers pager and then starts the request on the shared
 * App.appResolveDetailViewModelV2. The pager is updated in one of three ways. A more-AI attempt is
 * inserted at its model's slot. A plain attempt is appended as the last page. When the activity
 * has no adapter yet, the page list is built from the stored attempts and shown through
 * setupAnswerTabs. For plain regenerations the tab indicator is bound again afterwards, and every
 * path ends by posting false under the event_hide_re_answer key.
 */
package com.jalvofen.panda.ui.detail

import android.net.Uri
import android.view.View
import com.google.android.material.tabs.TabLayoutMediator
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.App
import com.jalvofen.panda.data.model.entity.AnswerAttemptEntity
import com.jalvofen.panda.databinding.ActivitySolveyStreamDetailBinding

/**
 * Smooth-scrolls the answers pager to index; the cast assumes mDatabind is this page's binding.
 */
private fun SolveyStreamDetailActivityV2.selectAnswerPage(index: Int) {
    (mDatabind as ActivitySolveyStreamDetailBinding).answersPager.setCurrentItem(index, true)
}

internal fun applyReAnswerResult(
    activity: SolveyStreamDetailActivityV2,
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
    // 记录模型类型
    if (isReAnswerForMoreAI) {
        activity.reAnswerDisplayModel = answerDisplayModel
    }
    val ansAdapter = activity.answersPagerAdapter
    if (ansAdapter != null && isReAnswerForMoreAI) {
        val modelOrder = activity.multiModelOptions.map { it.id }
        // The insert position follows modelOrder, the ids of multiModelOptions in display order; a
        // negative return means no page switch and no log line.
        val insertIndex = ansAdapter.appendAttemptForModel(newAnswerData, modelOrder)
        if (insertIndex >= 0) {
            // 切换到新插入的页
            val binding = activity.mDatabind as ActivitySolveyStreamDetailBinding
            binding.answersPager.post {
                activity.selectAnswerPage(insertIndex)
            }
            LogUtils.debugInfo(activity.logTag, "多模型答案已插入，位置: $insertIndex, 模型: ${answerDisplayModel}")
        }
    } else if (ansAdapter != null) {
        ansAdapter.appendAttempt(newAnswerData)
        // The appended page is always the last one, so with three pages the pager animates to
        // index 2.
        val lastIndex = ansAdapter.getAllData().size - 1
        val binding = activity.mDatabind as ActivitySolveyStreamDetailBinding
        binding.answersPager.setCurrentItem(lastIndex, true)
    } else {
        // 第一次重新解答
        val baseList = mutableListOf<AnswerFragmentData>()
        if (attempts.isNotEmpty()) {
            attempts.forEach { a ->
                baseList.add(
                    AnswerFragmentData(
                        questionId = qid,
                        attemptNo = a.attemptNo,
                        answerId = a.answerId,
                        answerDisplayModel = a.answerDisplayModel
                    )
                )
            }
            baseList.add(newAnswerData)
        }

        // Multi-model lists are grouped by model order and then by attempt number; plain lists are
        // sorted by attempt number alone, so stored attempts 2, 0, 1 show as 0, 1, 2.
        val ordered = if (isReAnswerForMoreAI) {
            activity.buildMultiModelAnswers(baseList)
        } else {
            baseList.sortedBy { it.attemptNo }.toMutableList()
        }
        activity.setupAnswerTabs(ordered)
    }

    // 发起重新解答请求
    if (isReAnswerForMoreAI) {
        App.appResolveDetailViewModelV2.reAnswerForMoreAI(
            questionId = qid,
            answerId = answer.answerId,
            fromAnswerId = fromAnswerId,
            reAnswerCount = nextAttemptNo,
            curAnswerAIType = answerDisplayModel
        )
    } else {
        App.appResolveDetailViewModelV2.reAnswer(
            questionId = qid,
            answerId = answer.answerId,
            fromAnswerId = fromAnswerId,
            reAnswerCount = nextAttemptNo,
            selectedTags = selectedTags,
            userInput = userInput,
            imageUris = imageUris
        )
        // 多于一页时显示指示器，并重新绑定 Tab
        val binding = activity.mDatabind as ActivitySolveyStreamDetailBinding
        // The indicator is only ever made visible here, never hidden; with a single page it keeps
        // whatever visibility it had.
        if ((activity.answersPagerAdapter?.itemCount ?: 0) > 1 && binding.answersIndicator.visibility != View.VISIBLE) {
            binding.answersIndicator.visibility = View.VISIBLE
        }
        // The old mediator is detached before the new one is built, so only one mediator links the
        // indicator and the pager; the tab callback sets no tab text.
        activity.tabLayoutMediator?.detach()
        activity.tabLayoutMediator = TabLayoutMediator(
            binding.answersIndicator,
            binding.answersPager
        ) { _, _ -> }
        activity.tabLayoutMediator?.attach()
        // 同步指示器到当前页签
        binding.answersIndicator.post {
            // Runs after the tabs created by attach exist; the tab at the pager's current item is
            // selected and the strip is scrolled to it with no offset.
            val currentItem = binding.answersPager.currentItem
            val currentTab = binding.answersIndicator.getTabAt(currentItem)
            if (currentTab != null) {
                binding.answersIndicator.selectTab(currentTab)
                binding.answersIndicator.setScrollPosition(currentItem, 0f, true)
            }
        }
    }

    LiveEventBus
        .get(
            "event_hide_re_answer",
            Boolean::class.java
        )
        .post(false)
}
