/*
 * Shows streamed reasoning text in an embedded TeXViewV3 and moves through a ThinkingStatus state
 * machine that controls the content area, the buttons, the spinner icon and the title. Text
 * arrives in one of two ways. appendContent adds each chunk to contentBuilder and renders it after
 * a 150 ms debounce, while updateContent replaces the buffer and renders all of it at once.
 * onSolvingCompleteEvent flushes any pending render, waits for the TeX view to go idle and then
 * moves to a finished state. Every state change passes through setThinkingStateOrDefault, which
 * applies the layout, refreshes the title Lottie and notifies the scroll and expand listeners. The
 * elapsed-second counter, the rotating title ticker, the debounce and the render-idle poll all
 * share one main-looper Handler.
 */
package com.jalvofen.panda.ui.detail.v9

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieDrawable
import com.blankj.utilcode.util.StringUtils
import com.jalvofen.libbase.ext.util.dp2px
import com.jalvofen.libbase.ext.util.px2dp
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.app.util.AppearanceManager
import com.jalvofen.panda.app.util.TeXViewPreloader
import com.jalvofen.panda.app.util.TeXViewV3
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.databinding.LayoutThinkingViewBinding
import com.jalvofen.panda.ui.detail.v9.ThinkingStatus.Thinking_Closed
import com.jalvofen.panda.ui.detail.v9.ThinkingStatus.Thinking_Expanded
import com.jalvofen.panda.ui.detail.v9.ThinkingStatus.Thinking_Finish
import com.jalvofen.panda.ui.detail.v9.ThinkingStatus.Thinking_Finished_Closed
import com.jalvofen.panda.ui.detail.v9.ThinkingStatus.Thinking_Finished_Expanded
import com.jalvofen.panda.ui.detail.v9.ThinkingStatus.Wait
import java.util.UUID

/**
 * 思考过程显示组件（流式显示）
 * 支持展开/收起状态切换，流式追加内容
 */
class ThinkingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val tag = "ThinkingView"
    private val instanceId = UUID.randomUUID().toString()
    /**
     * Inflated with attachToParent true, so the layout's children become direct children of this
     * ConstraintLayout.
     */
    private val binding = LayoutThinkingViewBinding.inflate(
        LayoutInflater.from(context), this, true
    )
    /**
     * Stays null only when both the preloaded view and the fallback creation fail. Every use goes
     * through ?., so the rest of the UI still works with no rendering.
     */
    private var texView: TeXViewV3? = null
    private var expandStateListener: OnExpandStateChangeListener? = null
    private var scrollEnabledListener: OnScrollEnabledChangeListener? = null
    /**
     * Holds the complete thinking text. renderedLength is the buffer length last sent to the TeX
     * view, and flushMarkdownRender compares against it to skip renders when nothing new has
     * arrived.
     */
    private val contentBuilder = StringBuilder()
    private var renderedLength = 0
    /**
     * Written only by setThinkingStateOrDefault. Every other method reads it to decide which
     * transitions are allowed.
     */
    private var status = ThinkingStatus.Wait
    /**
     * Debounce window in milliseconds for the markdown flush that scheduleMarkdownRender posts.
     */
    private val collapseDelayMs = 150L
    /**
     * Holds the pending debounced flush, or null. onSolvingCompleteEvent checks whether it is
     * non-null to decide if an immediate flush is needed.
     */
    private var collapseRunnable: Runnable? = null
    /**
     * True from onSolvingCompleteEvent until its render-idle callback runs. onDetachedFromWindow
     * reads it so the finish is still applied after the poll is dropped.
     */
    private var finishPending = false
    /**
     * While thinking is streaming, tickerRunnable cycles through these titles. showLoadingState
     * shows the first one when entering Wait.
     */
    private val titles = mutableListOf(
        StringUtils.getString(R.string.extra_time_for_higher_accuracy),
        StringUtils.getString(R.string.analyzing_question_concepts),
        StringUtils.getString(R.string.understanding_your_question),
        StringUtils.getString(R.string.finding_the_best_explanations_for_you)

    )
    /**
     * Height budget for the expanded view, title included. initThinkData replaces the default with
     * a value derived from the host's height.
     */
    private var maxHeightDp = 300 // 默认最大高度
    /**
     * Fixed height of the TeX container while streaming in the closed state, whatever maxHeightDp
     * is.
     */
    private val closedHeightDp = 216 // 收起状态高度

    private var titleIndex = 0
    private val tickerInterval = 2500L
    private var tickerRunning = false

    /**
     * Elapsed thinking seconds. timerRunnable increments it, and only showLoadingState resets it
     * to zero.
     */
    private var startThinkingTime = 0
    /**
     * Guards startElapsedTimer so that only one timerRunnable chain is ever posted. Two chains
     * would count two seconds per second.
     */
    private var timerRunning = false

    /**
     * Created on first use and then reused. stopIconRotation cancels it but does not release it.
     */
    private var iconAnimator: ObjectAnimator? = null

    // 判断当前 thinking UI 标题是否显示多模型 Lottie。
    private fun isMultiModelTitleShown(): Boolean {
        // Finished states are not in this set, so the plain text title comes back once thinking
        // ends, even in multi-model mode.
        return multiModel && status in setOf(
            ThinkingStatus.Wait,
            ThinkingStatus.Thinking_Expanded,
            ThinkingStatus.Thinking_Closed
        )
    }

    // 根据是否多模型及深浅色模式切换 thinking 标题动图。
    private fun updateTitleLottie() {
        // Covers two cases, not multi-model and finished, and both show the text title with the
        // animation stopped.
        if (!isMultiModelTitleShown()) {
            binding.lottieThinkingTitle.cancelAnimation()
            binding.lottieThinkingTitle.visibility = GONE
            binding.tvThinkingTitle.visibility = VISIBLE
            return
        }
        // Dark mode is read on every call, so a theme change is picked up at the next state or
        // title update.
        val animationPath = if (AppearanceManager.isDarkMode(context)) {
            "flutter_tex/js/Shared/mathpix/thinking_content_multimodel_dark.json"
        } else {
            "flutter_tex/js/Shared/mathpix/thinking_content_multimodel_light.json"
        }
        // lottieAnimationPath caches the loaded asset, so setAnimation runs only when the path
        // changes. setAnswerDisplayModel clears it to force a reload.
        if (lottieAnimationPath != animationPath) {
            try {
                binding.lottieThinkingTitle.setAnimation(animationPath)
                binding.lottieThinkingTitle.repeatCount = LottieDrawable.INFINITE
                // The cache is written only after a successful load. After a failure the next call
                // tries again.
                lottieAnimationPath = animationPath
            } catch (e: Exception) {
                LogUtils.debugInfo(tag, "设置 MultiModel Thinking 标题 Lottie 失败: ${e.message}")
                binding.lottieThinkingTitle.visibility = GONE
                binding.tvThinkingTitle.visibility = VISIBLE
                return
            }
        }
        binding.tvThinkingTitle.visibility = GONE
        binding.lottieThinkingTitle.visibility = VISIBLE
        // Playback starts only when the animation is not already running, because this method runs
        // on every title change.
        if (!binding.lottieThinkingTitle.isAnimating) {
            binding.lottieThinkingTitle.playAnimation()
        }
    }
    // 思考时长（秒）
    val thinkingTime: Int get() = startThinkingTime
    /**
     * Shared by the timer, the ticker, the debounced flush and the render-idle poll. Using the
     * main looper keeps all of their callbacks on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val minHeightPx = dp2px(120).coerceAtLeast(80)
    private var multiModel = false
    private var lottieAnimationPath: String? = null

    /**
     * Moves titleIndex forward cyclically and reposts itself. Only stopTickerTitle's
     * removeCallbacks ends the chain. With four titles, index 3 becomes (3+1)%4 = 0 and wraps to
     * the first.
     */
    private val tickerRunnable = object : Runnable {
        override fun run() {
            // Protects the modulo below from a division by zero.
            if (titles.isEmpty()) return
            titleIndex = (titleIndex + 1) % titles.size
            val text = titles[titleIndex]
            setTitleTextOrDefault(text)
            handler.postDelayed(this, tickerInterval)
        }
    }

    /**
     * Counts one second per run and reposts itself unconditionally. Stopping relies entirely on
     * removeCallbacks in stopElapsedTimer or onDetachedFromWindow.
     */
    private val timerRunnable = object : Runnable {
        override fun run() {
            startThinkingTime++
            handler.postDelayed(this, 1000L)
        }
    }

    init {
        initViews()
    }

    /**
     * 初始化 TeXView
     */
    private fun initTeXView() {
        try {
            // 优先使用预加载的 WebView
            var newTexView: TeXViewV3? = null
            var preloadSuccess = false

            // A failing preloader is logged and handled the same as having no preloaded view.
            try {
                val preloadedWebView =
                    TeXViewPreloader.getPreloadedWebView(context, TeXViewPreloader.TeXViewType.V3)
                // The type check also rejects a preloaded view of another TeXView type.
                if (preloadedWebView != null && preloadedWebView is TeXViewV3) {
                    newTexView = preloadedWebView
                    preloadSuccess = true
                    LogUtils.debugInfo(tag, "✅ 使用预加载的 TeXViewV3")
                }
            } catch (e: Exception) {
                LogUtils.debugInfo(tag, "获取预加载 WebView 失败: ${e.message}")
            }

            // 如果预加载失败，创建新的 WebView
            if (!preloadSuccess) {
                LogUtils.debugInfo(tag, "⚠️ 预加载的 TeXViewV3 不可用，创建新实例")
                newTexView = TeXViewV3(context)
            }

            // If adding the view throws, for example because a child that already has a parent is
            // rejected, the outer catch builds a fresh instance instead.
            binding.texViewThinkingContainer.addView(newTexView)
            texView = newTexView
        } catch (e: Exception) {
            LogUtils.debugInfo(tag, "❌ 初始化 TeXViewV3 失败: ${e.message}")
            // 降级：创建新的 WebView
            try {
                // texView is assigned before addView. If addView then fails, the inner catch
                // resets it to null.
                val fallbackTexView = TeXViewV3(context)
                texView = fallbackTexView
                binding.texViewThinkingContainer.addView(fallbackTexView)
            } catch (e2: Exception) {
                LogUtils.debugInfo(tag, "❌ 降级创建 WebView 也失败: ${e2.message}")
                texView = null
            }
        }
    }

    /**
     * 初始化视图
     */
    private fun initViews() {
        // 初始化 TeXViewV3
        initTeXView()

        // 点击标题切换展开/收起
        binding.layoutThinkingTitle.setOnClickListener {
            toggleExpandState()
        }
        // The initial title matches the first entry of titles, so the first ticker swap moves to
        // the second entry.
        binding.tvThinkingTitle.text =context.getString(R.string.extra_time_for_higher_accuracy)
        // 收起按钮点击
        binding.ivCollapse.setOnClickListener {
            onUserCollapseRequest()
        }

        // 设置TeXViewV3回调，监听滑动事件
        setupTeXCallback()
        texView?.setSelfTouchEvent(true)
    }
    /**
     * 设置TeXView回调，监听滑动事件
     */
    private fun setupTeXCallback() {
        texView?.callback = object : TeXViewV3.Callback {
            override fun onScrollBoundaryChanged(isAtTop: Boolean, isAtBottom: Boolean) {
                // 当处于展开状态时，如果滑动到底部，自动恢复自动滚动
                if (status == Thinking_Expanded) {
                    // If the user scrolls back to the bottom while streaming expanded, auto-scroll
                    // is re-armed so later flushes follow the new text again.
                    if (isAtBottom) {
                        texView?.let {
                            if (!it.isAutoScrollEnabled()) {
                                it.resetAutoScroll()
                                LogUtils.debugInfo(tag, "用户滚动到底部，恢复自动滚动")
                            }
                        }
                    }
                }
            }

            override fun onUserScrollContent() {
                // 用户滑动内容，从收起状态自动展开
                if (status == Thinking_Closed) {
                    // Scrolling only expands the view from Thinking_Closed. In the finished closed
                    // states the content layout is GONE and cannot be scrolled.
                    onUserExpandRequest()
                    LogUtils.debugInfo(tag, "用户滑动内容，自动展开")
                }
            }
        }
    }

    // === 状态流转 ===


    /**
     * 设置思考状态
     */
    fun setThinkingStateOrDefault(state: ThinkingStatus, force: Boolean = false) {
        // The same state without force is ignored, so listeners are not notified twice and the
        // layout is not reapplied. clearContent, initThinkData and updateContent pass force to
        // reapply a state anyway.
        if (force || status != state) {
            status = state
            when (state) {
                Thinking_Expanded -> showThinkingExpanded()
                Thinking_Finish -> showThinkingFinishExpanded()
                Thinking_Finished_Expanded -> showFinishedThinkingExpanded()
                ThinkingStatus.Finished_Expanded -> showFinishedExpanded()
                Thinking_Finished_Closed -> showThinkingFinishedClosed()
                ThinkingStatus.Finished_Closed -> showFinishedCollapsed()
                Thinking_Closed -> showThinkingClosed()
                Wait -> showLoadingState()
            }
            // This runs after status is assigned, because isMultiModelTitleShown reads the new
            // status.
            updateTitleLottie()
            // Both notifications fire on every accepted change, even when the resulting boolean is
            // the same as before.
            notifyScrollEnabledChanged(state)
            notifyExpandStateChanged(state)
            LogUtils.debugInfo(tag, "Thinking状态切换为: $state")
        }
    }

    /**
     * 点击标题时根据当前状态展开或收起
     */
    private fun toggleExpandState() {
        // Wait falls into the else branch, so tapping the title while waiting does nothing.
        when (status) {
            Thinking_Expanded, Thinking_Finish, Thinking_Finished_Expanded,
            ThinkingStatus.Finished_Expanded -> onUserCollapseRequest()

            Thinking_Finished_Closed, ThinkingStatus.Finished_Closed,
            Thinking_Closed -> onUserExpandRequest()

            else -> {}
        }
    }

    /**
     * Wait hides the content and all buttons. It resets the counter and the title index, then
     * starts the spinner, the ticker and the timer.
     */
    private fun showLoadingState() {
        binding.layoutThinkingContent.visibility = GONE
        binding.layoutShowAnswer.visibility = GONE
        binding.tvSeeAll.visibility = GONE
        binding.viewGradientMask.visibility = GONE
        binding.ivCollapse.visibility = GONE
        binding.ivThinkingIcon.setImageResource(R.mipmap.icon_thinking_loading)
        texView?.resetAutoScroll()
        // This is the only reset of the counter. If the timer is already running, its guard keeps
        // the chain going and counting restarts from zero.
        startThinkingTime = 0
        titleIndex = 0
        // When titles is empty, orEmpty yields "" and setTitleTextOrDefault returns without
        // changing the title.
        setTitleTextOrDefault(titles.firstOrNull().orEmpty(), false)
        startIconRotation()
        startTickerTitle()
        startElapsedTimer()
    }

    /**
     * Reuses the streaming expanded layout, which starts the timer, ticker and spinner if they are
     * stopped. It then stops all three at once and shows the finished icon with the tap-to-read
     * title.
     */
    private fun showFinishedExpanded() {
        showThinkingExpanded()
        stopTickerTitle()
        stopElapsedTimer()
        stopIconRotation()
        binding.ivThinkingIcon.setImageResource(R.mipmap.icon_thinking_finish)
        setTitleTextOrDefault(StringUtils.getString(R.string.tap_to_read_thoughts), animate = false)
        // Resumes the WebView in case it was paused before.
        resumeWebView()
        bindShowAnswerClick()
    }

    /**
     * Sizes the container to the full height budget. The timer, ticker and spinner are started
     * only if they are not already running.
     */
    private fun showThinkingExpanded() {
        binding.layoutThinkingContent.visibility = VISIBLE
        binding.layoutShowAnswer.visibility = GONE
        binding.tvSeeAll.visibility = VISIBLE
        binding.tvSeeAll.text = context.getString(R.string.less)
        binding.ivCollapse.visibility = VISIBLE
        binding.viewGradientMask.visibility = VISIBLE
        // Re-arms auto-scroll so the expanded view follows new text.
        texView?.resetAutoScroll()
        updateExpandedHeight()

        // The counter is not reset here, so expanding in the middle of a stream keeps the elapsed
        // time.
        if (!timerRunning) {
            startElapsedTimer()
            LogUtils.debugInfo(tag, "applyThinkingExpandedState: 启动计时器, elapsedSeconds=$startThinkingTime")
        }
        if (!tickerRunning) {
            startTickerTitle()
        }
        // The != true check covers both an animator that was never created and one that is
        // stopped.
        if (iconAnimator?.isRunning != true) {
            startIconRotation()
        }
    }

    /**
     * Content stays visible but is capped at closedHeightDp. The collapse icon is hidden, and See
     * all offers expansion.
     */
    private fun showThinkingClosed() {
        binding.layoutThinkingContent.visibility = VISIBLE
        binding.layoutShowAnswer.visibility = GONE
        binding.tvSeeAll.visibility = VISIBLE
        binding.tvSeeAll.text = context.getString(R.string.see_all)
        binding.ivCollapse.visibility = GONE
        texView?.resetAutoScroll()
        updateCollapsedHeight()

        if (!timerRunning) {
            startElapsedTimer()
            LogUtils.debugInfo(tag, "applyThinkingClosedState: 启动计时器, elapsedSeconds=$startThinkingTime")
        }
        if (!tickerRunning) {
            startTickerTitle()
        }
        if (iconAnimator?.isRunning != true) {
            startIconRotation()
        }
    }

    /**
     * Thinking_Finish builds the expanded layout, then stops all activity, shows the elapsed-time
     * title and reveals the show-answer button.
     */
    private fun showThinkingFinishExpanded() {
        showThinkingExpanded()
        showThoughtTimeFinished()
        bindShowAnswerClick()
    }


    // === 时间计算 ===


    private fun formatThinkingSeconds(seconds: Int): Int {
        // Values of zero or less become 1, so the title never shows zero seconds. For example, 0
        // gives 1 and 7 stays 7.
        return if (seconds <= 0) 1 else seconds
    }

    // === 视图渲染 ===

    /**
     * 渲染完整内容
     * 用于恢复历史对话，一次性渲染所有思考内容
     */
    private fun renderFullContent(content: String) {
        // Scrolls to the top and sends the whole string in one call, passing true where the
        // streaming path passes nothing.
        renderedLength = 0
        texView?.scrollTo(0, 0)
        texView?.renderMarkdownThinking(content, true)
        LogUtils.debugInfo(tag, "完整渲染（历史记录）: contentLength=${content.length}")
    }

    /**
     * 刷新 markdown 渲染
     * 更新 TeXViewV3 的全量内容
     */
    fun flushMarkdownRender() {
        // Renders the entire buffer, not a delta. renderedLength only suppresses calls that add
        // nothing. For example, with a buffer of 120 characters and renderedLength 80, all 120 are
        // rendered and 120 is stored, and a second call does nothing.
        val totalText = contentBuilder.toString()
        val totalLength = totalText.length
        if (totalLength > renderedLength) {
            texView?.renderMarkdownThinking(totalText)
            renderedLength = totalLength
            scrollToBottomIfAutoScroll()
            LogUtils.debugInfo(tag, "🎨 markdown 全量更新: totalLength=$totalLength")
        }
    }

    /**
     * 延迟合并渲染：短时间内多次追加只触发一次全量刷新
     */
    private fun scheduleMarkdownRender() {
        // Cancelling the previous runnable merges a burst of appends into one flush 150 ms after
        // the last one. Appends at 0, 60 and 100 ms give one flush at about 250 ms.
        collapseRunnable?.let {
            handler.removeCallbacks(it)
        }
        val runnable = Runnable {
            flushMarkdownRender()
            // Clearing the reference after the flush tells onSolvingCompleteEvent that nothing is
            // pending.
            collapseRunnable = null
        }
        collapseRunnable = runnable
        handler.postDelayed(runnable, collapseDelayMs)
    }

    /**
     * 等待 TeXView 打字渲染结束（或超过最长等待时间）后执行回调
     */
    private fun runWhenRenderIdleOrDefault(afterRender: () -> Unit, maxWaitTime: Long = 3000L) {
        val startTime = System.currentTimeMillis()
        fun checkRenderIdle() {
            val elapsed = System.currentTimeMillis() - startTime
            // Polls every 50 ms until the view reports it is not typing or 3000 ms have passed. A
            // null texView makes the != false check true, so the callback then waits for the
            // timeout.
            if (texView?.isTypingRendering() != false && elapsed < maxWaitTime) {
                handler.postDelayed({ checkRenderIdle() }, 50L)
            } else {
                afterRender()
            }
        }
        checkRenderIdle()
    }

    /**
     * 如果自动滚动开启，滚动到底部
     */
    private fun scrollToBottomIfAutoScroll() {
        texView?.let {
            if (it.isAutoScrollEnabled()) {
                // Posting to the view places the scroll after the work already queued on the UI
                // thread, including the render call.
                it.post { smoothScrollToBottom() }
            }
        }
    }

    /**
     * 平滑滚动到底部
     */
    private fun smoothScrollToBottom() {
        // contentHeight is multiplied by the view's scale to get pixels, and scrollTo then jumps
        // there. For example, 800 at scale 2.75 gives scrollTo(0, 2200).
        val fullContentHeight = texView?.contentHeight
        LogUtils.debugInfo(tag, "smoothScrollToBottom fullContentHeight:$fullContentHeight")
        texView?.let { view ->
            fullContentHeight?.let { height ->
                val heightPx = height * view.scale
                view.scrollTo(0, heightPx.toInt())
            }
        }
    }

    /**
     * 设置标题文字，并补充切换动画。
     */
    private fun setTitleTextOrDefault(text: String, animate: Boolean = true) {
        // An empty string never replaces the current title.
        if (text.isEmpty()) return
        // The Lottie is refreshed first so that the check below matches the current status.
        updateTitleLottie()
        // While the Lottie covers the title, the hidden text view is updated without animation so
        // it is correct when it reappears.
        if (isMultiModelTitleShown()) {
            binding.tvThinkingTitle.text = text
            return
        }
        if (!animate) {
            binding.tvThinkingTitle.text = text
            return
        }
        // Cancels any running slide, so fast title changes do not stack their animations.
        binding.tvThinkingTitle.animate().cancel()
        // The new text slides in from one title height below, or 20 px when the view has not been
        // laid out. With a height of 48, it starts 48 px low at alpha 0 and moves to 0 and alpha 1
        // over 260 ms.
        val startOffset = binding.tvThinkingTitle.height.takeIf { it > 0 }?.toFloat() ?: 20f
        binding.tvThinkingTitle.translationY = startOffset
        binding.tvThinkingTitle.alpha = 0f
        binding.tvThinkingTitle.text = text
        binding.tvThinkingTitle
            .animate()
            .translationY(0f)
            .alpha(1f)
            .setDuration(260)
            .start()
    }

    // === 内容更新 ===

    /**
     * 追加思考内容。
     * 内部统一处理状态切换、计时和渲染。
     */
    fun appendContent(
        content: String,
    ) {
        // An empty chunk changes nothing and schedules no render.
        if (TextUtils.isEmpty(content)) return
        contentBuilder.append(content)
        val shouldStartFlow = status == Wait ||status == Thinking_Expanded ||
                status == Thinking_Closed
        // The first chunk during Wait moves to Thinking_Closed, and entering that state starts the
        // timer, ticker and spinner itself.
        if (status == Wait && content.isNotEmpty()) {
            setThinkingStateOrDefault(Thinking_Closed)
        } else if (shouldStartFlow && !timerRunning) {
            startElapsedTimer()
            LogUtils.debugInfo(tag, "appendContent: 启动计时器，当前状态=$status, elapsedSeconds=$startThinkingTime")
        }
        // Every accepted chunk pushes the debounced flush back, whatever the state.
        scheduleMarkdownRender()
        LogUtils.debugInfo(tag, "追加Thinking内容: totalLength=${contentBuilder.length}")
    }

    /**
     * 更新完整内容
     * @param content 完整的内容
     * @param setFinishedState 是否设置为完成状态
     * @param isHistory 是否是历史记录
     */
    fun updateContent(
        content: String,
        setFinishedState: Boolean = false,
        isHistory: Boolean = false
    ) {
        // Empty input keeps the existing buffer and state.
        if (TextUtils.isEmpty(content)) return
        // 直接设置内容
        contentBuilder.clear()
        contentBuilder.append(content)
        renderedLength = 0
        // 确保组件可见
        if (visibility == GONE) {
            visibility = VISIBLE
        }
        // 渲染完整内容
        renderFullContent(content)
        // force reapplies the finished layout even when the status is unchanged. History goes to
        // Finished_Closed with the tap-to-read title. A live answer goes to
        // Thinking_Finished_Closed, which shows the elapsed time and pauses the WebView.
        if (setFinishedState) {
            stopTickerTitle()
            stopElapsedTimer()
            stopIconRotation()
            setThinkingStateOrDefault(if (isHistory) ThinkingStatus.Finished_Closed else ThinkingStatus.Thinking_Finished_Closed, true)
        } else if (status == Wait) {
            setThinkingStateOrDefault(ThinkingStatus.Thinking_Closed)
            if (iconAnimator?.isRunning != true) startIconRotation()
            if (!tickerRunning) startTickerTitle()
            if (!timerRunning) startElapsedTimer()
            LogUtils.debugInfo(tag, "updateContent: 从 Wait 状态转换为 Thinking_Closed，保持动画运行")
        }

        LogUtils.debugInfo(
            tag,
            "更新Thinking内容: length=${content.length}, setFinishedState=$setFinishedState, isHistory=$isHistory"
        )
    }
    /**
     * 清空内容
     */
    fun clearContent() {
        contentBuilder.clear()
        renderedLength = 0
        // Resumes before clearing, because Thinking_Finished_Closed leaves the WebView paused.
        resumeWebView()
        texView?.clear()
        stopTickerTitle()
        stopElapsedTimer()
        stopIconRotation()
        // The pending flush is dropped so an old buffer snapshot cannot render after the clear.
        collapseRunnable?.let {
            handler.removeCallbacks(it)
            collapseRunnable = null
        }
        // force reruns the Wait setup, including the counter reset and the ticker restart, even
        // when already in Wait.
        setThinkingStateOrDefault(ThinkingStatus.Wait, true)
    }
    private fun stopElapsedTimer() {
        // Stopping leaves the counter unchanged, so thinkingTime keeps the last value.
        if (!timerRunning) return
        timerRunning = false
        handler.removeCallbacks(timerRunnable)
    }

    private fun startElapsedTimer() {
        if (timerRunning) return
        timerRunning = true
        // The first increment comes one second after starting. A run stopped after 2.5 s therefore
        // reads 2.
        handler.postDelayed(timerRunnable, 1000L)
    }
    private fun startTickerTitle() {
        if (tickerRunning || titles.isEmpty()) return
        tickerRunning = true
        // The first title swap comes after 2.5 s. Until then the title set by the caller stays.
        handler.postDelayed(tickerRunnable, tickerInterval)
    }
    private fun startIconRotation() {
        // An existing animator is restarted rather than replaced, so only one ever drives the
        // icon.
        iconAnimator?.let {
            if (!it.isRunning) {
                it.start()
            }
            return
        }
        LogUtils.debugInfo(tag, "开启动画：startIconRotate")
        // One full turn every 1200 ms, repeating indefinitely at a constant speed.
        iconAnimator = ObjectAnimator.ofFloat(binding.ivThinkingIcon, View.ROTATION, 0f, 360f).apply {
            duration = 1200L
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
        }
        iconAnimator?.start()
    }

    private fun stopIconRotation() {
        LogUtils.debugInfo(tag, "关闭动画：stopIconRotate")
        iconAnimator?.cancel()
        // cancel leaves the icon at its current angle, so the rotation is reset to keep the
        // finished icon upright.
        binding.ivThinkingIcon.rotation = 0f
    }

    private fun stopTickerTitle() {
        if (!tickerRunning) return
        tickerRunning = false
        LogUtils.debugInfo(tag, "关闭title动画：stopThinkingTicker")
        // titleIndex is kept, so a restarted ticker continues from the last title shown.
        handler.removeCallbacks(tickerRunnable)
    }

    fun pauseWebView() {
        try {
            // The buffer and renderedLength are left unchanged, so the next flush still renders
            // anything that was dropped here.
            collapseRunnable?.let {
                handler.removeCallbacks(it)
                collapseRunnable = null
            }
            texView?.onFragmentPause()
            LogUtils.debugInfo(tag, "暂停ThinkingView的WebView")
        } catch (e: Exception) {
            LogUtils.debugInfo(tag, "暂停WebView失败: ${e.message}")
        }
    }

    fun resumeWebView() {
        try {
            texView?.onFragmentResume()
            LogUtils.debugInfo(tag, "恢复ThinkingView的WebView")
        } catch (e: Exception) {
            LogUtils.debugInfo(tag, "恢复WebView失败: ${e.message}")
        }
    }

    // === 高度计算 ===

    /**
     * 初始化时设置最大高度限制
     */
    fun initThinkData(maxHeightValue: Int, isFinish: Boolean = false) {
        LogUtils.debugInfo(tag, "初始化ThinkingView 最大高度限制: $maxHeightValue, isFinish=$isFinish,curState: $status")
        if (maxHeightValue > 0) {
            // The input is in pixels. It becomes dp minus 40, with a floor of 120. For example,
            // 900 px at density 3 is 300 dp, which becomes 260 dp.
            val finalHeightDp = (px2dp(maxHeightValue) - 40).coerceAtLeast(120)
            this.maxHeightDp = finalHeightDp
            //如果是展开的。需要动态更新下高度
            if (isExpanded()) {
                updateExpandedHeight()
            }
        }
        // 如果已经有内容或已完成，则不重新设置为 Wait
        if (!isFinish && contentBuilder.length <= 0) {
            setThinkingStateOrDefault(ThinkingStatus.Wait, true)
        } else {
            LogUtils.debugInfo(
                tag,
                "已有内容或已完成，不重置状态: currentContentLength=${contentBuilder.length}, currentStatus=$status"
            )
        }
    }

    // === 状态判断 ===

    fun isExpanded(): Boolean {
        // True for the four expanded statuses, whether thinking is streaming or finished.
        return status == Thinking_Expanded ||
                status == Thinking_Finish ||
                status == Thinking_Finished_Expanded ||
                status == ThinkingStatus.Finished_Expanded
    }

    /**
     * 思考是否已完成
     */
    fun isThinkingCompleted(): Boolean {
        // True for the five finished statuses. Wait, Thinking_Expanded and Thinking_Closed return
        // false.
        return status == Thinking_Finish ||
                status == Thinking_Finished_Expanded ||
                status == ThinkingStatus.Finished_Expanded ||
                status == Thinking_Finished_Closed ||
                status == ThinkingStatus.Finished_Closed
    }

    /**
     * 更新流式展开状态时的高度
     */
    fun updateExpandedHeight(){
        if (maxHeightDp > 0) {
            // Runs after the posted layout pass so the title's measuredHeight is valid. The
            // container gets the budget minus the title. For example, 300 dp at density 3 is 900
            // px, and a 120 px title leaves 780 px.
            binding.layoutShowAnswer.post {
                val totalHeightPx = dp2px(maxHeightDp)
                val teXViewContainer = binding.texViewThinkingContainer
                val titleHeight = binding.layoutThinkingTitle.measuredHeight
                val containerParams = teXViewContainer.layoutParams
                containerParams?.height = (totalHeightPx - titleHeight )
                binding.texViewThinkingContainer.layoutParams = containerParams
                LogUtils.debugInfo(
                    tag,
                    "流式展开状态时高度: $maxHeightDp " +
                            ""
                )
            }
        }
    }

    /**
     * 更新流式收起状态时的高度
     */
    fun updateCollapsedHeight() {
        if (maxHeightDp > 0) {
            binding.layoutShowAnswer.post {
                val teXViewContainer = binding.texViewThinkingContainer
                val containerParams = teXViewContainer.layoutParams
                // Always 216 dp, independent of maxHeightDp.
                containerParams.height = dp2px(closedHeightDp)
                binding.texViewThinkingContainer.layoutParams = containerParams
                LogUtils.debugInfo(tag, "设置流式折叠状态时高度: ${closedHeightDp}dp ")
            }
        }
    }

    // === 回调接口 ===

    interface OnExpandStateChangeListener {
        fun onExpandStateChanged(isExpanded: Boolean)
    }

    /**
     * Receives false while expanded, so the host scroll container can yield to scrolling inside
     * this view.
     */
    interface OnScrollEnabledChangeListener {
        fun onScrollEnabledChanged(enabled: Boolean)
    }
    fun setOnExpandStateChangeListener(listener: OnExpandStateChangeListener) {
        this.expandStateListener = listener
    }
    fun setOnScrollEnabledChangeListener(listener: OnScrollEnabledChangeListener) {
        this.scrollEnabledListener = listener
    }

    fun setThinkingTime(seconds: Int) {
        // Writes the title directly, bypassing the state and the Lottie. It uses a fixed English
        // format, so 0 seconds shows "Thought for 1s". The next ticker swap or state change
        // overwrites it.
        binding.tvThinkingTitle.text = "Thought for ${formatThinkingSeconds(seconds)}s"
    }

    fun setTitle(title: String) {
        // The next ticker swap or state change overwrites this title as well.
        binding.tvThinkingTitle.text = title
    }

    fun showWaitState() {

        when (status) {
            Thinking_Expanded,Thinking_Closed -> {
                // Detaching stops all three activities. They are restarted here only while
                // attached, because the window callbacks handle the detached case.
                if (isAttachedToWindow) {
                    // 恢复动画和计时器（如果已停止）
                    if (iconAnimator?.isRunning != true) {
                        LogUtils.debugInfo(tag, "showWaitState: 当前是思考进行中状态，恢复动画和定时器: ${status}")
                        startIconRotation()
                    }
                    if (!tickerRunning) {
                        LogUtils.debugInfo(tag, "showWaitState: 当前是思考进行中状态，恢复动画和定时器1: ${status}")
                        startTickerTitle()
                    }
                    if (!timerRunning) {
                        LogUtils.debugInfo(tag, "showWaitState: 当前是思考进行中状态，恢复动画和定时器2: ${status}")
                        startElapsedTimer()
                    }
                }
            }
            Thinking_Finished_Closed, Thinking_Finished_Expanded,ThinkingStatus.Finished_Expanded,
            ThinkingStatus.Finished_Closed, Thinking_Finish-> {
                LogUtils.debugInfo(
                    tag,
                    "showWaitState: 当前已是展开状态、思考进行中状态或历史记录状态，不重置: $status"
                )
            }
            else -> {
                setThinkingStateOrDefault(Wait)
                return
            }
        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LogUtils.debugInfo(tag, "onAttachedToWindow")
        // Restarts what onDetachedFromWindow stopped for the streaming and Wait states. The
        // counter continues from where it stopped, so time spent detached is not counted.
        when (status) {
            Thinking_Expanded ,Thinking_Closed-> {
                if (iconAnimator?.isRunning != true) {
                    startIconRotation()
                }
                if (!tickerRunning) {
                    startTickerTitle()
                }
                if (!timerRunning) {
                    startElapsedTimer()
                }
                LogUtils.debugInfo(tag, "onAttachedToWindow: 恢复 Thinking 状态的动画和定时器, status=$status")
            }

            Wait -> {
                if (iconAnimator?.isRunning != true) {
                    startIconRotation()
                }
                if (!tickerRunning) {
                    startTickerTitle()
                }
                if (!timerRunning) {
                    startElapsedTimer()
                }
                LogUtils.debugInfo(tag, "onAttachedToWindow: 恢复 Wait 状态的动画和定时器")
            }
            else -> {}
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // `removeCallbacksAndMessages(null)` also drops any pending markdown flush and any
        // render-idle poll. A finish event still waiting for the render therefore applies its
        // finished state right away below.
        LogUtils.debugInfo(tag, "onDetachedFromWindow")
        // 清理动画和定时器
        stopTickerTitle()
        // The stop functions clear the running flags, which removeCallbacksAndMessages alone would
        // not do. That lets the guards in onAttachedToWindow restart everything.
        stopElapsedTimer()
        stopIconRotation()
        // 清理 Handler 避免内存泄漏
        handler.removeCallbacksAndMessages(null)
        if (finishPending) {
            finishPending = false
            finishThinkingState()
        }
    }
    /**
     * 用户主动收起的处理
     */
    fun onUserCollapseRequest() {
        // Each expanded state maps to its closed counterpart. Thinking_Finish and
        // Thinking_Finished_Expanded both become Thinking_Finished_Closed.
        when (status) {
            Thinking_Expanded -> {
                setThinkingStateOrDefault(Thinking_Closed)
            }
            Thinking_Finish, Thinking_Finished_Expanded -> {
                setThinkingStateOrDefault(Thinking_Finished_Closed)
            }
            ThinkingStatus.Finished_Expanded -> {
                setThinkingStateOrDefault(ThinkingStatus.Finished_Closed)
            }
            else -> {
                // 其他状态不允许收起
            }
        }
    }
    /**
     * 用户主动展开的处理
     */
    fun onUserExpandRequest() {
        // Thinking_Finished_Closed reopens as Thinking_Finished_Expanded, not Thinking_Finish.
        // Both use the same expanded layout, but this one also resumes the WebView.
        when (status) {
            Thinking_Finished_Closed -> {
                setThinkingStateOrDefault(Thinking_Finished_Expanded)
            }
            ThinkingStatus.Finished_Closed -> {
                setThinkingStateOrDefault(ThinkingStatus.Finished_Expanded)
            }
            Thinking_Closed -> {
                setThinkingStateOrDefault(Thinking_Expanded)
            }
            else -> {
                // 其他状态不允许展开
            }
        }
    }
    // === Think完成事件处理 ===

    /**
     * Think完成事件处理
     * 1. 流式渲染的强制更新
     * 2. 状态转换为结束状态
     */
    fun onSolvingCompleteEvent(): Int {
        // Returns the clamped counter at the moment of the call. The finished title reads the
        // counter again when the finished state is applied, up to the 3 s render wait later.
        val finalTime = formatThinkingSeconds(thinkingTime)
        LogUtils.debugInfo(
            tag,
            "think完成, thinking时间: raw=${thinkingTime}秒, display=${finalTime}秒"
        )


        // 取消延迟渲染，立即强制更新，等渲染空闲后再转换状态
        collapseRunnable?.let {
            handler.removeCallbacks(it)
            flushMarkdownRender()
            collapseRunnable = null
        }
        // Set before polling starts, so a detach during the wait still applies the finish.
        finishPending = true
        runWhenRenderIdleOrDefault(
            afterRender = {
                finishPending = false
                finishThinkingState()
            },
        )

        // 返回用于显示的思考时间
        return finalTime
    }

    /**
     * 思考结束的状态
     */
    private fun finishThinkingState() {
        // 状态流转：
        // - 如果用户展开过，进入完成态.
        // - 如果用户未展开，保持收起状态
        when (status) {
            // An expanded stream finishes as Thinking_Finish, which keeps the content open with
            // the show-answer button.
            Thinking_Expanded -> {
                setThinkingStateOrDefault(Thinking_Finish)
            }
            Thinking_Finished_Expanded -> {
                setThinkingStateOrDefault(Thinking_Finished_Expanded)
            }
            // A closed stream finishes as Thinking_Finished_Closed, which hides the content and
            // pauses the WebView.
            Thinking_Closed -> {
                setThinkingStateOrDefault(Thinking_Finished_Closed)
            }else -> {
                // Wait and the history states also land in Thinking_Finished_Closed. Only
                // Thinking_Finish and Thinking_Finished_Closed stay as they are.
                if(status != Thinking_Finish&& status != Thinking_Finished_Closed){
                    setThinkingStateOrDefault(Thinking_Finished_Closed)
                }

            }
        }
    }
    // === UI 切换 ===

    /**
     * 思考完成 - 收起状态（隐藏内容，显示标题+图标和 "See all"）
     */
    private fun showFinishedCollapsed() {
        // 隐藏内容区域
        binding.layoutThinkingContent.visibility = GONE

        // 隐藏 showAnswer 按钮
        binding.layoutShowAnswer.visibility = GONE

        // 显示 "See all"（收起状态的布局中显示）
        binding.tvSeeAll.visibility = VISIBLE
        binding.tvSeeAll.text = context.getString(R.string.see_all)

        // 隐藏渐变层
        binding.viewGradientMask.visibility = GONE

        // 隐藏展开图标
        binding.ivCollapse.visibility = GONE
        // Unlike Thinking_Finished_Closed, this state does not pause the WebView and shows the
        // tap-to-read title instead of the elapsed time.
        stopTickerTitle()
        stopElapsedTimer()
        stopIconRotation()
        // 更新标题显示
        binding.ivThinkingIcon.setImageResource(R.mipmap.icon_thinking_finish)
        val titleText = StringUtils.getString(R.string.tap_to_read_thoughts)
        setTitleTextOrDefault(titleText, animate = false)
    }

    /**
     * 思考完成（展开状态）
     */
    private fun showFinishedThinkingExpanded() {
        // Entered from Thinking_Finished_Closed, which paused the WebView, so it is resumed after
        // the expanded layout is built.
        showThinkingExpanded()

        showThoughtTimeFinished()
        resumeWebView()
        bindShowAnswerClick()
    }

    /**
     * 思考完成（用户点击收起后）
     * 暂停 WebView，保留内容
     */
    private fun showThinkingFinishedClosed() {
        // Content is hidden, and pauseWebView also drops any pending debounced flush.
        binding.layoutThinkingContent.visibility = GONE
        binding.layoutShowAnswer.visibility = GONE
        binding.tvSeeAll.visibility = VISIBLE
        binding.ivCollapse.visibility = GONE
        binding.viewGradientMask.visibility = GONE
        binding.tvSeeAll.text = context.getString(R.string.see_all)

        showThoughtTimeFinished()
        pauseWebView()
    }

    private fun bindShowAnswerClick() {
        // The button becomes visible whenever a finished expanded state is shown. Tapping it
        // collapses to the matching closed state.
        binding.layoutShowAnswer.visibility = VISIBLE
        binding.layoutShowAnswer.clickNoRepeat {
            onUserCollapseRequest()
        }
    }

    private fun showThoughtTimeFinished() {
        stopTickerTitle()
        stopElapsedTimer()
        stopIconRotation()
        binding.ivThinkingIcon.setImageResource(R.mipmap.icon_thinking_finish)
        // The thought_for string is formatted with the clamped counter, so 0 seconds reads as 1.
        val timeText = StringUtils.getString(R.string.thought_for, formatThinkingSeconds(startThinkingTime))
        setTitleTextOrDefault(timeText, animate = false)
    }


    /**
     * 通知展开/收起状态变化
     * @param state 状态。
     */
    private fun notifyExpandStateChanged(state: ThinkingStatus) {
        // This when is an expression, so it must cover all eight statuses. The listener fires on
        // every change, including closed to closed, such as Thinking_Closed to
        // Thinking_Finished_Closed.
        val isExpanded = when (state) {
            Thinking_Expanded, Thinking_Finish, Thinking_Finished_Expanded,
            ThinkingStatus.Finished_Expanded -> true

            Thinking_Closed, Thinking_Finished_Closed, ThinkingStatus.Finished_Closed, Wait -> false
        }
        expandStateListener?.onExpandStateChanged(isExpanded)
        LogUtils.debugInfo(tag, "通知展开/收起状态变化: isExpanded=$isExpanded, state=$state")
    }

    /**
     * 通知外部ScrollView的滑动状态，展开的时候禁止滑动
     * @param state 状态。
     */
    private fun notifyScrollEnabledChanged(state: ThinkingStatus) {
        // Always the inverse of the expand flag: outer scrolling is disabled while expanded and
        // enabled otherwise.
        val enabled = when (state) {
            Thinking_Expanded, Thinking_Finish, Thinking_Finished_Expanded,
            ThinkingStatus.Finished_Expanded -> false  // 展开时，禁止外部滑动

            Thinking_Closed, Thinking_Finished_Closed, ThinkingStatus.Finished_Closed, Wait -> true  // 收起时，允许外部滑动
        }
        scrollEnabledListener?.onScrollEnabledChanged(enabled)
        LogUtils.debugInfo(tag, "通知外部ScrollView滑动状态: enabled=$enabled, state=$state")
    }

    /**
     * 设置是否显示多模型。
     */
    fun setAnswerDisplayModel(answerDisplayModel: String?) {
        val shouldUseMultiModel = MoreAIType.isMultiModel(answerDisplayModel)
        // When the mode is unchanged, the title is only refreshed, which picks up a dark-mode
        // change.
        if (multiModel == shouldUseMultiModel) {
            updateTitleLottie()
            return
        }
        multiModel = shouldUseMultiModel
        // Clearing the cached path forces the Lottie asset to load again at the refresh below.
        lottieAnimationPath = null
        updateTitleLottie()
    }
}
