/*
 * Shows the delete confirmation for a recent-learning record as a child dialog with exam-prep or
 * generic wording, and reports shown and cancelled events; confirming dismisses the dialog first,
 * then runs onConfirm.
 */
package com.jalvofen.panda.ui.main.home

import androidx.fragment.app.Fragment
import com.jalvofen.panda.R
import com.jalvofen.panda.ui.view.DoubleSelectConfig
import com.jalvofen.panda.ui.view.DoubleSelectDialog

fun Fragment.showRecentDeleteDialog(
    record: RecentLearning,
    analytics: RecentDeleteAnalytics = RecentDeleteAnalytics(),
    onConfirm: () -> Unit,
) {
    // Nothing is shown after state is saved or while a dialog with this tag is attached, so
    // repeated taps open at most one.
    if (childFragmentManager.isStateSaved || childFragmentManager.findFragmentByTag(TAG) != null) return

    val isExamPrep = record.kind == RecentLearning.Kind.EXAM_PREP
    // lateinit lets the click lambdas refer to the dialog they help create.
    lateinit var confirmation: DoubleSelectDialog

    confirmation = DoubleSelectDialog.newInstance(
        DoubleSelectConfig(
            title = getString(
                if (isExamPrep) R.string.ep_home_delete_title else R.string.recent_delete_title
            ),
            content = getString(
                if (isExamPrep) R.string.ep_home_delete_message else R.string.recent_delete_message
            ),
            leftButtonText = getString(R.string.Cancel),
            rightButtonText = getString(R.string.ep_home_delete),
            rightButtonColor = R.color.c_007aff,
            leftButtonColor = R.color.recent_failed_text,
        ),
        onLeftClick = {
            analytics.cancelled(record)
            confirmation.dismiss()
        },
        onRightClick = {
            confirmation.dismiss()
            onConfirm()
        },
    )
    confirmation.show(childFragmentManager, TAG)
    // Logged only after show, so the early return logs nothing.
    analytics.confirmShown(record)
}

private const val TAG = "recentDeleteConfirm"
