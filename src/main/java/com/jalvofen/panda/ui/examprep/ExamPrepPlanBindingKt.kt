/*
 * Binds an exam-prep plan record into a recent-learning row, and runs the delete flow for such a
 * record from a fragment. The binding builds the subtitle from a time or not-started label and a
 * progress or failed label, and restyles the row when it appears in a sheet. Deletion goes through
 * the shared recent-delete dialog, checks ownership and the session, then deletes through the home
 * view model in a coroutine, reporting busy state around it.
 */
package com.jalvofen.panda.ui.examprep

import android.content.Context
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.ItemNewHomeRecentBinding
import com.jalvofen.panda.ui.main.home.NewHomeViewModel
import com.jalvofen.panda.ui.main.home.RecentDeleteAnalytics
import com.jalvofen.panda.ui.main.home.showRecentDeleteDialog
import com.jalvofen.panda.ui.main.home.RecentLearning
import com.jalvofen.panda.ui.main.home.bindRecentIcon
import com.jalvofen.panda.ui.main.home.bindRecentProgress
import com.jalvofen.panda.ui.main.home.RecentLearningTime
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

fun ItemNewHomeRecentBinding.bindExamPrepPlan(
    record: RecentLearning,
    inSheet: Boolean = false,
) {
    val ctx: Context = root.context
    var time = RecentLearningTime.format(root.resources, record.createdAt)
    title.text = record.title
    bindRecentIcon(record, if (record.publicExam) 40 else 22)
    // A plan that has not been started shows that in place of its date
    if (!record.failed && record.progress == 0) {
        time = ctx.getString(R.string.ep_home_not_started)
    }
    // A failed record shows the failed label even if it has progress; with no progress and no
    // failure the empty string is filtered out below, so the subtitle is just the time with no " ·
    // " separator.
    val progress = when {
        record.failed -> ctx.getString(R.string.new_home_failed)
        record.progress != null -> ctx.getString(R.string.ep_home_progress, record.progress)
        else -> ""
    }
    subtitle.text = listOf(time, progress)
        .filter { it.isNotEmpty() }
        .joinToString(" · ")
    // A failed record passes null instead of its progress value.
    bindRecentProgress(if (record.failed) null else record.progress)
    // The failed tag stays hidden here; failure appears only in the subtitle text.
    failedTag.isGone = true
    if (inSheet) {
        // 66 dp in pixels, so at density 2.0 this is 132 px, set on both the root and its first
        // child.
        val minHeight = (66 * root.resources.displayMetrics.density).toInt()
        root.minimumHeight = minHeight
        (root.getChildAt(0) as ViewGroup).minimumHeight = minHeight
        root.shapeDrawableBuilder
            .setSolidColor(ContextCompat.getColor(ctx, R.color.ep_sheet_row))
            .intoBackground()
    }
}

fun Fragment.confirmExamPrepDelete(
    record: RecentLearning,
    home: NewHomeViewModel,
    network: ExamPrepViewModel,
    onBusy: (Boolean) -> Unit = {},
    onDeleted: () -> Unit = {},
) {
    val analytics = RecentDeleteAnalytics()
    showRecentDeleteDialog(record, analytics) {
        // If any check fails, the dialog action does nothing: no confirmed event, no busy state,
        // no delete.
        if (record.owned && home.owns(record) && network.validSession()) {
            analytics.confirmed(record)
            onBusy(true)
            // The coroutine is tied to the fragment's view lifecycle, so it is cancelled when the
            // view is destroyed.
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    // A false result ends quietly, without onDeleted or a toast.
                    if (home.deleteRecord(record)) {
                        onDeleted()
                    }
                } catch (exception: CancellationException) {
                    // Cancellation is rethrown so that it is not shown as an error toast.
                    throw exception
                } catch (_: Exception) {
                    ToastUtils.showShort(R.string.please_try_again_later)
                } finally {
                    onBusy(false)
                }
            }
        }
    }
}
