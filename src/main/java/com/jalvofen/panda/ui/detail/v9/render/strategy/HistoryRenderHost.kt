/*
 * Lists the screen-side operations that the render strategies call: meta lookup, WebView
 * visibility, and the compat and legacy render entry points.
 */
package com.jalvofen.panda.ui.detail.v9.render.strategy

import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.ui.detail.v9.V9SolvingData
import com.jalvofen.panda.ui.detail.v9.render.mapper.CompatRenderMedia
import com.jalvofen.panda.ui.detail.v9.render.mapper.CompatRenderMeta

interface HistoryRenderHost {
    fun getCompatRenderMeta(): CompatRenderMeta

    fun ensureWebViewVisible()

    fun renderLegacyStemSolvingResult(solvingData: V9SolvingData)

    /**
     * The Boolean result tells CompatRenderStrategy whether the compat render succeeded. When it
     * is false, that strategy logs a fallback event and calls the legacy method.
     */
    fun renderCompatHistoryMarkdownOrGraphQuestion(
        streamContent: String,
        problem: SolvedProblem?,
        feedbackState: String = "",
        media: CompatRenderMedia? = null
    ): Boolean

    fun renderLegacyHistoryMarkdownOrGraphQuestion(streamContent: String, problem: SolvedProblem?)
}
