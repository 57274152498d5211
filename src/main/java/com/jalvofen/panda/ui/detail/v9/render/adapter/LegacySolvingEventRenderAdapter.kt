/*
 * Routes solving events to four caller-supplied callbacks based on event type, serving as the
 * legacy branch that SolvingEventRenderAdapter can select. It has no chart-steps callback, so
 * those events reach the else branch and render nothing on this path.
 */
package com.jalvofen.panda.ui.detail.v9.render.adapter

import com.jalvofen.panda.ui.detail.v9.SolveDetailV9Event

class LegacySolvingEventRenderAdapter(
    onQuestionSingle: (SolveDetailV9Event.SolvingEvent.SolvingQuestionSingleEvent) -> Unit,
    onQuestionMultiple: (SolveDetailV9Event.SolvingEvent.SolvingQuestionMultipleEvent) -> Unit,
    onGraph: (SolveDetailV9Event.SolvingEvent.SolvingGraphEvent) -> Unit,
    onMarkdown: (SolveDetailV9Event.SolvingEvent.SolvingMarkdownEvent) -> Unit
) : SolvingEventRenderer {

    private val questionSingleHandler = onQuestionSingle
    private val questionMultipleHandler = onQuestionMultiple
    private val graphHandler = onGraph
    private val markdownHandler = onMarkdown

    override fun render(event: SolveDetailV9Event.SolvingEvent) {
        // Exactly one callback runs per matched event; any unmatched subtype returns Unit
        // silently.
        when (event) {
            is SolveDetailV9Event.SolvingEvent.SolvingQuestionSingleEvent -> questionSingleHandler(event)
            is SolveDetailV9Event.SolvingEvent.SolvingQuestionMultipleEvent -> questionMultipleHandler(event)
            is SolveDetailV9Event.SolvingEvent.SolvingGraphEvent -> graphHandler(event)
            is SolveDetailV9Event.SolvingEvent.SolvingMarkdownEvent -> markdownHandler(event)
            else -> Unit
        }
    }
}
