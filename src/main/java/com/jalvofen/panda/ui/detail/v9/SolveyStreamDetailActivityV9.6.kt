package com.jalvofen.panda.ui.detail.v9

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.SizeUtils
import com.google.android.material.appbar.AppBarLayout
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.qsViewModel
import com.jalvofen.panda.app.util.SolveAIModelConfig
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.databinding.ActivitySolveyStreamDetailV9Binding
import com.jalvofen.panda.ui.detail.SolveDetailHelper
import kotlin.jvm.internal.Ref

/**
 * 解题详情页 V9 版本
 *
 * 功能：
 * 1. 支持多答案 ViewPager 展示
 * 2. 支持推理过程展示（ThinkingView）
 */
class SolveyStreamDetailActivityV9 : BaseActivity<SolveDetailV9ViewModel, ActivitySolveyStreamDetailV9Binding>(),
    SolveDetailHelper {

    // ===================== ViewPager Adapter =====================

    var answersAdapter: AnswersPagerAdapterV9? = null
    // ===================== 触摸控制 =====================

    var touchStartX = 0f
    var touchStartY = 0f
    var scrolling = false
    val answerPaddingPx = SizeUtils.dp2px(6f)

    var offsetChangedListener: AppBarLayout.OnOffsetChangedListener? = null
    var pendingRunnable: Runnable? = null

    var currentAnswerId: String? = null
    var askPending: Boolean = false
    lateinit var multiModelOptions: List<ModelOption>
    var selectedModelIndex: Int = 0
    var currentModelId: String? = null
    var isParsing: Boolean = false
    var modelSelectorPopup: SolveModelSelectorPopup? = null
    var isVip: Boolean = false
    // ===================== 遮罩 =====================

    var answerOcclusionVisible: Boolean = false
    var occlusionNoAdsShown: Boolean = false
    var layoutChangeListener: View.OnLayoutChangeListener? = null

    private val binding: ActivitySolveyStreamDetailV9Binding
        get() = mDatabind as ActivitySolveyStreamDetailV9Binding


    /**
     * 根据答案状态锁定 Free 解题次数
     *
     * @param answerId 答案ID
     */
    suspend fun resolveQuotaLockForAnswer(answerId: String): Boolean {
        // 锁定 Free 次数
        val answerStatus = mViewModel.checkAnswerStatus(answerId) is SolveDetailV9ViewModel.AnswerStatusResult.Success
        return lockFreeSolveQuota(isAnswerSuccess = answerStatus)
    }

    /**
     * 等待 AppBarLayout 展开到顶部后再执行 onReady，450ms 后超时兜底。
     */
    fun setupAppBarListener(onReady: () -> Unit) {
        if (isFinishing || isDestroyed) return
        val appBarLayout = binding.appBarLayout
        // The same flag goes to the at-top path, the offset listener and the timeout.
        val called = Ref.BooleanRef()

        // 先清理旧的临时回调（避免重复注册）
        detachAppBarListener(appBarLayout)

        // 若已经在顶部，直接执行
        if (getAppBarTopOffset() == 0 && appBarLayout.height > 0) {
            runOnceAppBarAtTop(called, appBarLayout, onReady)
            return
        }

        offsetChangedListener = AppBarLayout.OnOffsetChangedListener { layout, verticalOffset ->
            onAppBarOffsetChanged(called, appBarLayout, onReady, layout, verticalOffset)
        }
        appBarLayout.addOnOffsetChangedListener(offsetChangedListener)

        // 轻微触发一次，帮助触发 onOffsetChanged
        appBarLayout.setExpanded(true, true)

        pendingRunnable = Runnable {
            onAppBarScrollTimeout(called, appBarLayout, onReady)
        }
        // After 450ms the timeout path takes over if the offset never reaches the top.
        mBaseHandler.postDelayed(pendingRunnable!!, 450)

    }

    /**
     * 为 layoutTop 重新注册布局变化监听（先移除旧的监听）。
     */
    @SuppressLint("ClickableViewAccessibility")
    fun bindLayoutChangeListener(logEvent: Boolean) {
        // Any previous listener is removed first, so repeated calls leave a single listener on
        // layoutTop.
        layoutChangeListener?.let { binding.layoutTop.removeOnLayoutChangeListener(it) }
        val listener = View.OnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            onLayoutChanged(
                logEvent,
                view,
                left,
                top,
                right,
                bottom,
                oldLeft,
                oldTop,
                oldRight,
                oldBottom,
            )
        }

        binding.layoutTop.addOnLayoutChangeListener(listener)
        layoutChangeListener = listener
    }

    /**
     * 根据弹窗展开状态切换模型选择箭头图标
     */
    fun setModelArrow(isExpanded: Boolean) {
        val res = if (isExpanded) R.mipmap.ic_solve_model_arrow_up else R.mipmap.ic_solve_model_arrow_down
        binding.navModelSelectorEntry.ivNavModelArrow.setImageResource(res)
    }

    /**
     * 绑定答案列表到ViewPager
     */
    fun bindAnswers(attemptDataList: List<AnswerFragmentDataV9>) {
        // 根据第一条答案的 displayModel 确定初始索引
        val displayModelIndex = attemptDataList.firstOrNull()?.answerDisplayModel?.let { displayModel ->
            val options = multiModelOptions
            val index = options.indexOfFirst { it.id == displayModel }
            // An unknown display model falls back to the first option. An empty answer list also
            // lands on index 0.
            if (index >= 0) index else 0
        } ?: 0
        selectedModelIndex = displayModelIndex
        selectCurrentModel()

        binding.multiModelContainer.post {
            waitForImageThenMeasure()
        }
        // A missing question id reaches the adapter as an empty string.
        val questionId = mViewModel.questionId ?: ""

        answersAdapter = AnswersPagerAdapterV9(this, questionId, attemptDataList)
        binding.answersPager.adapter = null // 清除旧适配器
        binding.answersPager.adapter = answersAdapter

        // With no answers, currentAnswerId keeps its old value, so thinking content is still
        // matched against that previous answer.
        if (attemptDataList.isNotEmpty()) {
            binding.answersPager.setCurrentItem(0, false)
            // 更新 ThinkingView 的回调 answerId
            val firstAnswerId = attemptDataList[0].answerId
            currentAnswerId = firstAnswerId
            bindThinkingModel(firstAnswerId)
            logMultiModelResultShown(attemptDataList[0])

            // 激活第一条答案的渲染会话
            activateRenderSession(attemptDataList[0])
        }

        // 注册页面切换监听
        registerPageChangeListener()
    }

    /**
     * 初始化 View
     */
    fun setupViews() {
        bindViewImageClick()
        setupContentViews()
    }

    /**
     * 初始化点击监听
     */
    fun setupClicks() = binding.run {
        btnBack.clickNoRepeat { onCloseClick(it) }
        // 物理返回键拦截
        onBackPressedDispatcher.addCallback(this@SolveyStreamDetailActivityV9, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showInterstitialOrFinish()
            }
        })

        initLanguageSwitchButton()
        navModelSelectorEntry.navModelSelectorEntryRoot.clickNoRepeat { onSwitchModesClick(it) }

        btnStartVip.clickNoRepeat { onBlurLockClick(it) }
    }

    /**
     * 初始化ThinkingView设置
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setupThinkingView() = binding.run {
        // 设置滑动控制回调
        thinkingView.setOnScrollEnabledChangeListener(object : ThinkingView.OnScrollEnabledChangeListener {
            override fun onScrollEnabledChanged(enabled: Boolean) {
                if (enabled) {
                    // 允许滑动 - 取消根布局的触摸拦截
                    // 检查遮罩是否可见，如果可见则不允许滑动
                    if (layoutAnswerOcclusion.visibility != View.VISIBLE) {
                        solveRootView.setOnTouchListener(null)
                        LogUtils.debugInfo("v9Tag", "ThinkingView 滑动控制: 允许滑动")
                    }
                } else {
                    // 禁止滑动 - 拦截根布局的触摸事件
                    solveRootView.setOnTouchListener { _, _ -> true }
                    LogUtils.debugInfo("v9Tag", "ThinkingView 滑动控制: 禁止滑动")
                }
            }
        })

        // 设置展开状态变化回调（处理输入框显示/隐藏）
        thinkingView.setOnExpandStateChangeListener(object : ThinkingView.OnExpandStateChangeListener {
            override fun onExpandStateChanged(isExpanded: Boolean) {
                if (isExpanded) {
                    if (layoutSendAsk.visibility == View.VISIBLE) {
                        // This records that the ask bar was hidden here, so the collapse branch
                        // restores it only in that case.
                        askPending = true
                        layoutSendAsk.visibility = View.GONE
                        LogUtils.debugInfo("v9Tag", "ThinkingView展开，隐藏layoutSendAsk")
                    }
                    layoutSendAsk.post {
                        // Expand state is checked again after the post, because the view may have
                        // collapsed or the activity closed in the meantime.
                        if (isFinishing || isDestroyed) return@post
                        if (thinkingView.isExpanded) {
                            showOcclusionWhenReady()
                        }
                    }
                } else {
                    releaseScrollCallbacks()
                    if (askPending) {
                        syncBottomAskVisibility(true)
                        LogUtils.debugInfo("v9Tag", "ThinkingView收起，恢复显示layoutSendAsk")
                    }
                }
            }
        })
    }

    /**
     * 禁用底部输入框
     */
    override fun disableBottomAsk() {
        binding.fennevanInputView.getEditTextView().isEnabled = false
        binding.answerFeedbackButtons.visibility = View.GONE
    }

    /**
     * 获取答案数量
     */
    override fun getAttemptCount(): Int = answersAdapter?.itemCount ?: 0

    /**
     * 滚动到底部监听：本页面为空实现
     */
    override fun addScrollBottomListener(listener: () -> Unit) {
    }


    /**
     * 追加Thinking内容到ThinkingView
     * @param answerId 目标答案ID
     * @param content 推理内容
     */
    fun appendThinkingContent(answerId: String, content: String) {
        if (isFinishing || isDestroyed) return
        // 只处理当前页面答案的ThinkingView
        if (answerId != currentAnswerId) {
            LogUtils.debugInfo("v9Tag", "忽略非当前答案的Thinking事件: answerId=$answerId, current=$currentAnswerId")
            return
        }

        // 绑定 ThinkingView 到当前答案
        bindThinkingModel(answerId)
        binding.thinkingView.appendContent(content)
        LogUtils.debugInfo("v9Tag", "追加Thinking内容: answerId=$answerId, contentLength=${content.length}")
    }

    /**
     * 绑定题目图片点击
     */
    fun bindViewImageClick() {
        binding.viewImage.setOnClickListener { onViewImageClick(it) }
    }

    /**
     * ThinkingView 展开时将其收起
     */
    fun collapseThinkingIfExpanded() {
        if (binding.thinkingView.isExpanded) {
            binding.thinkingView.onUserCollapseRequest()
            LogUtils.debugInfo("v9Tag", "collapseThinkingIfExpanded: 已收起 ThinkingView")
        }
    }

    override fun createObserver() {}

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = ev.rawX
                touchStartY = ev.rawY
                scrolling = false
            }
            MotionEvent.ACTION_MOVE -> {
                val deltaX = Math.abs(ev.rawX - touchStartX)
                val deltaY = Math.abs(ev.rawY - touchStartY)
                // Straight-line drag distance from the down point. For example, moves of 3px and
                // 4px give 5px, which stays a tap if 6dp is more than 5px.
                val distance = Math.sqrt((deltaX * deltaX + deltaY * deltaY).toDouble()).toFloat()
                // The 6dp answer padding also serves as the drag threshold. Past it, the gesture
                // counts as a scroll for the rest of the touch.
                if (distance > answerPaddingPx) {
                    scrolling = true
                }
            }
            MotionEvent.ACTION_UP -> {
                if (!scrolling) {
                    // Only taps reach the input view's outside-touch handling, so dragging the
                    // page doesn't trigger it.
                    binding.fennevanInputView.handleOutsideTouch(ev)
                }
                scrolling = false
            }
        }
        // The event is always passed on, so child views still receive every touch.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 激活对应答案的渲染会话，会话发生变化时由当前 Fragment 上报渲染状态。
     */
    fun activateRenderSession(answer: AnswerFragmentDataV9) {
        val changed = getRenderMonitor().activateSession(
            courseId = answer.questionId,
            answerId = answer.answerId,
            answerStatus = answer.status,
            renderProtocol = answer.renderProtocol,
            answerDisplayModel = answer.answerDisplayModel,
            isMultipleMode = App.getSolveVMV3().getIsMultipleMode(),
        )
        if (changed) {
            getCurrentFragment()?.reportCurrentRenderStateForMonitoring()
        }
    }

    /**
     * 让遮罩顶部与多模型横条对齐（更新 topMargin）。
     */
    fun updateOcclusionTopMargin() {
        // 计算多模型横条在 layoutSolveRoot 坐标系中的顶部位置
        val parentLocation = IntArray(2)
        binding.layoutSolveRoot.getLocationInWindow(parentLocation)
        val childLocation = IntArray(2)
        binding.multiModelContainer.getLocationInWindow(childLocation)
        // This converts window coordinates into layoutSolveRoot coordinates. For example, a parent
        // at y=200 and a container at y=560 give a topMargin of 360.
        val multiModelTop = childLocation[1] - parentLocation[1]
        val layoutParams = binding.layoutAnswerOcclusion.layoutParams
        if (layoutParams !is ConstraintLayout.LayoutParams) return
        // An unchanged margin skips reassigning layoutParams, which would otherwise request
        // another layout.
        if (layoutParams.topMargin == multiModelTop) return
        layoutParams.topMargin = multiModelTop
        binding.layoutAnswerOcclusion.layoutParams = layoutParams
    }

    fun updateAnswerOcclusionLock(shouldLock: Boolean) {
        if (isFinishing || isDestroyed) return
        if (shouldLock) {
            occlusionNoAdsShown = true
            setLayoutAnswerOcclusion(true)
        } else if (occlusionNoAdsShown) {
            occlusionNoAdsShown = false
            answerOcclusionVisible = false
            setLayoutAnswerOcclusion(false)
        }
    }

    fun loadModelOptions(renderProtocol: String?) {
        val enableMultiModel = SolveAIModelConfig.shouldEnableMultiModelForRenderProtocol(renderProtocol)
        val models = SolveAIModelConfig.availableModelTypes(enableMultiModel)
        // Pro requirement is taken per model from SolveAIModelConfig, not from the VIP state.
        multiModelOptions = models.map { model ->
            ModelOption(
                id = model.value,
                name = getModelName(model),
                description = getModelDescription(model),
                iconResId = getModelIconResId(model),
                requiresPro = SolveAIModelConfig.isProModel(model.value)
            )
        }
    }

    /** 显示/隐藏模型选择弹窗（PopupWindow 支持透明背景） */
    fun showModelSelector() {
        // This returns quietly until loadModelOptions has filled the list.
        if (!::multiModelOptions.isInitialized) return
        // A second tap while the popup is open only closes it.
        if (modelSelectorPopup?.isShowing == true) {
            modelSelectorPopup?.dismiss()
            return
        }
        modelSelectorPopup?.dismiss()
        FirebaseLogger.logEvent("Switch_Model_Solve_Show", mapOf("state" to if (isVip) "Subscribed" else "Unsubscribed", "isTryModel" to isPlusUser()))
        modelSelectorPopup = SolveModelSelectorPopup(
            this,
            multiModelOptions,
            multiModelOptions.getOrNull(selectedModelIndex)?.id ?: MoreAIType.Fennevan.value,
            collectDisplayModels(),
            isParsing,
            currentModelId,
            !isVip && !isPlusUser(),
            qsViewModel.isTrialPeriod == true,
            ::onSwitchModelClick,
            ::onModelSelectorDismissed
        )
        setModelArrow(true)
        modelSelectorPopup?.showPoPTo(binding.navModelSelectorEntry.navModelSelectorEntryRoot)
    }
}
