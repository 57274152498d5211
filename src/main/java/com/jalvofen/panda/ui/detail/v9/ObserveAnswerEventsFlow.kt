package com.jalvofen.panda.ui.detail.v9

import kotlinx.coroutines.flow.Flow

/**
 * Cold Flow wrapper that maps each
 * [AppResolveDetailViewModelV3.QuestionEvent] to its [SolveDetailV9Event].
 */
private class ObserveAnswerEventsFlow(
    private val delegate: Flow<AppResolveDetailViewModelV3.QuestionEvent>,
) : Flow<SolveDetailV9Event> {
    /**
     * Each collect call starts a fresh collection of the delegate, emitting one mapped event per
     * upstream event.
     */
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<SolveDetailV9Event>) {
        delegate.collect { event ->
            collector.emit(event.event)
        }
    }
}
