/*
 * Builds the home screen as one RecyclerView: a header (tools pager, snap-solve, tutor card and
 * recent-list status) followed by recent-learning rows rendered from the activity-scoped
 * NewHomeViewModel's recent LiveData. Guarded entries go through requestEntry, which records a
 * pending entry in HomeEntryContinuation and launches the matching StudyAccessGate. A gate's
 * allowed callback marks that entry granted, and the continuation holds openGrantedEntry as its
 * onGranted callback. Fragment results ("epDataChanged", "studySetCreateSource",
 * "recentFilterChanged") and user events feed back as view-model refresh or invalidate calls.
 * Visible rows go to failed-plan exposure tracking after scrolls, layouts, resume and unhide, and
 * the tool page and pending entry survive instance-state saves.
 */
package com.jalvofen.panda.ui.main.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.ToastUtils
import com.google.firebase.auth.FirebaseAuth
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.libbaseimpl.base.BaseVbFragment
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.gate.DenyReason
import com.jalvofen.panda.app.gate.StudyAccessGate
import com.jalvofen.panda.databinding.FragmentNewHomeBinding
import com.jalvofen.panda.databinding.ViewNewHomeContentBinding
import com.jalvofen.panda.ui.appweb.AppWebActivity
import com.jalvofen.panda.ui.appweb.AppWebDestination
import com.jalvofen.panda.ui.calculator.CalculatorActivity
import com.jalvofen.panda.ui.examprep.ExamPrepActivity
import com.jalvofen.panda.ui.main.MainActivity
import com.jalvofen.panda.ui.studyset.StudySetActivity
import com.jalvofen.panda.ui.studyset.StudySetCreationActivity
import com.jalvofen.panda.ui.studyset.StudySetSourceSheet
import com.jalvofen.panda.user.manager.UserEvent
import com.jalvofen.panda.user.manager.UserManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.CancellationException
import kotlin.math.max

class NewHomeFragment : BaseVbFragment<NewHomeViewModel, FragmentNewHomeBinding>() {

    /**
     * Scoped to requireActivity(), so the view model outlives this fragment's view and is the same
     * instance any other fragment of that activity gets for NewHomeViewModel.
     */
    override fun createViewModel(): NewHomeViewModel =
        ViewModelProvider(requireActivity())[NewHomeViewModel::class.java]

    private val currentBinding: FragmentNewHomeBinding?
        get() = bindingOrNull

    private val currentViewModel: NewHomeViewModel
        get() = mViewModel

    /**
     * True only while a view binding exists and the fragment is not hidden; it is handed to the
     * continuation as a lambda, so each read sees the current state.
     */
    private val isBindingActive: Boolean
        get() = currentBinding != null && !isHidden

    /**
     * Header binding, inflated in initView and cleared in onDestroyView; every method that touches
     * header views returns early while it is null.
     */
    private var contentBinding: ViewNewHomeContentBinding? = null
    private val recentAdapter = RecentAdapter()
    /**
     * Set just before a delete coroutine starts and reset in its finally block, so a second
     * request or confirmation is ignored while one delete is running.
     */
    private var deleting = false
    private val recentDeleteAnalytics = RecentDeleteAnalytics()
    /**
     * Shares the same analytics instance that the delete dialog and confirmDeleteRecord report to.
     */
    private val failedPlanExposure = FailedPlanExposure(recentDeleteAnalytics)
    /**
     * Created per view in initView and cancelled and cleared in onDestroyView, so grants can't
     * open anything once the view is gone.
     */
    private var continuation: HomeEntryContinuation? = null

    /**
     * Kept in a field so the exact instance can be removed in onDestroyView; reporting after every
     * layout pass counts rows that appear from data changes without any scroll.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        reportVisibleRows()
    }
    /**
     * Each gate pairs a key and subscription flag with two callbacks: any rejection goes to
     * showGateError, which cancels the pending entry, and the allowed callback marks only its own
     * entry granted.
     */
    private val recentGate = StudyAccessGate(
        owner = this,
        key = "home_recent_filter",
        requiresSubscription = false,
        onRejected = ::showGateError,
        onAllowed = ::grantRecentFilterEntry
    )
    private val examPrepGate = StudyAccessGate(
        owner = this,
        key = "home_exam_prep",
        requiresSubscription = false,
        onRejected = ::showGateError,
        onAllowed = ::grantExamPrepEntry
    )
    /**
     * The tutor and mini-games gates take their key and subscription requirement from the
     * AppWebDestination they lead to instead of literals.
     */
    private val tutorGate = StudyAccessGate(
        owner = this,
        key = AppWebDestination.TUTOR.gateKey,
        requiresSubscription = AppWebDestination.TUTOR.requiresSubscription,
        onRejected = ::showGateError,
        onAllowed = ::grantTutorEntry
    )
    private val miniGamesGate = StudyAccessGate(
        owner = this,
        key = AppWebDestination.MINI_GAMES.gateKey,
        requiresSubscription = AppWebDestination.MINI_GAMES.requiresSubscription,
        onRejected = ::showGateError,
        onAllowed = ::grantMiniGamesEntry
    )
    /**
     * Registered while the fragment is constructed, as the Activity Result API requires before the
     * fragment is started; every returned result, whatever its code, triggers an invalidate.
     */
    private val creationLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onStudySetActivityResult(result)
        }
    private val flashcardsGate = StudyAccessGate(
        owner = this,
        key = "home_flashcards",
        requiresSubscription = false,
        onRejected = ::showGateError,
        onAllowed = ::grantFlashcardsEntry
    )
    private val quizGate = StudyAccessGate(
        owner = this,
        key = "home_quiz",
        requiresSubscription = false,
        onRejected = ::showGateError,
        onAllowed = ::grantQuizEntry
    )
    private val guideGate = StudyAccessGate(
        owner = this,
        key = "home_study_guide",
        requiresSubscription = false,
        onRejected = ::showGateError,
        onAllowed = ::grantStudyGuideEntry
    )
    /**
     * Held as a field so the same callback can be unregistered from the pager in onDestroyView.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            updatePageIndicator(position)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        val parentBinding = currentBinding ?: return
        // A bundle invalidates only when its "uid" equals currentEntryUid(); a bundle without a
        // uid while no matching user is signed in also passes, since both sides are null.
        parentFragmentManager.setFragmentResultListener("epDataChanged", viewLifecycleOwner) { _, result ->
            if (result.getString("uid") == currentEntryUid()) {
                currentViewModel.invalidate()
            }
        }
        // The saved name is matched against the enum constants; a missing or unknown name yields
        // null, and then no pending state is restored at all.
        val pendingEntry = savedInstanceState?.getString("homePendingEntry")
            ?.let { name -> HomeEntryContinuation.Entry.entries.firstOrNull { it.name == name } }
        // Function references let the continuation read the uid and binding state at call time
        // rather than capturing values from this moment.
        continuation = HomeEntryContinuation(
            lifecycle = viewLifecycleOwner.lifecycle,
            currentUid = ::currentEntryUid,
            isBindingActive = { isBindingActive },
            onGranted = ::openGrantedEntry,
            pending = pendingEntry?.let {
                HomeEntryContinuation.Pending(
                    it,
                    savedInstanceState?.getString("homePendingSourceUid"),
                    savedInstanceState?.getString("homePendingGrantedUid")
                )
            }
        )
        parentFragmentManager.setFragmentResultListener(
            "studySetCreateSource",
            viewLifecycleOwner
        ) { _, result ->
            onStudySetCreateResult(result)
        }
        parentBinding.learningList.layoutManager = LinearLayoutManager(requireContext())
        // attachToRoot is false because the header adapter, not the inflater, places this view
        // inside the list.
        val binding = ViewNewHomeContentBinding.inflate(
            layoutInflater,
            parentBinding.learningList,
            false
        )
        contentBinding = binding
        // The header is adapter position 0 and recent rows follow, which is why reportVisibleRows
        // subtracts one from list positions.
        parentBinding.learningList.adapter = ConcatAdapter(HomeHeaderAdapter(binding.root), recentAdapter)
        parentBinding.learningList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                reportVisibleRows()
            }
        })
        parentBinding.learningList.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        // The listener pads the top for status bar and cutout; requestApplyInsets makes the system
        // dispatch insets again in case they were sent before the listener existed.
        ViewCompat.setOnApplyWindowInsetsListener(parentBinding.root, ::applyStatusBarPadding)
        ViewCompat.requestApplyInsets(parentBinding.root)

        parentBinding.calculator.clickNoRepeat { onCalculatorClick(it) }
        binding.snapSolve.clickNoRepeat { onSnapSolveClick(it) }
        binding.tutor.root.clickNoRepeat { onTutorClick(it) }
        parentFragmentManager.setFragmentResultListener(
            "recentFilterChanged",
            viewLifecycleOwner
        ) { _, result ->
            onRecentFilterChanged(result)
        }
        binding.allHistory.clickNoRepeat { onAllHistoryClick(it) }

        binding.toolsPager.adapter = ToolPagesAdapter(::onHomeToolSelected)
        // The pager height scales with font size but never shrinks below 184dp: at fontScale 1.3
        // and density 2 it is 184 × 1.3 × 2 = 478px, while fontScale 0.85 is raised to 1, giving
        // 368px.
        binding.toolsPager.layoutParams = binding.toolsPager.layoutParams.apply {
            height = dpToPx(184f * max(resources.configuration.fontScale, 1f))
        }
        binding.toolsPager.registerOnPageChangeCallback(pageChangeCallback)
        // The saved page defaults to 0 and is set without animation; the explicit indicator update
        // covers the case where the item doesn't change and no page-selected callback fires.
        binding.toolsPager.setCurrentItem(savedInstanceState?.getInt("toolPage") ?: 0, false)
        updatePageIndicator(binding.toolsPager.currentItem)
        // Runs after every layout of the tutor card: a 720px width at density 2 becomes 360dp and
        // is measured together with the font scale.
        binding.tutor.root.addOnLayoutChangeListener { _, left, _, right, _, _, _, _, _ ->
            val widthDp = (right - left) / resources.displayMetrics.density
            val measurement = NewHomeTutorLayout.measure(
                width = widthDp,
                fontScale = resources.configuration.fontScale
            )
            // Pivoting at the right edge and vertical centre makes the scaled artwork stay
            // anchored to the card's right side.
            binding.tutor.artwork.apply {
                pivotX = width.toFloat()
                pivotY = height / 2f
                scaleX = measurement.artworkScale
                scaleY = measurement.artworkScale
            }
            val copyWidth = dpToPx(measurement.copyWidth)
            // Layout params are updated only when the width differs, since each update requests
            // another layout and would otherwise repeat on every pass.
            if (binding.tutor.copy.layoutParams.width != copyWidth) {
                binding.tutor.copy.updateLayoutParams { width = copyWidth }
            }
        }

        // Observed with the view lifecycle owner, so the observer is dropped when the view is
        // destroyed and re-added with the next view.
        currentViewModel.recent.observe(viewLifecycleOwner) { state ->
            renderRecentState(state)
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // The collector runs in the view's lifecycle scope and stops with the view; every
            // event first tells the continuation the session changed, with logout reported
            // separately.
            UserManager.userEventFlow.collect { event ->
                if (event is UserEvent.LogoutSuccess) continuation?.loggedOut() else continuation?.sessionChanged()
                // A login failure still reaches the continuation but reloads no data.
                if (event is UserEvent.LoginFailure) return@collect
                // Only the two sync-success events do a full refresh; every other event
                // invalidates with false.
                if (event is UserEvent.LoginSyncSuccess || event is UserEvent.AnonymousSyncLoginSuccess) {
                    currentViewModel.refresh()
                } else {
                    currentViewModel.invalidate(false)
                }
            }
        }
    }

    /**
     * The history button shows the active filter; rows are records available in this release that
     * the filter includes, the status text shows only when no row remains, and the empty icon only
     * for a Ready state with no rows. For example, Ready with three study sets under the EXAM_PREP
     * filter leaves no rows, so the empty text and icon both show.
     */
    private fun renderRecentState(state: NewHomeViewModel.RecentState) {
        val binding = contentBinding ?: return
        binding.allHistory.setText(
            when (currentViewModel.filter) {
                RecentLearning.Filter.ALL -> R.string.new_home_all
                RecentLearning.Filter.STUDY_SETS -> R.string.new_home_study_sets
                RecentLearning.Filter.EXAM_PREP -> R.string.new_home_exam_prep
            }
        )
        val ready = state as? NewHomeViewModel.RecentState.Ready
        val empty = state is NewHomeViewModel.RecentState.Ready
        val records = ready?.records.orEmpty().filter {
            it.availableInCurrentRelease && currentViewModel.filter.includes(it)
        }
        binding.recentStatus.isGone = records.isNotEmpty()
        binding.emptyIcon.isGone = !empty || records.isNotEmpty()
        binding.recentStatus.setText(
            when (state) {
                NewHomeViewModel.RecentState.Loading -> R.string.new_home_loading
                NewHomeViewModel.RecentState.Error -> R.string.new_home_error
                else -> R.string.new_home_empty
            }
        )
        // Retry taps are wired only in the Error state; other states clear any earlier listener.
        binding.recentStatus.setOnClickListener(
            if (state is NewHomeViewModel.RecentState.Error) {
                View.OnClickListener { onRecentRetryClick(it) }
            } else {
                null
            }
        )
        recentAdapter.submit(records)
    }

    /**
     * Inner class so rows can use the fragment's resources, dpToPx and view model; selectedSwipe
     * tracks the one row whose swipe action is open.
     */
    private inner class RecentAdapter : RecyclerView.Adapter<RecentAdapter.Holder>() {
        var items: List<RecentLearning> = emptyList()
        private var selectedSwipe: RecentSwipeLayout? = null

        /**
         * Returns null outside the list, so position arithmetic in reportVisibleRows can't throw.
         */
        fun getItem(index: Int): RecentLearning? = items.getOrNull(index)

        inner class Holder(val swipe: RecentSwipeLayout) : RecyclerView.ViewHolder(swipe) {
            val row get() = swipe.row
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            // Rows are built in code with 20dp side margins and 8dp between rows; opening one
            // row's swipe routes through onSwipeOpened.
            val swipe = RecentSwipeLayout(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    marginStart = dpToPx(20f)
                    marginEnd = dpToPx(20f)
                    bottomMargin = dpToPx(8f)
                }
                onOpened = { onSwipeOpened(this@apply) }
            }
            return Holder(swipe)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            val binding = holder.row
            // onDelete is reassigned on every bind, so a recycled holder always deletes the item
            // it now shows.
            holder.swipe.bind(item.owned)
            holder.swipe.onDelete = { onDeleteRequested(item) }
            binding.title.text = item.title
            val kindName = getString(
                when (item.kind) {
                    RecentLearning.Kind.STUDY_SET -> R.string.new_home_study_set
                    RecentLearning.Kind.EXAM_PREP -> R.string.new_home_exam_prep
                    RecentLearning.Kind.LECTURE_NOTES -> R.string.new_home_lecture_notes
                    RecentLearning.Kind.QUIZ -> R.string.new_home_quiz
                }
            )
            // Failure wins over progress, and progress over the creation time; when the status
            // text is empty the subtitle is just the kind name, otherwise "kind · status".
            val status = when {
                item.failed -> getString(R.string.new_home_failed)
                item.progress != null -> getString(R.string.new_home_complete, item.progress)
                else -> RecentLearningTime.format(resources, item.createdAt)
            }
            binding.subtitle.text = if (status.isEmpty()) kindName else "$kindName · $status"
            // Exam prep icons are 40dp when public and 22dp otherwise; every other kind uses 24dp.
            binding.bindRecentIcon(
                record = item,
                sizeDp = if (item.kind == RecentLearning.Kind.EXAM_PREP) {
                    if (item.publicExam) 40 else 22
                } else {
                    24
                }
            )
            binding.failedTag.isGone = !item.failed
            binding.bindRecentProgress(item.progress)
            binding.root.clickNoRepeat {
                // While any row's swipe is open, a tap only closes it and opens nothing.
                val opened = selectedSwipe
                if (opened != null) {
                    opened.close()
                    selectedSwipe = null
                    return@clickNoRepeat
                }
                FirebaseLogger.logEvent(
                    "NewHome_StudySet_Click",
                    mapOf("set_id" to item.id)
                )
                val epId = item.epId
                // Only an unfailed exam prep with a non-blank epId that the view model says is
                // owned opens its plan, and then only if it has a location. Owned study sets open
                // their activity; everything else, failed exam preps included, shows the
                // unavailable message with the kind name.
                if (item.kind == RecentLearning.Kind.EXAM_PREP && !epId.isNullOrBlank() &&
                    !item.failed && currentViewModel.owns(item)
                ) {
                    val location = item.location
                    if (location != null) {
                        getMainActivity()?.openExamPrepPlan(location)
                    }
                } else if (item.kind == RecentLearning.Kind.STUDY_SET && currentViewModel.owns(item)) {
                    StudySetActivity.start(requireContext(), item.id)
                } else {
                    getMainActivity()?.showUnavailableHomeFeature(kindName)
                }
            }
        }

        override fun getItemCount(): Int = items.size

        fun submit(next: List<RecentLearning>) {
            // Any open swipe is closed first, since the submitted rows may move or disappear.
            selectedSwipe?.close()
            selectedSwipe = null
            val old = items
            val result = DiffUtil.calculateDiff(
                object : DiffUtil.Callback() {
                    override fun getOldListSize(): Int = old.size
                    override fun getNewListSize(): Int = next.size
                    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                        val oldItem = old[oldItemPosition]
                        val nextItem = next[newItemPosition]
                        // Rows match by id only when neither has an epId, otherwise by epId; a
                        // record with id "a" and no epId never matches one with id "a" and epId
                        // "x", so that change animates as remove plus insert.
                        return if (oldItem.epId == null && nextItem.epId == null) {
                            oldItem.id == nextItem.id
                        } else {
                            oldItem.epId == nextItem.epId
                        }
                    }
                    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                        old[oldItemPosition] == next[newItemPosition]
                }
            )
            // items is replaced before dispatching so the adapter callbacks triggered by the
            // dispatch read the new list.
            items = next
            result.dispatchUpdatesTo(this)
        }

        private fun onDeleteRequested(item: RecentLearning) {
            // Tracking is dropped before the request so the deleted row is no longer held as the
            // open swipe.
            selectedSwipe = null
            requestRecentDelete(item)
        }

        private fun onSwipeOpened(opened: RecentSwipeLayout) {
            // At most one row stays open: a different previously opened row is closed, and
            // reopening the same row keeps it.
            selectedSwipe?.takeIf { it !== opened }?.close()
            selectedSwipe = opened
        }
    }

    private fun requestRecentDelete(item: RecentLearning) {
        // A delete dialog appears only when no delete is running and the item is owned both by its
        // own flag and by the view model's check.
        if (deleting || !item.owned || !currentViewModel.owns(item)) return
        showRecentDeleteDialog(item, recentDeleteAnalytics) { confirmDeleteRecord(item) }
    }

    private fun confirmDeleteRecord(item: RecentLearning) {
        // Rechecked because state may change while the dialog is showing.
        if (deleting || !currentViewModel.owns(item)) return
        recentDeleteAnalytics.confirmed(item)
        deleting = true
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                currentViewModel.deleteRecord(item)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                ToastUtils.showShort(R.string.please_try_again_later)
            } finally {
                deleting = false
            }
        }
    }

    /**
     * Yields the Firebase uid only when UserManager reports a real login with the same user id; no
     * Firebase user, a non-real login or a mismatch gives null. This value scopes all
     * fragment-result checks and study-set sheets.
     */
    private fun currentEntryUid(): String? {
        val user = FirebaseAuth.getInstance().currentUser ?: return null
        val uid = user.uid ?: return null
        return uid.takeIf { UserManager.isRealLoggedIn() && it == UserManager.userInfo?.userId }
    }

    private fun onHomeToolSelected(tool: HomeTool) {
        FirebaseLogger.logEvent(
            "NewHome_CreateStudySet_Click",
            mapOf("item_name" to tool.eventName)
        )
        // Five tools go through guarded entries; any other tool only shows the unavailable message
        // with its label.
        when (tool) {
            HomeTool.MINI_GAMES -> requestEntry(HomeEntryContinuation.Entry.MINI_GAMES)
            HomeTool.EXAM_PREP -> requestEntry(HomeEntryContinuation.Entry.EXAM_PREP)
            HomeTool.FLASHCARDS -> requestEntry(HomeEntryContinuation.Entry.FLASHCARDS)
            HomeTool.QUIZ -> requestEntry(HomeEntryContinuation.Entry.QUIZ)
            HomeTool.STUDY_GUIDE -> requestEntry(HomeEntryContinuation.Entry.STUDY_GUIDE)
            else -> getMainActivity()?.showUnavailableHomeFeature(getString(tool.label))
        }
    }

    private fun requestEntry(entry: HomeEntryContinuation.Entry) {
        val continuation = continuation ?: return
        // The flag is true when UserManager reports a real login but no matching uid exists, for
        // example a missing Firebase user. The pending entry is recorded before the gate launches
        // so it exists before any gate callback marks it granted.
        continuation.start(
            entry,
            UserManager.isRealLoggedIn() && currentEntryUid() == null
        )
        when (entry) {
            HomeEntryContinuation.Entry.TUTOR -> tutorGate.launch()
            HomeEntryContinuation.Entry.MINI_GAMES -> miniGamesGate.launch()
            HomeEntryContinuation.Entry.RECENT_FILTER -> recentGate.launch()
            HomeEntryContinuation.Entry.EXAM_PREP -> examPrepGate.launch()
            HomeEntryContinuation.Entry.FLASHCARDS -> flashcardsGate.launch()
            HomeEntryContinuation.Entry.QUIZ -> quizGate.launch()
            HomeEntryContinuation.Entry.STUDY_GUIDE -> guideGate.launch()
        }
    }

    /**
     * Each gate's allowed callback reports only its own entry to the continuation.
     */
    private fun grantRecentFilterEntry() {
        continuation?.granted(HomeEntryContinuation.Entry.RECENT_FILTER)
    }

    private fun grantExamPrepEntry() {
        continuation?.granted(HomeEntryContinuation.Entry.EXAM_PREP)
    }

    private fun grantTutorEntry() {
        continuation?.granted(HomeEntryContinuation.Entry.TUTOR)
    }

    private fun grantMiniGamesEntry() {
        continuation?.granted(HomeEntryContinuation.Entry.MINI_GAMES)
    }

    private fun grantFlashcardsEntry() {
        continuation?.granted(HomeEntryContinuation.Entry.FLASHCARDS)
    }

    private fun grantQuizEntry() {
        continuation?.granted(HomeEntryContinuation.Entry.QUIZ)
    }

    private fun grantStudyGuideEntry() {
        continuation?.granted(HomeEntryContinuation.Entry.STUDY_GUIDE)
    }

    /**
     * Maps a granted entry to its destination; the three study-set tools share the source sheet
     * and differ only in the entrance string.
     */
    private fun openGrantedEntry(entry: HomeEntryContinuation.Entry) {
        when (entry) {
            HomeEntryContinuation.Entry.TUTOR -> AppWebActivity.start(requireContext(), AppWebDestination.TUTOR)
            HomeEntryContinuation.Entry.MINI_GAMES -> AppWebActivity.start(requireContext(), AppWebDestination.MINI_GAMES)
            HomeEntryContinuation.Entry.RECENT_FILTER -> showRecentFilter()
            HomeEntryContinuation.Entry.EXAM_PREP -> ExamPrepActivity.start(requireContext())
            HomeEntryContinuation.Entry.FLASHCARDS -> openStudySetSource("flashcards")
            HomeEntryContinuation.Entry.QUIZ -> openStudySetSource("quiz")
            HomeEntryContinuation.Entry.STUDY_GUIDE -> openStudySetSource("guide")
        }
    }

    /**
     * Every rejection drops the pending entry, but only invalid sessions and unavailable
     * entitlements show a toast; other reasons stay silent.
     */
    private fun showGateError(reason: DenyReason) {
        continuation?.cancel()
        if (reason == DenyReason.SESSION_INVALID || reason == DenyReason.ENTITLEMENT_UNAVAILABLE) {
            ToastUtils.showShort(R.string.please_try_again_later)
        }
    }

    private fun openStudySetSource(entrance: String) {
        // With no matching uid nothing opens; the uid passed to the sheet is what
        // onStudySetCreateResult compares against.
        val uid = currentEntryUid() ?: return
        StudySetSourceSheet.show(parentFragmentManager, uid, entrance)
    }

    private fun onStudySetCreateResult(result: Bundle) {
        // Results for a different uid than the current one are ignored; otherwise the entrance and
        // source strings from the bundle are forwarded to the creation activity.
        if (result.getString("uid") != currentEntryUid()) return
        val creationIntent =
            Intent(requireContext(), StudySetCreationActivity::class.java)
                .putExtra(
                    "createEntrance",
                    result.getString("entrance")
                )
                .putExtra(
                    "source",
                    result.getString("source")
                )
        creationLauncher.launch(creationIntent)
    }

    private fun onStudySetActivityResult(result: ActivityResult) {
        currentViewModel.invalidate()
    }

    private fun onRecentFilterChanged(result: Bundle) {
        // The bundle is not read; the last recent state is re-rendered with the filter now held by
        // the view model, and nothing happens if no state has arrived yet.
        currentViewModel.recent.value?.let(::renderRecentState)
    }

    private fun showRecentFilter() {
        // Skipped after state is saved, when a fragment transaction commit throws, and while the
        // sheet is already showing, so repeated grants don't stack copies.
        if (parentFragmentManager.isStateSaved || parentFragmentManager.findFragmentByTag("recentFilter") != null) return
        RecentFilterSheet().show(parentFragmentManager, "recentFilter")
    }

    private fun onRecentRetryClick(view: View) {
        currentViewModel.refresh()
    }

    private fun onAllHistoryClick(view: View) {
        requestEntry(HomeEntryContinuation.Entry.RECENT_FILTER)
    }

    private fun onTutorClick(view: View) {
        FirebaseLogger.logEvent("Home_whiteboard_Click")
        requestEntry(HomeEntryContinuation.Entry.TUTOR)
    }

    private fun onSnapSolveClick(view: View) {
        FirebaseLogger.logEvent("NewHome_SnapSolve_Click")
        getMainActivity()?.openHomePage(0)
    }

    private fun onCalculatorClick(view: View) {
        FirebaseLogger.logEvent("Home_Caculator")
        startActivity(Intent(requireContext(), CalculatorActivity::class.java))
    }

    private fun updatePageIndicator(page: Int) {
        val binding = contentBinding ?: return
        // Only two dots exist. With two pages on page 1, both show, the first 4dp wide in the
        // inactive colour and the second 10dp in the text colour; a single page or no adapter
        // (counted as 1) hides both.
        val pageCount = binding.toolsPager.adapter?.itemCount ?: 1
        listOf(binding.firstDot, binding.secondDot).forEachIndexed { index, dot ->
            dot.isVisible = pageCount > 1 && index < pageCount
            dot.layoutParams = dot.layoutParams.apply {
                width = dpToPx(if (index == page) 10f else 4f)
            }
            dot.shapeDrawableBuilder.setSolidColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (index == page) R.color.new_home_text else R.color.new_home_dot_inactive
                )
            ).intoBackground()
        }
        // Reads as one-based, so page 0 of 2 is described with 1 and 2.
        binding.toolsPager.contentDescription =
            getString(R.string.new_home_tool_page, page + 1, pageCount)
    }

    /**
     * Truncates toward zero: 20dp at density 2.625 is 52.5, which becomes 52px.
     */
    private fun dpToPx(value: Float): Int =
        (value * resources.displayMetrics.density).toInt()

    private fun applyStatusBarPadding(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(
            WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout()
        )
        // Keeps the existing bottom padding and returns the insets unconsumed, so child views
        // still receive them.
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, v.paddingBottom)
        return insets
    }

    private fun reportVisibleRows() {
        val parentBinding = currentBinding ?: return
        val list = parentBinding.learningList ?: return
        // Rows count as seen only while resumed, not hidden and actually on screen.
        if (!isResumed || isHidden || !list.isShown) return
        val layoutManager = list.layoutManager as? LinearLayoutManager ?: return
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        if (first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION) return
        // Position 0 is the header, so recent rows are offset by one.
        val visible = (max(first, 1)..last).mapNotNull { position ->
            recentAdapter.getItem(position - 1)
        }
        failedPlanExposure.rowsShown(currentEntryUid(), visible)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding drops any pending entry; exposure counts as visible only when shown and resumed,
        // and the report is posted to run after the next layout.
        if (hidden) continuation?.cancel()
        failedPlanExposure.setPageVisible(!hidden && isResumed)
        if (!hidden) currentBinding?.learningList?.post { reportVisibleRows() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        contentBinding?.let { outState.putInt("toolPage", it.toolsPager.currentItem) }
        // Without a pending entry no keys are written, so initView restores nothing.
        continuation?.pending?.let {
            outState.putString("homePendingEntry", it.entry.name)
            outState.putString("homePendingSourceUid", it.sourceUid)
            outState.putString("homePendingGrantedUid", it.grantedUid)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onPause() {
        // Visibility is turned off before the superclass pauses.
        failedPlanExposure.setPageVisible(false)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Each resume re-evaluates visibility, posts a fresh row report, logs the show event and
        // refreshes the view model.
        failedPlanExposure.setPageVisible(!isHidden)
        currentBinding?.learningList?.post { reportVisibleRows() }
        FirebaseLogger.logEvent("NewHome_Show")
        currentViewModel.refresh()
    }

    override fun onDestroyView() {
        // Tears down in order: layout listener, pending entry, pager callback, then both adapters
        // so the list and pager drop rows that hold views from this binding, before the header
        // binding is cleared.
        currentBinding?.learningList?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        continuation?.cancel()
        continuation = null
        contentBinding?.toolsPager?.unregisterOnPageChangeCallback(pageChangeCallback)
        contentBinding?.toolsPager?.adapter = null
        currentBinding?.learningList?.adapter = null
        contentBinding = null
        super.onDestroyView()
    }

    /**
     * Null when the host isn't MainActivity; callers use safe calls and then skip the action.
     */
    private fun getMainActivity(): MainActivity? = activity as? MainActivity
}
