/*
 * Renders history only through the host's legacy methods. feedbackState, media and metaOverride
 * are accepted to fit RenderStrategy but are never read.
 */
package com.jalvofen.panda.ui.detail.v9.render.strategy

import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.ui.detail.v9.V9SolvingData
import com.jalvofen.panda.ui.detail.v9.render.mapper.CompatRenderMedia
import com.jalvofen.panda.ui.detail.v9.render.mapper.CompatRenderMeta

class LegacyRenderStrategy(
    private val host: HistoryRenderHost
) : RenderStrategy {

    override fun renderHistoryFallback(
        streamContent: String,
        problem: SolvedProblem?,
        feedbackState: String,
        media: CompatRenderMedia?
    ) {
        // Unlike the compat strategy, this makes no compat attempt and logs no fallback event.
        host.renderLegacyHistoryMarkdownOrGraphQuestion(streamContent, problem)
    }

    override fun renderHistorySolvingData(
        solvingData: V9SolvingData,
        feedbackState: String,
        media: CompatRenderMedia?,
        metaOverride: CompatRenderMeta?
    ) {
        // Solving data goes to the host unchanged, with no payload mapping, WebView visibility
        // call or bridge page load.
        host.renderLegacyStemSolvingResult(solvingData)
    }
}
