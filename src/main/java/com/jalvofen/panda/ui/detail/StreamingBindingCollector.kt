/*
 * Collects the shared view model's web view event stream for one answer fragment and decides how
 * each event is applied. An event is skipped when the fragment is inactive or the view model's
 * current answer id is not this fragment's. When the new TeX view is active, most events go
 * straight to handleWebViewEvent. Otherwise streaming events are appended to the fragment's
 * eventQueue and processNextEvent drains them in arrival order. Errors and summary data bypass the
 * queue and act at once.
 */
package com.jalvofen.panda.ui.detail

import android.view.View
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.App
import com.jalvofen.panda.databinding.LayoutAnswerAttemptPlaceholderBinding

internal class StreamingBindingCollector(
    private val fragment: AnswerAttemptFragment
) {
    /**
     * Returns only when the flow completes or the calling coroutine is cancelled.
     */
    suspend fun observeWebViewEvents() {
        App.appResolveDetailViewModelV2.webViewEventsV2.collect { v->
            LogUtils.debugInfo(
                fragment.logTag,
                "收到事件，hash:${fragment.hashCode()} ${v::class.java.simpleName}, 当前curAddType: ${fragment.currentSectionType}, 事件详情: $v"
            )
            // return@collect drops just this event; collection keeps running for later ones.
            if (!fragment.isActive) return@collect
            val vm = App.appResolveDetailViewModelV2
            // vm.answerId is read per event, so a fragment reacts only while the view model's
            // current answer matches its own id.
            if (fragment.getAnswerIdOrDefault() != vm.answerId) return@collect
            // The flag latches on the first accepted event. The pager height wrap is therefore
            // requested once while the flag stays set.
            if (!fragment.isBusy.get()) {
                fragment.isBusy.set(true)
                fragment.helper()?.setPagerHeightWrap(fragment.attemptNo,fragment.answerModel)
            }
            // Summary and Art finish events skip the direct path even with the new view active.
            // They fall through to the when below, where they are queued or rendered.
            if (fragment.isNewTexViewActive &&
                v !is WebViewEventV2.MoreQuestionSolveAllDataV2 &&
                v !is WebViewEventV2.ArtSingleFinishDataV2 &&
                v !is WebViewEventV2.ArtSingleJudgeFinishDataV2 &&
                v !is WebViewEventV2.ArtMoreFinishDataV2
            ) {
                fragment.handleWebViewEvent(v)
                return@collect
            }
            // Each queued branch appends before calling processNextEvent, so events are handled in
            // arrival order even if an earlier one is still in progress.
            when (v) {
                is WebViewEventV2.SolveGraphTypeV2 -> {
                    fragment.eventQueue.addLast(v)
                    fragment.processNextEvent()
                }
                is WebViewEventV2.SolveRenderTypeV2 -> {
                    // The latest render type is remembered on the fragment before the event is
                    // queued.
                    fragment.lastRenderEvent = v
                    fragment.eventQueue.addLast(v)
                    fragment.processNextEvent()
                }
                is WebViewEventV2.SolveEmitFinalAnswerV2->{
                    fragment.eventQueue.addLast(v)
                    fragment.processNextEvent()
                    // The shown time is taken once the final answer is queued, which may be before
                    // it is actually rendered.
                    fragment.answerShownTime = System.currentTimeMillis()
                }
                is WebViewEventV2.SolveAppendStepTitleV2 -> {
                    // 这是一步开始，本身不是TeX，但也需要入队列保序
                    fragment.eventQueue.addLast(v)
                    fragment.processNextEvent()
                    // First-token reporting is triggered by both a step title and a web view
                    // creation event, whichever arrives.
                    fragment.reportFirstToken()
                }
                is WebViewEventV2.SolveUpdateStepTitleV2 -> {
                    // 只更新步骤标题，不改变TeX类型
                    fragment.eventQueue.addLast(v)
                    fragment.processNextEvent()
                }
                is WebViewEventV2.SolveCreateWebViewV2 -> {
                    fragment.eventQueue.addLast(v)
                    fragment.processNextEvent()
                    fragment.reportFirstToken()
                }
                is WebViewEventV2.SolveAppendContentV2 -> {
                    fragment.eventQueue.addLast(v)
                    fragment.processNextEvent()
                }
                is WebViewEventV2.SolveAppendQuestionV2 -> {
                    fragment.eventQueue.addLast(v)
                    fragment.processNextEvent()
                }
                is WebViewEventV2.SolveDoneV2 -> {
                    fragment.eventQueue.addLast(v)
                    fragment.processNextEvent()
                }
                is WebViewEventV2.SolveErrorV2 -> {
                    (fragment.getMDatabind() as LayoutAnswerAttemptPlaceholderBinding).animationLayout.visibility = View.GONE
                    (fragment.getMDatabind() as LayoutAnswerAttemptPlaceholderBinding).lySteps.visibility = View.GONE
                    // Error handling hides the loading and step views and tells other screens to
                    // hide re-answer. Because it is not queued, it takes effect even while earlier
                    // events are still waiting.
                    LiveEventBus
                        .get("event_hide_re_answer", Boolean::class.java).post(true)
                    fragment.showError(v.error)
                }
                is WebViewEventV2.MoreQuestionSolveAllDataV2 -> {
                    // 汇总数据：直接走新渲染逻辑
                    fragment.activity?.let { ctx ->
                        fragment.renderHistoryAnswer(
                            ctx,
                            (fragment.getMDatabind() as LayoutAnswerAttemptPlaceholderBinding).lySteps,
                            v.answerData
                        )
                    }
                }


                // ===== Art 专用事件处理 =====
                is WebViewEventV2.ArtSingleJudgeFinishDataV2 -> {
                    // Art finish events go through the same queue, so they run only after all
                    // earlier streaming events.
                    fragment.eventQueue.addLast(v)
                    fragment.processNextEvent()
                }
                is WebViewEventV2.ArtMoreFinishDataV2 -> {
                    fragment.eventQueue.addLast(v)
                    fragment.processNextEvent()
                }
                is WebViewEventV2.ArtSingleFinishDataV2 -> {
                    fragment.eventQueue.addLast(v)
                    fragment.processNextEvent()
                }
            }
        }
    }
}
