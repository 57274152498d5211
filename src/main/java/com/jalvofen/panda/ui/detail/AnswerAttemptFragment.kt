/*
 * Shows one answer attempt of a question on its own page, built either from a finished attempt
 * stored in the local database or from a live stream of solve events. For normal questions with
 * the remote-config flag on, handleWebViewEvent turns each event into JSON for one TeXViewV2 web
 * container. Otherwise non-error events are queued, and processNextEvent builds native TeXViews
 * one at a time, pausing while the last one is still typing. Typing callbacks,
 * refreshAnimationOcclusion and finishIfQueueEmpty then hide the loading text, reveal the feedback
 * and upgrade rows, and ask the host activity, reached through helper(), to resize the pager.
 */
package com.jalvofen.panda.ui.detail

import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseFragment
import com.jalvofen.libbaseimpl.ext.dp
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.service.SolvedProblemStatus
import com.jalvofen.panda.app.util.AppReviewManager
import com.jalvofen.panda.app.util.AppearanceManager
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.DevicePerformanceDetector
import com.jalvofen.panda.app.util.LanguageUtil
import com.jalvofen.panda.app.util.TeXView
import com.jalvofen.panda.app.util.TeXViewV2
import com.jalvofen.panda.app.util.ThirdPartyModelUsageTracker
import com.jalvofen.panda.config.FirebaseConfigManager
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.bean.AnswerJsonObject
import com.jalvofen.panda.data.model.bean.ArtMoreSelectAnswerInfo
import com.jalvofen.panda.data.model.bean.ArtSingleSelectAnswerInfo
import com.jalvofen.panda.data.model.entity.AnswerAttemptEntity
import com.jalvofen.panda.databinding.LayoutAnswerAttemptPlaceholderBinding
import com.jalvofen.panda.ui.dialog.ReAnswerBottomSheetDialog
import com.jalvofen.panda.ui.dialog.SubmitListener
import com.jalvofen.panda.ui.view.GoodReviewDialogV2
import com.jalvofen.panda.ui.view.SolutionFeedbackDialog
import com.jalvofen.panda.ui.vip.VipBuyMoreAIActivity
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

/**
 * 每页一个答案（0 首答；>0 重答）
 */
class AnswerAttemptFragment :
    BaseFragment<AnswerAttemptViewModel, LayoutAnswerAttemptPlaceholderBinding>() {

    /**
     * Log tag for streaming and pager-height messages; several calls below pass the same literal
     * instead of this field.
     */
    internal val logTag = "流式"

    /** Whether the page is still attached and shown, so late callbacks can skip their work. */
    val isActive: Boolean
        get() = isAdded && !isDetached && view != null && activity?.isFinishing == false
    /**
     * Log tag for messages about the TeXViewV2 web container and history payloads.
     */
    internal val webTag = "TeXViewV2"
    /**
     * TeXViews built on the native path. They are keyed by stream step id, or by a hash or MD5 of
     * the content for history items. Chunks are appended through this map, step follow-ups read
     * content from it, and isPositiveHeight scans it for views still typing. onDestroyView clears
     * it, and so does an error retry when TeXViewV2 is off.
     */
    private val texViewMap = mutableMapOf<String, TeXView>()
    /**
     * Native step titles by stepId, each with its ask icon. A SolveUpdateStepTitleV2 event is
     * stored on the entry later, which gives the ask click the id of the content TeXView that
     * belongs to the title.
     */
    private val stepTitleMap = mutableMapOf<String, StepTitleData>()
    /**
     * Native question text views in creation order. addQuestionItem reads the first one's tag to
     * restore its text once a second question arrives.
     */
    private val questionViews = mutableListOf<AppCompatTextView>()
    /**
     * Events waiting for the native path. The collector in launchStreamingBinding appends to the
     * back, and processNextEvent takes from the front. It leaves the head in place while the last
     * TeXView is still typing.
     */
    internal val eventQueue = ArrayDeque<WebViewEventV2>()
    internal val isBusy = AtomicBoolean(false)
    /**
     * onReAnswerClick2 opens the re-answer sheet while this is above zero and the plain feedback
     * dialog otherwise.
     */
    private val hasReAnswerQuota = 1
    /**
     * The flag belongs to the fragment, so each attempt page sends the first-token event at most
     * once.
     */
    private val firstTokenReported = AtomicBoolean(false) // 避免重复上报首 token
    /**
     * Main-looper handler for delayed work: pager-height updates, the 8-second occlusion timeout
     * and the history graph. onDestroyView drops all its pending callbacks.
     */
    private val lazyHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Runs only the cycling loading titles. startAnalyzingAnimation empties it before posting a
     * new cycle, and onDestroyView empties it too.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Newest native TeXView that types: a step title, content container or graph. processNextEvent
     * holds title, create and question events at the queue head while its isTyping is true.
     */
    private var lastTypingView: TeXView? = null
    /**
     * Sent as the qid of step_title events. It is "q0" at start and is set to "q0" again on each
     * question event.
     */
    private var questionTag = "q0"
    /**
     * Visibility still follows VIP status on every refresh; only the show event is limited.
     */
    private var upgradeVipShown = false // 避免重复上报展示埋点
    /**
     * Read by showAskHistoryLayout, which does nothing while this stays false.
     */
    internal var showAskHistory = false
    /**
     * Set once the answer has finished. That happens on a done event, when an answer container
     * finishes typing in STEP_AND_ANSWER mode, or when an art answer renders. finishIfQueueEmpty
     * and isPositiveHeight read it, and an error retry sets it back to false.
     */
    internal var isDone = false
    /**
     * Counts native question items. While it is 1, the question text view shows the solving-steps
     * label and keeps the real first line in its tag; a second question restores that text.
     */
    private var questionCount = 0
    /**
     * Keeps page_answer_slide_bottom to one event per fragment.
     */
    private var hasLoggedSlide = false

    /**
     * Read by addCreateWebView. Only when its render type is STEP_AND_ANSWER does an answer
     * container that finishes typing set isDone.
     */
    internal var lastRenderEvent: WebViewEventV2.SolveRenderTypeV2? = null
    /**
     * Single web container for normal questions when isNewTexViewActive is true. History creates
     * it in ensureV2Container and streaming creates it in initView. Either way it becomes the only
     * child of lySteps, and pause, resume and view destruction are passed on to it.
     */
    internal var texViewV2: TeXViewV2? = null
    /**
     * Coroutine collecting the shared event flow. launchStreamingBinding cancels and replaces it,
     * and onNoLongerLast cancels it.
     */
    private var streamJob: Job? = null
    /**
     * Section of the last structural event handled by processNextEvent. On the native path,
     * QUESTION sends content chunks to the question text instead of a TeXView. An error retry
     * clears it.
     */
    internal var currentSectionType: SectionTypeV2? = null
    /**
     * Stamped by startAnalyzingAnimationDone, which can run on more than one completion path, so
     * it holds the time of the latest call.
     */
    internal var answerShownTime: Long? = null
    /**
     * While this is true, processNextEvent returns at once. Typing-complete callbacks clear it
     * before pulling the next event.
     */
    private var isTypingPending = false
    /**
     * Loaded from the stored attempt in initView. Stream events reach handleWebViewEvent only for
     * NORMAL; renderHistoryFromContent and isPositiveHeight also branch on it.
     */
    internal var questionType: Int = SolveQuestionType.NORMAL.value // 每个attempt独立的题型（缺省为普通题型）
    /**
     * True when the stored attempt has isLegacyData == 1. It hides the re-answer button in the web
     * container and is passed to ReAnswerConfig.
     */
    private var legacyData = false // 每个attempt独立的历史数据标记
    /**
     * Arguments are read lazily from the bundle built by newInstance. requireArguments throws if
     * the fragment has none, and a missing or null string reads as empty.
     */
    val questionId: String by lazy {
        requireArguments().getString(ARG_QID, "")
    }
    val answerId: String by lazy {
        requireArguments().getString(ARG_ANSWER_ID, "")
    }
    /**
     * Example: newInstance with answerDisplayModel = null stores null, which getString's default
     * turns into "". An empty model keeps the re-answer button available; any model name hides it.
     */
    val answerModel: String by lazy {
        requireArguments().getString(ARG_ANSWER_MODEL, "")
    }
    /**
     * A missing value reads as 0. Together with questionId it keys the stored attempt lookup, and
     * it is sent as answerPosition in every analytics map here.
     */
    val attemptNo: Int by lazy {
        requireArguments().getInt(ARG_ATTEMPT, 0)
    }

    /**
     * Defaults to true when the argument is absent.
     */
    val isLastPage: Boolean by lazy {
        requireArguments().getBoolean(ARG_IS_LAST, true)
    }

    // 由远程配置决定是否使用 TeXViewV2
    internal val isNewTexViewActive: Boolean by lazy {
        // Evaluated once per fragment, so a remote-config change while the page is open does not
        // switch it between the web and native paths.
        isNewTexViewEnabled()
    }

    /**
     * Lets refreshAnimationOcclusion(false) schedule its 8-second timeout only once per fragment;
     * nothing resets it.
     */
    private val isScrollPosted = AtomicBoolean(false) // 防重标志

    /**
     * Argument keys shared by newInstance and the lazy properties of the fragment.
     */
    companion object {
        private const val ARG_QID = "arg_qid"
        private const val ARG_ANSWER_ID = "answer_id"
        private const val ARG_ANSWER_MODEL = "arg_answer_model"

        private const val ARG_ATTEMPT = "arg_attempt"
        private const val ARG_IS_LAST = "arg_is_last"

        /**
         * 创建Fragment实例
         * @param questionId 题目ID
         * @param attemptNo 答案次数
         * @param isLastPage 是否为最后一页
         */
        fun newInstance(
            questionId: String,
            attemptNo: Int,
            isLastPage: Boolean,
            answerId: String,
            answerDisplayModel: String?
        ): AnswerAttemptFragment =
            AnswerAttemptFragment().apply {
                // The five values go into the argument bundle, so they are kept when the system
                // recreates the fragment.
                arguments = Bundle().apply {
                    putString(ARG_QID, questionId)
                    putInt(ARG_ATTEMPT, attemptNo)
                    putString(ARG_ANSWER_MODEL, answerDisplayModel)
                    putBoolean(ARG_IS_LAST, isLastPage)
                    putString(ARG_ANSWER_ID, answerId)
                }
            }
    }


    /**
     * 确保V2容器已初始化，并添加到LinearLayout中
     */
    private fun ensureV2Container() {
        // Creates the container only once and only while attached. Later calls return without
        // replacing it or its callback.
        if (texViewV2 == null && activity != null) {
            activity?.let { activity ->
                val texView = TeXViewV2(activity)
                texView.layoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // Callback used for history rendering; the streaming container built in initView
                // handles only the re-answer click.
                texView.callback = (object : TeXViewV2.Callback {
                    override fun onStepComplete() {
                        super.onStepComplete()
                        LogUtils.debugInfo(
                            webTag,
                            "📝 [onStepComplete-History] 历史记录渲染step"
                        )
                        // Passing true hides the loading layout at once and, when the host wants
                        // it, turns on the answer occlusion.
                        refreshAnimationOcclusion(true)
                    }

                    override fun onTypingComplete() {
                        if (!isActive) return
                        LogUtils.debugInfo(
                            webTag,
                            "📝 [onTypingComplete-History] 历史记录渲染完成，更新ViewPager2高度"
                        )
                        // Marks the answer as finished before the feedback row, upgrade entry and
                        // bottom ask are shown.
                        isDone = true

                        refreshAnimationOcclusion(true)
                        startAnalyzingAnimationDone()

                        // 延迟后更新当前页高度
                        lazyHandler.postDelayed({
                            LogUtils.debugInfo(
                                logTag,
                                "📝 [onTypingComplete-History] 历史记录渲染完成，更新ViewPager2高度"
                            )
                            helper()?.updatePagerHeightForCurrentPage(
                                true,
                                attemptNo,
                                answerModel
                            )
                        }, 100)

                        // 控制 ReAnswer 显示
                        val shouldShowReAnswer = !legacyData && TextUtils.isEmpty(answerModel)
                        texView.setReAnswerVisible(shouldShowReAnswer)
                    }

                    override fun onStepAskClick(
                        titleStepId: String?,
                        titleContent: String?,
                        contentStepId: String?
                    ) {
                        // Needs an attached fragment and a title step id. When follow-ups are
                        // locked for this question, the purchase screen opens instead of the ask
                        // page.
                        if (!isAdded || titleStepId == null) return

                        // VIP 检查
                        if (ThirdPartyModelUsageTracker.shouldLockFollowup(questionId)) {
                            activity?.let {
                                VipBuyMoreAIActivity.start(it, "answer_step", true)
                            }
                            return
                        }

                        // Without a content step id the click is only logged, and no ask page
                        // opens.
                        if (contentStepId.isNullOrEmpty()) {
                            FirebaseLogger.logEvent(
                                "Answer_Followup_Step_Clicked",
                                getAnalyticsParams()
                            )
                            return
                        }

                        // The content text comes back from the web view in a callback. The message
                        // is then built in an IO coroutine, which launchStepFollowup moves back to
                        // the main thread.
                        texViewV2?.getStepContentText(contentStepId) { contentText ->
                            if (!isActive) return@getStepContentText
                            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                                launchStepFollowup(titleContent, contentText)
                            }
                        }
                    }

                    override fun onReAnswerClick() {
                        if (!isAdded) return
                        // A re-answer from the web button carries no tags, text or images, and
                        // still goes through the attempt limit in performReAnswerRequest.
                        performReAnswerRequest(emptyList(), "", emptyList())
                    }
                })
                texViewV2 = texView
                // The steps container is emptied first, so the web view is its only child.
                mDatabind.lySteps.removeAllViews()
                mDatabind.lySteps.addView(texViewV2)

                // 设置多语言字符串
                val i18n = mapOf(
                    "final_answer" to StringUtils.getString(com.jalvofen.panda.R.string.final_answer),
                    "answer" to StringUtils.getString(com.jalvofen.panda.R.string.answer),
                    "re_answer" to StringUtils.getString(com.jalvofen.panda.R.string.re_answer_button)
                )
                texViewV2?.setI18nStrings(i18n)
                LogUtils.debugInfo(webTag, "📝 [ensureV2Container] 设置多语言字符串: $i18n")
            }
        }
    }

    /**
     * 订阅流式事件并开始处理
     */
    private fun launchStreamingBinding() {
        // Cancelling the previous job keeps a second call from leaving two collectors on the same
        // flow.
        if (!isAdded) return
        streamJob?.cancel()
        streamJob = viewLifecycleOwner.lifecycleScope.launch {
            LogUtils.debugInfo(
                logTag,
                "startStreamingBinding 调用，hash:${App.appResolveDetailViewModelV2.webViewEventsV2.hashCode()}"
            )
            // Collecting in a child coroutine lets the outer one go on to yield and start
            // processing.
            launch {
                App.appResolveDetailViewModelV2.webViewEventsV2.collect { event ->
                    if (isNewTexViewActive && questionType == SolveQuestionType.NORMAL.value) {
                        handleWebViewEvent(event)
                    } else if (event is WebViewEventV2.SolveErrorV2) {
                        showError(event.error)
                    } else {
                        eventQueue.addLast(event)
                        processNextEvent()
                    }
                }
            }
            // 让订阅先执行，再启动流
            yield()
            App.appResolveDetailViewModelV2.startProcessingEvents()
            // The bottom ask stays disabled while the answer streams; startAnalyzingAnimationDone
            // and the native done event show it again.
            helper()?.disableBottomAsk()
        }
    }

    /**
     * Cycles three loading titles. Measured from the call: the first title fades out from 1330 to
     * 1670 ms, and the second fades in from 1670 to 2010 and out from 3800 to 4130. The third
     * fades in from 4130 to 4470 and out from 6630 over 370 ms, and that fade's end callback
     * restarts the cycle at about 7000 ms. The GONE check ends the loop once the loading layout is
     * hidden.
     */
    private fun startAnalyzingAnimation() {
        if (!isActive) return
        if (mDatabind.animationLayout.visibility == View.GONE) return
        val textView = mDatabind.tvSolveAnimation
        // 清空旧任务，避免叠加
        mainHandler.removeCallbacksAndMessages(null)
        // 重置到起始状态
        textView.setText(com.jalvofen.panda.R.string.analyzing_question_concepts)
        // Alpha is reset to 1 because the previous cycle ended faded out.
        textView.alpha = 1f
        val fadeOutFirstTitle: () -> Unit = {
            fadeToAlpha(textView, 1f, 0f, 340)
        }
        val showUnderstandingTitle: () -> Unit = {
            textView.setText(com.jalvofen.panda.R.string.understanding_your_question)
            fadeToAlpha(textView, 0f, 1f, 340)
        }
        val fadeOutSecondTitle: () -> Unit = {
            fadeToAlpha(textView, 1f, 0f, 330)
        }
        val showFindingTitle: () -> Unit = {
            textView.setText(com.jalvofen.panda.R.string.finding_the_best_explanations_for_you)
            fadeToAlpha(textView, 0f, 1f, 340)
        }
        val fadeOutLastAndRestart: () -> Unit = {
            // 淡出最后一句后重新开始整个动画流程
            fadeToAlpha(textView, 1f, 0f, 370) {
                startAnalyzingAnimation()
            }
        }

        // Each delay counts from this call rather than from the previous step, so one cycle lasts
        // about 7 seconds.
        mainHandler.postDelayed(fadeOutFirstTitle, 1330)
        mainHandler.postDelayed(showUnderstandingTitle, 1670)
        mainHandler.postDelayed(fadeOutSecondTitle, 3800)
        mainHandler.postDelayed(showFindingTitle, 4130)
        mainHandler.postDelayed(fadeOutLastAndRestart, 6630)
    }

    // 当前页没有答案ID时取全局的答案ID
    internal fun getAnswerIdOrDefault(): String {
        // Example: a page built with answerId "" uses the id held by the shared detail view model,
        // while a page with its own id keeps it.
        return if (TextUtils.isEmpty(answerId)) {
            App.appResolveDetailViewModelV2.answerId
        } else {
            answerId
        }
    }

    /**
     * 生成 ReAnswerConfig，统一配置重新作答的属性
     */
    private fun createReAnswerConfig(activity: FragmentActivity): ReAnswerConfig {
        // The three listener actions map to re-answer, feedback followed by re-answer, and
        // feedback only. The attempt count is read through a lambda when needed and defaults to 1
        // without a host. The last argument is true for legacy data or a named model.
        return ReAnswerConfig(
            activity,
            questionId,
            getAnswerIdOrDefault(),
            object : SubmitListener {
                override fun onReAnswer(
                    questionId: String,
                    selectedTags: List<String>,
                    userInput: String,
                    imageUris: List<Uri>
                ) {
                    performReAnswerRequest(selectedTags, userInput, imageUris)
                }

                override fun onSubmitAndReAnswer(
                    questionId: String,
                    selectedTags: List<String>,
                    userInput: String,
                    imageUris: List<Uri>
                ) {
                    performSubmitAndReAnswer(selectedTags, userInput, imageUris)
                }

                override fun onSubmitOnly(
                    questionId: String,
                    selectedTags: List<String>,
                    userInput: String,
                    imageUris: List<Uri>
                ) {
                    submitReAnswerFeedback(userInput, selectedTags)
                }
            },
            { helper()?.getAttemptCount() ?: 1 },
            legacyData || !TextUtils.isEmpty(answerModel)
        )
    }

    /**
     * The Lottie asset and the feedback callbacks are set before the coroutine decides between
     * history and streaming.
     */
    override fun initView(savedInstanceState: Bundle?) {

        // 低端设备使用更轻量级的 Lottie 动画
        setupLottie()

        // 设置布局侧的赞/踩
        bindHelpfulButtons()

        viewLifecycleOwner.lifecycleScope.launch {

            if (!this@AnswerAttemptFragment.isActive) {
                return@launch
            }

            // Looks up the stored attempt for this question and attempt number; a missing row is
            // treated like an unfinished attempt.
            val attempt: AnswerAttemptEntity? =
                AppDatabase.getDatabase().answerAttemptDao().getAttempt(
                    questionId,
                    attemptNo
                )
            this@AnswerAttemptFragment.questionType =
                attempt?.questionType ?: SolveQuestionType.NORMAL.value
            this@AnswerAttemptFragment.legacyData = attempt?.isLegacyData == 1


            // The layout is made visible first because startAnalyzingAnimation returns early when
            // it is GONE.
            mDatabind.animationLayout.visibility = View.VISIBLE
            // Only the SUCCESS status counts as finished; a null attempt or any other status takes
            // the streaming branch.
            if (attempt != null && attempt.status in setOf(SolvedProblemStatus.SUCCESS.value)) {
                // 已完成：走历史数据渲染
                startAnalyzingAnimation()
                renderHistoryFromContent(attempt)
            } else {
                LogUtils.debugInfo("流式", "loading情况，调用 updatePagerHeightForCurrentPage")
                // The pager is resized for the loading layout before any answer content arrives.
                helper()?.updatePagerHeightForCurrentPage(false, attemptNo, answerModel)
                startAnalyzingAnimation()
                // 初始化 TeXViewV2
                if (isNewTexViewActive && texViewV2 == null) {
                    activity?.let { activity ->
                        val texView = TeXViewV2(activity)
                        texView.layoutParams = ViewGroup.MarginLayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        texView.callback = (object : TeXViewV2.Callback {
                            override fun onReAnswerClick() {
                                if (!isAdded) {
                                    return
                                }
                                performReAnswerRequest(
                                    emptyList(),
                                    "",
                                    emptyList()
                                )
                            }
                        })
                        texViewV2 = texView
                        mDatabind.lySteps.removeAllViews()
                        mDatabind.lySteps.addView(texViewV2)

                        // 设置多语言字符串
                        val i18n = mapOf(
                            "final_answer" to StringUtils.getString(com.jalvofen.panda.R.string.final_answer),
                            "answer" to StringUtils.getString(com.jalvofen.panda.R.string.answer),
                            "re_answer" to StringUtils.getString(com.jalvofen.panda.R.string.re_answer_button)
                        )
                        texViewV2?.setI18nStrings(i18n)
                        LogUtils.debugInfo(webTag, "📝 [V2初始化] 设置多语言字符串: $i18n")

                        // event_hide_re_answer is posted with true on done and on error. The
                        // button shows only when the data is not legacy, no model name is set and
                        // the posted value is true.
                        LiveEventBus
                            .get("event_hide_re_answer", Boolean::class.java)
                            .observe(this@AnswerAttemptFragment) { shouldShow ->
                                if (!this@AnswerAttemptFragment.isActive) {
                                    return@observe
                                }
                                val finalShow =
                                    !legacyData && TextUtils.isEmpty(answerModel) && shouldShow
                                texViewV2?.setReAnswerVisible(finalShow)
                                LogUtils.debugInfo(
                                    webTag,
                                    "📝 [EVENT_HIDE_RE_ANSWER] 设置ReAnswer显示: $finalShow (shouldShow=$shouldShow, isLegacyData=$legacyData, hasModel=${!TextUtils.isEmpty(answerModel)})"
                                )
                            }
                    }
                }
                // Binding comes before ensureActiveAttemptStarted, so the collector is already
                // running when the attempt begins.
                launchStreamingBinding()
                App.appResolveDetailViewModelV2.ensureActiveAttemptStarted(
                    questionId,
                    true,
                    getAnswerIdOrDefault()
                )
                FirebaseLogger.logEvent("Start_Solve_Model", getAnalyticsParams())
            }
            // Feedback state is applied in both branches; a null attempt or null feedback reaches
            // hasFeedback as the text "null".
            mDatabind.helpfulSolutionView.hasFeedback(attempt?.feedback.toString())
        }


        // 监听Helper滚动到底部事件
        helper()?.addScrollBottomListener {
            if (!isActive) return@addScrollBottomListener
            logSlideToBottom()
        }


        // The click hops to IO, and openAskHistory returns to the main thread, checking again that
        // the page and the activity are alive.
        mDatabind.layoutAskHistory.clickNoRepeat {
            activity?.let {
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    openAskHistory(it)
                }
            }
        }

        // ===== VIP 升级入口（answerpage）=====
        run {
            // 监听 VIP 状态变化，实时刷新是否展示
            LiveEventBus.get("vip_buy_status", Boolean::class.java)
                .observe(this@AnswerAttemptFragment) {
                    // Any VIP status post re-evaluates the entry, so a purchase hides it without
                    // reopening the page.
                    refreshUpgradeVisibility()
                }

            // 点击整条入口跳转
            mDatabind.upgradeVipView.clickNoRepeat {
                activity?.let {
                    VipBuyMoreAIActivity.start(it, "answerpage")
                    FirebaseLogger.logEvent("Answer_Page_Plus_Entry_Click", getAnalyticsParams())
                }
            }
        }
    }

    /**
     * 根据 VIP 状态切换入口显示/隐藏
     * 首次由非VIP变为可见时才上报曝光埋点（一次性）
     */
    private fun refreshUpgradeVisibility() {
        // The entry keeps its layout default until startAnalyzingAnimationDone or a VIP status
        // event calls this.
        if (!CacheUtil.isPlusUser()) {
            mDatabind.upgradeVipView.visibility = View.VISIBLE
            if (!upgradeVipShown) {
                upgradeVipShown = true
                FirebaseLogger.logEvent(
                    "Answer_Page_Plus_Entry_Show",
                    getAnalyticsParams()
                )
            }
        } else {
            mDatabind.upgradeVipView.visibility = View.GONE
        }
    }


    // 有换行时只保留第一行（去掉行首空白）
    private fun stripLeadingNewline(text: String): String {
        // Returns the first line, left-trimmed. Example: "  Find x\nwhere x > 0" gives "Find x".
        // "\nFind x" gives "" because the first line is empty. The question-event and web-history
        // callers then fall back to the full text, while renderHistoryAnswer skips the question
        // view.
        return try {
            if (text.contains("\n")) {
                text.split("\n")[0].trimStart()
            } else {
                text
            }
        } catch (_: Exception) {
            text
        }
    }

    /**
     * 安全获取父容器的回调接口
     */
    internal fun helper(): SolveDetailHelper? {
        // Null when the fragment is detached or the activity does not implement SolveDetailHelper.
        // Every call goes through ?., so the action is skipped in that case.
        return activity as? SolveDetailHelper
    }


    // 按第一个换行拆成两段，不含换行时返回空列表
    private fun splitStepLine(stepLine: String): List<String> {
        // Examples: "Step 1\nx = 2\ny = 3" gives ["Step 1", "x = 2\ny = 3"], and "Step 1\n" gives
        // ["Step 1", ""]. Text without a line break gives an empty list, so callers keep the whole
        // text as the body.
        return try {
            if (stepLine.contains("\n")) {
                stepLine.split("\n", limit = 2)
            } else {
                emptyList()
            }
        } catch (_: Exception) {
            emptyList()
        }
    }


    private fun isNewTexViewEnabled(): Boolean {
        // The remote flag closes the new view, so false or unset means TeXViewV2 is used.
        return !FirebaseConfigManager.getBoolean("isCloseNewTexViewV2")
    }

    // 首 token 上报
    internal fun reportFirstToken() {
        // Without a start time it returns before touching the flag, so a later call can still
        // report. Example: a start of 1000 and a current time of 1850 give use_time 850.
        val startedAt = App.appResolveDetailViewModelV2.getAnswerStartTime(answerId) ?: return
        if (!firstTokenReported.compareAndSet(false, true)) return
        val costMs = System.currentTimeMillis() - startedAt
        FirebaseLogger.logEvent(
            "solve_time_first_token",
            mapOf(
                "use_time" to costMs,
                "answerPosition" to attemptNo,
                "answerId" to answerId
            )
        )
    }

    /**
     * 处理WebView事件（V2轨道）
     * @param event 流式事件
     */
    internal fun handleWebViewEvent(event: WebViewEventV2) {
        // Feeds only the log line below.
        val stepIdLog = when (event) {
            is WebViewEventV2.SolveCreateWebViewV2 -> "stepId=${event.stepId}"
            is WebViewEventV2.SolveAppendContentV2 -> "stepId=${event.stepId}"
            is WebViewEventV2.SolveUpdateStepTitleV2 -> "stepId=${event.stepId}"
            is WebViewEventV2.SolveAppendStepTitleV2 -> "stepId=${event.stepId}"
            is WebViewEventV2.SolveGraphTypeV2 -> "stepId=${event.stepId}"
            is WebViewEventV2.SolveAppendQuestionV2 -> "stepId=${event.stepId}"
            else -> ""
        }
        LogUtils.debugInfo(
            webTag,
            "🔵 [handleEventForTeXViewV2] 收到V2事件: ${event::class.java.simpleName} $stepIdLog"
        )

        // Events that arrive before the container exists are dropped, not queued.
        if (texViewV2 == null) {
            LogUtils.debugInfo(webTag, "❌ [handleEventForTeXViewV2] texViewV2为空，跳过事件")
            return
        }

        when (event) {
            is WebViewEventV2.SolveCreateWebViewV2 -> {
                try {
                    // For a final answer in any render type except ONLY_ANSWER, a bottom answer
                    // title is sent before the container is created.
                    if (event.sectionType == SectionTypeV2.FINAL_ANSWER &&
                        App.appResolveDetailViewModelV2.mCurRenderType != RenderTypeV2.ONLY_ANSWER
                    ) {
                        val titleObj = JSONObject().apply {
                            put("type", "bottom_answer_title")
                        }
                        LogUtils.debugInfo(webTag, "📝 [handleEventForTeXViewV2] 创建底部Answer标题")
                        texViewV2?.applyEvent(titleObj)
                    }
                    val jsonObj = JSONObject().apply {
                        put("type", "step_content_create")
                        put("stepId", event.stepId)
                        put("sectionType", event.sectionType.name)
                        put("isAnswer", event.isAnswer)
                    }
                    LogUtils.debugInfo(
                        webTag,
                        "📝 [handleEventForTeXViewV2] 创建step容器: stepId=${event.stepId}, isAnswer=${event.isAnswer}"
                    )
                    texViewV2?.applyEvent(jsonObj)

                    // 如果有内容，直接发送
                    if (!event.content.isNullOrEmpty()) {
                        val chunkObj = JSONObject().apply {
                            put("type", "step_content_chunk")
                            put("stepId", event.stepId)
                            put("content", event.content?.toString() ?: "")
                            put("isFirst", true)
                        }
                        texViewV2?.applyEvent(chunkObj)
                    }
                } catch (e: Exception) {
                    LogUtils.debugInfo(
                        webTag,
                        "❌ [handleEventForTeXViewV2] CreateWebView事件发送失败: ${e.message}"
                    )
                }
            }

            is WebViewEventV2.SolveAppendContentV2 -> {
                try {
                    val jsonObj = JSONObject().apply {
                        put("type", "step_content_chunk")
                        put("stepId", event.stepId)  // H5那边会处理mapping
                        put("content", event.detailContent ?: "")
                        put("isFirst", false)
                    }
                    LogUtils.debugInfo(
                        webTag,
                        "📝 [handleEventForTeXViewV2] 发送content事件到H5: stepId=${event.stepId}, contentLength=${event.detailContent?.length ?: 0}"
                    )
                    texViewV2?.applyEvent(jsonObj)
                } catch (e: Exception) {
                    LogUtils.debugInfo(
                        webTag,
                        "❌ [handleEventForTeXViewV2] content事件发送失败: ${e.message}"
                    )
                }
            }

            is WebViewEventV2.SolveUpdateStepTitleV2 -> {
                // 建立 titleStepId -> contentStepId 关联
                try {
                    val jsonObj = JSONObject().apply {
                        put("type", "step_mapping")
                        put("titleStepId", event.stepId)
                        put("contentStepId", event.contentStepId)
                    }
                    texViewV2?.applyEvent(jsonObj)
                } catch (e: Exception) {
                    // ignore
                }
                // Passing false schedules the 8-second occlusion timeout, but only on the first
                // such call.
                refreshAnimationOcclusion(false)
            }

            is WebViewEventV2.SolveAppendStepTitleV2 -> {
                try {
                    val jsonObj = JSONObject().apply {
                        put("type", "step_title")
                        put("qid", questionTag)
                        put("stepId", event.stepId)
                        put("title", event.content ?: "")
                    }
                    texViewV2?.applyEvent(jsonObj)
                } catch (e: Exception) {
                    // ignore
                }
            }

            is WebViewEventV2.SolveAppendQuestionV2 -> {
                questionTag = "q0"
                try {
                    // If the first line is empty, the full text is used for both title and body.
                    val cleanedText =
                        stripLeadingNewline(event.content ?: "").takeUnless { it.isEmpty() }
                            ?: (event.content ?: "")
                    val jsonObj = JSONObject().apply {
                        put("type", "question")
                        put("qid", event.stepId)
                        put("title", cleanedText)
                        put("body", cleanedText)
                    }
                    LogUtils.debugInfo(
                        webTag,
                        "📝 [handleEventForTeXViewV2] 发送question事件到H5: stepId=${event.stepId}"
                    )
                    texViewV2?.applyEvent(jsonObj)
                } catch (e: Exception) {
                    LogUtils.debugInfo(
                        webTag,
                        "❌ [handleEventForTeXViewV2] question事件发送失败: ${e.message}"
                    )
                }
            }

            is WebViewEventV2.SolveEmitFinalAnswerV2 -> {
                try {
                    // The final_answer message carries an empty html field.
                    val jsonObj = JSONObject().apply {
                        put("type", "final_answer")
                        put("html", "")
                    }
                    texViewV2?.applyEvent(jsonObj)
                } catch (e: Exception) {
                    // ignore
                }
            }

            is WebViewEventV2.SolveRenderTypeV2 -> {
                // 发送 initOptions 给 H5
                if (event.renderType == RenderTypeV2.STEP_AND_ANSWER) {
                    // STEP_AND_ANSWER sends the init options, a final_pre marker and the answer
                    // container in that order. Each is in its own try, so one failure does not
                    // stop the next.
                    try {
                        val initOptions = JSONObject().apply {
                            put("renderType", "STEP_AND_ANSWER")
                        }
                        texViewV2?.initOptions(initOptions)
                    } catch (e: Exception) {
                        // ignore
                    }

                    try {
                        val finalPreEvent = JSONObject().apply {
                            put("type", "final_pre")
                        }
                        texViewV2?.applyEvent(finalPreEvent)
                    } catch (e: Exception) {
                        // ignore
                    }

                    try {
                        val createJson = JSONObject().apply {
                            put("type", "step_content_create")
                            put("stepId", event.stepId)
                            put("sectionType", event.sectionType.name)
                            put("isAnswer", true)
                        }
                        LogUtils.debugInfo(
                            webTag,
                            "📝 [handleEventForTeXViewV2] [STEP_AND_ANSWER] 创建前置final answer容器: stepId=${event.stepId}"
                        )
                        texViewV2?.applyEvent(createJson)
                    } catch (e: Exception) {
                        // ignore
                    }
                    // Among render types, only this mode schedules the occlusion timeout here.
                    refreshAnimationOcclusion(false)
                } else if (event.renderType == RenderTypeV2.ONLY_ANSWER) {
                    try {
                        val initOptions = JSONObject().apply {
                            put("renderType", "ONLY_ANSWER")
                        }
                        texViewV2?.initOptions(initOptions)
                    } catch (e: Exception) {
                        // ignore
                    }

                    // 前置创建 final answer 容器，但不发送 final_pre
                    try {
                        val createJson = JSONObject().apply {
                            put("type", "step_content_create")
                            put("stepId", event.stepId)
                            put("sectionType", event.sectionType.name)
                            put("isAnswer", true)
                        }
                        LogUtils.debugInfo(
                            webTag,
                            "📝 [handleEventForTeXViewV2] [ONLY_ANSWER] 创建final answer容器: stepId=${event.stepId}"
                        )
                        texViewV2?.applyEvent(createJson)
                    } catch (e: Exception) {
                        // ignore
                    }
                }
            }

            is WebViewEventV2.SolveDoneV2 -> {
                // 流式渲染完成
                try {
                    val json = JSONObject().apply {
                        put("type", "done")
                    }
                    texViewV2?.applyEvent(json)
                } catch (e: Exception) {
                    // ignore
                }

                // After the done message the page is marked finished and the unread state is
                // updated. A re-answer success is logged only for attempts after the first.
                isDone = true
                App.appResolveDetailViewModelV2.updateSolveUnred()
                if (attemptNo > 0) FirebaseLogger.logEvent("Reanswer_Solve_Success", getAnalyticsParams())
                // Every observer of event_hide_re_answer receives true and recomputes its
                // re-answer button.
                LiveEventBus.get("event_hide_re_answer", Boolean::class.java).post(true)
            }

            is WebViewEventV2.SolveErrorV2 -> {
                // 不推给 H5，直接显示错误 UI
                mDatabind.animationLayout.visibility = View.GONE
                // The error is not passed to the web page. The steps are hidden, and the native
                // error view is shown instead.
                mDatabind.lySteps.visibility = View.GONE
                LiveEventBus.get("event_hide_re_answer", Boolean::class.java).post(true)
                showError(event.error)
            }


            is WebViewEventV2.SolveGraphTypeV2 -> {
                // 图表使用旧版Native逻辑
                LogUtils.debugInfo(webTag, "📝 [handleEventForTeXViewV2] 图表事件，使用旧版Native处理: stepId=${event.stepId}")
                // Graphs are added to lySteps as a native view after the web container.
                addGraphItem(mDatabind.lySteps, event)
            }

            else -> {
            }
        }
    }

    /**
     * Sends text feedback with a null score. On success, the attempt is marked with feedback "2",
     * the helpful row is updated and the global already-fed-back flag is set.
     */
    private fun submitReAnswerFeedback(userInput: String, selectedTags: List<String>) {
        mViewModel.feedback(
            questionId,
            App.appResolveDetailViewModelV2.solvedProblem.value?.fennevanTime ?: "",
            selectedTags,
            userInput,
            null,
            attemptNo,
            answerId
        ) {
            mViewModel.setFeedback("2", questionId, attemptNo)
            mDatabind.helpfulSolutionView.hasFeedback("2")
            CacheUtil.setAlreadyFeedback(true)
        }
    }

    /**
     * 更新加载动画与答案遮挡状态
     * @param done 为 true 时立即关闭动画并设置遮挡，否则 8 秒后关闭（只排一次）
     */
    internal fun refreshAnimationOcclusion(done: Boolean) {
        // When occlusion is wanted, done hides the loading layout and sets occlusion now;
        // otherwise both happen 8 seconds after the first call with false. Without occlusion, only
        // the loading layout is hidden. Example: the first title event schedules the timeout, and
        // a typing callback with done true can act earlier. The timeout still runs later unless
        // the view was destroyed.
        val helper = helper()
        if (helper != null && helper.isNeedShowAnswerOcclusion()) {
            if (done) {
                mDatabind.animationLayout.visibility = View.GONE
                helper()?.setLayoutAnswerOcclusion(true)
            } else if (!isScrollPosted.get()) {
                lazyHandler.postDelayed({
                    if (!isActive) {
                        return@postDelayed
                    }
                    mDatabind.animationLayout.visibility = View.GONE
                    helper()?.setLayoutAnswerOcclusion(true)
                }, 8000)
                isScrollPosted.set(true)
            }
        } else {
            mDatabind.animationLayout.visibility = View.GONE
        }
    }


    /**
     * 初始化底部"还有疑问？"入口
     */
    private fun initHaveAsk(
        questionId: String,
        answerId: String
    ) {
        // Runs in the fragment's lifecycleScope, not the view's, and only refreshes the pager
        // height.
        lifecycleScope.launch {
            helper()?.updatePagerHeightForCurrentPage(
                false,
                attemptNo,
                answerModel
            )
        }
    }

    // 给布局里的赞/踩绑定回调（进来只做一次）
    private fun bindHelpfulButtons() {
        // The review dialog opens straight away without waiting for the feedback request. The
        // helpful state is saved only if the request returns while the page is active.
        mDatabind.helpfulSolutionView.onYesButtonClick = {
            FirebaseLogger.logEvent(
                "Solve_Solving_PageEnter_helpful_click",
                getAnalyticsParams()
            )
            mViewModel.questionFeedback(questionId, "1", attemptNo, answerId) { _ ->
                if (isActive) {
                    mViewModel.setFeedback("1", questionId, attemptNo)
                    mDatabind.helpfulSolutionView.hasFeedback("1")
                }
            }
            // 展示好评对话框
            showGoodReviewDialog()
        }
        // A not-helpful vote is sent and the re-answer flow opens at once.
        mDatabind.helpfulSolutionView.onNoButtonClick = {
            FirebaseLogger.logEvent(
                "Solve_Solving_PageEnter_nohelp_click",
                getAnalyticsParams()
            )
            mViewModel.questionFeedback(questionId, "0", attemptNo, answerId) { _ ->
                if (isActive) {
                    mViewModel.setFeedback("0", questionId, attemptNo)
                    mDatabind.helpfulSolutionView.hasFeedback("0")
                }
            }
            onReAnswerClick2()
        }

        // The tell-us link opens the same re-answer flow as a not-helpful vote.
        mDatabind.helpfulSolutionView.llTellFennevanClick = {
            onReAnswerClick2()
        }
    }

    /**
     * 展示"超出重新作答上限"的Toast提示
     */
    private fun showRegenerationLimitToast() {
        // The toast mode is the opposite of the system theme: light in dark mode and dark in light
        // mode.
        val toast = ToastUtils()
        toast.setGravity(Gravity.CENTER, -1, -1)
        // 根据系统深色模式自适应背景/字色
        if (AppearanceManager.isDarkMode(appContext)) {
            toast.setMode("light")
        } else {
            toast.setMode("dark")
        }
        toast.show(StringUtils.getString(com.jalvofen.panda.R.string.max_2_regenerations_per_question))
    }

    private fun showGoodReviewDialog() {
        // Any exception while building or showing the dialog is logged, and sent as an analytics
        // event with an error field.
        try {
            if (activity == null || !isAdded) {
                return
            }
            activity?.let { activity ->
                val dialog = GoodReviewDialogV2(activity)
                dialog.setTitle(getString(com.jalvofen.panda.R.string.enjoy_fennevan))
                    .setActionButton(getString(com.jalvofen.panda.R.string.submit)) { feedback: String, selectedTags: List<String>, score: Int ->
                        if (score == 5) {
                            // A score of 5 also starts the in-app review. Feedback goes to the
                            // server only if there is text or at least one tag.
                            requestAppReview()
                        }
                        // 如果有反馈内容，提交到服务器
                        if (feedback.isNotEmpty() || selectedTags.isNotEmpty()) {
                            mViewModel.feedback(
                                questionId,
                                App.appResolveDetailViewModelV2.solvedProblem.value?.fennevanTime
                                    ?: "",
                                selectedTags,
                                feedback,
                                score,
                                attemptNo,
                                answerId
                            ) {
                                CacheUtil.setAlreadyFeedback(true)
                            }
                        }
                    }
                // The show time is stored locally when the dialog appears, along with the view
                // event.
                dialog.setOnShowListener {
                    // 记录对话框显示
                    FirebaseLogger.logEvent(
                        "Rate_Popup_Viewed",
                        getAnalyticsParams()
                    )
                    // 写入本地缓存
                    CacheUtil.setLastShowGoodeReviewTime(System.currentTimeMillis())
                }
                dialog.show()
            }
        } catch (e: Exception) {
            LogUtils.debugInfo(logTag, "Failed to show review dialog: ${e.message}")
            // 记录错误
            val params = mutableMapOf<String, Any>()
            params.putAll(getAnalyticsParams())
            params["error"] = e.message.orEmpty()
            FirebaseLogger.logEvent(
                "review_dialog_show_error",
                params
            )
        }
    }

    /**
     * 使用ObjectAnimator实现淡入淡出动画
     * @param target 要应用动画的视图
     * @param from 起始透明度
     * @param to 结束透明度
     * @param duration 动画持续时间(毫秒)
     * @param delay 延迟时间(毫秒)
     * @param interpolator 插值器
     * @param onEnd 动画结束回调
     */
    private fun fadeToAlpha(
        target: View,
        from: Float,
        to: Float,
        duration: Long,
        delay: Long = 0L,
        interpolator: TimeInterpolator = PathInterpolator(0.4f, 0f, 0.8f, 1f),
        onEnd: (() -> Unit)? = null
    ) {
        // 先设初值，避免第一帧闪烁
        target.alpha = from
        // onEnd is attached as an end listener. Android calls onAnimationEnd after a cancel too,
        // so the callback runs in both cases.
        ObjectAnimator.ofFloat(target, View.ALPHA, from, to).apply {
            this.duration = duration
            this.startDelay = delay
            this.interpolator = interpolator
            if (onEnd != null) {
                addListener(object : android.animation.AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: android.animation.Animator) {
                        onEnd()
                    }
                })
            }
        }.start()
    }

    /**
     * 答案渲染完成后调用：记录展示时间并显示底部元素
     */
    private fun startAnalyzingAnimationDone() {
        // Reached from several completion paths: typing callbacks, history rendering and art
        // answers. Each call re-stamps answerShownTime and shows the same elements again.
        answerShownTime = System.currentTimeMillis()
        mDatabind.helpfulSolutionView.visibility = View.VISIBLE
        refreshUpgradeVisibility()

        // 启用底部元素
        helper()?.showBottomAsk()

        // Checks the slide event at once in case the feedback row is already on screen.
        logSlideToBottom()
    }

    /**
     * 允许展示提问历史时显示入口并更新页面高度
     */
    internal fun showAskHistoryLayout() {
        // The pager is switched to wrap content and then resized for the newly visible entry.
        if (showAskHistory) {
            mDatabind.layoutAskHistory.visibility = View.VISIBLE
            helper()?.setPagerHeightWrap(
                attemptNo,
                answerModel
            )
            helper()?.updatePagerHeightForCurrentPage(false, attemptNo, answerModel)
        }
    }

    // 来自 ocr 且反馈区可见时上报一次滑到底部
    private fun logSlideToBottom() {
        // Every check must pass: not logged yet, feedback row visible, source "ocr" and part of
        // the row on screen. getLocalVisibleRect returns false when the row is fully clipped.
        if (hasLoggedSlide) return
        if (mDatabind.helpfulSolutionView.visibility != View.VISIBLE) return
        val from = App.appResolveDetailViewModelV2.from
        if (from != "ocr") return
        val rect = Rect()
        if (!mDatabind.helpfulSolutionView.getLocalVisibleRect(rect)) return
        if (!hasLoggedSlide) {
            hasLoggedSlide = true
            val solvedProblem = App.appResolveDetailViewModelV2.solvedProblem.value
            FirebaseLogger.logEvent(
                "page_answer_slide_bottom", mapOf(
                    "questionCategory" to (solvedProblem?.questionCategory ?: ""),
                    "realSubject" to (solvedProblem?.realSubject ?: ""),
                    "subType" to (solvedProblem?.subType?.toString() ?: ""),
                    "answerId" to answerId,
                    "questionId" to questionId,
                    "answerPosition" to attemptNo
                )
            )
        }
    }

    /**
     * 创建步骤标题项（流式）
     */
    private fun addStepTitleItem(
        event: WebViewEventV2.SolveAppendStepTitleV2
    ) {

        // Native step title, used when the queue handles a title and TeXViewV2 is off.
        if (activity == null) return
        val itemView = LayoutInflater.from(requireActivity())
            .inflate(
                com.jalvofen.panda.R.layout.solvey_stream_detail_step_item,
                mDatabind.lySteps,
                false
            )

        val viewDoubt = itemView.findViewById<ImageView>(com.jalvofen.panda.R.id.viewDoubt)
        val latexViewTitle = itemView.findViewById<TeXView>(com.jalvofen.panda.R.id.latexViewTitle)

        // When the title finishes typing, the queue is pumped again, which lets the held content
        // event through.
        latexViewTitle.setTypingListener(object : TeXView.TypingListener {
            override fun onTypingComplete() {
                // 打字机完成后，继续处理下一个事件
                if (!isActive) {
                    return
                }
                isTypingPending = false
                processNextEvent()
                refreshAnimationOcclusion(false)
            }
        })

        // 监听scrollToBottom回调
        latexViewTitle.setOnRequestScrollToBottomListener(object : TeXView.OnRequestScrollToBottomListener {
            override fun onRequestScrollToBottom() {
                if (!isActive) {
                    return
                }
                refreshAnimationOcclusion(false)
                val helper = helper()
                // 检查滚动开关，动画未显示才执行滚动
                if (helper != null && helper.isAutoScrollEnabled() && mDatabind.animationLayout.visibility != View.VISIBLE) {
                    helper()?.scrollOuterToBottom()
                }
            }
        })

        // The message is the title text plus, when the update event linked a content view, that
        // view's text; stepHeight adds that view's height.
        viewDoubt.clickNoRepeat {
            if (isActive && viewDoubt.isEnabled) {
                val contentText = latexViewTitle.getContentText()
                var stepHeight = latexViewTitle.height
                var stepContent = ""
                val titleData = stepTitleMap[event.stepId]
                if (titleData != null) {
                    val contentView =
                        titleData.updateTitleEvent?.contentStepId?.let { texViewMap[it] }
                    if (contentView != null) {
                        stepContent = contentView.getContentText()
                        stepHeight += contentView.height
                    }
                }
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    launchStepFollowup(contentText, stepContent, stepHeight)
                }
            }
        }
        // 之前的步骤图标先禁用
        stepTitleMap.forEach { (_, data) ->
            data.askView.visibility = View.VISIBLE
            data.askView.isEnabled = false
        }
        lastTypingView = latexViewTitle
        // The new title is registered after the loop, so the loop does not touch its icon.
        texViewMap[event.stepId] = latexViewTitle
        stepTitleMap[event.stepId] = StepTitleData(event, viewDoubt)
        mDatabind.lySteps.addView(itemView)
    }

    /**
     * 按题型渲染已完成的历史答案
     */
    private fun renderHistoryFromContent(attempt: AnswerAttemptEntity?) {
        // Each question type parses streamContent with Gson, and a parse failure gives null. Art
        // types then show the error view. The normal type uses TeXViewV2 only when parsing
        // succeeded; otherwise it uses renderHistoryAnswer, which returns at once on null and
        // leaves the container empty.
        if (!isAdded || attempt == null) return
        val streamContent = attempt.streamContent
        // Clearing first keeps a repeated render from stacking views.
        mDatabind.lySteps.removeAllViews()
        when (SolveQuestionType.fromValue(questionType)) {
            SolveQuestionType.ART_SINGLE -> {
                val info: ArtSingleSelectAnswerInfo? = try {
                    GsonUtils.fromJson(streamContent ?: "", ArtSingleSelectAnswerInfo::class.java)
                } catch (e: Exception) {
                    null
                }
                renderArtSingleSelect(info)
            }

            SolveQuestionType.ART_TRUE_FALSE -> {
                val info: ArtSingleSelectAnswerInfo? = try {
                    GsonUtils.fromJson(streamContent ?: "", ArtSingleSelectAnswerInfo::class.java)
                } catch (e: Exception) {
                    null
                }
                renderArtJudge(info)
            }

            SolveQuestionType.ART_MORE -> {
                val info: ArtMoreSelectAnswerInfo? = try {
                    GsonUtils.fromJson(streamContent ?: "", ArtMoreSelectAnswerInfo::class.java)
                } catch (e: Exception) {
                    null
                }
                renderArtMoreAnswer(info)
            }

            else -> {
                val answerJson: AnswerJsonObject? = try {
                    GsonUtils.fromJson(streamContent ?: "", AnswerJsonObject::class.java)
                } catch (e: Exception) {
                    null
                }
                if (isNewTexViewActive && answerJson != null) {
                    ensureV2Container()
                    sendHistoryToTeXView(answerJson)
                } else {
                    activity?.let {
                        renderHistoryAnswer(it, mDatabind.lySteps, answerJson)
                    }
                }
            }
        }
        initHaveAsk(attempt.questionId, attempt.answerId)
        LogUtils.debugInfo(
            "流式",
            "历史记录渲染，renderHistoryFromContent，调用 updatePagerHeightForCurrentPage"
        )
        helper()?.updatePagerHeightForCurrentPage(false, attemptNo, answerModel)
    }

    private fun sendHistoryToTeXView(obj: AnswerJsonObject) {
        // Needs the container from ensureV2Container; without it nothing is sent.
        val v2 = texViewV2 ?: return

        try {
            LogUtils.debugInfo(webTag, "📚 [sendHistoryToTeXViewV2] 开始发送历史数据到H5")

            // 构造 type=history 的输入
            val payload = JSONObject()
            val questionsArray = JSONArray()

            // Builds the history payload: one entry per question with title, body and steps, then
            // the final answer, optional graph text, render type and ids.
            obj.questions?.forEachIndexed { index, q ->
                val titleText = stripLeadingNewline(q.question)
                val cleanedTitle =
                    titleText.takeUnless { it.isEmpty() } ?: q.question

                val questionObj = JSONObject().apply {
                    // Ids come from hashCode values: the question object's hash here, and the hash
                    // of step title plus body below. Two steps with the same text therefore share
                    // an id.
                    put("id", q.hashCode().toString())
                    put("title", cleanedTitle)
                    put("body", cleanedTitle)
                }

                // 组装 steps 数组，包含 title 和 body 字段
                val stepsArray = JSONArray()
                q.questionSteps?.forEach { step ->
                    val stepObj = JSONObject().apply {
                        val stepId =
                            (step.questionStepTitle + step.questionStepBody).hashCode().toString()
                        put("id", stepId)

                        val title: String
                        val body: String
                        val stepFinalAnswer = obj.finalAnswer
                        // Without a final answer, each step is all body. With one, the first line
                        // becomes the title. Example: "Step 1: Add\n2 + 3 = 5" gives the title
                        // "Step 1: Add" and the body "2 + 3 = 5".
                        if (stepFinalAnswer.isNullOrEmpty()) {
                            title = ""
                            body = step.questionStepBody
                        } else {
                            val splits = splitStepLine(step.questionStepBody)
                            if (splits.size == 2) {
                                title = splits[0]
                                body = splits[1]
                            } else {
                                title = ""
                                body = step.questionStepBody
                            }
                        }

                        put("title", title)
                        put("body", body)

                        // contents repeats the body as a one-item array.
                        val contents = JSONArray().apply {
                            put(body)
                        }
                        put("contents", contents)
                    }
                    stepsArray.put(stepObj)
                }
                questionObj.put("steps", stepsArray)

                questionsArray.put(questionObj)
                LogUtils.debugInfo(
                    webTag,
                    "📚 [sendHistoryToTeXViewV2] Question ${index}: stepsCount=${q.questionSteps?.size ?: 0}"
                )
            }
            payload.put("questions", questionsArray)

            // finalAnswer：提取 graph 内容
            val fullFinalAnswer = obj.finalAnswer ?: ""
            // The regex is lazy and has no DOTALL flag, so it matches only graph blocks without
            // line breaks. graphContent keeps the first match, while replace removes every match
            // from the answer text.
            val graphPattern = Regex("<graph>(.*?)</graph>")
            var graphContent: String? = null
            var finalAnswer = fullFinalAnswer

            val graphMatch = graphPattern.find(fullFinalAnswer)
            if (graphMatch != null) {
                graphContent = graphMatch.groups[1]?.value
                // 从 finalAnswer 中移除 graph 标签
                finalAnswer = graphPattern.replace(fullFinalAnswer, "").trim()
                LogUtils.debugInfo(
                    webTag,
                    "📚 [sendHistoryToTeXViewV2] 检测到图表内容，长度=${graphContent?.length ?: 0}"
                )
            }

            payload.put("finalAnswer", finalAnswer)

            if (graphContent != null) {
                payload.put("graphContent", graphContent)
            }

            // Marks the payload as HISTORY, apart from the STEP_AND_ANSWER and ONLY_ANSWER options
            // sent while streaming.
            payload.put("renderType", "HISTORY")

            payload.put("questionId", questionId)

            payload.put("answerId", getAnswerIdOrDefault())

            val event = JSONObject().apply {
                put("type", "history")
                put("payload", payload)
            }
            LogUtils.debugInfo(
                webTag,
                "📚 [sendHistoryToTeXViewV2] 发送历史数据: questionsCount=${obj.questions?.size ?: 0}, hasFinalAnswer=${finalAnswer.isNotEmpty()}, hasGraph=${graphContent != null}"
            )
            v2.applyEvent(event)

            // 图表仍走旧渲染逻辑
            if (graphContent != null) {
                LogUtils.debugInfo(webTag, "📚 [sendHistoryToTeXViewV2] 使用旧版Native逻辑渲染图表")
                // The graph is drawn natively: the tags are put back around the text, and a
                // timestamp gives the event id.
                val graphRaw = "<graph>${graphContent}</graph>"
                val eventId = "history_graph_${System.currentTimeMillis()}"
                val eventObj = WebViewEventV2.SolveGraphTypeV2(eventId, graphRaw)

                // Added 300 ms later on lazyHandler, and skipped if the fragment is no longer
                // added by then.
                lazyHandler.postDelayed({
                    if (isAdded) {
                        addGraphItem(mDatabind.lySteps, eventObj)
                    }
                }, 300)
            }

        } catch (e: Exception) {
            LogUtils.debugInfo(
                webTag,
                "❌ [sendHistoryToTeXViewV2] 发送历史数据失败: ${e.message}"
            )
            e.printStackTrace()
        }
    }


    /**
     * 获取分析事件的通用参数 Map
     * 包含：questionId、answerPosition、answerId、modelName，以及可选的 QNumber
     */
    internal fun getAnalyticsParams(): MutableMap<String, Any> {
        // A new mutable map is returned on each call, so callers can add fields such as error.
        val params = mutableMapOf<String, Any>(
            "questionId" to questionId,
            "answerPosition" to attemptNo,
            "answerId" to answerId,
            "modelName" to answerModel
        )

        // QNumber is added only when the shared view model holds a multiple-mode value.
        App.appResolveDetailViewModelV2.isMultipleMode?.let { isMultiple ->
            params["QNumber"] = if (isMultiple) "Multiple" else "Single"
        }

        return params
    }

    /**
     * 渲染历史答案（旧版Native逻辑）
     * @param answerData 答案数据
     */
    internal fun renderHistoryAnswer(
        context: Context,
        container: LinearLayout,
        answerData: AnswerJsonObject?
    ) {
        // Native history layout, top to bottom: the answer view with its re-answer entry, each
        // question and its steps, the bottom answer title with the final answer, then the graph.
        // At the end the loading layout is hidden and the feedback row shown.
        if (answerData == null) return

        val inflater = LayoutInflater.from(context)

        // 从 finalAnswer 提取 <graph>...</graph>
        val fullFinalAnswer = answerData.finalAnswer ?: ""
        val graphPattern = Regex("<graph>(.*?)</graph>")
        val graphMatch = graphPattern.find(fullFinalAnswer)
        val graphContent: String?
        val finalAnswerContent: String

        if (graphMatch != null) {
            graphContent = graphMatch.groups[1]?.value
            // 从 finalAnswer 中移除 graph 标签
            finalAnswerContent = graphPattern.replace(fullFinalAnswer, "").trim()
        } else {
            graphContent = null
            finalAnswerContent = fullFinalAnswer
        }


        val answerContentView = inflater.inflate(
            com.jalvofen.panda.R.layout.solvey_stream_detail_item_answer,
            container,
            false
        )

        val texAnswer = answerContentView.findViewById<TeXView>(com.jalvofen.panda.R.id.answerWebView)
        // The top answer view is hidden when the final answer is empty once the graph is removed.
        if (TextUtils.isEmpty(finalAnswerContent)) {
            texAnswer.visibility = View.GONE
        } else {
            texAnswer.visibility = View.VISIBLE
            texAnswer.refreshAllContent(extractFinalAnswerLine(finalAnswerContent))
            // Keyed by the view's hashCode, since history items have no step id.
            val eventId = texAnswer.hashCode().toString()
            texViewMap[eventId] = texAnswer
        }

        // The history re-answer entry is shown at once; addAnswerItem keeps the streaming one
        // hidden.
        val finalReAnswerEntry = answerContentView.findViewById<ReAnswerEntryView>(com.jalvofen.panda.R.id.detailReAnswerEntry)
        activity?.let {
            finalReAnswerEntry.bind(createReAnswerConfig(it), this@AnswerAttemptFragment)
            // 历史直接显示
            finalReAnswerEntry.updateVisibilityWithEvent(true)
        }

        container.addView(answerContentView)

        // 处理 questions
        answerData.questions?.forEach { question ->
            val titleLine = stripLeadingNewline(question.question)

            val questionView = inflater.inflate(
                com.jalvofen.panda.R.layout.solvey_stream_detail_item_question,
                container,
                false
            )

            val tvQuestion = questionView.findViewById<AppCompatTextView>(com.jalvofen.panda.R.id.tvQuestion)
            // An empty first line means the question view is not added, but its steps still are.
            if (!TextUtils.isEmpty(titleLine)) {
                tvQuestion.text = titleLine
                container.addView(questionView)
            }

            val contentList = question.questionSteps?.map { it.questionStepBody }

            // Margins: 24 dp on top for a step without a title, and 0 dp when the content sits
            // under a title from addStepItem.
            val stepMargin = Rect(
                24.dp,
                24.dp,
                24.dp,
                8.dp
            )

            val stepConMargin = Rect(
                24.dp,
                0.dp,
                24.dp,
                8.dp
            )

            // 循环创建步骤标题与步骤内容
            contentList?.forEach { contentItem ->
                if (answerData.finalAnswer.isNullOrEmpty()) {
                    addStepContent(
                        inflater = inflater,
                        container = container,
                        eventObject = contentItem,
                        margins = stepMargin
                    )
                } else {
                    // Same rule as the web history: a title is split off only when a final answer
                    // exists.
                    val split = splitStepLine(contentItem)
                    if (split.size == 2) {
                        val stepTitle = split[0]
                        val stepContent = split[1]
                        addStepItem(inflater, container, stepTitle, stepContent)
                        addStepContent(
                            inflater = inflater,
                            container = container,
                            eventObject = stepContent,
                            margins = stepConMargin
                        )
                    } else {
                        addStepContent(
                            inflater = inflater,
                            container = container,
                            eventObject = contentItem,
                            margins = stepMargin
                        )
                    }
                }
            }
        }

        // 渲染最终答案容器
        if (!TextUtils.isEmpty(finalAnswerContent)) {
            val actualFinalAnswer = extractFinalAnswerLine(finalAnswerContent)

            // addBottomAnswerTitle adds to lySteps directly, which is the container that
            // renderHistoryFromContent passes here.
            addBottomAnswerTitle()
            val finalContainer = inflater.inflate(
                com.jalvofen.panda.R.layout.solvey_stream_detail_item,
                container,
                false
            )
            val finalTeX = finalContainer.findViewById<TeXView>(com.jalvofen.panda.R.id.webview)
            finalTeX.setIsReplaceFinalAnswer(true)
            val finalParams = finalContainer.findViewById<LinearLayout>(com.jalvofen.panda.R.id.layoutItem)
            val paramsStep = finalParams.layoutParams as LinearLayout.LayoutParams
            // The 16 dp top margin separates the final answer from the last step.
            paramsStep.setMargins(24.dp, 16.dp, 24.dp, 0.dp)
            finalParams.layoutParams = paramsStep
            finalTeX.refreshAllContent(actualFinalAnswer)
            container.addView(finalContainer)
        }

        // 如果有图表内容，渲染图表（沿用旧版Native逻辑）
        if (!graphContent.isNullOrEmpty()) {
            val graphRaw = "<graph>${graphContent}</graph>"
            val eventId = "graph_${System.currentTimeMillis()}"
            val graphEvent = WebViewEventV2.SolveGraphTypeV2(eventId, graphRaw)
            addGraphItem(container, graphEvent)
        }


        mDatabind.animationLayout.visibility = View.GONE
        mDatabind.helpfulSolutionView.visibility = View.VISIBLE
        startAnalyzingAnimationDone()

    }



    /**
     * 提取最终答案内容
     * @param fullFinalAnswer 完整的最终答案内容
     * @return 去掉开头换行后第一个换行之后的部分；为空时返回去掉开头换行的完整内容
     */
    private fun extractFinalAnswerLine(fullFinalAnswer: String): String {
        // 去掉字符串前面的换行符号
        val cleanedAnswer = if (fullFinalAnswer.startsWith("\n")) {
            fullFinalAnswer.replaceFirst("\n", "")
        } else {
            fullFinalAnswer
        }

        // 如果包含换行符，取第一个换行之后的部分
        var realFinalAnswer = cleanedAnswer
        // Examples: "\nAnswer:\nx = 5" gives "x = 5", and "x = 5" stays as is. "Answer:\n" has an
        // empty second part, so the cleaned "Answer:\n" is returned. Only one leading newline is
        // removed, so "\n\nA\nB" gives "A\nB".
        if (cleanedAnswer.contains("\n")) {
            val lines = cleanedAnswer.split("\n", limit = 2)
            realFinalAnswer = if (lines.size > 1) lines[1] else ""
        }

        return if (realFinalAnswer != "") realFinalAnswer else cleanedAnswer
    }

    /**
     * 动态添加题目项
     * @param container 容器布局
     * @param questionContent 题目内容（原题目）
     */
    private fun addQuestionItem(
        container: LinearLayout,
        questionContent: String?
    ) {
        // Native question item, added by the queue path when TeXViewV2 is off.
        if (activity == null) return

        // Counted before the check, so the second question triggers the restore.
        questionCount++

        if (questionCount > 1) {
            // 恢复第一个问题的原文
            questionViews.getOrNull(0)?.apply {
                // The tag holds the first line that processNextEvent saved while the label was
                // showing.
                text = tag as? String ?: ""
            }
        }
        val questionView = LayoutInflater.from(requireActivity())
            .inflate(
                com.jalvofen.panda.R.layout.solvey_stream_detail_item_question,
                container,
                false
            )

        val tvQuestion =
            questionView.findViewById<AppCompatTextView>(com.jalvofen.panda.R.id.tvQuestion)
        tvQuestion.text = questionContent
        questionViews.add(tvQuestion)
        container.addView(questionView)
    }

    /**
     * 动态添加底部Answer标题
     */
    private fun addBottomAnswerTitle() {
        // Adds the bottom answer title to lySteps, whatever container the caller is filling.
        if (activity == null) return

        val titleView = LayoutInflater.from(requireActivity())
            .inflate(
                com.jalvofen.panda.R.layout.solvey_stream_detail_item_bootom_answer,
                mDatabind.lySteps,
                false
            )
        mDatabind.lySteps.addView(titleView)
    }

    /**
     * 动态添加答案项（V2版本）
     * @param container 容器布局
     * @param event SolveRenderTypeV2事件
     */
    private fun addAnswerItem(
        container: LinearLayout,
        event: WebViewEventV2.SolveRenderTypeV2
    ) {
        // Native answer container for a render-type event; the loading Lottie and the step-id
        // mapping are used only in STEP_AND_ANSWER mode.
        val activity = activity ?: return

        val itemView = LayoutInflater.from(activity)
            .inflate(
                com.jalvofen.panda.R.layout.solvey_stream_detail_item_answer,
                container,
                false
            )

        val latexViewStep = itemView.findViewById<TeXView>(com.jalvofen.panda.R.id.answerWebView)
        val finalReAnswerEntry = itemView.findViewById<ReAnswerEntryView>(com.jalvofen.panda.R.id.detailReAnswerEntry)

        val lottieAnimationView = itemView.findViewById<LottieAnimationView>(com.jalvofen.panda.R.id.lottieFinalAnswer)

        if (event.renderType == RenderTypeV2.STEP_AND_ANSWER) {
            // 只在 STEP_AND_ANSWER 模式显示动画
            lottieAnimationView.visibility = View.VISIBLE

            // 根据主题设置不同的动画资源
            if (AppearanceManager.isDarkMode(activity)) {
                // The asset is chosen by the activity's dark mode.
                lottieAnimationView.setAnimation("lottie/finalanswer_loading_dark.json")
            } else {
                lottieAnimationView.setAnimation("lottie/finalanswer_loading.json")
            }
        }

        latexViewStep.setTypingListener(object : TeXView.TypingListener {
            override fun onTypingComplete() {
                if (!isActive) {
                    return
                }
                // Finishing the answer pumps the queue and hides the loading layout at once.
                isTypingPending = false
                processNextEvent()  // 继续处理队列中的下一个事件
                refreshAnimationOcclusion(true)

                lottieAnimationView.visibility = View.GONE

                // Only STEP_AND_ANSWER counts this answer as the end; other modes leave isDone to
                // the done event.
                if (event.renderType == RenderTypeV2.STEP_AND_ANSWER) {
                    isDone = true
                }
            }
        })

        // 加入映射（只在StepAndAnswer模式下）
        if (event.renderType == RenderTypeV2.STEP_AND_ANSWER) {
            // Later chunks for this step id are appended through this entry.
            texViewMap[event.stepId] = latexViewStep
        }

        container.addView(itemView)


        // The streaming re-answer entry stays hidden.
        getActivity()?.let {
            finalReAnswerEntry.bind(createReAnswerConfig(it), this@AnswerAttemptFragment)
            // 流式时保持隐藏
            finalReAnswerEntry.updateVisibilityWithEvent(false)
        }
    }

    /**
     * 动态添加步骤内容（仅渲染内容 TeX，带统一边距），不创建步骤头
     */
    private fun addStepContent(
        inflater: LayoutInflater,
        container: LinearLayout,
        eventObject: String,
        margins: Rect
    ) {
        // History step content. Its typing callback only updates the occlusion and does not pump
        // the queue.
        val contentItemView = inflater.inflate(
            com.jalvofen.panda.R.layout.solvey_stream_detail_item,
            container,
            false
        )

        val stepTeX = contentItemView.findViewById<TeXView>(com.jalvofen.panda.R.id.webview)
        val layoutItem = contentItemView.findViewById<LinearLayout>(com.jalvofen.panda.R.id.layoutItem)

        val params = layoutItem.layoutParams as LinearLayout.LayoutParams
        params.setMargins(margins.left, margins.top, margins.right, margins.bottom)
        layoutItem.layoutParams = params

        stepTeX.refreshAllContent(eventObject)
        stepTeX.setTypingListener(object : TeXView.TypingListener {
            override fun onTypingComplete() {
                refreshAnimationOcclusion(true)
            }
        })
        container.addView(contentItemView)
        // Keyed by the MD5 of the content, so two steps with identical text share one entry, and
        // the later view replaces the earlier one.
        val eventId = EncryptUtils.encryptMD5ToString(eventObject).lowercase()
        texViewMap[eventId] = stepTeX

    }

    /**
     * History step title whose ask icon is shown at once with its click set, unlike streaming
     * titles, which wait for the done event.
     */
    private fun addStepItem(
        inflater: LayoutInflater,
        container: LinearLayout,
        stepTitleContent: String,
        stepContentText: String
    ) {
        val stepItemView = inflater.inflate(
            com.jalvofen.panda.R.layout.solvey_stream_detail_step_item,
            container,
            false
        )

        val step1Doubt = stepItemView.findViewById<ImageView>(com.jalvofen.panda.R.id.viewDoubt)
        step1Doubt.setImageResource(com.jalvofen.panda.R.mipmap.ic_step_doubt)
        step1Doubt.visibility = View.VISIBLE
        step1Doubt.clickNoRepeat {
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                launchStepFollowup(stepTitleContent, stepContentText)
            }
        }
        val latexViewStep1 =
            stepItemView.findViewById<TeXView>(com.jalvofen.panda.R.id.latexViewTitle)
        latexViewStep1.refreshAllContent(stepTitleContent)
        container.addView(stepItemView)

    }


    /**
     * 触发 Google 应用内评论流程
     */
    private fun requestAppReview() {

        // Skipped when detached; both outcomes of the review flow are only logged.
        if (activity == null || !isAdded) {
            LogUtils.debugInfo(logTag, "Activity is finishing or destroyed, skip showing Google review dialog")
            return
        }

        try {
            activity?.let { activity ->
                val googleAppReviewManager = AppReviewManager(activity)
                LogUtils.debugInfo("appReviewManager onClick")
                googleAppReviewManager.launchReviewFlow(
                    {
                        LogUtils.debugInfo("appReviewManager success")
                    },
                    { e ->
                        LogUtils.debugInfo("ReviewFlow", "Error launching review flow exception:$e")
                    }
                )
            }

        } catch (e: Exception) {
            LogUtils.debugInfo(logTag, "Failed to show Google review dialog: ${e.message}")
        }
    }

    /**
     * 动态添加图表项
     * @param container 容器布局
     * @param event 图表事件
     */
    private fun addGraphItem(
        container: LinearLayout,
        event: WebViewEventV2.SolveGraphTypeV2
    ) {
        // Needs an attached fragment and non-empty graph text. The item stays in its loading state
        // until the graph finishes typing.
        if (activity == null) return
        if (TextUtils.isEmpty(event.content)) return
        val graphItemView = LayoutInflater.from(requireActivity())
            .inflate(com.jalvofen.panda.R.layout.solvey_stream_graph_item, container, false)

        val graphView = graphItemView.findViewById<TeXView>(com.jalvofen.panda.R.id.graphView)
        val loadingLayout = graphItemView.findViewById<View>(com.jalvofen.panda.R.id.groupGraphLoading)
        val clickGraphLayout = graphItemView.findViewById<View>(com.jalvofen.panda.R.id.layoutGraphFull)
        val groupGraphFullLayout = graphItemView.findViewById<View>(com.jalvofen.panda.R.id.groupGraphFull)

        groupGraphFullLayout.visibility = View.GONE
        graphView.visibility = View.GONE
        loadingLayout.visibility = View.VISIBLE

        // Tapping opens the graph full screen with the raw tagged text.
        clickGraphLayout.clickNoRepeat {
            event.content?.let { content ->
                activity?.let {
                    GraphActivity.start(it, content)
                    FirebaseLogger.logEvent("Solve_Graph_Click", getAnalyticsParams())
                }
            }
        }
        graphView.setIsReplaceFinalAnswer(true)
        graphView.setTypingListener(object : TeXView.TypingListener {
            override fun onTypingComplete() {
                // 图表加载完成后隐藏加载中
                if (!isActive) {
                    return
                }
                // Pumps the queue, reveals the graph and its full-screen link, and hides the
                // loading layout.
                processNextEvent()  // 继续处理队列中的下一个事件
                groupGraphFullLayout.visibility = View.VISIBLE
                loadingLayout.visibility = View.GONE
                graphView.visibility = View.VISIBLE
                mDatabind.animationLayout.visibility = View.GONE

                // 图表完成后更新pager高度
                lazyHandler.postDelayed({
                    LogUtils.debugInfo("流式", "graph 图表画完 调用 updatePagerHeightForCurrentPage")
                    helper()?.updatePagerHeightForCurrentPage(true, attemptNo, answerModel)
                }, 500)

                val helper = helper()
                // 检查滚动开关，动画未显示才执行滚动
                if (helper != null && helper.isAutoScrollEnabled() && mDatabind.animationLayout.visibility != View.VISIBLE) {
                    mDatabind.root.postDelayed({
                        if (!isActive) {
                            return@postDelayed
                        }
                        helper()?.scrollOuterToBottom()
                    }, 500)
                }
            }
        })

        // 设置图表加载错误监听器
        graphView.setOnLoadGraphErrorListener(object : TeXView.LoadGraphErrorListener {
            // Load errors hide the spinner and are logged; the graph view itself stays hidden.
            override fun onError() {

                if (!isActive) {
                    return
                }
                loadingLayout.visibility = View.GONE
                FirebaseLogger.logEvent("Solve_Graph_Load_Graph_Error", getAnalyticsParams())

            }
        })
        // A freshly inflated view has not been measured, so its width is 0 and the screen width
        // minus 48 dp is used, with the height equal to the width. Example: 1080 px at density 3
        // gives 936 × 936.
        val width = if (graphView.width > 0) {
            graphView.width
        } else (resources.displayMetrics.widthPixels - 48.dp)
        val height = width
        val language = LanguageUtil.getLanguage()
        // When parsing yields null, no content is added and the loading state remains.
        val graphContent = App.appResolveDetailViewModelV2.parseAndBuildGraphData(event.content ?: "", width, height, language)
        if (graphContent != null) {
            graphView.addGraphContent(graphContent)
        }
        // As lastTypingView, the graph holds back queued title, create and question events until
        // it finishes.
        lastTypingView = graphView
        texViewMap[event.stepId] = graphView
        container.addView(graphItemView)


        FirebaseLogger.logEvent("Solve_Graph_View", getAnalyticsParams())
        // If the loading layout is already hidden, the page scrolls to the graph at once.
        if (mDatabind.animationLayout.visibility != View.VISIBLE) {
            mDatabind.root.post {
                helper()?.scrollOuterToBottom()
            }
        }
    }

    /**
     * 执行重新作答请求
     */
    internal fun performReAnswerRequest(
        selectedTags: List<String>,
        userInput: String,
        imageUris: List<Uri>
    ) {
        // Three attempts (the first answer and two re-answers) block re-answer, and with no helper
        // the count is taken as 1. A count of 3 shows the limit toast.
        if ((helper()?.getAttemptCount() ?: 1) >= 3) {
            showRegenerationLimitToast()
            return
        }
        // The last argument is false here and true from performSubmitAndReAnswer, which has
        // already sent the feedback.
        helper()?.performReAnswer(
            attemptNo,
            getAnswerIdOrDefault(),
            selectedTags,
            userInput,
            imageUris,
            false
        )
    }

    /**
     * 执行提交并重新作答请求
     */
    private fun performSubmitAndReAnswer(
        selectedTags: List<String>,
        userInput: String,
        imageUris: List<Uri>
    ) {
        // Feedback is sent before the limit check, so it goes out even when the re-answer is
        // refused.
        submitReAnswerFeedback(userInput, selectedTags)

        if ((helper()?.getAttemptCount() ?: 1) >= 3) {
            showRegenerationLimitToast()
            return
        }
        helper()?.performReAnswer(
            attemptNo,
            getAnswerIdOrDefault(),
            selectedTags,
            userInput,
            imageUris,
            true
        )

    }

    /**
     * 动态添加单选判断题答案
     * @param container 容器布局
     * @param answerData 答案数据
     */
    private fun addSingleJudgeAnswer(
        container: LinearLayout,
        answerData: ArtSingleSelectAnswerInfo?
    ) {
        // Art answer views get the same re-answer config as native answers; all three art builders
        // finish with refreshAnimationOcclusion(true).
        if (answerData == null) return
        val activity = activity ?: return
        val artSingleJudgeQuestionView = ArtSingleJudgeQuestionView(activity)
        artSingleJudgeQuestionView.setData(answerData)

        val reAnswerConfig = createReAnswerConfig(activity)
        artSingleJudgeQuestionView.setupReAnswer(reAnswerConfig)

        container.addView(artSingleJudgeQuestionView)
        refreshAnimationOcclusion(true)
    }

    /**
     * 动态添加多选答案
     * @param container 容器布局
     * @param answerData 答案数据
     */
    private fun addMoreSelectAnswer(
        container: LinearLayout,
        answerData: ArtMoreSelectAnswerInfo?
    ) {
        // Missing data or a detached fragment adds nothing.
        if (answerData == null) return
        val activity = activity ?: return
        val artMoreQuestionView = ArtMoreQuestionView(activity)
        artMoreQuestionView.setData(answerData)

        val reAnswerConfig = createReAnswerConfig(activity)
        artMoreQuestionView.setupReAnswer(reAnswerConfig)

        container.addView(artMoreQuestionView)
        refreshAnimationOcclusion(true)
    }

    /**
     * 动态添加单选答案
     * @param container 容器布局
     * @param answerData 答案数据
     */
    private fun addSingleSelectAnswer(
        container: LinearLayout,
        answerData: ArtSingleSelectAnswerInfo?
    ) {
        if (answerData == null) return
        val activity = activity ?: return
        val artSingleQuestionView = ArtSingleQuestionView(activity)
        artSingleQuestionView.setData(answerData)

        val reAnswerConfig = createReAnswerConfig(activity)
        artSingleQuestionView.setupReAnswer(reAnswerConfig)

        container.addView(artSingleQuestionView)
        refreshAnimationOcclusion(true)
    }

    /**
     * History renderer for multi-select. Null data shows the error view. Otherwise the answer is
     * marked done before the view is added, so finishIfQueueEmpty reveals the feedback row when
     * the queue is empty.
     */
    private fun renderArtMoreAnswer(answerData: ArtMoreSelectAnswerInfo?) {
        if (answerData == null) {
            showError(Exception("art more null"))
            return
        }
        isDone = true
        addMoreSelectAnswer(mDatabind.lySteps, answerData)

        finishIfQueueEmpty()

    }

    /**
     * Same order as renderArtMoreAnswer: the done flag, then the view, then finishIfQueueEmpty.
     */
    private fun renderArtSingleSelect(answerData: ArtSingleSelectAnswerInfo?) {
        if (answerData == null) {
            showError(Exception("art single null"))
            return
        }
        isDone = true
        addSingleSelectAnswer(mDatabind.lySteps, answerData)
        finishIfQueueEmpty()

    }

    private fun renderArtJudge(answerData: ArtSingleSelectAnswerInfo?) {
        if (answerData == null) {
            showError(Exception("art judge null"))
            return
        }
        isDone = true
        addSingleJudgeAnswer(mDatabind.lySteps, answerData)
        finishIfQueueEmpty()

    }

    /**
     * Hides the loading layout on every call; the finished elements appear only when the queue is
     * drained and the answer is done.
     */
    internal fun finishIfQueueEmpty() {
        mDatabind.animationLayout.visibility = View.GONE
        if (eventQueue.isEmpty() && isDone) {
            startAnalyzingAnimationDone()
        }
    }

    /**
     * 显示错误页，点击后重试
     */
    internal fun showError(t: Throwable) {
        // Hides loading, shows the error view, logs and resizes the pager. The retry click reads
        // the answer id first, restores the loading and steps views and resets the section and
        // done state. It then clears the web content, plus the native views when TeXViewV2 is off,
        // and starts the attempt again while the existing collector keeps running.
        mDatabind.animationLayout.visibility = View.GONE
        mDatabind.errorView.visibility = View.VISIBLE
        FirebaseLogger.logEvent(
            "solve_stream_error",
            mapOf(
                "error" to (t.message ?: ""),
                "questionId" to questionId,
                "answerPosition" to attemptNo,
                "answerId" to answerId
            )
        )
        helper()?.updatePagerHeightForCurrentPage(false, attemptNo, answerModel)
        mDatabind.errorView.clickNoRepeat {
            val retryAnswerId = getAnswerIdOrDefault()
            mDatabind.animationLayout.visibility = View.VISIBLE
            mDatabind.errorView.visibility = View.GONE
            mDatabind.lySteps.visibility = View.VISIBLE
            currentSectionType = null
            isDone = false
            texViewV2?.clear()
            if (!isNewTexViewActive) {
                mDatabind.lySteps.removeAllViews()
                texViewMap.clear()
                stepTitleMap.clear()
            }
            startAnalyzingAnimation()
            App.appResolveDetailViewModelV2.ensureActiveAttemptStarted(
                questionId,
                true,
                retryAnswerId
            )
        }
    }


    /**
     * 用步骤标题与步骤内容组成追问文本，并进入提问
     * @param stepTitleText 步骤标题文本
     * @param stepContentText 步骤内容文本
     * @param stepHeight 步骤视图高度
     */
    private suspend fun launchStepFollowup(
        stepTitleText: String?,
        stepContentText: String?,
        stepHeight: Int = 0
    ) {
        // Joins the non-empty parts with a newline. Example: the title "Step 2" with empty content
        // gives "Step 2"; both empty give "", which opens the ask page with no message.
        val message = listOf(stepTitleText.orEmpty(), stepContentText.orEmpty())
            .filter { it.isNotEmpty() }
            .joinToString("\n")
        // UI work returns to the main thread and is skipped if the page went away in the meantime.
        withContext(Dispatchers.Main) {
            if (this@AnswerAttemptFragment.isActive) {
                toAskForMsg(message)
            }
        }
    }

    /**
     * 点击提问历史入口
     */
    private suspend fun openAskHistory(activity: FragmentActivity) {
        // Opens the ask page with an empty message.
        withContext(Dispatchers.Main) {
            if (this@AnswerAttemptFragment.isActive && !activity.isFinishing) {
                toAskForMsg("")
            }
        }
    }

    /**
     * 读取当前答案的作答语言后进入提问
     */
    fun toAskForMsg(msg: String) {
        // The answer's language is read on IO. A stored non-empty value wins; otherwise the shared
        // view model supplies one. Any failure is only logged, and the ask page does not open.
        activity?.let { activity ->
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                try {
                    val answerDao = AppDatabase.getDatabase().answerAttemptDao()
                    val currentAttempt = answerDao.getByAnswerId(getAnswerIdOrDefault())

                    val solveLanguageStr = currentAttempt?.solveLanguage?.takeIf { it.isNotEmpty() }
                        ?: App.appResolveDetailViewModelV2.getSolveLanguage()

                    withContext(Dispatchers.Main) {
                        openAskForMsg(activity, msg, solveLanguageStr)
                    }
                } catch (e: Exception) {
                    LogUtils.debugInfo("流式", "获取答案语言失败: ${e.message}")
                }
            }
        }
    }

    /** Opens the ask page on a step: its title and content as the message, in [solveLanguage]. */
    internal fun openStepAsk(stepTitle: String?, stepContent: String?, solveLanguage: String?) {
        val activity = activity ?: return
        // Same message format as launchStepFollowup, with the language passed in rather than read
        // from the database.
        val message = listOf(stepTitle.orEmpty(), stepContent.orEmpty()).filter { it.isNotEmpty() }.joinToString("\n")
        openAskForMsg(activity, message, solveLanguage)
    }

    private fun openAskForMsg(activity: FragmentActivity, msg: String, solveLanguage: String?) {
        // Checked again here because toAskForMsg calls this after a database read.
        if (!isActive || activity.isFinishing) return
        (activity as? SolveDetailHelper)?.askForMsg(msg, solveLanguage)
    }

    /**
     * Both handlers are cleared, so delayed height, occlusion, history-graph and loading-title
     * callbacks do not run against a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        LogUtils.debugInfo("AnswerAttemptFragment destory")
        texViewMap.clear()
        lazyHandler.removeCallbacksAndMessages(null)
        mainHandler.removeCallbacksAndMessages(null)
        texViewV2?.onFragmentDestroyView()
    }

    /**
     * 当 Fragment 不再是最后一页时调用
     * 立即取消流监听
     */
    fun onNoLongerLast() {
        // Cancels only the collection; queued events and built views stay as they are.
        streamJob?.cancel()
        streamJob = null
    }

    override fun onPause() {
        super.onPause()
        // Lifecycle changes are passed on to the web container when there is one.
        texViewV2?.onFragmentPause()
    }

    override fun onResume() {
        super.onResume()
        texViewV2?.onFragmentResume()
    }

    /**
     * 判断当前页面是否已有可展示的内容高度
     */
    fun isPositiveHeight(): Boolean {
        // True while the loading or error view is shown, or once rendering has finished. With
        // TeXViewV2 on, a normal question needs the container not typing and no native view
        // typing. Example: with loading hidden and no container, null == false is false, so the
        // result is false.
        val animationVisible = mDatabind.animationLayout.visibility == View.VISIBLE ||
                mDatabind.errorView.visibility == View.VISIBLE
        // These two values only feed the log line.
        val isEmpty = texViewMap.filterValues { it.isTypingRendering }.isEmpty()
        val texViewV2Rendering = texViewV2?.isTypingRendering
        LogUtils.debugInfo(
            "流式",
            "questionType:$questionType,isDone :$isDone animationVisible:$animationVisible isEmpty:$isEmpty texViewV2Rendering:$texViewV2Rendering mapRendering:${texViewMap.size}"
        )
        if (isNewTexViewActive) {
            val renderFinished = if (questionType == SolveQuestionType.NORMAL.value) {
                texViewV2?.isTypingRendering == false &&
                        texViewMap.filterValues { it.isTypingRendering }.isEmpty()
            } else {
                isDone
            }
            if (mDatabind.animationLayout.visibility != View.VISIBLE &&
                mDatabind.errorView.visibility != View.VISIBLE && !renderFinished
            ) {
                return false
            }
            return true
        }
        // Native path: a normal question is held back only by a view that is still typing, and
        // other types by isDone being false.
        if (questionType == SolveQuestionType.NORMAL.value) {
            if (mDatabind.animationLayout.visibility != View.VISIBLE &&
                mDatabind.errorView.visibility != View.VISIBLE
            ) {
                if (texViewMap.filterValues { it.isTypingRendering }.isNotEmpty()) {
                    return false
                }
            }
        } else {
            if (mDatabind.animationLayout.visibility != View.VISIBLE &&
                mDatabind.errorView.visibility != View.VISIBLE && !isDone
            ) {
                return false
            }
        }
        return true
    }

    /**
     * 处理队列中的下一个事件
     */
    internal fun processNextEvent() {
        // Handles the queue head, then calls itself for the next event. Branches that return early
        // leave the head queued, and a later typing callback calls this again.
        if (!isActive) return
        if (isTypingPending || eventQueue.isEmpty()) return
        val event = eventQueue.first()
        when (event) {
            is WebViewEventV2.SolveAppendStepTitleV2 -> {
                // 上一个 TeXView 还在打字，等待打字完成
                if (lastTypingView?.isTyping == true) return

                // With TeXViewV2 on, a queued title creates no view; only the section and the
                // occlusion timer change.
                eventQueue.removeFirst()
                if (isNewTexViewActive) {
                    currentSectionType = event.sectionType
                    refreshAnimationOcclusion(false)

                } else {
                    addStepTitleItem(event)
                    currentSectionType = event.sectionType
                    refreshAnimationOcclusion(false)
                }
            }

            is WebViewEventV2.SolveUpdateStepTitleV2 -> {
                // Links the title to its content view for the ask click; a title not in the map
                // ignores the event.
                eventQueue.removeFirst()
                val titleData = stepTitleMap[event.stepId]
                titleData?.updateTitleEvent = event
            }

            is WebViewEventV2.SolveEmitFinalAnswerV2 -> {
                eventQueue.removeFirst()
                currentSectionType = event.sectionType
            }

            is WebViewEventV2.SolveCreateWebViewV2 -> {
                // Waits while the last view types, so content containers open in order.
                if (lastTypingView?.isTyping == true) return
                eventQueue.removeFirst()
                if (isNewTexViewActive) {
                    currentSectionType = event.sectionType

                } else {
                    // Same bottom-title rule as handleWebViewEvent.
                    if (event.sectionType == SectionTypeV2.FINAL_ANSWER && App.appResolveDetailViewModelV2.mCurRenderType != RenderTypeV2.ONLY_ANSWER) {
                        addBottomAnswerTitle()
                    }
                    activity?.let { activity ->
                        addCreateWebView(activity, mDatabind.lySteps, event)
                    }
                    currentSectionType = event.sectionType
                }
                refreshAnimationOcclusion(false)
                // The first create event marks the first token; later calls are stopped by the
                // flag.
                reportFirstToken()
                // 检查是否正在打字，如果是则等待
                if (lastTypingView?.isTyping == true) return
            }

            is WebViewEventV2.SolveAppendQuestionV2 -> {
                if (lastTypingView?.isTyping == true) return
                eventQueue.removeFirst()
                if (isNewTexViewActive) {
                    currentSectionType = event.sectionType
                } else {
                    addQuestionItem(mDatabind.lySteps, event.content)
                    currentSectionType = event.sectionType
                }
            }

            is WebViewEventV2.SolveAppendContentV2 -> {

                // Content chunks are removed without waiting for typing, and with TeXViewV2 on
                // they are dropped here.
                eventQueue.removeFirst()
                if (!isNewTexViewActive) {
                    when (currentSectionType) {
                        SectionTypeV2.QUESTION -> {
                            // 只保留第一行
                            val fixedText = event.detailContent?.let { stripLeadingNewline(it) } ?: ""

                            // Example: with one question, the view shows the solving-steps label
                            // and stores the first line in its tag. From the second question on,
                            // the view shows the first line itself.
                            val displayText = if (questionCount == 1) {
                                resources.getString(com.jalvofen.panda.R.string.solving_steps)
                                StringUtils.getString(com.jalvofen.panda.R.string.solving_steps)
                            } else {
                                fixedText
                            }
                            questionViews.lastOrNull()?.text = displayText
                            questionViews.lastOrNull()?.tag = fixedText

                        }

                        else -> {
                            // Chunks for an unknown step id are ignored.
                            texViewMap[event.stepId]?.appendContent(event.detailContent)
                        }
                    }
                }

            }

            is WebViewEventV2.SolveRenderTypeV2 -> {
                eventQueue.removeFirst()
                // Render-type events add the native answer container; STEP_AND_ANSWER also
                // schedules the occlusion timeout.
                addAnswerItem(mDatabind.lySteps, event)
                if (event.renderType == RenderTypeV2.STEP_AND_ANSWER) {
                    refreshAnimationOcclusion(false)
                }
            }

            is WebViewEventV2.SolveGraphTypeV2 -> {
                eventQueue.removeFirst()
                addGraphItem(mDatabind.lySteps, event)
            }

            is WebViewEventV2.SolveDoneV2 -> {
                eventQueue.removeFirst()
                // On done, the page is marked finished and finishes if the queue is empty. Every
                // step ask icon is re-enabled, the bottom ask is shown, success is logged and the
                // re-answer update is broadcast.
                isDone = true
                finishIfQueueEmpty()
                App.appResolveDetailViewModelV2.updateSolveUnred()
                // 所有 step_title 图标恢复为可点击
                stepTitleMap.forEach { stepTitle ->
                    stepTitle.value.askView.visibility = View.VISIBLE
                    stepTitle.value.askView.setImageResource(com.jalvofen.panda.R.mipmap.ic_step_doubt)
                    stepTitle.value.askView.isEnabled = true
                }

                helper()?.showBottomAsk()
                FirebaseLogger.logEvent(
                    "Solve_Success_Model",
                    getAnalyticsParams()
                )
                LiveEventBus.get("event_hide_re_answer", Boolean::class.java).post(true)
                // Non-normal types also resize the pager here.
                if (questionType != SolveQuestionType.NORMAL.value) {
                    // 非普通题型：按当前页高度更新
                    helper()?.updatePagerHeightForCurrentPage(true, attemptNo, answerModel)
                }
            }

            is WebViewEventV2.ArtSingleFinishDataV2 -> {
                // Art answers arrive complete; a streamed one also reports the first token.
                eventQueue.removeFirst()
                addSingleSelectAnswer(mDatabind.lySteps, event.answerData)
                if (event.isStream) {
                    reportFirstToken()
                }
            }

            is WebViewEventV2.ArtMoreFinishDataV2 -> {
                eventQueue.removeFirst()
                addMoreSelectAnswer(mDatabind.lySteps, event.answerData)
                if (event.isStream) {
                    reportFirstToken()
                }
            }

            is WebViewEventV2.ArtSingleJudgeFinishDataV2 -> {
                eventQueue.removeFirst()
                addSingleJudgeAnswer(mDatabind.lySteps, event.answerData)
                if (event.isStream) {
                    reportFirstToken()
                }
            }

            else -> {
            }
        }
        processNextEvent()
    }


    /**
     * 动态添加步骤内容容器（旧版Native逻辑）
     */
    private fun addCreateWebView(
        context: Context,
        container: LinearLayout,
        event: WebViewEventV2.SolveCreateWebViewV2
    ) {
        // Native content container for a create event. Its typing callback pumps the queue, may
        // mark the answer done, and shows the finished elements once the queue is empty and done
        // is set.
        val contentItemView = LayoutInflater.from(context).inflate(
            com.jalvofen.panda.R.layout.solvey_stream_detail_item,
            container,
            false
        )

        val stepTeX = contentItemView.findViewById<TeXView>(com.jalvofen.panda.R.id.webview)
        stepTeX.setIsReplaceFinalAnswer(true)
        stepTeX.setTypingListener(object : TeXView.TypingListener {
            override fun onTypingComplete() {
                if (!isActive) {
                    return
                }
                isTypingPending = false
                processNextEvent()  // 继续处理队列中的下一个事件
                // Done only when the render type was STEP_AND_ANSWER and this container is the
                // answer.
                if (lastRenderEvent?.renderType == RenderTypeV2.STEP_AND_ANSWER && event.isAnswer) {
                    isDone = true
                }
                refreshAnimationOcclusion(false)
                if (eventQueue.isEmpty() && isDone) {
                    startAnalyzingAnimationDone()
                }
            }
        })

        // 设置滚动到底监听器
        stepTeX.setOnRequestScrollToBottomListener(object : TeXView.OnRequestScrollToBottomListener {
            override fun onRequestScrollToBottom() {
                if (!isActive) return
                refreshAnimationOcclusion(false)
                val helper = helper()
                // 检查滚动开关，动画未显示才执行滚动
                if (helper != null && helper.isAutoScrollEnabled() && mDatabind.animationLayout.visibility != View.VISIBLE) {
                    // Posted to the root view, so the scroll runs on a later frame.
                    mDatabind.root.post {
                        helper()?.scrollOuterToBottom()
                    }
                }
            }
        })

        // The create event's own content starts typing at once, and the view becomes
        // lastTypingView, so the next structural event waits for it.
        stepTeX.appendContent(event.content?.toString() ?: "")
        lastTypingView = stepTeX
        val layoutMargins = contentItemView.findViewById<ViewGroup>(com.jalvofen.panda.R.id.layoutItem)

        texViewMap[event.stepId] = stepTeX

        // 答案且已有问题时，上边距设为较大值
        val layoutParamsItem = layoutMargins.layoutParams as ViewGroup.MarginLayoutParams
        // Margins: an answer that follows at least one question gets 16 dp on top and none below,
        // and any other container gets 8 dp above and below. Both sides get 24 dp.
        if (event.isAnswer && questionViews.isNotEmpty()) {
            layoutParamsItem.setMargins(
                24.dp, 16.dp, 24.dp, 0.dp
            )
        } else {
            layoutParamsItem.setMargins(
                24.dp, 8.dp, 24.dp, 8.dp
            )
        }
        layoutMargins.layoutParams = layoutParamsItem
        container.addView(contentItemView)
    }


    private fun onReAnswerClick2() {
        when {
            hasReAnswerQuota > 0 -> {
                if (!isAdded) return
                // attemptSource is 1 with at most two attempts and no model name, and 2 otherwise.
                // Example: a count of 3 gives 2, and a count of 1 with a model name also gives 2.
                val attemptCount = helper()?.getAttemptCount() ?: 1
                val attemptSource = if (attemptCount <= 2 && TextUtils.isEmpty(answerModel)) 1 else 2
                activity?.let {
                    ReAnswerBottomSheetDialog.show(
                        it,
                        questionId,
                        getAnswerIdOrDefault(),
                        attemptSource,
                        object : SubmitListener {
                            override fun onReAnswer(
                                questionId: String,
                                selectedTags: List<String>,
                                userInput: String,
                                imageUris: List<Uri>
                            ) {
                                performReAnswerRequest(selectedTags, userInput, imageUris)
                            }

                            override fun onSubmitAndReAnswer(
                                questionId: String,
                                selectedTags: List<String>,
                                userInput: String,
                                imageUris: List<Uri>
                            ) {
                                performSubmitAndReAnswer(selectedTags, userInput, imageUris)
                            }

                            override fun onSubmitOnly(
                                questionId: String,
                                selectedTags: List<String>,
                                userInput: String,
                                imageUris: List<Uri>
                            ) {
                                submitReAnswerFeedback(userInput, selectedTags)
                            }
                        },
                        {
                        },
                        {
                        }
                    )
                }
            }

            else -> {
                // Feedback dialog path: submits the reason and tags as text feedback, then
                // dismisses the dialog.
                activity?.let {
                    val dialog = SolutionFeedbackDialog(it)
                    dialog.show { reason, tags ->
                        submitReAnswerFeedback(
                            reason,
                            tags
                        )
                        dialog.dismiss()
                    }
                }
            }
        }
    }


    /**
     * 低端设备使用轻量级 Lottie 动画
     */
    private fun setupLottie() {
        // Low-end devices switch to a lighter looping asset, while other devices keep the layout's
        // animation. A failure is only logged.
        if (DevicePerformanceDetector.isLowEndDevice()) {
            try {
                mDatabind.solveAnimationView.setAnimation("lottie/ask_message_loading.json")
                mDatabind.solveAnimationView.repeatCount = com.airbnb.lottie.LottieDrawable.INFINITE

                LogUtils.debugInfo(logTag, "✅ 低端设备，使用轻量级 Lottie: ask_message_loading.json")
            } catch (e: Exception) {
                LogUtils.debugInfo(logTag, "❌ 设置轻量级 Lottie 失败: ${e.message}")
            }
        }
    }

}
