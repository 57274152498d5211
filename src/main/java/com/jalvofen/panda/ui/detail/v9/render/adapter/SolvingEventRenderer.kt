/*
 * Common entry point through which the adapters receive solving events to render.
 */
package com.jalvofen.panda.ui.detail.v9.render.adapter

import com.jalvofen.panda.ui.detail.v9.SolveDetailV9Event

interface SolvingEventRenderer {
    fun render(event: SolveDetailV9Event.SolvingEvent)
}
