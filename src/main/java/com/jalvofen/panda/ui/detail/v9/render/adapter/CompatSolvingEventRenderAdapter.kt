/*
 * Routes each solving event to one of five caller-supplied callbacks based on the event's concrete
 * type, acting as the compat branch that SolvingEventRenderAdapter can select. The constructor
 * lambdas are stored in private fields and read only from render. Unlike the legacy adapter, this
 * one also handles chart-steps events.
 */
package com.jalvofen.panda.ui.detail.v9.render.adapter

import com.jalvofen.panda.ui.detail.v9.SolveDetailV9Event

class CompatSolvingEventRenderAdapter(
    onCompatQuestionSingle: (SolveDetailV9Event.SolvingEvent.SolvingQuestionSingleEvent) -> Unit,
    onCompatQuestionMultiple: (SolveDetailV9Event.SolvingEvent.SolvingQuestionMultipleEvent) -> Unit,
    onCompatMarkdown: (SolveDetailV9Event.SolvingEvent.SolvingMarkdownEvent) -> Unit,
    onCompatGraph: (SolveDetailV9Event.SolvingEvent.SolvingGraphEvent) -> Unit,
    onCompatChartSteps: (SolveDetailV9Event.SolvingEvent.SolvingChartStepsEvent) -> Unit
) : SolvingEventRenderer {

    private val questionSingleHandler = onCompatQuestionSingle
    private val questionMultipleHandler = onCompatQuestionMultiple
    private val markdownHandler = onCompatMarkdown
    private val graphHandler = onCompatGraph
    private val chartStepsHandler = onCompatChartSteps

    override fun render(event: SolveDetailV9Event.SolvingEvent) {
        // Only the matching type's callback runs. Any other SolvingEvent subtype falls to the else
        // branch and is dropped with no callback and no log, so a new event kind renders nothing
        // here without its own branch.
        when (event) {
            is SolveDetailV9Event.SolvingEvent.SolvingQuestionSingleEvent -> questionSingleHandler(event)
            is SolveDetailV9Event.SolvingEvent.SolvingQuestionMultipleEvent -> questionMultipleHandler(event)
            is SolveDetailV9Event.SolvingEvent.SolvingMarkdownEvent -> markdownHandler(event)
            is SolveDetailV9Event.SolvingEvent.SolvingGraphEvent -> graphHandler(event)
            is SolveDetailV9Event.SolvingEvent.SolvingChartStepsEvent -> chartStepsHandler(event)
            else -> Unit
        }
    }
}
