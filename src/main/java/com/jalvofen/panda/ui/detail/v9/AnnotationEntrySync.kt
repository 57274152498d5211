/*
 * Shows or hides the annotation entry for one answer on the host detail activity, and logs each of
 * two analytics events at most once per fragment. run does nothing while the fragment is inactive.
 * A quota block hides the entry whatever shouldShow says. Otherwise shouldShow with a non-null
 * attempt updates the entry and routes each result back to the fragment's applyAnnotationResult,
 * and every other case hides it. The once-only flags live on the fragment, so they hold across
 * repeated run calls.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.analytics.VisualAnnotationAnalytics
import com.jalvofen.panda.data.model.bean.CommonGenerationState
import com.jalvofen.panda.data.model.entity.AnswerAttemptEntity

/**
 * 同步标注入口与状态（`annotation_notSupported_hidden`）- 由 [AnswerAttemptFragmentV9.syncAnnotationEntry] 委托。
 */
internal class AnnotationEntrySync(
    private val fragment: AnswerAttemptFragmentV9,
    private val shouldShow: Boolean,
    private val attempt: AnswerAttemptEntity?,
    private val status: String,
    private val dbStatus: String,
) {
    fun run() {
        if (!fragment.isActive()) return
        // This is null when the host is not a SolveyStreamDetailActivityV9; the entry calls are
        // then skipped, but the analytics below still fire.
        val detailActivity = fragment.activity as? SolveyStreamDetailActivityV9
        // 配额用尽：隐藏标注入口
        if (detailActivity?.isAnnotationBlockedByQuota() == true) {
            detailActivity.hideAnnotationEntry(fragment.answerId)
            return
        }
        if (shouldShow && attempt != null) {
            detailActivity?.updateAnnotationEntry(fragment.answerId, status) { handleAnnotationUpdate(fragment, it) }
            // annotation_entry_expose：标注入口可见时上报一次
            if (!fragment.entryExposeLogged) {
                // The flag is set before logging, so a later run call will not report the exposure
                // again.
                fragment.entryExposeLogged = true
                VisualAnnotationAnalytics.logEntryExpose(fragment.annotationSessionId(), fragment.answerId, fragment.toAnnotationData(fragment.buildAttemptData(status)), fragment.annotationParams())
            }
        } else {
            detailActivity?.hideAnnotationEntry(fragment.answerId)
            // annotation_notSupported_hidden：带高亮标注但判定为 NOT_SUPPORTED 时上报一次
            if (attempt?.hasHighlightAnnotation == true &&
                CommonGenerationState.fromRaw(dbStatus) == CommonGenerationState.NOT_SUPPORTED &&
                !fragment.notSupportedLogged
            ) {
                // This check reads dbStatus, while the entry update above uses status, so the two
                // values can lead to different outcomes.
                fragment.notSupportedLogged = true
                FirebaseLogger.logEvent("annotation_notSupported_hidden", fragment.annotationParams().apply {
                    this["annotation_status"] = dbStatus
                })
            }
        }
    }

    companion object {
        private fun handleAnnotationUpdate(fragment: AnswerAttemptFragmentV9, status: String) {
            fragment.applyAnnotationResult(status)
        }
    }
}
