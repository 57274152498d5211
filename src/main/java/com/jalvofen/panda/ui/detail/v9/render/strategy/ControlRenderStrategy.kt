/*
 * Control-group RenderStrategy that always draws history with the host's legacy renderers. The
 * fallback passes on only streamContent and problem, and solving data goes to the legacy stem
 * renderer. The feedbackState, media and metaOverride arguments come from the shared interface and
 * are never used.
 */
package com.jalvofen.panda.ui.detail.v9.render.strategy

import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.ui.detail.v9.V9SolvingData
import com.jalvofen.panda.ui.detail.v9.render.mapper.CompatRenderMedia
import com.jalvofen.panda.ui.detail.v9.render.mapper.CompatRenderMeta

class ControlRenderStrategy(
    private val host: HistoryRenderHost
) : RenderStrategy {
    override fun renderHistoryFallback(
        streamContent: String,
        problem: SolvedProblem?,
        feedbackState: String,
        media: CompatRenderMedia?
    ) {
        host.renderLegacyHistoryMarkdownOrGraphQuestion(streamContent, problem)
    }

    override fun renderHistorySolvingData(
        solvingData: V9SolvingData,
        feedbackState: String,
        media: CompatRenderMedia?,
        metaOverride: CompatRenderMeta?
    ) {
        host.renderLegacyStemSolvingResult(solvingData)
    }
}
