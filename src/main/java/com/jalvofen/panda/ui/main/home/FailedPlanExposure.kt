package com.jalvofen.panda.ui.main.home

/**
 * Reports each failed exam plan once per uid the first time its row is on screen while the page
 * is visible.
 */
class FailedPlanExposure(private val analytics: RecentDeleteAnalytics = RecentDeleteAnalytics()) {

    private var pageVisible = false
    private var uid: String? = null
    private val reported = mutableSetOf<String>()

    fun setPageVisible(visible: Boolean) {
        pageVisible = visible
    }

    fun rowsShown(uid: String?, records: List<RecentLearning>) {
        if (uid != this.uid) {
            this.uid = uid
            reported.clear()
        }
        if (!pageVisible || uid == null) return
        records.filter { it.kind == RecentLearning.Kind.EXAM_PREP && it.failed }.forEach { record ->
            if (reported.add(record.epId ?: record.id)) analytics.failedPlanShown(record)
        }
    }
}
