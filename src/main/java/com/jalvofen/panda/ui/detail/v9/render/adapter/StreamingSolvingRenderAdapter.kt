/*
 * Sends streamed V9SolvingData to either the compat or the legacy callback, asking the gate again
 * on every call.
 */
package com.jalvofen.panda.ui.detail.v9.render.adapter

import com.jalvofen.panda.ui.detail.v9.V9SolvingData

/**
 * 流式解答渲染入口，根据 compat gate 决策走 legacy/compat 渲染路径。
 */
class StreamingSolvingRenderAdapter(
    private val shouldUseCompatRenderer: () -> Boolean,
    private val renderCompat: (V9SolvingData) -> Unit,
    private val renderLegacy: (V9SolvingData) -> Unit
) {
    fun render(solvingData: V9SolvingData) {
        // Only one of the two callbacks runs per call, and it receives the same data object.
        if (shouldUseCompatRenderer()) {
            renderCompat(solvingData)
        } else {
            renderLegacy(solvingData)
        }
    }
}
