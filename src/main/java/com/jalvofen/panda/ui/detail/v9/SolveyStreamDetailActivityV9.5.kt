package com.jalvofen.panda.ui.detail.v9

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.util.quota.FreeSolveQuotaManager
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.databinding.ActivitySolveyStreamDetailV9Binding
import com.jalvofen.panda.ui.detail.SolveDetailHelper
import com.jalvofen.panda.ui.dialog.ReAnswerDialog
import com.jalvofen.panda.ui.vip.VipBuyMoreAIActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SolveyStreamDetailActivityV9 : BaseActivity<SolveDetailV9ViewModel, ActivitySolveyStreamDetailV9Binding>(),
    SolveDetailHelper {

    fun reAnswerForModel(fromAnswerId: String, modelId: String) {
        lifecycleScope.launch {
            when (val result = mViewModel.createNewAnswerForReAnswer(fromAnswerId, modelId)) {
                is SolveDetailV9ViewModel.CreateAnswerResult.Success -> {
                    val logParams = mapOf(
                        "questionId" to result.questionId,
                        "answerId" to result.answerId,
                        "answerPosition" to result.answerData.attemptNo,
                        "fromAnswerId" to result.fromAnswerId,
                        "answerDisplayModel" to result.modelId
                    )
                    FirebaseLogger.logEvent("Solve_Reanswer_Click", logParams)
                    currentModelId = result.modelId
                    
                    // 多模型模式：使用插入逻辑
                    val modelIds = multiModelOptions.map { it.id }
                    // Returns the insertion index, or -1 on failure. A null adapter also yields
                    // -1, so it falls into the append branch below.
                    val insertedAt = answersAdapter?.appendAttemptForModel(result.answerData, modelIds) ?: -1
                    
                    if (insertedAt >= 0) {
                        // 成功插入
                        mDatabind.answersPager.post {
                            mDatabind.answersPager.setCurrentItem(insertedAt, true)
                        }
                        LogUtils.debugInfo("v9Tag", "多模型答案已插入，位置: $insertedAt, 模型: ${result.modelId}")
                    } else {
                        // 插入失败，追加到末尾
                        answersAdapter?.appendAttempt(result.answerData)
                        // With a null adapter this is 0. With an empty list, lastIndex is -1.
                        val lastIndex = answersAdapter?.allData?.lastIndex ?: 0
                        mDatabind.answersPager.setCurrentItem(lastIndex, true)
                        ToastUtils.showShort(R.string.try_again)
                        LogUtils.debugInfo("v9Tag", "多模型答案追加到末尾，位置: $lastIndex, 模型: ${result.modelId}")
                    }
                    
                    selectCurrentModel()
                    LiveEventBus.get("event_hide_re_answer", Boolean::class.java).post(false)
                    // Falls back to the screen's current image when the result carries no path.
                    val continueImagePath = result.imagePath ?: currentImagePath
                    App.solveVMV3.reAnswerForMoreAI(
                        questionId = result.questionId,
                        answerId = result.answerId,
                        fromAnswerId = result.fromAnswerId,
                        answerDisplayModel = result.modelId,
                        imagePath = continueImagePath,
                        problem = result.problem
                    )
                }
                is SolveDetailV9ViewModel.CreateAnswerResult.Error -> {
                    LogUtils.debugInfo("v9Tag", "重解失败: ${result.message}")
                    selectCurrentModel()
                    showToast(StringUtils.getString(R.string.please_wait_the_answer))
                }
            }
        }
    }

    fun selectCurrentModel() {
        // An out-of-range index does nothing.
        multiModelOptions.getOrNull(selectedModelIndex)?.let { option ->
            applyModelOption(option)
        }
    }

    fun switchToModel(
        modelOption: ModelOption,
        purchaseFrom: String,
        dismissReAnswerDialog: Boolean
    ): Boolean {
        // An id not in multiModelOptions returns false and leaves the selection unchanged.
        val targetIndex = multiModelOptions.indexOfFirst { it.id == modelOption.id }
        if (targetIndex < 0) return false
        val items = answersAdapter?.allData ?: emptyList()
        val reAnswerDialog = supportFragmentManager.findFragmentByTag("ReAnswerDialog") as? ReAnswerDialog

        val hasHistory = items.any { item ->
            val displayModel = normalizeDisplayModel(item.answerDisplayModel)
            displayModel == modelOption.id
        }

        // While an answer is still parsing, only the model being parsed can be selected. Any other
        // choice is rejected and the highlight goes back to the current model.
        if (isParsing) {
            val normalizedCurrentModel = normalizeDisplayModel(currentModelId.orEmpty())
            val isParsingTarget = normalizedCurrentModel == modelOption.id
            if (isParsingTarget) {
                LogUtils.debugInfo("v9Tag", "切换到正在解析的模型: ${modelOption.id}")
                val targetPosition = items.indexOfFirst { item ->
                    normalizeDisplayModel(item.answerDisplayModel) == modelOption.id
                }
                if (targetPosition >= 0) {
                    mDatabind.answersPager.setCurrentItem(targetPosition, true)
                    setModelSelection(targetIndex, modelOption)
                    if (dismissReAnswerDialog) {
                        reAnswerDialog?.dismiss()
                    }
                    return true
                }
            }
            LogUtils.debugInfo("v9Tag", "解析中，禁止切换到其他模型: ${modelOption.id}")
            val questionId = mViewModel.questionId
            FirebaseLogger.logEvent(
                "Solution_WaitForAnswer_Toast_Show", mapOf(
                    "questionId" to (questionId ?: ""),
                    "modelName" to modelOption.id
                )
            )
            showToast(ContextCompat.getString(this, R.string.please_wait_the_answer))
            selectCurrentModel()
            return false
        }

        // 第三方模型被锁定时，检查是否有历史记录
        if (!isVip && modelOption.id != MoreAIType.Fennevan.value && !isPlusUser()) {
            LogUtils.debugInfo("v9Tag", "第三方模型被锁定，处理模型切换: ${modelOption.id}")

            if (!hasHistory) {
                LogUtils.debugInfo("v9Tag", "非VIP用户点击无历史记录的模型，跳转购买页: ${modelOption.id}")
                // The chosen option is kept before opening the purchase screen. The highlight is
                // then reset, because the switch has not happened.
                pendingModelOption = modelOption
                VipBuyMoreAIActivity.start(this, purchaseFrom, true)
                selectCurrentModel()
                return false
            }
            
            // 有历史记录就显示历史答案
            val historyIndex = items.indexOfFirst { item ->
                normalizeDisplayModel(item.answerDisplayModel) == modelOption.id
            }
            if (historyIndex >= 0) {
                mDatabind.answersPager.setCurrentItem(historyIndex, true)
                setModelSelection(targetIndex, modelOption)
                if (dismissReAnswerDialog) {
                    reAnswerDialog?.dismiss()
                }
                return true
            }
        }

        // Falls through to request a new answer for the target model, based on the answer on the
        // current page. An empty pager gives an empty answer id.
        val currentPosition = mDatabind.answersPager.currentItem

        val currentAnswerId = items.getOrNull(currentPosition)?.answerId.orEmpty()
        setModelSelection(targetIndex, modelOption)
        triggerModelRequest(currentAnswerId, modelOption.id)
        if (dismissReAnswerDialog) {
            reAnswerDialog?.dismiss()
        }
        return true
    }

    fun logMultiModelResultShown(answerData: AnswerFragmentDataV9) {
        if (!MoreAIType.isMultiModel(answerData.answerDisplayModel)) return
        // add returns false for an id already seen, so each multi-model answer is logged at most
        // once.
        if (!pendingAnswerIds.add(answerData.answerId)) return
        // A first answer has no fromAnswerId, so its own id serves as the session id.
        val sessionId = answerData.fromAnswerId.takeUnless { it.isNullOrBlank() }
            ?: answerData.answerId
        FirebaseLogger.logEvent("multimodel_result_show", mapOf(
            "session_id" to sessionId,
            "question_id" to answerData.questionId,
            "answer_id" to answerData.answerId,
            "sessionId" to sessionId,
            "questionId" to answerData.questionId,
            "answerId" to answerData.answerId,
            "answerPosition" to answerData.attemptNo
        ))
    }

    fun collectMultiPhotoPaths(problem: SolvedProblem?): List<String>? {
        if (problem == null) return null
        // A null count is treated as one photo, and a single photo returns null. For a count of 3,
        // the list is the main path plus 2 extra paths.
        val totalCount = problem.multiPhotoCount ?: 1
        if (totalCount <= 1) return null
        val mainPath = problem.imagePath ?: return null
        // 优先用本地路径
        val localPaths = parseMultiPhotoUrls(problem.multiPhotoLocalPaths)
        // Local files are used only when exactly totalCount - 1 of them are listed and every one
        // exists. Otherwise the CDN URLs are used, without a count check.
        if (localPaths.size == totalCount - 1 && localPaths.all { File(it).exists() }) {
            return listOf(mainPath) + localPaths
        }
        // 降级用 CDN URL
        val cdnUrls = parseMultiPhotoUrls(problem.multiPhotoImageUrls)
        if (cdnUrls.isNotEmpty()) {
            return listOf(mainPath) + cdnUrls
        }
        return null
    }

    val appResolveViewModel by lazy { viewModels<AppResolveDetailViewModelV3>().value }
    var currentModelId: String? = null
    var selectedModelIndex: Int = 0
    var isParsing: Boolean = false
    var pendingModelOption: ModelOption? = null
    /**
     * Written from the IO dispatcher in lockFreeSolveQuota and read elsewhere, so writes must be
     * visible across threads.
     */
    @Volatile
    var cachedAnswerId: String? = null
    var currentImagePath: String? = null
    var answersAdapter: AnswersPagerAdapterV9? = null
    /**
     * Must be assigned before selectCurrentModel or switchToModel run. Otherwise
     * UninitializedPropertyAccessException is thrown.
     */
    lateinit var multiModelOptions: List<ModelOption>
    var isVip: Boolean = false
    var modelRetryCount: Int = 0
    val pendingAnswerIds = mutableSetOf<String>()

    /**
     * On success this returns settleSuccess's result. On failure it returns true only when
     * shouldLock says the quota is locked.
     */
    suspend fun lockFreeSolveQuota(isAnswerSuccess: Boolean): Boolean = withContext(Dispatchers.IO) {
        val answerId = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        cachedAnswerId = answerId
        val quotaId = mViewModel.questionId
        if (isAnswerSuccess) {
            return@withContext FreeSolveQuotaManager.settleSuccess(quotaId)
        } else {
            if (FreeSolveQuotaManager.shouldLock(quotaId)) {
                return@withContext true
            }
        }
        return@withContext false
    }
}
