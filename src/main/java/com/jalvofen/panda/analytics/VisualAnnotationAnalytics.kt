package com.jalvofen.panda.analytics

import com.jalvofen.panda.data.model.bean.CommonGenerationState

/**
 * Events of the visual annotation feature: its entry being shown, and each generation's outcome.
 */
object VisualAnnotationAnalytics {
    /** The annotation entry of an answer became visible. */
    fun logEntryExpose(sessionId: String, answerId: String, data: Any?, params: Map<String, Any>) {
        FirebaseLogger.logEvent(
            "annotation_entry_expose",
            params + mapOf("session_id" to sessionId, "answer_id" to answerId, "annotation_data" to data.toString())
        )
    }

    /** The outcome name of a finished generation, or null while it is not finished. */
    fun normalizeResult(status: String?): String? = when (CommonGenerationState.fromRaw(status)) {
        CommonGenerationState.SUCCESS -> "success"
        CommonGenerationState.FAILED -> "failed"
        CommonGenerationState.NOT_SUPPORTED -> "not_supported"
        else -> null
    }

    /** "retry" when the answer's previous generation had failed, else "first". */
    fun resolveSource(answerId: String, previousStatus: String?): String =
        if (CommonGenerationState.fromRaw(previousStatus) == CommonGenerationState.FAILED) "retry" else "first"

    fun logGenerateResult(questionId: String, answerId: String, result: String, source: String) {
        FirebaseLogger.logEvent(
            "annotation_generate_result",
            mapOf("question_id" to questionId, "answer_id" to answerId, "result" to result, "source" to source)
        )
    }
}
