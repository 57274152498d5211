/*
 * Chooses between the compat renderer and the legacy renderer for history content and sends data
 * down the chosen path. A fallback call first asks the host for a compat render and switches to
 * the legacy host method only when that fails. Solving data is mapped into a payload and pushed
 * through the TeX bridge.
 */
package com.jalvofen.panda.ui.detail.v9.render.strategy

import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.ui.detail.v9.V9SolvingData
import com.jalvofen.panda.ui.detail.v9.render.bridge.TexBridgeAdapter
import com.jalvofen.panda.ui.detail.v9.render.mapper.CompatRenderMedia
import com.jalvofen.panda.ui.detail.v9.render.mapper.CompatRenderMeta
import com.jalvofen.panda.ui.detail.v9.render.mapper.CompatSolveContentMapper

class CompatRenderStrategy(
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
        // The host returns true when it has rendered the content in compat form, so both the
        // analytics event and the legacy render are skipped.
        if (host.renderCompatHistoryMarkdownOrGraphQuestion(streamContent, problem, feedbackState, media)) return

        // A null problem or protocol is logged as an empty string, and "source" marks the history
        // fallback path.
        FirebaseLogger.logEvent(
            "Solve_Compat_Render_Fallback",
            mapOf(
                "questionId" to (problem?.questionId ?: ""),
                "renderProtocol" to (problem?.questionRenderProtocol ?: ""),
                "source" to "history_fallback"
            )
        )

        host.renderLegacyHistoryMarkdownOrGraphQuestion(streamContent, problem)
    }

    override fun renderHistorySolvingData(
        solvingData: V9SolvingData,
        feedbackState: String,
        media: CompatRenderMedia?,
        metaOverride: CompatRenderMeta?
    ) {
        // The WebView is made visible and the compat page load is ensured before the payload is
        // built and handed to the bridge.
        host.ensureWebViewVisible()
        texBridgeAdapter.ensureCompatPageLoaded()

        val payload = solveContentMapper.fromSolvingData(
            solvingData = solvingData,
            meta = (metaOverride ?: host.getCompatRenderMeta()).copy(feedbackState = feedbackState),
            media = media
        )

        texBridgeAdapter.renderCompatHistorySolveContent(payload)
    }
}
