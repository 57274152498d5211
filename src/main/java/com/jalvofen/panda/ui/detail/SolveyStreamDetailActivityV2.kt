/*
 * Shows a solved question's photo and its answer attempts, one pager page each, and serves as the
 * SolveDetailHelper for those pages. initView copies the intent extras into both the page view
 * model and the shared App.appResolveDetailViewModelV2, loads the stored attempts, orders them and
 * hands them to showAnswerAttempts. showAnswerAttempts owns answersPagerAdapter and
 * tabLayoutMediator, and applyReAnswerResult reads and replaces the same fields. Language switches
 * and regenerations create a new attempt through answerAttemptRepo inside lifecycleScope before
 * passing it on. Scroll-bottom listeners are kept in a list, and every one of them is called
 * whenever the outer scroll view cannot scroll further down.
 */
package com.jalvofen.panda.ui.detail

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayoutMediator
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.panda.app.App
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.data.model.bean.QuestionScan
import com.jalvofen.panda.databinding.ActivitySolveyStreamDetailBinding
import com.jalvofen.panda.ui.dialog.SolveLanguageDialog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

const val GL_MAX_SIZE = "gl_max_size"
const val MM_KV_SOLVE_ID = "mmkvSolveId"

/** Log tag of the V2 detail page and its helper files. */
internal const val TAG = "流式详情V2"

/**
 * The older streamed solve page (V2): the question photo on top and one [AnswerAttemptFragment]
 * page per answer attempt, fed by the app-wide [App.appResolveDetailViewModelV2]. Opened from
 * history rows of stream problems that are not V9, from pushes and from the legacy OCR page.
 */
class SolveyStreamDetailActivityV2 :
    BaseActivity<SolveyDetailViewModel, ActivitySolveyStreamDetailBinding>(), SolveDetailHelper {

    /**
     * Read by applyReAnswerResult so its log lines share this page's tag.
     */
    val logTag = TAG

    /**
     * Stays null until showAnswerAttempts first runs; applyReAnswerResult takes null to mean the
     * first regeneration and builds the whole page list itself.
     */
    var answersPagerAdapter: AnswersPagerAdapter? = null
    /**
     * Replaced on every rebind, always after detaching the previous one; it is detached again in
     * onDestroy.
     */
    var tabLayoutMediator: TabLayoutMediator? = null

    /** The model of the answer being regenerated through "more AI". */
    var reAnswerDisplayModel: String? = null

    /** Model tabs in display order; multi-model attempts are placed in this order. */
    var multiModelOptions: List<ModelOption> = MoreAIType.entries.map {
        // The same MoreAIType value fills the first three arguments, and the last two are fixed at
        // 0 and false.
        ModelOption(it.value, it.value, it.value, 0, false)
    }

    /**
     * Called in registration order each time the scroll view reports it is at the bottom.
     */
    private val scrollBottomListeners = mutableListOf<() -> Unit>()
    /**
     * Holds the occlusion layer's last requested visibility, so isNeedShowAnswerOcclusion does not
     * read the view.
     */
    private var occlusionVisible = false

    override fun initView(savedInstanceState: Bundle?) {
        val questionId = intent.getStringExtra(EXTRA_QUESTION_ID).orEmpty()
        val from = intent.getStringExtra(EXTRA_FROM).orEmpty()
        mViewModel.questionId = questionId
        mViewModel.from = from
        val resolve = App.appResolveDetailViewModelV2
        // A missing extra counts as single mode.
        resolve.isMultipleMode = intent.getBooleanExtra(EXTRA_MULTIPLE, false)
        // The OCR page has already handed its scan to the shared view model; it is kept.
        val scan = resolve.questionScan?.takeIf { it.questionId == questionId }
        resolve.setInitData(questionId, from, scan, intent.getStringExtra(EXTRA_PIC_PATH).orEmpty())
        resolve.updateSolveUnred()

        mDatabind.btnBack.setOnClickListener { finish() }
        // The ask bar opens the follow-up page on the answer shown, with no quick command (0).
        mDatabind.layoutSendAsk.setOnClickListener {
            val current = currentPage() ?: return@setOnClickListener
            // The current page is captured before the coroutine starts; only the jump itself runs
            // on Dispatchers.IO.
            lifecycleScope.launch(Dispatchers.IO) {
                jumpToSolveAskWithCommand(current.answerId, questionId, current.attemptNo, 0)
            }
        }
        mViewModel.solvedProblem.observe(this) { problem ->
            problem?.imagePath?.let { Glide.with(this).load(File(it)).into(mDatabind.viewImage) }
        }
        mViewModel.getSolveProblemByQuestionId()
        mViewModel.readProblem(questionId)
        // Checked on every scroll change: while scrolling down is blocked, every registered
        // listener runs.
        mDatabind.solveScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, _, _, _ ->
            if (!v.canScrollVertically(1)) scrollBottomListeners.forEach { it() }
        })
        lifecycleScope.launch { mViewModel.languageButtonState.collect(languageSwitchButtonCollector()) }
        lifecycleScope.launch {
            val attempts = mViewModel.answerAttemptRepo.loadAttempts(questionId)
            val pages = attempts.map { AnswerFragmentData(questionId, it.attemptNo, it.answerId, it.answerDisplayModel) }
            // Any attempt above 0 from a model other than Fennevan switches to model ordering;
            // attempts 0, 2, 1 that are all Fennevan are simply sorted to 0, 1, 2.
            val sorted = if (pages.any { it.attemptNo > 0 && it.answerDisplayModel != MoreAIType.Fennevan.value }) {
                buildMultiModelAnswers(pages)
            } else {
                pages.sortedBy { it.attemptNo }.toMutableList()
            }
            // A question without stored attempts gets attempt 0 from the view model, which then
            // starts it; the page list is read again afterwards.
            setupAnswerTabsAndStartAttempt(sorted.ifEmpty {
                val zero = resolve.ensureAttemptZeroExists(questionId, "", MoreAIType.Fennevan.value)
                mutableListOf(AnswerFragmentData(questionId, zero.attemptNo, zero.answerId, zero.answerDisplayModel))
            })
            // Reads the last page of the stored list, so a question with no stored attempts gets
            // no language button update here.
            sorted.lastOrNull()?.let { updateLanguageButtonState2(it.answerId) }
        }
    }

    /** Shows [pages] in the pager, one tab each. */
    fun setupAnswerTabs(pages: List<AnswerFragmentData>) = showAnswerAttempts(pages.toMutableList())

    /**
     * Builds a fresh adapter over pages on each call, shows the indicator only for two or more
     * pages, rebinds the tab mediator and jumps without animation to the last page.
     */
    fun showAnswerAttempts(pages: MutableList<AnswerFragmentData>) {
        val adapter = AnswersPagerAdapter(this, mViewModel.questionId, pages)
        answersPagerAdapter = adapter
        mDatabind.answersPager.adapter = adapter
        mDatabind.answersIndicator.visibility = if (pages.size > 1) View.VISIBLE else View.GONE
        tabLayoutMediator?.detach()
        tabLayoutMediator = TabLayoutMediator(mDatabind.answersIndicator, mDatabind.answersPager) { _, _ -> }
        tabLayoutMediator?.attach()
        if (pages.isNotEmpty()) mDatabind.answersPager.setCurrentItem(pages.lastIndex, false)
    }

    /** Orders attempts by the position of their model in [multiModelOptions], then by attempt number. */
    fun buildMultiModelAnswers(pages: List<AnswerFragmentData>): MutableList<AnswerFragmentData> {
        val order = multiModelOptions.map { it.id }
        // Models absent from the order map to Int.MAX_VALUE and sort after all known ones; with
        // order [A, B], pages B#1, A#2, A#0, null#3 become A#0, A#2, B#1, null#3.
        return pages.sortedWith(compareBy<AnswerFragmentData> {
            order.indexOf(it.answerDisplayModel).let { index -> if (index < 0) Int.MAX_VALUE else index }
        }.thenBy { it.attemptNo }).toMutableList()
    }

    /** Regenerates the answer [answerId] in [languageCode] as a new attempt in its place. */
    fun switchAnswerLanguage(answerId: String, languageCode: String) {
        val qid = mViewModel.questionId
        lifecycleScope.launch {
            val repo = mViewModel.answerAttemptRepo
            val answer = repo.getByAnswerId(answerId) ?: return@launch
            // An attempt with no stored model is treated as Fennevan, which also makes the switch
            // count as not multi-model.
            val model = answer.answerDisplayModel ?: MoreAIType.Fennevan.value
            App.appResolveDetailViewModelV2.setLanguageSwitching(true)
            // The new attempt keeps the source's attempt number and records answerId as the answer
            // it came from.
            val newAnswer = repo.createAttempt(qid, answer.questionType ?: 0, answer.attemptNo, answerId, model, languageCode)
            handleLanguageSwitchResult(qid, answer.attemptNo, newAnswer, model,
                model != MoreAIType.Fennevan.value, answerId, languageCode, answerId)
        }
    }

    fun updateLanguageButtonState2(answerId: String) = mViewModel.updateLanguageButtonState(answerId)

    fun renderLanguageButton(state: SolveyDetailViewModel.LanguageButtonState) {
        val button = mDatabind.layoutLanguageSwitch
        button.root.visibility = if (state.isVisible) View.VISIBLE else View.GONE
        button.tvLanguageText.text = state.displayText
        button.btnLanguageSwitch.isEnabled = state.isEnabled
        // The listener is rebound on each render, and the page is read at click time, so the
        // dialog targets the answer shown at that moment.
        button.btnLanguageSwitch.setOnClickListener {
            val current = currentPage() ?: return@setOnClickListener
            SolveLanguageDialog.newInstance(state.currentSolveLanguage).apply {
                onLanguageSelectedListener = handleLanguageButtonClickListener(current.answerId)
            }.show(supportFragmentManager, "SolveLanguageDialog")
        }
    }

    fun showToast(message: String) = ToastUtils.showShort(message)

    /**
     * Null when there is no adapter or when the pager's index falls outside the adapter's data.
     */
    private fun currentPage(): AnswerFragmentData? =
        answersPagerAdapter?.getAllData()?.getOrNull(mDatabind.answersPager.currentItem)

    // ---- SolveDetailHelper ----

    override fun updatePagerHeightForCurrentPage(isSave: Boolean, position: Int, modelType: String?) {
        // The arguments are ignored and the pager only remeasures, as in the two overrides below.
        mDatabind.answersPager.requestLayout()
    }

    override fun setPagerHeightWrap(position: Int, modelType: String?) {
        mDatabind.answersPager.requestLayout()
    }

    override fun resetPagerHeightForFragment(answerId: String) {
        mDatabind.answersPager.requestLayout()
    }

    override fun scrollOuterToBottom() {
        // Posted so the scroll runs after pending layout and lands on the bottom of the content as
        // laid out.
        mDatabind.solveScrollView.post { mDatabind.solveScrollView.fullScroll(View.FOCUS_DOWN) }
    }

    override fun addScrollBottomListener(listener: () -> Unit) {
        scrollBottomListeners += listener
    }

    /**
     * True only while the scroll view is already at its bottom.
     */
    override fun isAutoScrollEnabled(): Boolean = !mDatabind.solveScrollView.canScrollVertically(1)

    override fun showBottomAsk() {
        mDatabind.layoutSendAsk.visibility = View.VISIBLE
    }

    override fun disableBottomAsk() {
        mDatabind.layoutSendAsk.visibility = View.GONE
    }

    /**
     * Zero before the first adapter exists.
     */
    override fun getAttemptCount(): Int = answersPagerAdapter?.itemCount ?: 0

    override fun setFeedback(feedBack: String) = mViewModel.setFeedback(feedBack, mViewModel.questionId)

    override fun setLayoutAnswerOcclusion(visible: Boolean) {
        occlusionVisible = visible
        mDatabind.layoutAnswerOcclusion.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun isNeedShowAnswerOcclusion(): Boolean = occlusionVisible

    override fun performReAnswer(
        attemptNo: Int, fromAnswerId: String, selectedTags: List<String>,
        userInput: String, imageUris: List<Uri>, isHaveSubmit: Boolean
    ) {
        val qid = mViewModel.questionId
        lifecycleScope.launch {
            val repo = mViewModel.answerAttemptRepo
            val attempts = repo.loadAttempts(qid)
            // At most two regenerations per question: attempt 0 plus two more.
            if (attempts.size >= 3) {
                showMaxRegenerationsToast()
                return@launch
            }
            val from = repo.getByAnswerId(fromAnswerId)
            // With no source record, the regeneration uses Fennevan and question type 0.
            val model = from?.answerDisplayModel ?: MoreAIType.Fennevan.value
            // One above the highest stored number rather than the count: stored attempts 0 and 2
            // give 3, and none gives 1.
            val nextAttemptNo = (attempts.maxOfOrNull { it.attemptNo } ?: 0) + 1
            val answer = repo.createAttempt(qid, from?.questionType ?: 0, nextAttemptNo, fromAnswerId, model)
            LogUtils.debugInfo(logTag, "重新作答: attemptNo=$nextAttemptNo, from=$fromAnswerId")
            applyReAnswer(false, model, AnswerFragmentData(qid, nextAttemptNo, answer.answerId, model),
                attempts, qid, answer, fromAnswerId, nextAttemptNo, selectedTags, userInput, imageUris)
        }
    }

    override fun onDestroy() {
        // Detached before super.onDestroy, so the mediator stops observing the pager and its
        // adapter.
        tabLayoutMediator?.detach()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_QUESTION_ID = "questionId"
        private const val EXTRA_FROM = "from"
        private const val EXTRA_PIC_PATH = "picPath"
        private const val EXTRA_MULTIPLE = "isMultipleMode"

        /**
         * A null isMultipleMode is sent as false, and a null picPath is read back through orEmpty
         * in initView.
         */
        fun toSolveyStreamDetailActivity(
            context: Context,
            questionId: String,
            from: String = "history",
            picPath: String? = null,
            isMultipleMode: Boolean? = false
        ) {
            context.startActivity(
                Intent(context, SolveyStreamDetailActivityV2::class.java)
                    .putExtra(EXTRA_QUESTION_ID, questionId)
                    .putExtra(EXTRA_FROM, from)
                    .putExtra(EXTRA_PIC_PATH, picPath)
                    .putExtra(EXTRA_MULTIPLE, isMultipleMode == true)
            )
        }

        /** Opens the page of a question the OCR page has just scanned (and started solving). */
        fun toSolveyStreamDetailActivity(
            context: Context,
            questionScan: QuestionScan,
            from: String,
            picPath: String?,
            isMultipleMode: Boolean?
        ) = toSolveyStreamDetailActivity(context, questionScan.questionId, from, picPath, isMultipleMode)
    }
}
