package com.jalvofen.panda.ui.detail.v9

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2

import com.blankj.utilcode.util.AppUtils
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.panda.R
import com.jalvofen.panda.app.ad.AdGate
import com.jalvofen.panda.app.util.quota.FreeSolveQuotaManager
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.repository.local.SolveyRepository
import com.jalvofen.panda.databinding.ActivitySolveyStreamDetailV9Binding
import com.jalvofen.panda.ui.detail.SolveDetailHelper
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class SolveyStreamDetailActivityV9 : BaseActivity<SolveDetailV9ViewModel, ActivitySolveyStreamDetailV9Binding>(), SolveDetailHelper {

    private var vipBuyObserver: Observer<Boolean>? = null
    private var hideReAnswerObserver: Observer<Boolean>? = null

    // LayoutListener 优化：使用状态标志避免重复添加/移除
    private var layoutListenerPending = false
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var pendingRunnable: Runnable? = null

    private var answersAdapter: AnswersPagerAdapterV9? = null

    private var currentImagePath: String? = null
    private var currentAnswerId: String? = null

    // thinking 展开期间被推迟展示的 ask 区域
    private var askPending = false

    private var selectedModelIndex = 0

    // 应用前后台切换监听器
    private val appBackListener = object : AppUtils.OnAppStatusChangedListener {
        override fun onForeground(activity: Activity?) {}

        override fun onBackground(activity: Activity?) {}
    }

    // 是否由保存的实例状态恢复了遮罩显示
    private var needsInitialExpand = false

    // 是否启用答案遮罩
    private val isOcclusionEnabled = true

    private var layoutChangeListener: View.OnLayoutChangeListener? = null

    private var isVip = false

    private var occlusionNoAdsShown = false

    private var autoScrollEnabled = false

    /**
     * 根据导航栏实际高度动态设置底部背景色
     */
    fun applyNavBarBackground(navBottomPx: Int) {
        val bgColor = ContextCompat.getColor(this, R.color.color_bg_secondary)
        val cardColor = ContextCompat.getColor(this, R.color.color_card_bg)
        // Zero or negative height means no nav bar inset, so a single flat colour is used.
        if (navBottomPx <= 0) {
            mDatabind.layoutSolveRoot.setBackgroundColor(bgColor)
        } else {
            val layerDrawable = LayerDrawable(arrayOf(
                ColorDrawable(bgColor),
                ColorDrawable(cardColor)
            ))
            // Layer 1 is the card colour, pinned to the bottom at the nav bar height. With
            // navBottomPx = 48, the lowest 48 px show color_card_bg and the rest shows
            // color_bg_secondary.
            layerDrawable.setLayerGravity(1, Gravity.BOTTOM)
            layerDrawable.setLayerHeight(1, navBottomPx)
            mDatabind.layoutSolveRoot.background = layerDrawable
        }
    }

    fun handleQuestionTypeEventInternal(answerId: String) {
        setLayoutAnswerOcclusion(true)
    }

    /**
     * 真正执行隐藏批注入口的逻辑
     */
    fun hideAnnotationEntry(answerId: String?) {
        // Same id rule as hideThinkingView: null hides unconditionally, and an id for a page that
        // is no longer current is ignored. The click listener is cleared as well, so a hidden
        // entry cannot still be triggered.
        if (answerId != null && answerId != currentAnswerId) return
        mDatabind.annotationEntryView.visibility = View.GONE
        mDatabind.annotationEntryView.setEntryClickListener(null)
    }

    /**
     * 隐藏 thinkingView 并清空内容
     *
     * @param answerId answer ID，用于判断 answerId 是否匹配当前答案
     *                 - 如果 answerId 为 null，忽略 answerId 判断，直接隐藏
     *                 - 如果 answerId 不为 null 且与 currentAnswerId 不匹配，则忽略本次隐藏
     */
    fun hideThinkingView(answerId: String?) {
        // 检查 Activity 状态，避免在销毁过程中操作 View
        if (isFinishing || isDestroyed) return

        // 如果传入了 answerId，需要检查是否匹配当前 answerId
        if (answerId != null && answerId != currentAnswerId) {
            LogUtils.debugInfo("v9Tag", "忽略非当前答案的hideThinkingView: answerId=$answerId, current=$currentAnswerId")
            return
        }
        mDatabind.thinkingView.clearContent()
        mDatabind.thinkingView.visibility = View.GONE
    }

    private val prerenderingAnswers = mutableSetOf<String>()

    // 模型选择弹窗
    private var modelSelectorPopup: SolveModelSelectorPopup? = null

    // 答案遮罩是否已显示
    private var answerOcclusionVisible = false

    // 缓存的 answerId
    @Volatile
    private var cachedAnswerId: String? = null

    // Fragment 布局监听器及其对应位置
    private var fragmentLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var fragmentLayoutPosition: Int = -1
    private var pendingScrollPosition: Int = -1

    // ViewPager 页面切换回调
    private var pageChangeCallback: androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback? = null

    /**
     * 旧版单模型数据只展示第一个答案；否则按模型顺序过滤，过滤结果为空时退回第一个答案
     */
    fun selectDisplayAnswers(
        attemptDataList: List<AnswerFragmentDataV9>,
        isLegacySingleModelData: Boolean
    ): List<AnswerFragmentDataV9> {
        if (isLegacySingleModelData) {
            // Legacy data shows only its first answer. An empty input gives an empty list rather
            // than null.
            return attemptDataList.firstOrNull()?.let { mutableListOf(it) } ?: ArrayList()
        }
        val filtered = filterAnswersByModelOrder(attemptDataList)
        if (filtered.isNotEmpty()) {
            return filtered
        }
        // If model-order filtering drops everything, the first answer is still shown. The result
        // is empty only when the input is.
        return attemptDataList.firstOrNull()?.let { mutableListOf(it) } ?: ArrayList()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // 绑定 Loading 状态
        addLoadingObserve(viewModelV3)

        // 从 Intent 获取参数并保存到 ViewModel
        val questionId = intent.getStringExtra("questionId")
        val answerId = intent.getStringExtra("answerId")
        val imagePath = intent.getStringExtra("imagePath")
        val fromScan = intent.getBooleanExtra("fromScan", false)
        // 使用 has 检测显式传入的多解模式标志
        val isMultipleMode = if (intent.hasExtra("isMultipleMode")) {
            intent.getBooleanExtra("isMultipleMode", false)
        } else null
        // 从历史记录进入
        val fromHistory = intent.getStringExtra("from") == "history"

        // 初始化 ViewModel 参数
        mViewModel.initArgs(questionId, answerId, imagePath, fromScan, fromHistory)
        viewModelV3.fromScan = fromScan
        isMultipleMode?.let { viewModelV3.setIsMultipleMode(it) }

        LogUtils.debugInfo("v9Tag", "初始化: questionId=${mViewModel.questionId}, answerId=${mViewModel.answerId}, imagePath=$imagePath, fromScan=$fromScan, isMultipleMode=$isMultipleMode")

        val qId = mViewModel.questionId
        // Without a question id nothing can be loaded, so the activity finishes before any view or
        // observer is set up.
        if (qId.isNullOrEmpty()) {
            finish()
            return
        }

        determineDisplayMode()

        mDatabind.thinkingView.visibility = View.GONE

        val finalImagePath = mViewModel.imagePath
        if (!TextUtils.isEmpty(finalImagePath)) {
            currentImagePath = finalImagePath
            setupPhotoRecyclerView(finalImagePath!!)
        } else if (fromHistory) {
            // 来自历史记录：从数据库查询题目图片
            if (!mViewModel.questionId.isNullOrEmpty()) {
                lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        val repository =
                            SolveyRepository(AppDatabase.getDatabase().solvedProblemDao())
                        // questionId is read again inside the coroutine. If it is null by then,
                        // the coroutine stops without touching the views.
                        val queryId = mViewModel.questionId ?: return@launch
                        val problemDb = repository.getByQuestionId(queryId)
                        val loadedPath = problemDb?.imagePath
                        // View changes are switched back to the main thread. Any failure in the
                        // lookup also hides the image area instead of leaving it blank.
                        withContext(Dispatchers.Main) {
                            if (!TextUtils.isEmpty(loadedPath)) {
                                currentImagePath = loadedPath
                                setupPhotoRecyclerView(loadedPath!!)
                            } else {
                                mDatabind.layoutImage.visibility = View.GONE
                            }
                        }
                    } catch (e: Exception) {
                        LogUtils.debugInfo("v9Tag", "加载图片失败: ${e.message}")
                        withContext(Dispatchers.Main) {
                            mDatabind.layoutImage.visibility = View.GONE
                        }
                    }
                }
            } else {
                // imagePath 和 questionId 都为空，无法获取图片，隐藏图片区域
                mDatabind.layoutImage.visibility = View.GONE
            }
        } else {
            // 非历史记录来源且 imagePath 为空，隐藏图片区域
            mDatabind.layoutImage.visibility = View.GONE
        }

        refreshAnswerState()
        setupCommonUI()
        setupSwitchBar()
        setupFennevanInputView()
        initObservers()
        setupAnswerOcclusion()

        // 埋点记录
        recordLog()

        // 注册应用前后台切换监听
        AppUtils.registerAppStatusChangedListener(appBackListener)

        // 监听 VIP 购买事件
        observeVipBuyStatus()

        // 记录当前答案 ID
        val finalAnswerId = mViewModel.answerId
        // currentAnswerId is only overwritten when an id is known. Otherwise it keeps whatever the
        // pager callbacks have set.
        if (finalAnswerId != null) {
            currentAnswerId = finalAnswerId
        }

        // 标记已读
        mViewModel.updateUnreadStatus()

        // 同步题目状态
        mViewModel.synchronizeQuestionStatus()

        completeInit()

        // 恢复遮罩显示状态
        if (savedInstanceState != null && savedInstanceState.getBoolean("key_answer_occlusion_visible", false)) {
            answerOcclusionVisible = true
            needsInitialExpand = true
        }
    }

    fun isAnnotationBlockedByQuota(): Boolean {
        // True only inside the no-ads experiment, for non-VIP users, after the no-ads occlusion
        // has been shown.
        return AdGate.isNoAdsExperiment() && !isVip && occlusionNoAdsShown
    }

    override fun isAutoScrollEnabled(): Boolean = autoScrollEnabled

    /**
     * The two lock flags are split by isNoAdsExperiment. hasNoAdsFreeQuota can only be true inside
     * the experiment, and isOldOcclusionLocked only outside it.
     */
    override fun isNeedShowAnswerOcclusion(): Boolean {
        val isNoAdsExperiment = AdGate.isNoAdsExperiment()
        return AnswerOcclusionPolicy.shouldShow(
            isVip = isVip,
            isThumbnailMode = answerOcclusionVisible,
            isNoAdsExperiment = isNoAdsExperiment,
            hasNoAdsFreeQuota = isNoAdsExperiment &&
                (occlusionNoAdsShown || FreeSolveQuotaManager.shouldLock(mViewModel.questionId)),
            isOcclusionEnabled = isOcclusionEnabled,
            isOldOcclusionLocked = !isNoAdsExperiment && isLocked(),
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    fun initTouchInteraction() {
        if (!isFinishing && !isDestroyed) {
            runWhenLayoutReady { refreshSolveState(this) }
        }
    }

    fun emptyHook() {}

    // ======================== 布局稳定性检测 ========================

    /**
     * 监听根布局变化以判断布局是否稳定，2 秒后执行超时处理
     */
    fun scheduleLayoutListener() {
        // Only one layout-stability check runs at a time. Any earlier listener is detached before
        // the new one is added, so two never count the same layout passes.
        if (layoutListenerPending) return

        layoutListener?.let { oldListener ->
            val observer = mDatabind.solveRootView.viewTreeObserver
            observer.removeOnGlobalLayoutListener(oldListener)
        }

        layoutListenerPending = true

        // These refs are shared across every call of this listener. lastMeasured starts at -1 so
        // the first pass can never match. stableCount starts at 0 and is compared against the
        // threshold of 2.
        val lastMeasured = Ref.IntRef()
        lastMeasured.element = -1
        val stableCount = Ref.IntRef()

        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            checkLayoutStable(this, lastMeasured, stableCount, 2)
        }
        layoutListener = listener
        mDatabind.solveRootView.viewTreeObserver.addOnGlobalLayoutListener(listener)

        val runnable = Runnable { onLayoutStableTimeout(this) }
        pendingRunnable = runnable
        // Fallback if the layout never settles. onLayoutStableTimeout runs 2000 ms after
        // scheduling, whether or not the listener has fired.
        getMBaseHandler().postDelayed(runnable, 2000L)
    }

    // ========== ViewPager 相关方法 ==========

    /**
     * 注册 ViewPager 页面切换回调
     */
    fun registerPageChangeListener() {

        mDatabind.answersPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The adapter or its data may not be ready yet. Out-of-range positions are
                // ignored.
                val adapter = answersAdapter ?: return
                val allData = adapter.allData
                if (allData != null && position >= 0 && position < allData.size) {
                    // 获取对应页面的answerId和数据
                    val answerId = allData[position].answerId
                    val pagerAnswerData = allData[position]

                    updateUIWithData(pagerAnswerData)

                    // 更新当前answerId
                    currentAnswerId = answerId

                    bindAnswerData(pagerAnswerData)
                    updateTranslateButtonState(answerId)

                    LogUtils.debugInfo("v9Height", "onPageSelected: position=$position, answerId=$answerId")

                    onAnswerSwitched(answerId)

                    // 同步 ThinkingView 的 UI 状态
                    syncThinkingViewForAnswer(answerId)

                    adjustPagerMarginTop()
                }
            }
        })
    }

    /**
     * 检查是否有答案为空
     * todo 是否给一个空提示呢？
     */
    fun allAnswersEmpty(attemptDataList: List<AnswerFragmentDataV9>): Boolean {
        // True as soon as at least one answer has an empty display model. An empty list gives
        // false.
        return attemptDataList.any { answer ->
            answer.answerDisplayModel.isEmpty()
        }
    }

    // ========== UI 相关方法 ==========

    override fun navigationBarContrastEnforced(): Boolean = false

    /**
     * 移除 Fragment 布局监听器
     */
    fun removeFragmentLayoutListener() {
        fragmentLayoutListener?.let { listener ->
            val position = fragmentLayoutPosition
            // A position of -1 means the listener was never attached to a fragment view. All three
            // fields return to -1 together.
            if (position >= 0) {
                getAnswerFragment(position)?.view?.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
            }
            fragmentLayoutListener = null
            fragmentLayoutPosition = -1
            pendingScrollPosition = -1
        }
    }

    // ======================== 底部 Ask 区域统一调度 ========================

    /**
     * 统一调度底部 ask 区域的显示/隐藏
     * - thinking 展开时：记录待展示标志（ask 可见或 requestShow=true），并隐藏 ask
     * - thinking 未展开时：requestShow=true 或存在待展示标志则展示 ask
     */
    fun syncBottomAskVisibility(requestShow: Boolean) {
        // thinking 完成后才显示 ask 区域
        if (mDatabind.thinkingView.isExpanded()) {
            // While thinking is expanded, a request to show ask is remembered rather than applied.
            // The flag is also set if ask was already visible, so it comes back afterwards.
            if (mDatabind.layoutSendAsk.isVisible || requestShow) {
                askPending = true
            }
            // thinking 进行中，强制隐藏 ask
            if (mDatabind.layoutSendAsk.isVisible) {
                mDatabind.layoutSendAsk.visibility = View.GONE
                LogUtils.debugInfo("v9Tag", "syncBottomAsk: Thinking 展开中，隐藏 layoutSendAsk")
            }
        } else {
            // The pending flag is consumed exactly once, when ask is shown after thinking
            // collapses.
            if (requestShow || askPending) {
                mDatabind.layoutSendAsk.visibility = View.VISIBLE
                askPending = false
                updateFeedbackButtons()
                updateSendAskState()
            }
        }
    }

    fun onCompatH5Analytics(answerId: String, payload: JSONObject) {
        getRenderMonitor().onH5Analytics(answerId, payload)
    }

    fun onCompatRealPayloadDispatched(answerId: String) {
        getRenderMonitor().onRealPayloadDispatched(answerId)
    }

    fun onCompatWebViewRenderProcessGone(answerId: String, didCrash: Boolean) {
        getRenderMonitor().onWebViewRenderProcessGone(answerId, didCrash)
    }

    override fun onDestroy() {
        cancelPendingTasks()
        // 取消注册应用前后台切换监听
        AppUtils.unregisterAppStatusChangedListener(appBackListener)

        // 移除 Fragment 布局监听器
        removeFragmentLayoutListener()

        // 清除下滑监听
        removeScrollListener()
        // 关闭模型选择弹窗
        modelSelectorPopup?.dismiss()
        modelSelectorPopup = null

        layoutListener?.let { listener ->
            if (mDatabind.solveRootView.isAttachedToWindow) {
                mDatabind.solveRootView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
            }
            layoutListener = null
        }
        pendingRunnable?.let { runnable ->
            mDatabind.solveRootView.removeCallbacks(runnable)
            pendingRunnable = null
        }
        // Reset so that a later scheduleLayoutListener call is not blocked by a stale pending
        // flag.
        layoutListenerPending = false

        // 清理 VIP 购买状态观察者
        vipBuyObserver?.let { observer ->
            LiveEventBus.get("vip_buy_status", Boolean::class.java).removeObserver(observer)
            vipBuyObserver = null
        }

        hideReAnswerObserver?.let { observer ->
            LiveEventBus.get("event_hide_re_answer", Boolean::class.java).removeObserver(observer)
            hideReAnswerObserver = null
        }

        // 清理 Glide 请求
        try {
            if (!isFinishing && !isDestroyed) {
                Glide.with(this).clear(mDatabind.viewImage)
            }
        } catch (e: Exception) {
            LogUtils.debugInfo("v9Tag", "清理 Glide 请求失败: ${e.message}")
        }

        // 清理 layoutTop 布局监听
        layoutChangeListener?.let { mDatabind.layoutTop.removeOnLayoutChangeListener(it) }
        layoutChangeListener = null

        // 取消注册 ViewPager2 页面切换回调
        pageChangeCallback?.let { callback ->
            mDatabind.vpMultiPhoto.unregisterOnPageChangeCallback(callback)
        }
        pageChangeCallback = null

        mDatabind.fennevanInputView.release()

        // 清理 ViewModel V3
        viewModelV3.cleanup()

        // finish 时清理所有静态 Map
        if (isFinishing) {
            com.jalvofen.panda.app.service.VisualAnnotationAutoTriggerTracker.clearAllWaiting()
            getRenderMonitor().closeAllSessions()
            com.jalvofen.panda.app.util.TeXViewPreloader.clearAll()
        }

        super.onDestroy()
    }
}
