/*
 * Presents a QuestionEvent flow as a SolveDetailV9Event flow: each collection collects the source
 * once and unwraps every element through ObserveAnswerEventsCollector.
 */
package com.jalvofen.panda.ui.detail.v9

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveAnswerEventsMap(
    private val source: Flow<AppResolveDetailViewModelV3.QuestionEvent>
) : Flow<SolveDetailV9Event> {

    override suspend fun collect(collector: FlowCollector<SolveDetailV9Event>) {
        source.collect(ObserveAnswerEventsCollector(collector))
    }
}
