package com.jalvofen.panda.ui.examprep

class ExamPrepPending(val action: ExamPrepHostPolicy.Action, private val uid: String, private val timestamp: Long) {
    var consumed = false
        private set

    // One-shot: valid only for the same user and page, within ten minutes of creation.
    fun consume(currentUid: String, page: String, now: Long) = if (consumed) null else {
        // Set before the checks, so a failed attempt still discards the action. A negative age
        // also fails.
        consumed = true
        action.takeIf { currentUid == uid && page == it.page && now - timestamp in 0..600_000L }
    }
}
