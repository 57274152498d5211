package com.jalvofen.panda.ui.detail.v9

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.GsonUtils
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseFragment
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.service.SolvedProblemStatus
import com.jalvofen.panda.app.util.AppearanceManager
import com.jalvofen.panda.app.util.LanguageUtil
import com.jalvofen.panda.app.util.TeXViewV4
import com.jalvofen.panda.data.model.bean.CommonGenerationState
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.data.model.entity.AnswerAttemptEntity
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.databinding.LayoutAnswerAttemptPlaceholderV9Binding
import com.jalvofen.panda.ui.ask.AskIntentData
import com.jalvofen.panda.ui.ask.SolveAskActivity
import com.jalvofen.panda.ui.detail.v9.media.ImageGalleryItem
import com.jalvofen.panda.ui.detail.v9.media.VisualAnnotationItem
import com.jalvofen.panda.ui.detail.v9.render.adapter.CompatSolvingEventRenderAdapter
import com.jalvofen.panda.ui.detail.v9.render.adapter.HistoryPayloadRenderAdapter
import com.jalvofen.panda.ui.detail.v9.render.adapter.LegacySolvingEventRenderAdapter
import com.jalvofen.panda.ui.detail.v9.render.adapter.SolvingEventRenderAdapter
import com.jalvofen.panda.ui.detail.v9.render.adapter.StreamingSolvingRenderAdapter
import com.jalvofen.panda.ui.detail.v9.render.bridge.TexBridgeAdapter
import com.jalvofen.panda.ui.detail.v9.render.bridge.TexBridgeAdapterV4
import com.jalvofen.panda.ui.detail.v9.render.mapper.CompatRenderMedia
import com.jalvofen.panda.ui.detail.v9.render.mapper.CompatRenderMeta
import com.jalvofen.panda.ui.detail.v9.render.mapper.CompatSolveContentMapper
import com.jalvofen.panda.ui.detail.v9.render.mapper.LegacyGraphContentExtractor
import com.jalvofen.panda.ui.detail.v9.render.route.CompatRenderRouteConfig
import com.jalvofen.panda.ui.detail.v9.render.route.HighlightAnnotationRouteConfig
import com.jalvofen.panda.ui.detail.v9.render.route.RenderProtocol
import com.jalvofen.panda.ui.detail.v9.render.strategy.HistoryRenderHost
import com.jalvofen.panda.ui.detail.v9.render.strategy.RenderStrategyFactory
import com.jalvofen.panda.ui.view.SolutionFeedbackDialog
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * V9 答案页：每页一个答案（attemptNo 0 首答，>0 重答）。
 *
 * A stored SUCCESS attempt is rendered from the database; otherwise the page listens to the
 * answer's event stream on [AppResolveDetailViewModelV3] and renders each solving event as it
 * arrives. Rendering goes through the compat TeX page ([TeXViewV4]) via [compatView].
 */
class AnswerAttemptFragmentV9 :
    BaseFragment<AnswerAttemptV9ViewModel, LayoutAnswerAttemptPlaceholderV9Binding>(),
    HistoryRenderHost {

    val logTag = "v9Answer"

    val questionId: String by lazy { requireArguments().getString(ARG_QID, "") }
    val answerId: String by lazy { requireArguments().getString(ARG_ANSWER_ID, "") }
    val answerModel: String by lazy { requireArguments().getString(ARG_ANSWER_MODEL, "") }
    val attemptNo: Int by lazy { requireArguments().getInt(ARG_ATTEMPT, 0) }
    private val lastPage: Boolean by lazy { requireArguments().getBoolean(ARG_IS_LAST, true) }

    /** 媒体页（视频 / 批注全屏）按题目归属上报 */
    val trackingKey: String get() = questionId

    var webView: TeXViewV4? = null
    var renderProtocol: String = RenderProtocol.LEGACY_V4
    var streamJob: Job? = null
    var entryExposeLogged = false
    var notSupportedLogged = false
    var coverGenerationPending = false

    val mapper = CompatSolveContentMapper()
    private val texBridge: TexBridgeAdapter by lazy { TexBridgeAdapterV4 { webView } }
    val compatView: TexBridgeAdapter by lazy { MonitoringTexBridgeAdapter(this) }

    // 流式累积内容（每个答案页各自一份）
    private val streamMarkdown = StringBuilder()
    private val streamGraphMarkdown = StringBuilder()
    private var streamGraphData: com.jalvofen.panda.ui.detail.RawGraphData? = null
    private var thinkingShown = false
    private var solveLanguage: String? = null

    /** 批注全屏页返回后以数据库为准重绘 */
    val visualAnnotationLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            lifecycleScope.launch {
                rerenderCurrentAttemptFromDbAction(mViewModel.getAttemptByAnswerId(answerId))
            }
        }

    private val solvingRenderer by lazy {
        SolvingEventRenderAdapter(
            shouldUseCompatRenderer = { CompatRenderRouteConfig.shouldUseCompatRenderer(renderProtocol) },
            legacyRenderer = LegacySolvingEventRenderAdapter(
                { renderSingle(it.questionSingle.data) },
                { renderMultiple(it.questionMultiple.data) },
                { renderGraph(it) },
                { renderMarkdown(it.content) }
            ),
            compatRenderer = CompatSolvingEventRenderAdapter(
                { renderSingle(it.questionSingle.data) },
                { renderMultiple(it.questionMultiple.data) },
                { renderMarkdown(it.content) },
                { renderGraph(it) },
                { renderStreamPayload(mapper.fromChartStepsComponent(JSONObject(it.rawJson), streamMeta())) }
            )
        )
    }

    private val host: SolveyStreamDetailActivityV9? get() = activity as? SolveyStreamDetailActivityV9

    fun isActive(): Boolean = isAdded && !isDetached && view != null && activity?.isFinishing == false

    fun isLastPage(): Boolean = lastPage

    fun compatRenderer(): TexBridgeAdapter = texBridge

    fun eventParams(): Map<String, Any> = mapOf(
        "questionId" to questionId,
        "answerId" to answerId,
        "answerPosition" to attemptNo,
        "answerDisplayModel" to answerModel
    )

    override fun initView(savedInstanceState: Bundle?) {
        val texView = TeXViewV4(requireContext())
        texView.callback = TexCallback()
        mDatabind.texViewV4Container.addView(
            texView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        webView = texView
        mDatabind.errorView.setOnClickListener { onRetryClick() }
        loadAttempt()
    }

    override fun onResume() {
        super.onResume()
        webView?.onFragmentResume()
        if (isLastPage()) resumeEventListening()
    }

    override fun onPause() {
        webView?.onFragmentPause()
        super.onPause()
    }

    override fun onDestroyView() {
        streamJob?.cancel()
        streamJob = null
        webView?.onFragmentDestroyView()
        webView = null
        super.onDestroyView()
    }

    /** 读取本答案：成功的从数据库渲染，其余进入事件流 */
    private fun loadAttempt() {
        viewLifecycleOwner.lifecycleScope.launch {
            val attempt = mViewModel.getAttemptByAnswerId(answerId)
            val problem = mViewModel.getProblem(questionId)
            solveLanguage = attempt?.solveLanguage
            val protocol = problem?.questionRenderProtocol ?: RenderProtocol.LEGACY_V4
            if (attempt?.status == SolvedProblemStatus.SUCCESS.value) {
                renderProtocol = protocol
                renderAttempt(attempt)
                onAnswerShown(attempt)
            } else {
                EventStreamingStarter(this@AnswerAttemptFragmentV9, protocol, mViewModel.isAnswerStreaming(answerId), attempt).run()
            }
        }
    }

    /** onResume 时若流仍在进行，确保监听存在 */
    fun startEventListening() {
        viewLifecycleOwner.lifecycleScope.launch {
            if (!mViewModel.isAnswerStreaming(answerId)) return@launch
            EventStreamingStarter(this@AnswerAttemptFragmentV9, renderProtocol, true, mViewModel.getAttemptByAnswerId(answerId)).run()
        }
    }

    fun resetStreamState() {
        streamMarkdown.clear()
        streamGraphMarkdown.clear()
        streamGraphData = null
        thinkingShown = false
        mDatabind.errorView.visibility = View.GONE
        mDatabind.animationLayout.visibility = View.VISIBLE
    }

    fun handleNewEvent(event: SolveDetailV9Event) {
        if (!isActive() || view == null) return
        dispatchEvent(event)
    }

    fun dispatchEvent(event: SolveDetailV9Event) {
        when (event) {
            is SolveDetailV9Event.InitEvent -> mDatabind.animationLayout.visibility = View.VISIBLE
            is SolveDetailV9Event.QuestionTypeEvent -> host?.handleQuestionTypeEventInternal(answerId)
            is SolveDetailV9Event.ThinkingEvent -> {
                if (!thinkingShown) {
                    thinkingShown = true
                    host?.showThinkingView(answerId)
                }
                host?.appendThinkingContent(answerId, event.content)
            }
            is SolveDetailV9Event.SolvingEvent.SolvingCompleteEvent -> {
                val data = event.solvingData
                if (data == null) {
                    host?.onSolvingCompleteEvent(answerId)
                } else {
                    StreamingSolvingRenderAdapter(
                        shouldUseCompatRenderer = { CompatRenderRouteConfig.shouldUseCompatRenderer(renderProtocol) },
                        renderCompat = { renderStreamPayload(mapper.fromSolvingData(it, streamMeta())) },
                        renderLegacy = { showContent(); renderLegacyStemSolvingResult(it) }
                    ).render(data)
                }
            }
            is SolveDetailV9Event.SolvingEvent -> solvingRenderer.render(event)
            is SolveDetailV9Event.DoneEvent -> {
                // Solving has ended on this page, so the host may offer re-answer and model switch again.
                LiveEventBus.get("event_hide_re_answer", Boolean::class.java).post(true)
                val detail = host ?: return refreshAnswerView()
                viewLifecycleOwner.lifecycleScope.launch { DoneEventHandler(detail, this@AnswerAttemptFragmentV9).run() }
            }
            is SolveDetailV9Event.ErrorEvent -> {
                LogUtils.debugInfo(logTag, "解题失败: answerId=$answerId, ${event.message}")
                LiveEventBus.get("event_hide_re_answer", Boolean::class.java).post(true)
                viewLifecycleOwner.lifecycleScope.launch {
                    retryAnswerErrorAction()
                    if (event.errorType == SolveDetailV9Event.ErrorEvent.ErrorType.SERVER_ERROR) {
                        host?.syncQuotaLockAfterServerFailure()
                    }
                }
            }
            is SolveDetailV9Event.OcrEvent -> Unit
        }
    }

    fun handleFailedAnswer() {
        mDatabind.animationLayout.visibility = View.GONE
        mDatabind.errorView.visibility = View.VISIBLE
    }

    private fun onRetryClick() {
        viewLifecycleOwner.lifecycleScope.launch {
            val attempt = mViewModel.getAttemptByAnswerId(answerId)
            if (attempt == null) retryAnswerErrorFallbackAction() else retryAnswerAction(attempt, answerModel)
        }
    }

    /** 解答完成：以数据库为准渲染最终答案并打开底部追问 */
    fun refreshAnswerView() {
        viewLifecycleOwner.lifecycleScope.launch {
            val attempt = mViewModel.getAttemptByAnswerId(answerId)
            val problem = mViewModel.getProblem(questionId)
            val solvingData = attempt?.streamContent?.let { parseSolvingData(it) }
            renderFinalCompatMediaAndNotifyDoneAction(solvingData, problem, compatMedia(problem, attempt), attempt)
            if (attempt != null) onAnswerShown(attempt)
        }
    }

    private suspend fun onAnswerShown(attempt: AnswerAttemptEntity) {
        if (!isActive()) return
        showContent()
        host?.setPageShowFinalTime()
        host?.showBottomAsk()
        FeedbackStateSync(this, attempt.feedback.orEmpty()).run()
        syncAnnotationEntry()
        checkAskHistory()
        MediaPrefetchLoader(this).run()
    }

    fun applyAttempt(attempt: AnswerAttemptEntity) {
        viewLifecycleOwner.lifecycleScope.launch { renderAttempt(attempt) }
    }

    /** 渲染数据库中的答案（文科单题 / 多题 / 普通题） */
    suspend fun renderAttempt(attempt: AnswerAttemptEntity) {
        val problem = mViewModel.getProblem(questionId)
        problem?.let { renderProtocol = it.questionRenderProtocol }
        showContent()
        val media = compatMedia(problem, attempt)
        val strategy = RenderStrategyFactory.create(
            CompatRenderRouteConfig.shouldUseCompatRenderer(renderProtocol), this, compatView, mapper
        )
        val content = attempt.streamContent.orEmpty()
        val payload = HistoryAttemptPayload(
            questionType = attempt.questionType,
            questionSingleData = if (attempt.questionType == 1) parseOrNull(content, V9QuestionSingleData::class.java) else null,
            questionMultipleData = if (attempt.questionType == 2) parseOrNull(content, V9QuestionMultipleData::class.java) else null,
            feedbackState = attempt.feedback.orEmpty(),
            displayModulesJson = attempt.displayModules
        )
        HistoryPayloadRenderAdapter(
            loadProblem = { problem ?: SolvedProblem(questionId = questionId) },
            shouldUseCompatRenderer = { CompatRenderRouteConfig.shouldUseCompatRenderer(it.questionRenderProtocol) },
            renderSingleLegacy = { renderHistory(mapper.fromQuestionSingleData(it, getCompatRenderMeta())) },
            renderSingleCompat = { data, feedback, p, _ ->
                renderHistory(mapper.fromQuestionSingleData(data, compatDisplayModel(p).copy(feedbackState = feedback), media))
            },
            renderMultipleLegacy = { renderHistory(mapper.fromQuestionMultipleData(it, getCompatRenderMeta())) },
            renderMultipleCompat = { data, feedback, p, _ ->
                renderHistory(mapper.fromQuestionMultipleData(data, compatDisplayModel(p).copy(feedbackState = feedback), media))
            },
            renderNormal = { history, p ->
                val solvingData = parseSolvingData(content)
                if (solvingData != null) {
                    strategy.renderHistorySolvingData(solvingData, history.feedbackState, media, compatDisplayModel(p))
                } else {
                    strategy.renderHistoryFallback(content, p, history.feedbackState, media)
                }
            }
        ).render(payload)
    }

    private fun renderHistory(payload: JSONObject) {
        ensureWebViewVisible()
        compatView.ensureCompatPageLoaded()
        compatView.renderCompatHistorySolveContent(payload)
    }

    private fun renderStreamPayload(payload: JSONObject) {
        showContent()
        compatView.ensureCompatPageLoaded()
        compatView.renderCompatStreamSolveContent(payload)
    }

    private fun renderSingle(data: V9QuestionSingleData?) = renderStreamPayload(mapper.fromQuestionSingleData(data, streamMeta()))

    private fun renderMultiple(data: V9QuestionMultipleData?) = renderStreamPayload(mapper.fromQuestionMultipleData(data, streamMeta()))

    private fun renderMarkdown(content: String) {
        streamMarkdown.append(content)
        renderStreamPayload(mapper.fromMarkdownContent(streamMarkdown.toString(), streamMeta()))
    }

    private fun renderGraph(event: SolveDetailV9Event.SolvingEvent.SolvingGraphEvent) {
        streamGraphMarkdown.append(event.markdownContent)
        event.graphData?.let { streamGraphData = it }
        renderStreamPayload(mapper.fromGraphContent(streamGraphMarkdown.toString(), streamGraphData, streamMeta()))
    }

    private fun showContent() {
        mDatabind.animationLayout.visibility = View.GONE
        mDatabind.errorView.visibility = View.GONE
        ensureWebViewVisible()
    }

    private fun streamMeta(): CompatRenderMeta = getCompatRenderMeta().copy(isStreamDone = false)

    private fun <T> parseOrNull(json: String, type: Class<T>): T? =
        try { GsonUtils.fromJson(json, type) } catch (e: Exception) { null }

    /** 理科题的 streamContent 是整段 V9SolvingData；其余内容返回 null */
    private fun parseSolvingData(content: String): V9SolvingData? {
        if (!content.trimStart().startsWith("{")) return null
        val data = parseOrNull(content, V9SolvingData::class.java) ?: return null
        return data.takeIf { it.finalAnswer != null || it.questionsStepStyle != null }
    }

    /** 流式 / 历史内容转成 compat 页面数据；无法识别时返回 null */
    fun buildCompatStreamContent(
        content: String,
        questionType: Int,
        problem: SolvedProblem?,
        meta: CompatRenderMeta,
        media: CompatRenderMedia?
    ): JSONObject? {
        if (content.isBlank()) return null
        return when (questionType) {
            1 -> mapper.fromQuestionSingleData(parseOrNull(content, V9QuestionSingleData::class.java) ?: return null, meta, media)
            2 -> mapper.fromQuestionMultipleData(parseOrNull(content, V9QuestionMultipleData::class.java) ?: return null, meta, media)
            else -> parseSolvingData(content)?.let { mapper.fromSolvingData(it, meta, media) } ?: run {
                val extracted = LegacyGraphContentExtractor.extract(content, allowBareJson = problem?.isGraph == true)
                if (extracted.graphData != null) {
                    mapper.fromGraphContent(extracted.markdownContent, extracted.graphData, meta, media)
                } else {
                    mapper.fromMarkdownContent(content, meta, media)
                }
            }
        }
    }

    fun compatDisplayModel(problem: SolvedProblem?): CompatRenderMeta =
        getCompatRenderMeta().copy(
            renderProtocol = problem?.questionRenderProtocol ?: renderProtocol,
            legacyCompatMode = (problem?.questionRenderProtocol ?: renderProtocol) == RenderProtocol.LEGACY_V4
        )

    private fun compatMedia(problem: SolvedProblem?, attempt: AnswerAttemptEntity?): CompatRenderMedia? {
        if (problem == null || isLegacyProblem(problem)) return null
        return CompatRenderMedia(
            displayModules = parseOrNull(attempt?.displayModules ?: "[]", Array<String>::class.java)?.toList().orEmpty(),
            htmlVideoStatus = problem.htmlVideoStatus,
            htmlVideoCoverUrl = problem.htmlVideoCoverUrl,
            htmlImagesJson = problem.htmlImages
        )
    }

    fun isLegacyProblem(problem: SolvedProblem): Boolean =
        problem.questionRenderProtocol == RenderProtocol.LEGACY_V4

    /** 视频封面生成后以数据库为准重绘当前答案 */
    fun refreshCover() {
        viewLifecycleOwner.lifecycleScope.launch {
            rerenderCurrentAttemptFromDbAction(mViewModel.getAttemptByAnswerId(answerId))
        }
    }

    // ==================== HistoryRenderHost ====================

    override fun getCompatRenderMeta(): CompatRenderMeta {
        val metrics = resources.displayMetrics
        return CompatRenderMeta(
            darkMode = AppearanceManager.isDarkMode(requireContext()),
            language = solveLanguage?.takeIf { it.isNotEmpty() } ?: LanguageUtil.getLanguage(),
            uiLanguage = LanguageUtil.getLanguage(),
            containerWidth = (metrics.widthPixels / metrics.density).toInt(),
            isMultiModel = MoreAIType.isMultiModel(answerModel),
            renderProtocol = renderProtocol,
            legacyCompatMode = renderProtocol == RenderProtocol.LEGACY_V4,
            isVisualAnnotation = HighlightAnnotationRouteConfig.shouldEnable(renderProtocol)
        )
    }

    override fun ensureWebViewVisible() {
        mDatabind.texViewV4Container.visibility = View.VISIBLE
        webView?.visibility = View.VISIBLE
    }

    override fun renderLegacyStemSolvingResult(solvingData: V9SolvingData) {
        webView?.renderV9SolvingData(solvingData)
    }

    override fun renderCompatHistoryMarkdownOrGraphQuestion(
        streamContent: String,
        problem: SolvedProblem?,
        feedbackState: String,
        media: CompatRenderMedia?
    ): Boolean {
        val payload = buildCompatStreamContent(
            streamContent, 0, problem, compatDisplayModel(problem).copy(feedbackState = feedbackState), media
        ) ?: return false
        renderHistory(payload)
        return true
    }

    override fun renderLegacyHistoryMarkdownOrGraphQuestion(streamContent: String, problem: SolvedProblem?) {
        buildCompatStreamContent(streamContent, 0, problem, compatDisplayModel(problem).copy(legacyCompatMode = true), null)
            ?.let { renderHistory(it) }
    }

    // ==================== 批注入口 ====================

    fun syncAnnotationEntry() {
        viewLifecycleOwner.lifecycleScope.launch {
            val attempt = mViewModel.getAttemptByAnswerId(answerId)
            val dbStatus = attempt?.visualAnnotationsStatus.orEmpty()
            val state = CommonGenerationState.fromRaw(dbStatus)
            val shouldShow = attempt?.hasHighlightAnnotation == true &&
                HighlightAnnotationRouteConfig.shouldEnable(renderProtocol) &&
                state != CommonGenerationState.NOT_SUPPORTED
            AnnotationEntrySync(this@AnswerAttemptFragmentV9, shouldShow, attempt, state.rawValue, dbStatus).run()
        }
    }

    fun annotationSessionId(): String = "$questionId:$answerId"

    fun annotationParams(): MutableMap<String, Any> = mutableMapOf(
        "question_id" to questionId,
        "answer_id" to answerId,
        "answer_model" to answerModel
    )

    fun buildAttemptData(status: String): AnswerFragmentDataV9 =
        AnswerFragmentDataV9(questionId, answerId, attemptNo, answerModel, renderProtocol = renderProtocol)
            .also { LogUtils.debugInfo(logTag, "annotation status=$status") }

    fun toAnnotationData(data: AnswerFragmentDataV9): Map<String, Any> = mapOf(
        "questionId" to data.questionId,
        "answerId" to data.answerId,
        "answerPosition" to data.attemptNo,
        "answerDisplayModel" to data.answerDisplayModel
    )

    /** 点击批注入口：未生成时发起生成，已生成时打开全屏批注 */
    fun applyAnnotationResult(status: String) {
        when (CommonGenerationState.fromRaw(status)) {
            CommonGenerationState.SUCCESS -> viewLifecycleOwner.lifecycleScope.launch {
                val attempt = mViewModel.getAttemptByAnswerId(answerId) ?: return@launch
                val problem = mViewModel.getProblem(questionId)
                val items = parseOrNull(attempt.visualAnnotations, Array<VisualAnnotationItem>::class.java)?.toList().orEmpty()
                openVisualAnnotationFullscreenAction(problem?.imagePath.orEmpty(), items, attempt.visualAnnotations, items.firstOrNull()?.id.orEmpty())
            }
            CommonGenerationState.GENERATING -> Unit
            else -> mViewModel.requestVisualAnnotationGeneration(questionId, answerId) { if (isActive()) syncAnnotationEntry() }
        }
    }

    // ==================== 追问 / 反馈 ====================

    /** 底部输入框发送的追问 */
    fun toAskForMsg(msg: String) {
        val act = activity ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            val data = mViewModel.prepareAskMessageData(questionId, answerId, attemptNo, msg) ?: return@launch
            if (!isActive()) return@launch
            SolveAskActivity.start(
                act,
                AskIntentData(
                    questionId = data.questionId,
                    questionText = data.questionText,
                    solveTime = data.solveTime,
                    answerPosition = data.answerPosition,
                    answerId = data.answerId,
                    askMsg = data.askMsg,
                    language = data.language
                )
            )
        }
    }

    private fun sendHelpful(feedback: String) {
        FirebaseLogger.logEvent(
            if (feedback == "1") "Solve_Solving_PageEnter_helpful_click" else "Solve_Solving_PageEnter_nohelp_click",
            eventParams()
        )
        mViewModel.questionFeedback(questionId, feedback, attemptNo, answerId) { _ ->
            if (isActive()) {
                mViewModel.setFeedback(feedback, questionId, attemptNo)
                FeedbackStateSync(this, feedback).run()
            }
        }
    }

    /** 不满意时填写原因 */
    private fun showFeedbackDialog() {
        val act = activity ?: return
        val dialog = SolutionFeedbackDialog(act)
        dialog.show { reason, tags ->
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { FeedbackSubmitTask(this@AnswerAttemptFragmentV9, tags, reason, 0).run() }
            dialog.dismiss()
        }
    }

    fun reportIllustrationFailure(url: String, reason: String?, params: Map<String, Any>) {
        FirebaseLogger.logEvent("illustration_download_fail", params + mapOf("url" to url, "reason" to reason.orEmpty()))
    }

    fun reportCurrentRenderStateForMonitoring() {
        webView?.reportCurrentRenderState()
    }

    /** TeXViewV4 页面回调 */
    private inner class TexCallback : TeXViewV4.Callback {
        override fun onHelpfulSolutionYesClick() = sendHelpful("1")

        override fun onHelpfulSolutionNoClick() {
            sendHelpful("0")
            showFeedbackDialog()
        }

        override fun onHelpfulSolutionTellClick() = showFeedbackDialog()

        override fun onAskHistoryClick() {
            val act = activity ?: return
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { AskHistoryClickHandler(this@AnswerAttemptFragmentV9, act).run() }
        }

        override fun onStepAskClick(titleStepId: String?, titleContent: String?, contentStepId: String?) {
            val stepId = contentStepId ?: return
            webView?.getStepContentText(stepId) { content ->
                if (!isActive()) return@getStepContentText
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { runStepAsk(titleContent, content, activity) }
            }
        }

        override fun onH5StepAsk(
            clickType: String,
            stepTitle: String?,
            stepContent: String?,
            questionNumber: Int?,
            stepNumber: Int?
        ) {
            val act = activity ?: return
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { startH5StepAsk(act, stepTitle, stepContent) }
        }

        override fun onH5Analytics(payload: JSONObject) {
            host?.onCompatH5Analytics(answerId, payload)
        }

        override fun onCompatSolveContentDispatched() {
            host?.onCompatRealPayloadDispatched(answerId)
        }

        override fun onRenderProcessGone(didCrash: Boolean) {
            host?.onCompatWebViewRenderProcessGone(answerId, didCrash)
        }

        override fun onSectionTabClick(tabKey: String?, tabTitle: String?) {
            host?.onSectionTabClickFromH5(tabKey, tabTitle)
        }

        override fun onVideoEntryClick(cardStatus: String) {
            viewLifecycleOwner.lifecycleScope.launch {
                val problem = mViewModel.getProblem(questionId) ?: return@launch
                if (problem.htmlVideoUrl.isNotBlank()) {
                    openHtmlVideoUrlAction(problem.htmlVideoUrl)
                } else {
                    mViewModel.requestQuestionVideoGeneration(questionId) { if (it && isActive()) refreshCover() }
                }
            }
        }

        override fun onIllustrationDownload(url: String) {
            val context = context ?: return
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                IllustrationDownloader(context, url, this@AnswerAttemptFragmentV9, eventParams()).run()
            }
        }

        override fun onImageGalleryClick(index: Int, url: String?) {
            viewLifecycleOwner.lifecycleScope.launch {
                val problem = mViewModel.getProblem(questionId) ?: return@launch
                val images = parseOrNull(problem.htmlImages, Array<ImageGalleryItem>::class.java)?.toList().orEmpty()
                ImageGalleryOpener(this@AnswerAttemptFragmentV9, index, images).run()
            }
        }

        override fun onJsxGraphFullscreen(containerId: String, scriptContent: String) =
            openChartFullscreen(ChartFullscreenActivity.TYPE_JSXGRAPH, containerId, scriptContent)

        override fun onPlotlyFullscreen(containerId: String, scriptContent: String) =
            openChartFullscreen(ChartFullscreenActivity.TYPE_PLOTLY, containerId, scriptContent)

        override fun onTableFullscreen(tableHtml: String) =
            openChartFullscreen(ChartFullscreenActivity.TYPE_TABLE, "", tableHtml)

        override fun onIllustrationFullscreen(url: String) =
            openChartFullscreen(ChartFullscreenActivity.TYPE_ILLUSTRATION, "", url)

        private fun openChartFullscreen(type: String, containerId: String, content: String) {
            ChartFullscreenActivity.start(activity ?: return, type, containerId, content)
        }

        override fun onChemistryCopy(imageUrl: String) {
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { loadChemistryCopy(imageUrl) }
        }

        override fun onAnnotationSelected(annoId: String) {
            applyAnnotationResult(CommonGenerationState.SUCCESS.rawValue)
        }
    }

    companion object {
        private const val ARG_QID = "questionId"
        private const val ARG_ANSWER_ID = "answerId"
        private const val ARG_ANSWER_MODEL = "answerDisplayModel"
        private const val ARG_ATTEMPT = "attemptNo"
        private const val ARG_IS_LAST = "isLastPage"

        fun newInstance(
            questionId: String,
            answerId: String,
            answerDisplayModel: String?,
            attemptNo: Int,
            isLastPage: Boolean
        ): AnswerAttemptFragmentV9 = AnswerAttemptFragmentV9().apply {
            arguments = Bundle().apply {
                putString(ARG_QID, questionId)
                putString(ARG_ANSWER_ID, answerId)
                putString(ARG_ANSWER_MODEL, answerDisplayModel)
                putInt(ARG_ATTEMPT, attemptNo)
                putBoolean(ARG_IS_LAST, isLastPage)
            }
        }
    }
}
