/*
 * Renders a saved history attempt by choosing a path from its questionType. Single and multiple
 * question data go to either a legacy or a compat callback, and every other type goes to the
 * normal callback with the whole payload. The problem comes from the loadProblem suspend callback,
 * and the compat choice is made per loaded problem, so render must run inside a coroutine.
 */
package com.jalvofen.panda.ui.detail.v9.render.adapter

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.ui.detail.v9.HistoryAttemptPayload
import com.jalvofen.panda.ui.detail.v9.V9QuestionMultipleData
import com.jalvofen.panda.ui.detail.v9.V9QuestionSingleData

/**
 * 历史 payload 领域渲染适配层。
 *
 * 单一职责：
 * - 依据 questionType 决策渲染路径
 * - 调用外部回调
 */
class HistoryPayloadRenderAdapter(
    private val loadProblem: suspend () -> SolvedProblem,
    private val shouldUseCompatRenderer: (SolvedProblem) -> Boolean,
    private val renderSingleLegacy: (V9QuestionSingleData) -> Unit,
    private val renderSingleCompat: (
        V9QuestionSingleData,
        String,
        SolvedProblem,
        String
    ) -> Unit,
    private val renderMultipleLegacy: (V9QuestionMultipleData) -> Unit,
    private val renderMultipleCompat: (
        V9QuestionMultipleData,
        String,
        SolvedProblem,
        String
    ) -> Unit,
    private val renderNormal: (HistoryAttemptPayload, SolvedProblem) -> Unit
) {

    /**
     * 执行历史 payload 渲染。
     */
    suspend fun render(payload: HistoryAttemptPayload) {
        // Type 1 means single-question data and 2 means multiple-question data; any other value,
        // including unknown ones, takes the normal path.
        when (payload.questionType) {
            1 -> {
                val singleData = payload.questionSingleData
                // When the parsed single-question data is missing, the method logs and returns
                // before loadProblem runs, so nothing is rendered and the problem is never loaded.
                if (singleData == null) {
                    LogUtils.debugInfo(
                        "HistoryPayloadRenderAdapter",
                        "文科单题历史数据解析失败，跳过渲染"
                    )
                    return
                }

                val problem = loadProblem()
                // The compat callback also receives the feedback state, the loaded problem and the
                // raw display-modules JSON string, while the legacy callback gets only the parsed
                // question data.
                if (shouldUseCompatRenderer(problem)) {
                    renderSingleCompat(
                        singleData,
                        payload.feedbackState,
                        problem,
                        payload.displayModulesJson
                    )
                } else {
                    renderSingleLegacy(singleData)
                }
            }

            2 -> {
                val multiData = payload.questionMultipleData
                // Same early exit as type 1: without multiple-question data there is no problem
                // load and no render.
                if (multiData == null) {
                    LogUtils.debugInfo(
                        "HistoryPayloadRenderAdapter",
                        "文科多题历史数据解析失败，跳过渲染"
                    )
                    return
                }

                val problem = loadProblem()
                if (shouldUseCompatRenderer(problem)) {
                    renderMultipleCompat(
                        multiData,
                        payload.feedbackState,
                        problem,
                        payload.displayModulesJson
                    )
                } else {
                    renderMultipleLegacy(multiData)
                }
            }

            else -> {
                // The normal path checks no question data; it hands over the payload as is,
                // together with the loaded problem.
                val problem = loadProblem()
                renderNormal(payload, problem)
            }
        }
    }
}
