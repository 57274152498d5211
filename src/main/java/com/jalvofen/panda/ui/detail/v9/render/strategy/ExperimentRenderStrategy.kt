/*
 * Experiment-group RenderStrategy that draws history through the compat web page. The fallback
 * path tries the host's compat renderer first and falls back to the legacy renderer only when that
 * call returns false. Solving data always goes to the compat page: the WebView is made visible,
 * the page is ensured loaded, a payload is mapped from the data, meta and media, and
 * texBridgeAdapter renders it.
 */
package com.jalvofen.panda.ui.detail.v9.render.strategy

import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.ui.detail.v9.V9SolvingData
import com.jalvofen.panda.ui.detail.v9.render.mapper.CompatRenderMedia
import com.jalvofen.panda.ui.detail.v9.render.mapper.CompatRenderMeta
import com.jalvofen.panda.ui.detail.v9.render.bridge.TexBridgeAdapter
import com.jalvofen.panda.ui.detail.v9.render.mapper.CompatSolveContentMapper

class ExperimentRenderStrategy(
    private val host: HistoryRenderHost,
    private val texBridgeAdapter: TexBridgeAdapter,
    private val solveContentMapper: CompatSolveContentMapper
) : RenderStrategy {
    override fun renderHistoryFallback(
        streamContent: String,
        problem: SolvedProblem?,
        feedbackState: String,
        media: CompatRenderMedia?
    ) {
        val compatRendered = host.renderCompatHistoryMarkdownOrGraphQuestion(
            streamContent = streamContent,
            problem = problem,
            feedbackState = feedbackState,
            media = media
        )
        // On false, the legacy renderer draws the same streamContent and problem.
        if (!compatRendered) {
            host.renderLegacyHistoryMarkdownOrGraphQuestion(streamContent, problem)
        }
    }

    override fun renderHistorySolvingData(
        solvingData: V9SolvingData,
        feedbackState: String,
        media: CompatRenderMedia?,
        metaOverride: CompatRenderMeta?
    ) {
        host.ensureWebViewVisible()
        texBridgeAdapter.ensureCompatPageLoaded()
        // copy gives a new meta that changes only feedbackState for this render and leaves
        // metaOverride and host.compatRenderMeta as they are.
        val decryptedMeta = (metaOverride ?: host.getCompatRenderMeta()).copy(
            feedbackState = feedbackState
        )
        // The meta used is metaOverride when one is given, otherwise the host's current meta, with
        // feedbackState replaced in either case.
        val payload = solveContentMapper.fromSolvingData(
            solvingData = solvingData,
            meta = decryptedMeta,
            media = media
        )
        texBridgeAdapter.renderCompatHistorySolveContent(payload)
    }
}
