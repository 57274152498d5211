/*
 * Passes events from the TeX rendering view back to the answer-attempt fragment: re-answer taps,
 * step follow-up taps, and completion of single steps and of the whole answer. Each handler first
 * checks that the fragment is still added or active, because the view can report after the
 * fragment has gone. A step follow-up tap goes from onStepAskClick through an asynchronous
 * step-text lookup to onStepContentReady. That method checks the follow-up lock, finds the
 * language off the main thread and then opens the ask screen. The render-completion handlers
 * update animation occlusion and, when auto-scroll is on, keep the newest output in view.
 */
package com.jalvofen.panda.ui.detail

import androidx.lifecycle.lifecycleScope
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.util.TeXViewV2
import com.jalvofen.panda.app.util.ThirdPartyModelUsageTracker
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.ui.ask.AskIntentData
import com.jalvofen.panda.ui.ask.SolveAskActivity
import com.jalvofen.panda.ui.vip.VipBuyMoreAIActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AnswerAttemptTexCallback(
    private val fragment: AnswerAttemptFragment
) : TeXViewV2.Callback {

    override fun onReAnswerClick() {
        if (!fragment.isAdded) return
        fragment.performReAnswerRequest(emptyList(), "", emptyList())
    }

    override fun onStepAskClick(titleStepId: String?, titleContent: String?, contentStepId: String?) {
        // A null title step id drops the tap entirely, and no analytics event is sent.
        if (!fragment.isAdded || titleStepId == null) return

        // With a content step id, the step text is fetched through a callback and the event is
        // logged later in onStepContentReady. Without one, only the analytics event is sent and no
        // ask screen opens.
        if (!contentStepId.isNullOrEmpty()) {
            // If texViewV2 is null the lookup is skipped and nothing further happens.
            fragment.texViewV2?.getStepContentText(contentStepId) { contentText ->
                onStepContentReady(fragment, titleContent, contentText)
            }
        } else {
            FirebaseLogger.logEvent("Answer_Followup_Step_Clicked", fragment.getAnalyticsParams())
        }
    }

    private fun onStepContentReady(fragment: AnswerAttemptFragment, titleContent: String?, contentText: String) {
        // Checked again because the step text arrives asynchronously, and the fragment may have
        // left the screen in the meantime.
        if (!fragment.isActive) return

        // The lock is checked before any database work. When the lock applies, only the purchase
        // screen opens, if an activity is attached, and no usage is recorded.
        if (ThirdPartyModelUsageTracker.shouldLockFollowup(fragment.questionId)) {
            fragment.activity?.let { activity ->
                VipBuyMoreAIActivity.start(
                    activity,
                    from = "answer_step"
                )
            }
            return
        }

        // Runs in the view lifecycle scope, so the database read is cancelled when the fragment's
        // view is destroyed.
        fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                // 获取答案模型以确定正确的语言
                val answerEntity = AppDatabase.database.answerAttemptDao().getByAnswerId(fragment.getAnswerIdOrDefault())
                // A missing answer row, or a null or empty solveLanguage, falls back to the detail
                // view model's language.
                val language = answerEntity?.solveLanguage?.takeIf { it.isNotEmpty() }
                    ?: App.appResolveDetailViewModelV2.getSolveLanguage()

                withContext(Dispatchers.Main) {
                    // Checked again on the main thread because the database read may outlast the
                    // fragment.
                    if (!fragment.isActive) return@withContext
                    val intentData = AskIntentData(
                        0,
                        questionId = fragment.questionId,
                        questionText = App.appResolveDetailViewModelV2.solvedProblem.value?.questionText ?: "",
                        solveTime = App.appResolveDetailViewModelV2.solvedProblem.value?.fennevanTime ?: "",
                        answerPosition = fragment.attemptNo,
                        answerId = fragment.getAnswerIdOrDefault(),
                        askMsg = "",
                        isStep = true,
                        stepTitle = titleContent ?: "",
                        stepContent = contentText,
                        stepLength = 0,
                        language = language
                    )
                    FirebaseLogger.logEvent("Answer_Followup_Step_Clicked", fragment.getAnalyticsParams())
                    // Usage is recorded only when an activity is available to start the ask
                    // screen, so a detached fragment neither uses up a follow-up nor opens
                    // anything.
                    fragment.activity?.let { act ->
                        ThirdPartyModelUsageTracker.recordFollowupUsage(
                            fragment.questionId,
                            ThirdPartyModelUsageTracker.FOLLOWUP_PURCHASE_CONFIG
                        )
                        SolveAskActivity.start(act, intentData)
                    }
                    // 只在答题完成后才显示历史记录
                    if (fragment.isDone) {
                        fragment.showAskHistory = true
                        fragment.showAskHistoryLayout()
                    }
                }
            } catch (e: Exception) {
                // A failure in the lookup or in the UI step is only logged, and the ask screen
                // does not open.
                LogUtils.debugInfo("流式", "获取答案语言失败: ${e.message}")
            }
        }
    }

    override fun onReady() {
    }

    override fun onStepComplete() {
        if (!fragment.isActive) return
        super.onStepComplete()
        LogUtils.debugInfo(fragment.webTag, "📝 [onStepComplete] 渲染完成")
        // done = false marks one finished step while typing continues; onTypingComplete passes
        // true.
        fragment.refreshAnimationOcclusion(done = false)
        
        if (fragment.helper()?.isAutoScrollEnabled() == true) {
            // Content taller than the view's maximum height scrolls inside the TeX view; otherwise
            // the outer container scrolls.
            if (fragment.texViewV2?.contentHeightExceedsMax == true) {
                fragment.texViewV2?.scrollToBottom()
            } else {
                fragment.helper()?.scrollOuterToBottom()
            }
        }
    }

    override fun onHeightChange(heightDp: Int) {
        super.onHeightChange(heightDp)
    }

    override fun onTypingComplete() {
        if (!fragment.isActive) return
        LogUtils.debugInfo(fragment.webTag, "📝 [onTypingComplete] 整体渲染完成，更新ViewPager2高度")
        fragment.refreshAnimationOcclusion(done = true)
        fragment.finishIfQueueEmpty()

        if (fragment.helper()?.isAutoScrollEnabled() == true) {
            // Only the outer container scrolls here, after the occlusion update and the queue
            // check.
            fragment.helper()?.scrollOuterToBottom()
        }
    }

    override fun onStepAsk(
        stepId: String?,
        title: String?,
        content: String?,
        modelId: String?,
        version: Int
    ) {
        super.onStepAsk(stepId, title, content, modelId, version)
    }
}
