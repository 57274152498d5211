/*
 * Adapts a SolveDetailV9Event collector so it accepts QuestionEvent values, forwarding only each
 * value's wrapped event downstream.
 */
package com.jalvofen.panda.ui.detail.v9

internal class ObserveAnswerEventsCollector(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<SolveDetailV9Event>
) : kotlinx.coroutines.flow.FlowCollector<AppResolveDetailViewModelV3.QuestionEvent> {

    override suspend fun emit(value: AppResolveDetailViewModelV3.QuestionEvent) {
        downstream.emit(value.event)
    }
}
