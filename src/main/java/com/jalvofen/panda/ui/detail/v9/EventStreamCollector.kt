/*
 * Receives SolveDetailV9Event values as a flow collector and passes each one to the fragment's
 * dispatchEvent, after logging the event class, answer id and last-page flag.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.libbase.util.LogUtils
import kotlinx.coroutines.flow.FlowCollector

internal class EventStreamCollector(private val fragment: AnswerAttemptFragmentV9) : FlowCollector<SolveDetailV9Event> {
    override suspend fun emit(value: SolveDetailV9Event) {
        handleEvent(value)
    }

    private fun handleEvent(event: SolveDetailV9Event) {
        // Events arriving while the fragment is inactive or has no view are dropped
        if (!fragment.isActive() || fragment.view == null) return
        LogUtils.debugInfo(fragment.logTag, "收到V9事件: ${event::class.java.simpleName}, answerId=${fragment.answerId}, isLast=${fragment.isLastPage()}")
        // Handling runs in whatever coroutine context collects the flow, because nothing here
        // switches dispatchers.
        fragment.dispatchEvent(event)
    }

}
