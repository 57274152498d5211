package com.jalvofen.panda.ui.detail.v9

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.AppBarLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.ad.AdGate
import com.jalvofen.panda.databinding.ActivitySolveyStreamDetailV9Binding
import com.jalvofen.panda.ui.detail.SolveDetailHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Answer detail screen that pages through answer attempts. Callbacks tied to one answer are
 * dropped unless that answer matches currentAnswerId.
 */
class SolveyStreamDetailActivityV9 : BaseActivity<SolveDetailV9ViewModel, ActivitySolveyStreamDetailV9Binding>(), SolveDetailHelper {
    
        private var vipLiveEventObserver: Observer<Boolean>? = null

    private var hideReAnswerObserver: Observer<Boolean>? = null

    private var answersAdapter: AnswersPagerAdapterV9? = null

    private var minBottomInset: Int = 0

    private var currentAnswerId: String? = null

    private var needsInitialExpand = false

    private var pendingLockRefresh = false

    companion object {
        /**
         * 启动解答详情页（V9多答案 - ViewPager2版本）
         * @param context 上下文
         * @param questionId 题目ID
         * @param answerId 答案ID
         * @param imagePath 图片路径（可选）
         * @param fromScan 是否从扫码页跳转过来（默认为 false）
         * @param isMultipleMode 是否为多题模式（可选）
         */
        fun launch(
            context: Context, 
            questionId: String, 
            answerId: String, 
            imagePath: String? = null, 
            fromScan: Boolean = false,
            isMultipleMode: Boolean? = null
        ) {
            val intent = Intent(context, SolveyStreamDetailActivityV9::class.java).apply {
                // NEW_TASK allows starting from a non-activity context.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("questionId", questionId)
                putExtra("answerId", answerId)
                imagePath?.let { putExtra("imagePath", it) }
                putExtra("fromScan", fromScan)
                isMultipleMode?.let { 
                    "QNumber" to if (it) "Multiple" else "Single"
                }
            }
            context.startActivity(intent)
        }
        
        /**
         * 从history入口打开解答详情页（V9多答案 - ViewPager2版本）
         * @param context 上下文
         * @param questionId 题目ID
         */
        fun launchFromHistory(context: Context, questionId: String) {
            val intent = Intent(context, SolveyStreamDetailActivityV9::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("questionId", questionId)
                // No answerId is passed from history; "from" marks the entry source.
                putExtra("from", "history")
            }
            context.startActivity(intent)
        }
    }

    private var isParsing = false

    private var currentModelId: String? = null

    
    /**
     * 调用注册事件的LiveEventBus总线
     */
    private fun registerEventLiveEventBus() {
        vipLiveEventObserver = Observer { isVip ->
            onVipStateChanged(this, isVip)
        }
        vipLiveEventObserver?.let {
            LiveEventBus.get("vip_buy_status", Boolean::class.java).observe(this, it)
        }
        
        // 监听隐藏重答按钮事件
        hideReAnswerObserver = Observer { hide ->
            onReAnswerVisibilityChanged(this, hide)
        }
        hideReAnswerObserver?.let {
            LiveEventBus.get("event_hide_re_answer", Boolean::class.java).observe(this, it)
        }
    }


    /**
     * 加载答案列表的入口，之后根据情况分为单/多模型
     */
    fun loadAttemptsAndSetupMultiModel() {
        lifecycleScope.launch {
            when (val result = mViewModel.loadAttempts()) {
                is SolveDetailV9ViewModel.LoadAttemptsResult.Empty -> {
                    // An empty result only logs; nothing is shown and nothing retries.
                    LogUtils.debugInfo("v9Tag", "加载答案数据为空")
                    return@launch
                }

                is SolveDetailV9ViewModel.LoadAttemptsResult.Success -> {
                    applyRenderProtocol(result.questionRenderProtocol)
                    val isLegacySingleModelData = allAnswersEmpty(result.attemptDataList)
                    val attemptDataListToUse = selectAttemptDataList(
                        attemptDataList = result.attemptDataList,
                        isLegacySingleModelData = isLegacySingleModelData
                    )
                    // With at least one attempt and the no-ads experiment on, the first attempt's
                    // lock is applied before the pager is built. Both flags are cleared first, so
                    // the expand block below runs only if showMultiModelUi sets needsInitialExpand
                    // again.
                    if (attemptDataListToUse.isNotEmpty() && AdGate.isNoAdsExperiment()) {
                        needsInitialExpand = false
                        pendingLockRefresh = false
                        applyAnswerLock(isAnswerLocked(attemptDataListToUse.first().answerId))
                    }
                    showMultiModelUi(attemptDataListToUse)
                    
                    if (needsInitialExpand) {
                        // The flag is cleared before expanding so the initial expand runs at most
                        // once per load.
                        needsInitialExpand = false
                        prepareInitialExpand(false)
                        // 展开 AppBarLayout
                        mDatabind.appBarLayout.setExpanded(true, false)
                        // 禁用 layoutTop 的滑动标志位
                        (mDatabind.layoutTop.layoutParams as? AppBarLayout.LayoutParams)?.let { layoutParams ->
                            layoutParams.scrollFlags = 0
                            // Scroll flags only take effect once the params are assigned back.
                            // Flags of 0 pin layoutTop so it no longer collapses while scrolling.
                            mDatabind.layoutTop.layoutParams = layoutParams
                        }
                    }

                    // Only the first attempt is checked for an in-progress solve. An empty list
                    // stops here, after the empty UI is shown.
                    val firstAttempt = attemptDataListToUse.firstOrNull() ?: return@launch
                    val isFirstSolving = mViewModel.checkFirstAnswerSolving(firstAttempt.answerId)
                    if (isFirstSolving) {
                        currentModelId = normalizeDisplayModel(firstAttempt.answerDisplayModel)
                        // Records the first attempt's normalized model and marks parsing, so the
                        // model selector and language button follow the running solve.
                        isParsing = true
                        LogUtils.debugInfo("v9Tag", "首解正在解答中，设置currentSolvingModel: $currentModelId")
                        selectCurrentModel()
                        syncLanguageButtonEnabled()
                    }
                }
            }
        }
        // This runs straight away, not after loading, because launch returns immediately. The
        // observers are bound to this activity's lifecycle.
        registerEventLiveEventBus()
    }

    /**
     * 更新 EntryView 的状态显示
     * @param answerId 答案ID，不匹配当前答案时忽略
     */
    fun updateAnnotationEntry(answerId: String, status: String, onClick: (String) -> Unit) {
        // 只处理当前答案的状态
        if (answerId != currentAnswerId) return
        // 添加安全限制：只在条件允许时显示
        val shouldShow = !isAnnotationBlockedByQuota() &&
                mDatabind.layoutImage.isVisible // 必须在图片页面
                && !mDatabind.vpMultiPhoto.isVisible // 不在多图模式
        // The entry is shown only on the single-image page. It is hidden when quota blocks it,
        // when layoutImage is hidden, or while the multi-photo pager is visible.
        if (!shouldShow) {
            hideAnnotationEntry(answerId)
            return
        }
        mDatabind.annotationEntryView.apply {
            setEntryClickListener(onClick)
            updateStatus(status)
        }
    }

    /**
     * 更新语言切换按钮的状态文本（指定语言）
     * @param solveLanguage 语言ID
     * @param answerId 当前正在处理更新语言的 answerId（可选，如果提供则验证是否与当前答案匹配）
     */
    fun updateLanguageSwitchButtonWithLanguage(solveLanguage: String?, answerId: String? = null) {
        // 如果提供了 answerId，验证是否与当前答案匹配
        if (answerId != null && answerId != currentAnswerId) {
            // A null answerId skips the match check, so the update always applies.
            LogUtils.debugInfo("v9Tag", "忽略非当前答案的updateLanguageSwitchButtonWithLanguage: answerId=$answerId, current=$currentAnswerId")
            return
        }
        
        // 独立更新当前语言的状态显示
        mViewModel.updateLanguageButtonStateWithLanguage(solveLanguage)
    }
    
    /**
     * 更新语言切换按钮的状态
     */
    fun updateLanguageSwitchButton(buttonState: SolveDetailV9ViewModel.LanguageButtonState) {
        // 添加安全检查，确保在Activity有效时执行
        if (isFinishing || isDestroyed) return
        
        val languageLayout = mDatabind.layoutLanguageSwitch
        languageLayout.root.visibility = if (buttonState.isVisible) View.VISIBLE else View.GONE
        languageLayout.tvLanguageText.text = buttonState.displayText ?: ""
        // A disabled button is drawn at 30% alpha, and enabled and clickable both follow
        // isEnabled.
        languageLayout.root.alpha = if (buttonState.isEnabled) 1.0f else 0.3f
        languageLayout.root.isEnabled = buttonState.isEnabled
        languageLayout.root.isClickable = buttonState.isEnabled
    }
    
    override fun updatePagerHeightForCurrentPage(
        isSave: Boolean,
        position: Int,
        modelType: String?
    ) {
    }

    /**
     * 获取指定位置的答案Fragment
     */
    fun findFragmentAt(position: Int): AnswerAttemptFragmentV9? {
        return answersAdapter?.getFragmentAt(position)
    }

    /**
     * 加载题目的多图，没有题目ID时直接显示首图
     */
    fun loadMultiPhotoImages(firstImagePath: String) {
        val questionId = mViewModel.questionId
        if (!questionId.isNullOrEmpty()) {
            // Paths load on IO and are shown on Main. lifecycleScope cancels this if the activity
            // is destroyed.
            lifecycleScope.launch(Dispatchers.IO) {
                val imagePaths = mViewModel.loadQuestionImagePaths(questionId)
                withContext(Dispatchers.Main) {
                    showMultiPhotoImages(imagePaths, firstImagePath)
                }
            }
            return
        }
        // Without a question ID only the first image is shown.
        displayImage(firstImagePath)
    }

    /**
     * 应用选中的模型，并同步反馈按钮
     */
    fun applyModelOption(modelOption: ModelOption) {
        bindModelSelectorEntry(modelOption)
        // Feedback buttons are only updated while they are visible.
        if (mDatabind.answerFeedbackButtons.isVisible) {
            mDatabind.answerFeedbackButtons.updateButtonVisibility(modelOption.id)
        }
    }

    /**
     * 获取当前页的答案Fragment
     */
    fun findCurrentFragment(): AnswerAttemptFragmentV9? {
        return findFragmentAt(mDatabind.answersPager.currentItem)
    }

    /**
     * 上报解答分区Tab点击事件，标题为空时使用tabKey
     */
    fun logSectionTabClick(tabKey: String?, tabTitle: String?) {
        val questionId = mViewModel.questionId ?: ""
        val answerId = getCurrentAnswerId() ?: ""
        // A blank title falls back to tabKey, then to "". For example, title " " with key
        // "practice" gives "practice".
        val tabName = tabTitle?.takeIf { !it.isBlank() } ?: tabKey ?: ""
        FirebaseLogger.logEvent(
            "Solution_SectionTab_Click",
            mapOf("tabName" to tabName, "questionId" to questionId, "answerId" to answerId)
        )
        // The practice tab also logs a second event that uses snake_case keys.
        if (tabKey == "practice") {
            FirebaseLogger.logEvent(
                "click_tab_practice",
                mapOf("question_id" to questionId, "answer_id" to answerId)
            )
        }
    }

    /**
     * 收集所有显示模型
     */
    fun collectDisplayModels(): Set<String> {
        // Duplicate models collapse, so three attempts where two share a model give two entries.
        // With no adapter the set is empty.
        return answersAdapter?.getAllData()
            ?.map { normalizeDisplayModel(it.answerDisplayModel) }
            ?.toSet()
            ?: emptySet()
    }
    
    /**
     * 更新Thinking内容
     * @param answerId 答案ID
     * @param content Thinking 内容
     */
    fun updateThinkingContent(answerId: String, content: String) {
        // 只处理当前答案的Thinking状态
        if (isFinishing || isDestroyed || answerId != currentAnswerId) return
        
        // Empty content hides and clears the view rather than showing an empty panel.
        if (content.isNotEmpty()) {
            mDatabind.thinkingView.isVisible = true
            bindThinkingModel(answerId)
            mDatabind.thinkingView.updateContent(content, true, true)
            LogUtils.debugInfo("v9Tag", "更新Thinking内容（历史记录）: contentLength=${content.length}")
        } else {
            mDatabind.thinkingView.isVisible = false
            mDatabind.thinkingView.clearContent()
            LogUtils.debugInfo("v9Tag", "清空Thinking内容")
        }
    }
    
    /**
     * 计算ThinkingView的最大高度
     */
    fun updateThinkingViewMaxHeight() {
        if (isFinishing || isDestroyed) return
        try {
            // ThinkingView计算最大高度前先收起
            if (mDatabind.thinkingView.isExpanded()) {
                syncBottomAskVisibility(false)
            }
            val rootH = mDatabind.layoutSolveRoot.height  // ✅ 父容器总高度
            // Height is 0 before the first layout pass, so the work is posted to run after layout.
            if (rootH <= 0) {
                LogUtils.debugInfo("v9Tag", "parentView高度无效，延迟计算")
                mDatabind.thinkingView.post {
                    reloadAnswers(this)
                }
                return
            }
            // ThinkingView左上角在window中的位置
            val screenLoc = IntArray(2)
            mDatabind.thinkingView.getLocationInWindow(screenLoc)
            // ThinkingView左上角相对parent顶部的距离
            val parentLoc = IntArray(2)
            mDatabind.layoutSolveRoot.getLocationInWindow(parentLoc)
            val parentTopY = screenLoc[1] - parentLoc[1]
            // The bottom reserve is the larger of root padding and minBottomInset. For example,
            // rootH 2000, top offset 600, padding 40 and minBottomInset 120 give maxH 2000-600-120
            // = 1280. A negative result clamps to 0.
            val bottomInset = maxOf(
                mDatabind.layoutSolveRoot.paddingBottom,
                minBottomInset
            )
            // ✅ 最大高度 = 父容器总高度 - ThinkingView到parent顶部的距离 - 底部保留高度
            val maxH = (rootH - parentTopY - bottomInset).coerceAtLeast(0)

            mDatabind.thinkingView.initThinkData(maxH)
            LogUtils.debugInfo("v9Tag", "计算ThinkingView最大高度: rootH=$rootH, thinkingStartY=$parentTopY, bottomInset=$bottomInset, maxHeight=$maxH")
        } catch (e: Exception) {
            LogUtils.debugInfo("v9Tag", "计算ThinkingView最大Height失败: ${e.message}")
        }
    }
}
