/*
 * Reports delete-flow events for recent-learning records to an injectable sink, which defaults to
 * Firebase logging. Each method builds an event name and parameter map and passes it through
 * track, which drops any RuntimeException from the sink. Most events identify exam-prep records by
 * epId and other records by id.
 */
package com.jalvofen.panda.ui.main.home

import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.ui.examprep.ExamPrepLocation

class RecentDeleteAnalytics(
    rawSink: (String, Map<String, Any>) -> Unit = { name, params ->
        FirebaseLogger.logEvent(name, params)
    },
) {
    private val sink: (String, Map<String, Any>) -> Unit = rawSink

    fun confirmShown(record: RecentLearning) {
        track("AS_Deck_Delete", mapOf("deckId" to deckIdOf(record)))
    }

    fun cancelled(record: RecentLearning) {
        track("AS_Deck_Delete_Cancel", mapOf("deckId" to deckIdOf(record)))
    }

    fun confirmed(record: RecentLearning) {
        track("AS_Deck_Delete_OK", mapOf("deckId" to deckIdOf(record)))
    }

    fun failedPlanShown(record: RecentLearning) {
        if (record.kind != RecentLearning.Kind.EXAM_PREP || !record.failed) return
        val location: ExamPrepLocation? = record.location
        // Only failed exam-prep records are logged; the location's epId wins over the record's,
        // and with neither the event is skipped. A missing outline or status is sent as "" or
        // "FAIL".
        val planId = location?.epId ?: record.epId ?: return
        track("study_plan_list_view", mapOf(
            "plan_id" to planId,
            "ep_id" to planId,
            "outline_id" to (location?.outlineId ?: ""),
            "status" to (location?.status ?: "FAIL"),
        ))
    }

    fun result(record: RecentLearning, success: Boolean, error: Throwable? = null) {
        // Exam-prep results send only success or failed, with no error; other kinds send the
        // error's class name, or "unknown" when none is given.
        if (record.kind == RecentLearning.Kind.EXAM_PREP) {
            track(
                "study_plan_delete_result",
                mapOf("ep_id" to deckIdOf(record), "result" to if (success) "success" else "failed"),
            )
            return
        }
        if (success) {
            track("AS_Deck_Delete_API_Success", mapOf("deckId" to record.id))
        } else {
            track(
                "AS_Deck_Delete_API_Failed",
                mapOf("deckId" to record.id, "error" to (error?.javaClass?.simpleName ?: "unknown")),
            )
        }
    }

    // Exam-prep records without an epId fall back to their own id.
    private fun deckIdOf(record: RecentLearning): String =
        if (record.kind == RecentLearning.Kind.EXAM_PREP) record.epId ?: record.id else record.id

    // Analytics must not break the confirmation being tracked.
    private fun track(name: String, params: Map<String, Any>) {
        try {
            sink(name, params)
        } catch (_: RuntimeException) {
        }
    }
}
