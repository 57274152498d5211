/*
 * Shows a bottom sheet with one row per recent-learning filter and the number of current recent
 * records each filter matches. The rows are rebuilt whenever the activity-scoped view model
 * publishes a new recent state. Tapping a row stores that filter on the shared view model, logs an
 * analytics event, posts an empty fragment result and closes the sheet.
 */
package com.jalvofen.panda.ui.main.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.databinding.DialogRecentFilterBinding
import com.jalvofen.panda.databinding.ItemRecentFilterBinding

class RecentFilterSheet : HomeBottomSheet<DialogRecentFilterBinding>() {

    private val viewModel by activityViewModels<NewHomeViewModel>()

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): DialogRecentFilterBinding = DialogRecentFilterBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observing with the view lifecycle rebuilds every row on each new state while the view
        // exists.
        viewModel.recent.observe(viewLifecycleOwner) { populateFilters(it) }
    }

    private fun populateFilters(state: NewHomeViewModel.RecentState) {
        // Any state other than Ready yields an empty list, so every row then shows a count of
        // zero.
        val records = (state as? NewHomeViewModel.RecentState.Ready)?.records.orEmpty()
            .filter(RecentLearning::availableInCurrentRelease)
        // Clearing first stops repeated emissions from stacking duplicate rows.
        binding.options.removeAllViews()
        // Labels are picked by the filter's position in Filter.entries, so this list's order must
        // follow the entries' order.
        val labels = listOf(
            R.string.new_home_all,
            R.string.new_home_study_sets,
            R.string.new_home_exam_prep,
        )
        RecentLearning.Filter.entries.forEachIndexed { index, filter ->
            val row = ItemRecentFilterBinding.inflate(layoutInflater, binding.options, false)
            row.title.text = getString(
                R.string.new_home_filter_count,
                getString(labels[index]),
                records.count(filter::includes),
            )
            row.checked.isVisible = viewModel.filter == filter
            row.root.isSelected = viewModel.filter == filter
            row.root.setOnClickListener {
                viewModel.filter = filter
                FirebaseLogger.logEvent(
                    "AS_iOS_ChangeSet_Changed",
                    mapOf("type" to filter.name.lowercase()),
                )
                parentFragmentManager.setFragmentResult("recentFilterChanged", Bundle())
                dismiss()
            }
            binding.options.addView(row.root)
            // Dividers go only between rows, never after the last label.
            if (index < labels.lastIndex) {
                binding.options.addView(View(requireContext()).apply {
                    setBackgroundResource(R.color.divider_secondary)
                    // This is one dp rounded down to whole pixels but never zero: density 2.75
                    // gives 2 px, and density 0.75 gives 1 px.
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        resources.displayMetrics.density.toInt().coerceAtLeast(1),
                    )
                })
            }
        }
    }
}
