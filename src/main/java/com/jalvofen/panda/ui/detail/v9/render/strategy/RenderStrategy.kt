/*
 * Gives callers one contract for rendering history, whichever strategy the factory returned.
 */
package com.jalvofen.panda.ui.detail.v9.render.strategy

import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.ui.detail.v9.V9SolvingData
import com.jalvofen.panda.ui.detail.v9.render.mapper.CompatRenderMedia
import com.jalvofen.panda.ui.detail.v9.render.mapper.CompatRenderMeta

interface RenderStrategy {
    /**
     * Kotlin overrides cannot redeclare these defaults, so callers that omit feedbackState and
     * media get "" and null in every implementation.
     */
    fun renderHistoryFallback(
        streamContent: String,
        problem: SolvedProblem?,
        feedbackState: String = "",
        media: CompatRenderMedia? = null
    )

    fun renderHistorySolvingData(
        solvingData: V9SolvingData,
        feedbackState: String = "",
        media: CompatRenderMedia? = null,
        metaOverride: CompatRenderMeta? = null
    )
}
