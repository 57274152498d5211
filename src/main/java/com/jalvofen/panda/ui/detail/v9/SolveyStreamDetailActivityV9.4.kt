package com.jalvofen.panda.ui.detail.v9

import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.GsonUtils
import com.flyjingfish.openimagelib.OpenImage
import com.flyjingfish.openimagelib.beans.CloseParams
import com.flyjingfish.openimagelib.enums.MediaType
import com.flyjingfish.openimagelib.utils.ScreenUtils
import com.google.gson.reflect.TypeToken
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.panda.R
import com.jalvofen.panda.app.qsViewModel
import com.jalvofen.panda.app.util.NotchModeUtil
import com.jalvofen.panda.app.util.SolveAIModelConfig
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.databinding.ActivitySolveyStreamDetailV9Binding
import com.jalvofen.panda.preference.MMKVGlobalPreferences
import com.jalvofen.panda.ui.detail.SolveDetailHelper
import com.jalvofen.panda.ui.detail.v9.monitor.SolveRenderMonitoringCoordinator
import com.jalvofen.panda.ui.dialog.FreeUserWatchAdDialog
import com.jalvofen.panda.ui.vip.VipBuyMoreAIActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SolveyStreamDetailActivityV9 : BaseActivity<SolveDetailV9ViewModel, ActivitySolveyStreamDetailV9Binding>(),
    SolveDetailHelper {

    private var watchAdDialog: FreeUserWatchAdDialog? = null

    private var answersAdapter: AnswersPagerAdapterV9? = null
    private var answerIds: List<String>? = null
    private var currentAnswerId: String? = null
    private lateinit var multiModelOptions: List<ModelOption>
    private var selectedModelIndex = 0  // 当前选中的模型索引
    private var currentModelId: String? = null  // 当前正在解析的模型id
    private var isParsing = false  // 是否正在解析中
    private var modelSelectorPopup: SolveModelSelectorPopup? = null  // 模型选择弹窗
    private var pendingModelOption: ModelOption? = null  // 待处理的模型选项（成为VIP后继续切换）
    private var occlusionNoAdsShown = false

    @Volatile
    private var cachedAnswerId: String? = null
    private var startTime: Long = 0

    /**
     * Created only on the first getViewModelV3 call.
     */
    private val viewModelV3Lazy = lazy { createViewModel() }

    val renderMonitor by lazy {
        SolveRenderMonitoringCoordinator(
            activity = this,
            viewModel = mViewModel,
            routeSource = "route_v9",
            screenVersion = "solve_screen_version",
            onShowLoading = { mViewModel.showFullScreenLoading(true) },
        )
    }


    // 是否是vip身份，默认不是
    private var isVip = false

    // 获取偏好设置实例
    private val appResolveViewModel by lazy { MMKVGlobalPreferences }

    fun getViewModelV3(): AppResolveDetailViewModelV3 = viewModelV3Lazy.value

    private fun jumpToSolveAskWithCommand(commandType: Int, reason: String) {
        // The unlock check comes first, so locked users go to the purchase screen even when no
        // answer is loaded.
        if (!isFollowupUnlocked()) {
            VipBuyMoreAIActivity.start(this, reason, true)
            return
        }
        val currentPosition = mDatabind.answersPager.currentItem
        // Returns silently when the pager position has no matching answer.
        val answerData = answersAdapter?.getAllData()?.getOrNull(currentPosition) ?: return
        val questionId = mViewModel.questionId ?: return
        val answerId = answerData.answerId
        val attemptNo = answerData.attemptNo
        // openSolveAsk runs on the IO dispatcher rather than the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            openSolveAsk(
                questionId = questionId,
                answerId = answerId,
                attemptNo = attemptNo,
                commandType = commandType
            )
        }

    }

    private fun triggerModelRequest(fromAnswerId: String?, answerDisplayModel: String) {
        val adapter = answersAdapter ?: return
        val allData = adapter.getAllData() ?: return

        // Items are compared by normalized model id, so answerDisplayModel must already be
        // normalized for a match.
        val index = allData.indexOfFirst { item ->
            normalizeDisplayModel(item.answerDisplayModel) == answerDisplayModel
        }

        if (index >= 0) {
            val targetAnswer = allData[index]
            // This may be -1, in which case the pager still moves but the model selection is left
            // unchanged.
            val modelIndex = multiModelOptions.indexOfFirst { it.id == answerDisplayModel }

            lifecycleScope.launch {
                val result = mViewModel.checkAnswerStatus(targetAnswer.answerId)
                when (result) {
                    is SolveDetailV9ViewModel.AnswerStatusResult.Success -> {
                        // 状态为success，直接切换选中并跳转
                        mDatabind.answersPager.setCurrentItem(index, true)
                        if (modelIndex >= 0) {
                            setModelSelection(modelIndex, multiModelOptions[modelIndex])
                        }
                    }
                    is SolveDetailV9ViewModel.AnswerStatusResult.NotFound -> {
                        // 没有历史记录，重新生成答案
                        reAnswerForModel(fromAnswerId ?: "", answerDisplayModel)
                    }
                    is SolveDetailV9ViewModel.AnswerStatusResult.NotSuccess -> {
                        // 找到历史答案但状态不是成功，复用现有answer重试
                        LogUtils.debugInfo("v9Tag", "找到历史记录但状态为错误，复用现有answer重试: answerId=${targetAnswer.answerId}, status=${result.status}")
                        // This retries the existing answer id instead of creating a new answer.
                        retryAnswer(targetAnswer.answerId, answerDisplayModel)
                    }
                    is SolveDetailV9ViewModel.AnswerStatusResult.Error -> {
                        // 检查失败，重新生成答案
                        LogUtils.debugInfo("v9Tag", "检查答案状态失败: ${result.message}")
                        reAnswerForModel(fromAnswerId ?: "", answerDisplayModel)
                    }
                }
            }
        } else {
            // With no matching page, a null fromAnswerId is passed on as an empty string.
            reAnswerForModel(fromAnswerId ?: "", answerDisplayModel)
        }

    }

    // -------------------- UI --------------------

    /**
     * 更新反馈按钮（根据当前模型和解析状态）
     */
    private fun updateFeedbackButtons() {
        // 如果正在解析中，隐藏反馈按钮
        if (isParsing) {
            mDatabind.answerFeedbackButtons.visibility = View.GONE
        } else {
            mDatabind.answerFeedbackButtons.visibility = View.VISIBLE
            val currentOption = multiModelOptions.getOrNull(selectedModelIndex)
            // If selectedModelIndex is out of range, the buttons use the Fennevan layout.
            val modelId = currentOption?.id ?: MoreAIType.Fennevan.value
            mDatabind.answerFeedbackButtons.updateButtonVisibility(modelId)
        }
        // Posted so the send-ask layout is measured after the visibility change above.
        mDatabind.layoutSendAsk.post { refreshSendAskLayout() }
    }

    /**
     * 获取当前答案的ID
     */
    private fun getCurrentAnswerId(): String? {
        val currentData = answersAdapter?.getAllData()
        val position = mDatabind.answersPager.currentItem
        // An out-of-range pager position falls back to the stored id, then to the view model's id.
        return if (currentData != null && position >= 0 && position < currentData.size) {
            currentData[position].answerId
        } else {
            currentAnswerId ?: mViewModel.answerId
        }
    }

    // -------------------- 语言 / 反馈 --------------------

    private fun updateLanguageSwitchButton(answerId: String?) {
        mViewModel.updateLanguageButtonState(answerId)
    }

    private val pendingAnswerIds = mutableSetOf<String>()


    // -------------------- 解析控制 --------------------

    private fun syncLanguageButtonEnabled() {
        mViewModel.updateLanguageButtonEnabled(isParsing)
    }

    private fun onVipStateChanged(vip: Boolean) {
        // The callback can arrive after the screen is closing, when views should no longer be
        // touched.
        if (isFinishing || isDestroyed) return
        isVip = vip
        // 更新选择器的VIP状态
        updateSelectorVipState()
        // 更新弹窗的VIP状态
        modelSelectorPopup?.updateVipState(!isVip && !isPlusUser(), qsViewModel.isTrialPeriod == true)
        // 如果成为VIP，重置广告遮罩标志
        if (vip) {
            // The flag is cleared so the no-ads occlusion can be shown again if the user later
            // leaves VIP.
            occlusionNoAdsShown = false
        }
        setLayoutAnswerOcclusion(!vip)
        watchAdDialog?.dismissAllowingStateLoss()

        // 如果成为VIP且有待处理的模型切换，重新处理
        if (vip && pendingModelOption != null) {
            val pendingModel = pendingModelOption
            pendingModelOption = null
            if (switchToModel(pendingModel!!, "switch_model",false)) {
                modelSelectorPopup?.dismiss()
            }
        }
    }

    fun getModelName(modelType: MoreAIType): String {
        return when (modelType) {
            MoreAIType.Fennevan -> ContextCompat.getString(this, R.string.fast)
            MoreAIType.MultiModel -> ContextCompat.getString(this, R.string.mode_name_2)
            MoreAIType.GPT -> ContextCompat.getString(this, R.string.gpt_5_pro)
            MoreAIType.Google -> ContextCompat.getString(this, R.string.gemini_pro)
            MoreAIType.Claude -> ContextCompat.getString(this, R.string.claude_max)
        }
    }

    fun getModelDescription(modelType: MoreAIType): String {
        return when (modelType) {
            MoreAIType.Fennevan -> ContextCompat.getString(this, R.string.fennevan_ai)
            MoreAIType.MultiModel -> ContextCompat.getString(this, R.string.mode_desc_2)
            MoreAIType.GPT, MoreAIType.Google, MoreAIType.Claude -> ContextCompat.getString(this, R.string.third_party_model)
        }
    }

    // 绑定导航栏模型选择入口
    fun bindModelSelectorEntry(modelOption: ModelOption) {
        val entryBinding = mDatabind.navModelSelectorEntry
        entryBinding.navModelSelectorEntryRoot.visibility = View.VISIBLE
        entryBinding.ivNavModelIcon.setImageResource(modelOption.iconResId)
        // Only the GPT icon is tinted. The others reset the tint to null so a tint left by an
        // earlier GPT selection does not remain.
        entryBinding.ivNavModelIcon.imageTintList = if (modelOption.id == MoreAIType.GPT.value) {
            ColorStateList.valueOf(ContextCompat.getColor(this, R.color.iv_back_tint))
        } else {
            null
        }
        entryBinding.tvNavModelName.text = modelOption.title
    }

    fun getModelIconResId(modelType: MoreAIType): Int {
        return when (modelType) {
            MoreAIType.Fennevan -> R.mipmap.ic_more_ai_solve_get
            MoreAIType.MultiModel -> R.mipmap.ic_solve_model_multi_model
            MoreAIType.GPT -> R.mipmap.ic_gpt_white
            MoreAIType.Google -> R.mipmap.ic_google
            MoreAIType.Claude -> R.mipmap.ic_claude
        }
    }

    fun normalizeDisplayModel(answerDisplayModel: String): String {
        return SolveAIModelConfig.normalizeModelId(answerDisplayModel)
    }

    fun updatePhotoIndicator(currentPosition: Int, total: Int) {
        //圖片idx
        mDatabind.tvPhotoIndicator.text = "${currentPosition + 1}/$total"
    }

    fun showPhotoViewer(startPosition: Int) {
        val photoUrls = answerIds ?: return

        val closeParams = CloseParams().apply {
            setCloseLayoutParams(FrameLayout.LayoutParams(
                ScreenUtils.dp2px(this@SolveyStreamDetailActivityV9, 24f).toInt(),
                ScreenUtils.dp2px(this@SolveyStreamDetailActivityV9, 24f).toInt()
            ).apply {
                gravity = Gravity.START or Gravity.TOP
                setMarginStart(ScreenUtils.dp2px(this@SolveyStreamDetailActivityV9, 14f).toInt())
                val notchHeight = NotchModeUtil.getNotchHeight(this@SolveyStreamDetailActivityV9)
                // Without a notch the close button sits 32dp from the top; with one it sits at the
                // notch height.
                topMargin = if (notchHeight == 0) ScreenUtils.dp2px(this@SolveyStreamDetailActivityV9, 32f).toInt() else notchHeight
            })
        }

        OpenImage.with(this)
            .setNoneClickView()
            .setShowClose(closeParams)
            .setSrcImageViewScaleType(ImageView.ScaleType.CENTER_CROP, true)
            .setImageUrlList(photoUrls, MediaType.IMAGE)
            .setClickPosition(startPosition)
            .show()
    }

    // 解析多图URL的JSON数组，过滤空串，解析失败时返回空列表
    fun parseMultiPhotoUrls(json: String?): List<String> {
        // A null or empty input gives an empty list without parsing.
        if (json.isNullOrEmpty()) return emptyList()
        return try {
            // Empty strings are dropped, so ["a",""] gives ["a"]. A JSON null result or malformed
            // JSON also gives an empty list.
            GsonUtils.fromJson<List<String>>(json, object : TypeToken<List<String>>() {}.type)
                ?.filter { it.isNotEmpty() } ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    companion object {
        fun reloadAnswers(activity: SolveyStreamDetailActivityV9) = activity.showOcclusionWhenReady()
        fun onVipStateChanged(activity: SolveyStreamDetailActivityV9, vip: Boolean) = activity.onVipStateChanged(vip)
        fun showPhotoViewerAt(activity: SolveyStreamDetailActivityV9, index: Int) = activity.showPhotoViewer(index)
        /**
         * Fired by the HIDE_RE_ANSWER event; a hidden re-answer button means a parse is running,
         * so isParsing is the inverse of visible.
         */
        fun onReAnswerVisibilityChanged(activity: SolveyStreamDetailActivityV9, visible: Boolean) {
            if (activity.isFinishing || activity.isDestroyed) return
            LogUtils.debugInfo("v9Tag", "收到 HIDE_RE_ANSWER 事件：visible=$visible")
            activity.isParsing = !visible
            if (!visible) {
                // The solving model is fixed once at the start of a parse; later selection changes
                // while parsing do not overwrite it.
                if (activity.currentModelId == null) {
                    val multiModelOptions = activity.multiModelOptions
                    // Bounds check only; multiModelOptions is lateinit, so this throws if the
                    // event arrives before the options are assigned.
                    if (activity.selectedModelIndex < multiModelOptions.size) {
                        activity.currentModelId = activity.multiModelOptions[activity.selectedModelIndex].id
                        LogUtils.debugInfo("v9Tag", "解析开始，设置currentSolvingModel: ${activity.currentModelId}")
                    }
                }
            } else {
                // The parse has ended, so no model is solving any more.
                activity.currentModelId = null
            }
            activity.selectCurrentModel()
            activity.syncLanguageButtonEnabled()
            // Feedback buttons are refreshed only while the send-ask bar is shown.
            if (activity.mDatabind.layoutSendAsk.visibility == View.VISIBLE) {
                activity.updateFeedbackButtons()
            }
        }
    }
}
