/*
 * Picks a legacy or a compat SolvingEventRenderer for each event and delegates render to whichever
 * one the gate selects.
 */
package com.jalvofen.panda.ui.detail.v9.render.adapter

import com.jalvofen.panda.ui.detail.v9.SolveDetailV9Event

class SolvingEventRenderAdapter(
    private val shouldUseCompatRenderer: () -> Boolean,
    private val legacyRenderer: SolvingEventRenderer,
    private val compatRenderer: SolvingEventRenderer
) : SolvingEventRenderer {

    override fun render(event: SolveDetailV9Event.SolvingEvent) {
        // The gate is called on every event, so a change in its answer applies from the next event
        // onward.
        if (shouldUseCompatRenderer()) {
            compatRenderer.render(event)
        } else {
            legacyRenderer.render(event)
        }
    }
}
