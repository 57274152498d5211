/*
 * Builds the exam-prep home tab from two sources: a "my prep" list of up to three exam-prep plans
 * from the activity-scoped NewHomeViewModel, and a course catalog grouped by family from this
 * fragment's own view model state. Pull-to-refresh reloads both sources, and onResume requests a
 * refresh of both. Each plan or catalog change tears down and rebuilds the affected views, and
 * filterScrollX carries the subject strip position across rebuilds. Exposure tracking depends on
 * lifecycle order: onResume, onPause and onHiddenChanged set the page visibility on planExposure,
 * and reportExposure then runs on scroll, on row layout and after posts. All navigation goes
 * through navigate, which requires a valid session and a resumed fragment.
 */
package com.jalvofen.panda.ui.examprep

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.libbaseimpl.base.BaseVbFragment
import com.jalvofen.libbaseimpl.ext.init
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.databinding.FragmentExamPrepHomeBinding
import com.jalvofen.panda.databinding.ItemExamPrepCourseBinding
import com.jalvofen.panda.databinding.ItemExamPrepFilterBinding
import com.jalvofen.panda.databinding.ItemExamPrepGroupBinding
import com.jalvofen.panda.databinding.ItemNewHomeRecentBinding
import com.jalvofen.panda.ui.main.home.FailedPlanExposure
import com.jalvofen.panda.ui.main.home.NewHomeViewModel
import com.jalvofen.panda.ui.main.home.RecentLearning
import com.jalvofen.panda.ui.main.home.RecentLearningIllustration
import java.text.NumberFormat
import java.util.Locale

class ExamPrepHomeFragment : BaseVbFragment<ExamPrepHomeViewModel, FragmentExamPrepHomeBinding>() {
    /**
     * Scoped to the activity, so the same instance and its recent-plan data are shared with the
     * hosting activity's other fragments.
     */
    private val newHomeViewModelLazy: NewHomeViewModel by activityViewModels()
    private val examPrepViewModelLazy: ExamPrepViewModel by viewModels()
    private val examPrepViewModel get() = examPrepViewModelLazy
    private val newHomeViewModel get() = newHomeViewModelLazy
    /**
     * Gets page visibility from the lifecycle callbacks below and the visible plan rows from
     * reportExposure.
     */
    private val planExposure = FailedPlanExposure()
    /**
     * Set through the callback passed to confirmExamPrepDelete, and blocks a second delete prompt
     * while it is true.
     */
    private var deleteInProgress = false
    /**
     * Kept on the fragment rather than on a view so the subject strip can be scrolled back to the
     * same offset after renderCatalog rebuilds it.
     */
    private var filterScrollX = 0
    private val currentBinding get() = bindingOrNull
    /**
     * Held in a field so that onDestroyView can remove this exact instance.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { reportExposure() }

    private class CourseAdapter(
        private val courses: List<ExamPrepCourse>,
        private val select: (ExamPrepCourse) -> Unit
    ) : RecyclerView.Adapter<CourseAdapter.Holder>() {
        class Holder(val binding: ItemExamPrepCourseBinding) :
            RecyclerView.ViewHolder(binding.root)

        companion object {
            /**
             * 999 is formatted with the default locale's integer grouping, 2000 becomes "2k" and
             * 2500 becomes "2.5k". Locale.US makes the decimal separator a dot.
             */
            private fun formatCount(value: Int) = if (value < 1000) {
                NumberFormat.getIntegerInstance().format(value.toLong())
            } else if (value % 1000 == 0) {
                "${value / 1000}k"
            } else {
                String.format(Locale.US, "%.1fk", value / 1000.0)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemExamPrepCourseBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = courses.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val course = courses[position]
            val binding = holder.binding
            // Splits a trailing year from the title, so "AP Biology 2025" shows "AP Biology" with
            // year "2025". Only years 2000 to 2099 that follow whitespace at the end match.
            // Without a match the full title is shown and the year is empty.
            val match = Regex("\\s+(20[0-9]{2})$").find(course.title)
            binding.title.text = course.title.substring(0, match?.range?.first ?: course.title.length)
            binding.title.setLines(if (course.family == "ADMISSIONS") 1 else 2)
            binding.year.text = match?.groupValues?.get(1).orEmpty()
            binding.icon.setImageResource(
                RecentLearningIllustration.resource(course.examCode, course.title)
            )
            // Only the counts that are present are joined with " · ". If both are null the summary
            // is empty.
            binding.summary.text = listOfNotNull(
                course.videos?.let { binding.root.context.getString(R.string.ep_home_videos, formatCount(it)) },
                course.questions?.let { binding.root.context.getString(R.string.ep_home_questions, formatCount(it)) }
            ).joinToString(" · ")
            // Set again on every bind so that a recycled holder never opens the course it showed
            // before.
            binding.root.setOnClickListener { select(course) }
        }
    }

    override fun initView(state: Bundle?) {
        val binding = checkNotNull(currentBinding)
        // Pads the left, top and right for the status bar and display cutout, and keeps the
        // existing bottom padding. The insets are returned unconsumed, so child views still
        // receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { root, windowInsets ->
            val safeInsets = windowInsets.getInsets(
                WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout()
            )
            root.setPadding(
                safeInsets.left,
                safeInsets.top,
                safeInsets.right,
                root.paddingBottom
            )
            windowInsets
        }
        ViewCompat.requestApplyInsets(binding.root)
        binding.create.setOnClickListener { openCreate("header") }
        binding.createFirst.setOnClickListener { openCreate("empty_state") }
        binding.seeAll.setOnClickListener {
            navigate(ExamPrepRoute.list())
        }
        // Pull-to-refresh starts only when the scroll view is at the top, because
        // canScrollVertically(-1) is true whenever the content has been scrolled down.
        binding.refreshLayout.setOnChildScrollUpCallback { _, _ -> binding.scroll.canScrollVertically(-1) }
        binding.refreshLayout.init {
            // refreshAll gets one lambda that awaits the shared home data and a trailing one that
            // awaits the exam-prep view model.
            mViewModel.refreshAll({ newHomeViewModel.refreshAndAwait() }) {
                mViewModel.refreshAndAwait(examPrepViewModel)
            }
        }
        mViewModel.refreshing.observe(viewLifecycleOwner) {
            binding.refreshLayout.isRefreshing = it
        }
        mViewModel.refreshFailed.observe(viewLifecycleOwner) {
            // The toast appears only while the tab is visible to the user and the session is
            // valid.
            if (isResumed && !isHidden && examPrepViewModel.validSession()) {
                ToastUtils.showShort(R.string.please_try_again_later)
            }
        }
        newHomeViewModel.recent.observe(viewLifecycleOwner) { renderPlans(it) }
        binding.scroll.setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _, _, _, _, _ -> reportExposure() }
        )
        // Reports exposure after every layout of the rows, for example right after renderPlans
        // adds them.
        binding.myPrepRows.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        newHomeViewModel.revision.observe(viewLifecycleOwner) {
            // Only positive revisions trigger a catalog refresh, and that call passes true.
            if (it > 0) mViewModel.refresh(examPrepViewModel, true)
        }
        mViewModel.state.observe(viewLifecycleOwner) { renderCatalog(it) }
    }

    override fun onDestroyView() {
        // Removed before super while the binding still exists, so the listener does not outlive
        // the view.
        currentBinding?.myPrepRows?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The page counts as visible only when it is both shown and resumed. The post lets the
        // exposure check run after layout.
        planExposure.setPageVisible(!hidden && isResumed)
        if (!hidden) currentBinding?.myPrepRows?.post(::reportExposure)
    }

    override fun onPause() {
        planExposure.setPageVisible(false)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        planExposure.setPageVisible(!isHidden)
        currentBinding?.myPrepRows?.post(::reportExposure)
        FirebaseLogger.logEvent("Home_Exam_TAB")
        // Each resume asks both view models to refresh.
        newHomeViewModel.refresh()
        mViewModel.refresh(examPrepViewModel)
    }

    private fun openCreate(source: String) {
        FirebaseLogger.logEvent("Exam_TAB_Create", mapOf("source" to source))
        navigate(ExamPrepRoute.create())
    }

    private fun renderCatalog(state: ExamPrepHomeViewModel.State) {
        val binding = currentBinding ?: return
        // The whole catalog is rebuilt on every render, including the render triggered by a chip
        // tap.
        binding.catalog.removeAllViews()
        // The skeleton appears only on a first load. Cached courses stay visible while a reload
        // runs.
        binding.catalogSkeleton.visibility =
            if (state.loading && state.courses.isEmpty()) View.VISIBLE else View.GONE
        binding.catalogStatus.visibility = if (state.failed) View.VISIBLE else View.GONE
        // The title shows when courses exist, or while a load runs without a failure. The subtitle
        // follows the title's visibility.
        binding.catalogTitle.visibility =
            if (state.courses.isNotEmpty() || (!state.failed && state.loading)) View.VISIBLE else View.GONE
        binding.catalogSubtitle.visibility =
            if (binding.catalogTitle.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        // Loading takes priority over failure, so a state that is both loading and failed shows
        // the loading text in the visible status view.
        binding.catalogStatus.setText(
            when {
                state.loading -> R.string.new_home_loading
                state.failed -> R.string.new_home_error
                else -> R.string.ep_home_no_courses
            }
        )
        // Uses the state captured by this render and retries only if that state had failed.
        binding.catalogStatus.setOnClickListener {
            if (state.failed) mViewModel.refresh(examPrepViewModel)
        }
        // Groups appear in this fixed order. Courses whose family is none of these three are not
        // shown.
        listOf(
            "ADMISSIONS" to R.string.ep_home_admissions,
            "AP" to R.string.ep_home_ap,
            "OTHER" to R.string.ep_home_other
        ).forEach { (family, title) ->
            val courses = state.courses.filter { it.family == family }
            // Families without courses get no group view.
            if (courses.isEmpty()) return@forEach
            val group = ItemExamPrepGroupBinding.inflate(layoutInflater, binding.catalog, false)
            group.title.setText(title)
            group.filterScroll.visibility = if (family == "AP") View.VISIBLE else View.GONE
            if (family == "AP") {
                listOf(
                    "all" to R.string.ep_home_all,
                    "math" to R.string.ep_home_math,
                    "science" to R.string.ep_home_science,
                    "arts" to R.string.ep_home_arts,
                    "language" to R.string.ep_home_language,
                    "social" to R.string.ep_home_social,
                    "business" to R.string.ep_home_business,
                    "engineering" to R.string.ep_home_engineering
                ).forEach { (code, label) ->
                    val chip = ItemExamPrepFilterBinding.inflate(
                        layoutInflater,
                        group.filters,
                        false
                    ).root
                    chip.setText(label)
                    // The selected chip is the one whose code equals mViewModel.subject.
                    chip.isSelected = code == mViewModel.subject
                    chip.setTextColor(
                        resources.getColor(
                            if (chip.isSelected) {
                                R.color.ep_home_chip_selected_text
                            } else {
                                R.color.ep_home_chip_text
                            },
                            null
                        )
                    )
                    chip.shapeDrawableBuilder
                        .setSolidColor(
                            resources.getColor(
                                if (chip.isSelected) {
                                    R.color.ep_home_chip_selected_bg
                                } else {
                                    R.color.ep_home_chip_bg
                                },
                                null
                            )
                        )
                        .intoBackground()
                    chip.setOnClickListener {
                        mViewModel.subject = code
                        // Keep the tapped chip centred in the filter strip after re-rendering
                        filterScrollX = (
                            chip.left +
                                chip.width / 2 -
                                group.filterScroll.width / 2
                            ).coerceAtLeast(0)
                        // Re-renders from the state captured by this render, not from
                        // mViewModel.state.value.
                        renderCatalog(state)
                    }
                    group.filters.addView(chip)
                }
                // Posted so the scroll happens after the new chips have a width, restoring the
                // offset computed on the last tap.
                group.filterScroll.post { group.filterScroll.scrollTo(filterScrollX, 0) }
            }
            // Only AP courses are filtered. With subject "math" just AP courses whose subject is
            // "math" remain, and "all" keeps every AP course.
            val visibleCourses = courses.filter {
                family != "AP" ||
                    mViewModel.subject == "all" ||
                    it.subject == mViewModel.subject
            }
            group.empty.visibility =
                if (visibleCourses.isEmpty()) View.VISIBLE else View.GONE
            group.courses.layoutManager = GridLayoutManager(requireContext(), 2)
            // Taps do nothing while the catalog is loading or failed. A tapped course must also
            // still be in the current state, compared by equality.
            val catalogInteractive = !state.loading && !state.failed
            group.courses.adapter = CourseAdapter(visibleCourses) { selected ->
                if (catalogInteractive && mViewModel.state.value?.courses?.contains(selected) == true) {
                    navigate(mViewModel.courseRoute(selected))
                }
            }
            binding.catalog.addView(group.root)
        }
    }

    private fun navigate(route: ExamPrepRoute) {
        // Does nothing without a valid session or when the fragment is not resumed. The "list"
        // entry opens a sheet, and every other route starts an activity.
        if (!examPrepViewModel.validSession() || !isResumed) return
        if (route.entry == "list") {
            ExamPrepSheet.show(parentFragmentManager, examPrepViewModel.uid)
        } else {
            ExamPrepActivity.start(requireContext(), route)
        }
    }

    private fun renderPlans(state: NewHomeViewModel.RecentState) {
        val binding = currentBinding ?: return
        val loaded = state is NewHomeViewModel.RecentState.Ready
        // Plans come only from a Ready state and are kept only if their kind is EXAM_PREP. Any
        // other state yields an empty list.
        val plans = (state as? NewHomeViewModel.RecentState.Ready)
            ?.records
            ?.orEmpty()
            .orEmpty()
            .filter { it.kind == RecentLearning.Kind.EXAM_PREP }
        // The header create button needs at least one plan. The first-plan button appears only
        // when the load finished with no plans, never while loading or after an error.
        binding.create.visibility = if (plans.isEmpty()) View.GONE else View.VISIBLE
        binding.createFirst.visibility =
            if (loaded && plans.isEmpty()) View.VISIBLE else View.GONE
        binding.listSkeleton.visibility =
            if (state is NewHomeViewModel.RecentState.Loading) View.VISIBLE else View.GONE
        binding.listStatus.visibility =
            if (state is NewHomeViewModel.RecentState.Error) View.VISIBLE else View.GONE
        binding.listStatus.setText(
            if (state is NewHomeViewModel.RecentState.Error) {
                R.string.new_home_error
            } else {
                R.string.new_home_loading
            }
        )
        binding.listStatus.setOnClickListener {
            if (state is NewHomeViewModel.RecentState.Error) newHomeViewModel.refresh()
        }
        binding.myPrepHeader.visibility = if (plans.isEmpty()) View.GONE else View.VISIBLE
        // With five plans, three rows are shown along with the see-all link.
        binding.seeAll.visibility = if (plans.size > 3) View.VISIBLE else View.GONE
        binding.myPrepRows.removeAllViews()
        plans.take(3).forEach { plan ->
            val row = ItemNewHomeRecentBinding.inflate(layoutInflater, binding.myPrepRows, false)
            row.bindExamPrepPlan(plan)
            // reportExposure reads this tag to learn which plan a row shows.
            row.root.tag = plan
            row.root.setOnClickListener {
                // A click is ignored unless the view model owns the plan. A failed plan only shows
                // a toast, and a plan without a location does nothing.
                if (!newHomeViewModel.owns(plan)) return@setOnClickListener
                if (plan.failed) {
                    ToastUtils.showShort(R.string.new_home_failed)
                    return@setOnClickListener
                }
                val location = plan.location ?: return@setOnClickListener
                FirebaseLogger.logEvent(
                    "study_plan_list_click",
                    mapOf("ep_id" to location.epId, "status" to location.status.orEmpty())
                )
                navigate(ExamPrepRoute.plan(location))
            }
            // Always returns true, so the long press is consumed even when no delete prompt opens.
            row.root.setOnLongClickListener {
                if (!deleteInProgress && plan.owned && newHomeViewModel.owns(plan)) {
                    confirmExamPrepDelete(plan, newHomeViewModel, examPrepViewModel, {
                        deleteInProgress = it
                    })
                }
                true
            }
            binding.myPrepRows.addView(row.root)
        }
    }

    // Reports the plan rows currently visible inside the scroll viewport
    private fun reportExposure() {
        val binding = currentBinding ?: return
        // Nothing is reported while the page is paused, hidden or its scroll view is not shown.
        if (!isResumed || isHidden || !binding.scroll.isShown) return
        val viewport = Rect()
        binding.scroll.getHitRect(viewport)
        // A row counts as visible when it is shown and at least part of it lies inside its local
        // visible rectangle.
        val visible = (0 until binding.myPrepRows.childCount)
            .map(binding.myPrepRows::getChildAt)
            .filter { it.isShown && it.getLocalVisibleRect(Rect()) }
            .mapNotNull { it.tag as? RecentLearning }
        // An empty hit rectangle, as before the scroll view has been laid out, skips the report.
        if (viewport.isEmpty) return
        // An empty uid is passed on as null.
        planExposure.rowsShown(examPrepViewModel.uid.ifEmpty { null }, visible)
    }
}
