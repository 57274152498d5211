/*
 * Shows the exam prep entries from the activity-shared recent list as a bottom sheet. Each recent
 * state rebuilds the rows and resizes the sheet. While a delete confirmation runs, busy blocks
 * closing, row taps and long presses, and the sheet stops being cancelable.
 */
package com.jalvofen.panda.ui.examprep

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.DialogExamPrepSheetBinding
import com.jalvofen.panda.databinding.ItemNewHomeRecentBinding
import com.jalvofen.panda.ui.main.home.HomeBottomSheet
import com.jalvofen.panda.ui.main.home.NewHomeViewModel
import com.jalvofen.panda.ui.main.home.NewHomeViewModel.RecentState
import com.jalvofen.panda.ui.main.home.RecentLearning

/** Bottom sheet listing the recent Exam Prep plans. */
class ExamPrepSheet : HomeBottomSheet<DialogExamPrepSheetBinding>() {
    private val homeViewModel by activityViewModels<NewHomeViewModel>()
    private val examPrepViewModel by viewModels<ExamPrepViewModel>()
    /**
     * Set only through the callback in confirmDelete.
     */
    private var busy = false

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) =
        DialogExamPrepSheetBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, state: Bundle?) {
        // Dismisses when the tab uid argument differs from the view model's uid, or when the
        // session is not valid.
        if (arguments?.getString(ARG_TAB_UID) != examPrepViewModel.uid || !examPrepViewModel.validSession()) {
            dismiss()
            return
        }
        binding.close.setOnClickListener { if (!busy) dismiss() }
        homeViewModel.recent.observe(viewLifecycleOwner) { render(it) }
    }

    private fun render(state: RecentState) {
        if (!examPrepViewModel.validSession()) {
            dismiss(); return
        }
        // Loading and Error give an empty list, so the status text shows instead of rows.
        val records = (state as? RecentState.Ready)?.records.orEmpty()
            .filter { it.kind == RecentLearning.Kind.EXAM_PREP }
        // Clearing first stops repeated emissions from stacking duplicate rows.
        binding.rows.removeAllViews()
        binding.scroll.isVisible = records.isNotEmpty()
        binding.status.isVisible = records.isEmpty()
        binding.status.setText(
            when (state) {
                RecentState.Loading -> R.string.new_home_loading
                RecentState.Error -> R.string.new_home_error
                is RecentState.Ready -> R.string.new_home_empty
            },
        )
        // Retry works only in the Error state. Taps in other states do nothing.
        binding.status.setOnClickListener { if (state is RecentState.Error) homeViewModel.refresh(true) }
        records.forEach { record ->
            ItemNewHomeRecentBinding.inflate(layoutInflater, binding.rows, false).also { row ->
                row.bindExamPrepPlan(record, true)
                row.root.setOnClickListener {
                    // Ownership and session are checked again at tap time, because they may have
                    // changed since this render.
                    if (!busy && homeViewModel.owns(record) && examPrepViewModel.validSession()) {
                        if (record.failed) ToastUtils.showShort(R.string.new_home_failed)
                        else record.location?.let {
                            dismiss()
                            ExamPrepActivity.start(requireContext(), ExamPrepRoute.plan(it))
                        }
                    }
                }
                row.root.setOnLongClickListener {
                    // The handler returns true even when it does nothing, so the long press is
                    // always consumed.
                    if (!busy && record.owned && homeViewModel.owns(record)) confirmDelete(record)
                    true
                }
                binding.rows.addView(row.root)
            }
        }
        val density = resources.displayMetrics.density
        // Each row takes 74 dp, less 8 dp for the last row, with a floor of 80. Three records give
        // 214 dp, and none gives 80. Adding 114 dp at density 2 gives 656 px. The result is capped
        // at 82% of the screen height.
        val contentHeight = (records.size * 74 - 8).coerceAtLeast(80)
        val desiredHeight = ((contentHeight + 114) * density).toInt()
        val maxHeight = (resources.displayMetrics.heightPixels * 0.82f).toInt()
        binding.root.layoutParams = binding.root.layoutParams.apply { height = minOf(maxHeight, desiredHeight) }
    }

    private fun confirmDelete(record: RecentLearning) {
        confirmExamPrepDelete(
            record,
            homeViewModel,
            examPrepViewModel,
            { busy = it; isCancelable = !it },
        )
    }

    companion object {
        private const val ARG_TAB_UID = "tabUid"

        fun show(manager: FragmentManager, uid: String) {
            // Skips when state is already saved, since showNow cannot commit then, or when a sheet
            // with this tag already exists.
            if (manager.isStateSaved || manager.findFragmentByTag("examPrepBusinessSheet") != null) return
            ExamPrepSheet().apply {
                arguments = Bundle().apply { putString(ARG_TAB_UID, uid) }
            }.showNow(manager, "examPrepBusinessSheet")
        }
    }
}
