/*
 * Backs the solve-detail screen. initArgs stores the question and answer ids and the image path,
 * and almost every other method reads the question id from there. When it is still null, those
 * methods return Error or Empty results or null, or they do nothing, so initArgs must run first.
 * Suspend methods switch to Dispatchers.IO, read or write answer attempts and solved problems
 * through two lazily built repositories, and return sealed result types. Three StateFlows carry UI
 * state to the screen: streamed thinking text, the latest solving event, and the language button,
 * which only shows when an integer preference equals 3.
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.annotation.Keep
import androidx.lifecycle.viewModelScope
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.LanguageUtils
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.service.SolvedProblemStatus
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.LanguageUtil
import com.jalvofen.panda.app.util.SolveAIModelConfig
import com.jalvofen.panda.app.util.SolveLanguageConfig
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.data.repository.local.AnswerAttemptRepository
import com.jalvofen.panda.data.repository.local.SolveyRepository
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.user.manager.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * SolveDetailV9 详情页的 ViewModel
 * 负责答案数据加载、请求参数构建与语言按钮状态管理
 */
class SolveDetailV9ViewModel : BaseViewModel() {

    companion object {
        private fun createAnswerAttemptRepo(): AnswerAttemptRepository {
            return AnswerAttemptRepository(AppDatabase.getDatabase().answerAttemptDao())
        }

        @JvmStatic
        fun createSolveyRepo(): SolveyRepository {
            return SolveyRepository(AppDatabase.getDatabase().solvedProblemDao())
        }
    }

    /**
     * 页面参数
     */
    var questionId: String? = null
        /**
         * Only initArgs writes these fields; questionId, answerId and imagePath keep the first
         * non-null value they receive, while the two flags take each new call's value.
         */
        private set
    var answerId: String? = null
        private set
    var imagePath: String? = null
        private set
    var fromScan: Boolean = false
        private set
    var fromHistory: Boolean = false
        private set

    /**
     * Holds the accumulated reasoning text; appendThinkingContent grows it and resetRenderingState
     * empties it.
     */
    private val _thinkingText = MutableStateFlow("")
    val thinkingText: StateFlow<String> = _thinkingText.asStateFlow()

    /**
     * Stays null until updateSolvingEvent posts an event; resetRenderingState clears it back to
     * null.
     */
    private val _latestSolvingEvent = MutableStateFlow<SolveDetailV9Event?>(null)
    val latestSolvingEvent: StateFlow<SolveDetailV9Event?> = _latestSolvingEvent.asStateFlow()

    /**
     * Lazy, so the database is not opened until the first method that queries attempts or problems
     * runs; solvedProblemRepo is public so code outside this class can share the same instance.
     */
    private val answerAttemptRepo by lazy { createAnswerAttemptRepo() }
    val solvedProblemRepo by lazy { createSolveyRepo() }

    /**
     * Starts hidden and enabled; initLanguageButtonState or updateLanguageButtonState decides
     * visibility later.
     */
    private val _languageButtonState = MutableStateFlow(LanguageButtonState())
    val languageButtonState: StateFlow<LanguageButtonState> = _languageButtonState.asStateFlow()

    internal val TAG = "SolveDetailV9ViewModel"

    /**
     * Success pairs the attempt list with the render protocol that every entry in it uses; Empty
     * means questionId is unset, or there are no stored attempts and no answerId to build a first
     * entry from.
     */
    @Keep
    sealed class LoadAttemptsResult {
        data class Success(
            val attemptDataList: List<AnswerFragmentDataV9>,
            val questionRenderProtocol: String
        ) : LoadAttemptsResult()

        object Empty : LoadAttemptsResult()
    }

    /**
     * Returned by createNewAnswerForReAnswer; Success carries both the ready-to-render answer data
     * and the ids and problem the caller needs to start the request.
     */
    @Keep
    sealed class CreateAnswerResult {
        data class Success(
            val answerData: AnswerFragmentDataV9,
            val questionId: String,
            val answerId: String,
            val fromAnswerId: String,
            val modelId: String,
            val imagePath: String?,
            val problem: SolvedProblem?
        ) : CreateAnswerResult()

        data class Error(val message: String) : CreateAnswerResult()
    }

    /**
     * NotFound means no attempt row exists for the id, NotSuccess carries the stored status code,
     * and Error carries the exception message or a fallback text.
     */
    @Keep
    sealed class AnswerStatusResult {
        object Success : AnswerStatusResult()
        data class NotSuccess(val status: Int) : AnswerStatusResult()
        object NotFound : AnswerStatusResult()
        data class Error(val message: String) : AnswerStatusResult()
    }

    /**
     * isEnabled survives language changes because updateLanguageButtonStateWithLanguage copies it
     * forward; replacing the state with a hidden one resets it to the default true.
     */
    @Keep
    data class LanguageButtonState(
        val isVisible: Boolean = false,
        val displayText: String? = null,
        val isEnabled: Boolean = true,
        val currentSolveLanguage: String? = null
    )

    /**
     * Besides the built request, Success returns the resolved solve language and attempt number so
     * the caller does not have to query them again.
     */
    @Keep
    sealed class RetryAnswerResult {
        data class Success(
            val questionId: String,
            val answerId: String,
            val fromAnswerId: String,
            val modelId: String,
            val imagePath: String?,
            val problem: SolvedProblem?,
            val attemptNo: Int,
            val requestBean: SolveV9RequestBean,
            val solveLanguage: String
        ) : RetryAnswerResult()
        data class Error(val message: String) : RetryAnswerResult()
    }

    /**
     * Success returns the request together with the image path and question text that the first
     * solve needs again.
     */
    @Keep
    sealed class RetryFirstSolveResult {
        data class Success(
            val requestBean: SolveV9RequestBean,
            val imagePath: String?,
            val questionText: String?
        ) : RetryFirstSolveResult()
        data class Error(val message: String) : RetryFirstSolveResult()
    }

    /**
     * Because the ids and path are only filled while null, a second call with a different answerId
     * leaves the first one in place; for example initArgs("q1","a1",…) then initArgs("q1","a2",…)
     * keeps answerId "a1".
     */
    fun initArgs(questionId: String?, answerId: String?, imagePath: String?, fromScan: Boolean, fromHistory: Boolean) {
        if (this.questionId == null) this.questionId = questionId
        if (this.answerId == null) this.answerId = answerId
        if (this.imagePath == null) this.imagePath = imagePath
        this.fromScan = fromScan
        this.fromHistory = fromHistory
    }

    /**
     * 判断是否首解
     */
    suspend fun checkFirstAnswerSolving(answerId: String): Boolean = withContext(Dispatchers.IO) {
        val answerAttemptEntity = answerAttemptRepo.getByAnswerId(answerId)
        // A missing row counts as a first solve; only a stored attempt whose status equals SUCCESS
        // makes this return false.
        !(answerAttemptEntity != null && answerAttemptEntity.status == SolvedProblemStatus.SUCCESS.value)
    }

    /**
     * Moves the problem's status to SUCCESS when any of its attempts succeeded; it never lowers
     * the status, and it writes only when the stored value differs.
     */
    fun synchronizeQuestionStatus() {
        viewModelScope.launch(Dispatchers.IO) {
            val qid = questionId ?: return@launch
            val attempts = answerAttemptRepo.loadAttempts(qid)
            val hasSuccess = attempts.any { it.status == SolvedProblemStatus.SUCCESS.value }
            if (!hasSuccess) return@launch
            solvedProblemRepo.getByQuestionId(qid)?.let { problem ->
                if (problem.status != SolvedProblemStatus.SUCCESS.value) {
                    problem.status = SolvedProblemStatus.SUCCESS.value
                    solvedProblemRepo.update(problem)
                }
            }
        }
    }

    /**
     * 清空渲染状态
     */
    fun resetRenderingState() {
        // Clears both flows so a new solve does not show text or an event left over from the
        // previous one.
        _thinkingText.value = ""
        _latestSolvingEvent.value = null
    }

    /**
     * 追加思考内容
     * @param chunk 思考内容片段
     */
    fun appendThinkingContent(chunk: String) {
        // Appends each chunk to the end of the text, so "Step 1" followed by ", then 2" yields
        // "Step 1, then 2".
        _thinkingText.value = _thinkingText.value + chunk
    }

    // ========== 页面埋点与语言按钮 ==========

    // 记录页面进入日志埋点
    fun recordLog() {
        // Runs on IO and catches every exception, so a logging failure only produces a debug line
        // and never reaches the screen.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // 首次访问Solve Yours详情页面
                if (CacheUtil.isFirstInSolveyDetail) {
                    // The first-visit flag is read before recordInSolveyDetail runs on the next
                    // line, so the first-page event fires only on the visit that precedes the
                    // first recording.
                    FirebaseLogger.logEvent("Solve_Solving_FirstPageEnter")
                }
                CacheUtil.recordInSolveyDetail()
                CacheUtil.recordUniqueSolveyDetail(questionId ?: "")
                // QNumber is added only when getIsMultipleMode returns non-null; otherwise the
                // page-enter event goes out with an empty map.
                val enterMap = buildMap<String, Any> {
                    App.solveVMV3.getIsMultipleMode()?.let { 
                        put("QNumber", if (it) "Multiple" else "Single")
                    }
                }
                FirebaseLogger.logEvent("Solve_Solving_PageEnter", enterMap)
                
                if (fromScan) {
                    FirebaseLogger.logEvent("Answer_Page_From_Scan")
                }
                
                LogUtils.debugInfo(TAG, "页面进入: questionId=$questionId")
            } catch (e: Exception) {
                LogUtils.debugInfo(TAG, "记录日志失败: ${e.message}")
            }
        }
    }

    /**
     * Returns the stored solveLanguage as it is, empty string included, unlike
     * getSolveLanguageFromAnswer, which turns an empty value into null.
     */
    suspend fun getCurrentSolveLanguage(answerId: String): String? = withContext(Dispatchers.IO) {
        val attempt = answerAttemptRepo.getByAnswerId(answerId)
        attempt?.solveLanguage
    }

    fun initLanguageButtonState(answerId: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            // Any value other than 3 hides the button, including the default -2 used when the key
            // was never saved.
            val isLanguageTest = Preferences.global.getInt("localizationSolveTransTest", -2)
            if (isLanguageTest != 3) {
                _languageButtonState.value = LanguageButtonState(isVisible = false)
                return@launch
            }
            // A null or empty answerId skips the database read, and the button ends up hidden.
            val solveLanguage = if (answerId == null || answerId.isEmpty()) null else {
                getSolveLanguageFromAnswer(answerId)
            }

            updateLanguageButtonStateWithLanguage(solveLanguage)
        }
    }

    fun updateLanguageButtonState(answerId: String?) {
        // Runs the same steps as initLanguageButtonState: the preference gate, the language lookup
        // on IO, then the shared state update.
        viewModelScope.launch(Dispatchers.IO) {
            val isLanguageTest = Preferences.global.getInt("localizationSolveTransTest", -2)
            if (isLanguageTest != 3) {
                _languageButtonState.value = LanguageButtonState(isVisible = false)
                return@launch
            }
            // 在 IO 线程中获取 solveLanguage
            val solveLanguage = if (answerId == null || answerId.isEmpty()) null else {
                getSolveLanguageFromAnswer(answerId)
            }

            updateLanguageButtonStateWithLanguage(solveLanguage)
        }
    }

    /**
     * Turns an empty stored language into null so callers can treat "no row" and "blank language"
     * the same way.
     */
    private suspend fun getSolveLanguageFromAnswer(answerId: String): String? {
        val attempt = answerAttemptRepo.getByAnswerId(answerId)
        return attempt?.solveLanguage?.takeIf { it.isNotEmpty() }
    }

    /**
     * Repeats the preference check so direct callers are gated too; for example, passing "en"
     * while the value is 3 shows the button with the display text for "en" and keeps the current
     * enabled flag.
     */
    fun updateLanguageButtonStateWithLanguage(solveLanguage: String?) {
        // 检查实验条件
        val isLanguageTest = Preferences.global.getInt("localizationSolveTransTest", -2)
        if (isLanguageTest != 3) {
            _languageButtonState.value = LanguageButtonState(isVisible = false)
            return
        }
        if (solveLanguage.isNullOrEmpty()) {
            // 无语言数据，不显示按钮
            _languageButtonState.value = LanguageButtonState(isVisible = false)
        } else {
            // 有语言数据，显示按钮
            val displayText = SolveLanguageConfig.getDisplayTextForLanguage(solveLanguage)
            // update reads the current state atomically, so an enabled change made at the same
            // time is not overwritten by a stale copy.
            _languageButtonState.update { currentState ->
                LanguageButtonState(
                    isVisible = true,
                    displayText = displayText,
                    isEnabled = currentState.isEnabled,
                    currentSolveLanguage = solveLanguage
                )
            }
        }
    }

    fun updateLanguageButtonEnabled(isSolving: Boolean) {
        // Disables the button while a solve runs and enables it again when isSolving is false; the
        // other fields are kept through copy.
        _languageButtonState.update { it.copy(isEnabled = !isSolving) }
    }

    /**
     * 检查指定答案的状态
     */
    suspend fun checkAnswerStatus(answerId: String): AnswerStatusResult = withContext(Dispatchers.IO) {
        // Exceptions from the lookup become an Error result instead of propagating to the caller.
        try {
            val answerAttemptEntity = answerAttemptRepo.getByAnswerId(answerId)
            when {
                answerAttemptEntity == null -> {
                    AnswerStatusResult.NotFound
                }
                answerAttemptEntity.status == SolvedProblemStatus.SUCCESS.value -> {
                    AnswerStatusResult.Success
                }
                else -> {
                    AnswerStatusResult.NotSuccess(answerAttemptEntity.status)
                }
            }
        } catch (e: Exception) {
            LogUtils.debugInfo(TAG, "检查答案状态失败: ${e.message}")
            AnswerStatusResult.Error(e.message ?: "未知错误")
        }
    }

    /**
     * 创建新的答案尝试（用于重新解答）
     */
    suspend fun createNewAnswerForReAnswer(fromAnswerId: String, modelId: String): CreateAnswerResult = withContext(Dispatchers.IO) {
        // Fails before touching the database when initArgs has not supplied a question id.
        val qid = questionId ?: return@withContext CreateAnswerResult.Error("questionId为空")
        
        try {
            // 计算新的attemptNo
            val attempts = answerAttemptRepo.loadAttempts(qid)
            // The new attempt number is one past the highest existing one, with -1 as the base
            // when there are none; attempts numbered 0, 1 and 3 give 4, and no attempts give 0.
            val newAttemptNo = (attempts.maxOfOrNull { it.attemptNo } ?: -1) + 1
            
            // 获取题目信息
            val problem = solvedProblemRepo.getByQuestionId(qid)
            val questionType = problem?.questionType ?: 0

            // 根据题目语言选择解题语言
            val solveLanguage = App.solveVMV3.getSolveLanguage(problem?.language)

            // 创建新的答案记录
            val answerAttemptEntity = answerAttemptRepo.createAttempt(
                questionId = qid,
                questionType = questionType,
                attemptNo = newAttemptNo,
                fromAnswerId = fromAnswerId,
                answerDisplayModel = modelId,
                solveLanguage = solveLanguage
            )
            
            // 获取图片路径
            val resultImagePath = imagePath ?: problem?.imagePath

            // 创建AnswerFragmentDataV9对象
            val questionRenderProtocol = problem?.questionRenderProtocol ?: "legacy_v4"
            // The status comes from the newly created row, so the screen starts from whatever
            // initial status the repository assigned.
            val answerData = AnswerFragmentDataV9(
                questionId = qid,
                answerId = answerAttemptEntity.answerId,
                attemptNo = newAttemptNo,
                answerDisplayModel = modelId,
                status = answerAttemptEntity.status,
                renderProtocol = questionRenderProtocol,
                fromAnswerId = fromAnswerId
            )
            
            CreateAnswerResult.Success(
                answerData = answerData,
                questionId = qid,
                answerId = answerAttemptEntity.answerId,
                fromAnswerId = fromAnswerId,
                modelId = modelId,
                imagePath = resultImagePath,
                problem = problem
            )
            
        } catch (e: Exception) {
            LogUtils.debugInfo(TAG, "创建新答案失败: ${e.message}")
            CreateAnswerResult.Error(e.message ?: "未知错误")
        }
    }

    /**
     * 构建答案重试请求参数
     * 在IO线程中完成数据库查询和请求参数构建，返回包含请求参数和相关信息的结果
     *
     * @param answerId 答案ID
     * @param answerDisplayModel 展示模型，用于请求的 modelId
     */
    suspend fun buildRetryAnswerRequest(answerId: String, answerDisplayModel: String): RetryAnswerResult = withContext(Dispatchers.IO) {
        // Marks the attempt as ANALYZING in the database before anything else is read, so this
        // write stands even if building the request later throws.
        val qid = questionId ?: return@withContext RetryAnswerResult.Error("questionId为空")

        try {
            val problem = solvedProblemRepo.getByQuestionId(qid)
            val type = problem?.questionType ?: 0
            answerAttemptRepo.updateStreamingForAnswerId(
                answerId, null, SolvedProblemStatus.ANALYZING.value, type, null
            )
            val currentAttempt = answerAttemptRepo.getByAnswerId(answerId)
            // A non-empty language stored on the attempt wins; otherwise the language is derived
            // from the problem's language, as it is when a new attempt is created.
            val solveLanguage = currentAttempt?.solveLanguage?.takeIf { it.isNotEmpty() }
                ?: App.solveVMV3.getSolveLanguage(problem?.language)
            // Falls back to the answerId of the last entry loadAttempts returns, and then to an
            // empty string when the question has no attempts.
            val fromAnswerId = currentAttempt?.fromAnswerId
                ?: answerAttemptRepo.loadAttempts(qid).lastOrNull()?.answerId
                ?: ""
            val questionRenderProtocol = problem?.questionRenderProtocol ?: "legacy_v4"
            // Arguments are positional and follow the same order as in
            // buildRetryFirstSolveRequest; the two builders differ only in the third and sixteenth
            // values, which here are the resolved solve language.
            val requestBean = SolveV9RequestBean(
                qid,
                answerId,
                solveLanguage,
                "standard",
                if (CacheUtil.isPlusUser) "unlimited" else "ad",
                problem?.questionText,
                null,
                problem?.pictureKey,
                null,
                null,
                SolveAIModelConfig.toRequestDisplayModelId(answerDisplayModel),
                JPushInterface.getRegistrationID(App.instance),
                null,
                UserManager.getUserInfo()?.userId ?: "",
                LanguageUtils.getSystemLanguage().language,
                solveLanguage,
                "Android",
                "3.0.4",
                LanguageUtils.getSystemLanguage().language,
                null,
                questionRenderProtocol
            )
            // multiPictureKey is assigned after construction and only when the problem yields a
            // non-null list, so single-image questions keep the constructor's value.
            problem?.getMultiPictureKeyList()?.let { requestBean.multiPictureKey = it }

            val resultImagePath = imagePath ?: problem?.imagePath

            return@withContext RetryAnswerResult.Success(
                questionId = qid,
                answerId = answerId,
                fromAnswerId = fromAnswerId,
                modelId = answerDisplayModel,
                imagePath = resultImagePath,
                problem = problem,
                attemptNo = currentAttempt?.attemptNo ?: 0,
                requestBean = requestBean,
                solveLanguage = solveLanguage
            )
        } catch (e: Exception) {
            LogUtils.debugInfo(TAG, "构建答案重试请求失败: ${e.message}")
            return@withContext RetryAnswerResult.Error(e.message ?: "未知错误")
        }
    }

    /**
     * 构建首解重试请求参数
     * 在IO线程中完成数据库查询和请求参数构建，返回包含请求参数和图片路径的结果
     */
    suspend fun buildRetryFirstSolveRequest(answerId: String, answerDisplayModel: String): RetryFirstSolveResult = withContext(Dispatchers.IO) {
        // Unlike the answer retry, this performs no status write and takes its language from
        // LanguageUtil.getLanguage() rather than from a stored attempt.
        val qid = questionId ?: return@withContext RetryFirstSolveResult.Error("questionId为空")
        
        try {
            // 获取题目信息
            val problem = solvedProblemRepo.getByQuestionId(qid)

            val questionRenderProtocol = problem?.questionRenderProtocol ?: "legacy_v4"
            // 构建答案请求参数
            val requestBean = SolveV9RequestBean(
                qid,
                answerId,
                LanguageUtil.getLanguage(),
                "standard",
                if (CacheUtil.isPlusUser) "unlimited" else "ad",
                problem?.questionText,
                null,
                problem?.pictureKey,
                null,
                null,
                SolveAIModelConfig.toRequestDisplayModelId(answerDisplayModel),
                JPushInterface.getRegistrationID(App.instance),
                null,
                UserManager.getUserInfo()?.userId ?: "",
                LanguageUtils.getSystemLanguage().language,
                LanguageUtil.getLanguage(),
                "Android",
                "3.0.4",
                LanguageUtils.getSystemLanguage().language,
                null,
                questionRenderProtocol
            )
            problem?.getMultiPictureKeyList()?.let { requestBean.multiPictureKey = it }
            // The view model's own imagePath wins over the path stored on the problem, matching
            // the other builders.
            return@withContext RetryFirstSolveResult.Success(
                requestBean = requestBean,
                imagePath = imagePath ?: problem?.imagePath,
                questionText = problem?.questionText
            )
            
        } catch (e: Exception) {
            LogUtils.debugInfo(TAG, "构建首解重试请求失败: ${e.message}")
            return@withContext RetryFirstSolveResult.Error(e.message ?: "未知错误")
        }
    }

    /**
     * 加载问题的答案尝试列表
     * 在IO线程中完成数据库查询，返回答案尝试数据列表
     */
    suspend fun loadAttempts(): LoadAttemptsResult = withContext(Dispatchers.IO) {
        // When attempts exist, each becomes one entry; when none exist, a single entry is built
        // from answerId, so the list in a Success result is never empty.
        val qid = questionId ?: return@withContext LoadAttemptsResult.Empty

        // 获取题目信息
        val solvedProblemEntity = solvedProblemRepo.getByQuestionId(qid)
        val questionRenderProtocol = solvedProblemEntity?.questionRenderProtocol ?: "legacy_v4"
        // Computed once per load and applied to every entry so that all remembered models are
        // normalized under the same protocol rule.
        val multiModelEnabled = SolveAIModelConfig.shouldEnableMultiModelForRenderProtocol(questionRenderProtocol)
        
        // 加载答案尝试列表
        val attempts = answerAttemptRepo.loadAttempts(qid)
        val attemptDataList = mutableListOf<AnswerFragmentDataV9>()

        // Stored attempts map one-to-one, in the order the repository returns them, with only the
        // display model rewritten.
        if (attempts.isNotEmpty()) {
            for (attempt in attempts) {
                attemptDataList.add(
                    AnswerFragmentDataV9(
                        questionId = qid,
                        answerId = attempt.answerId,
                        attemptNo = attempt.attemptNo,
                        answerDisplayModel = SolveAIModelConfig.normalizeRememberedModel(
                            attempt.answerDisplayModel,
                            multiModelEnabled
                        ),
                        status = attempt.status,
                        renderProtocol = questionRenderProtocol,
                        fromAnswerId = attempt.fromAnswerId
                    )
                )
            }
        } else {
            // 数据库中没有答案记录，首解过程中创建初始答案
            val currentAnswerId = answerId ?: return@withContext LoadAttemptsResult.Empty
            
            // 从数据库获取当前使用的模型信息
            val existingAttempt = answerAttemptRepo.getByAnswerId(currentAnswerId)
            // A stored row supplies the model and status. Without one, the saved user choice is
            // used, defaulting to Fennevan, and the status starts as ANALYZING.
            val answerDisplayModel = existingAttempt?.answerDisplayModel
                ?: Preferences.global.getString("userSelectMoreAIType", MoreAIType.Fennevan.value)

            val modelId = SolveAIModelConfig.normalizeRememberedModel(
                answerDisplayModel,
                multiModelEnabled
            )

            // This first entry stays in memory and gets attemptNo 0, which matches the number
            // createNewAnswerForReAnswer gives the first attempt of a question.
            attemptDataList.add(
                AnswerFragmentDataV9(
                    questionId = qid,
                    answerId = currentAnswerId,
                    attemptNo = 0,
                    answerDisplayModel = modelId,
                    status = existingAttempt?.status ?: SolvedProblemStatus.ANALYZING.value,
                    renderProtocol = questionRenderProtocol,
                    fromAnswerId = existingAttempt?.fromAnswerId
                )
            )

            LogUtils.debugInfo(TAG, "首解创建初始答案: answerId=$currentAnswerId, answerDisplayModel=$modelId")
        }
        
        // The render protocol is returned alongside the list, and it falls back to "legacy_v4"
        // when no problem row exists.
        return@withContext LoadAttemptsResult.Success(attemptDataList, questionRenderProtocol)
    }

    fun updateSolvingEvent(event: SolveDetailV9Event) {
        // Being a StateFlow, posting an event equal to the current value emits nothing new to
        // collectors.
        _latestSolvingEvent.value = event
    }

    /**
     * 标记未读状态
     */
    fun updateUnreadStatus() {
        // Does nothing while questionId is null; the inner call passes the view model and the id
        // to a two-argument function, not to this method.
        questionId?.let { qid ->
            viewModelScope.launch(Dispatchers.IO) {
                updateUnreadStatus(this@SolveDetailV9ViewModel, qid)
            }
        }
    }

    // 获取题目信息（用于停留时长计算）
    suspend fun getProblemForStayTime(): SolvedProblem? = withContext(Dispatchers.IO) {
        // Returns null both when initArgs supplied no question id and when no problem row exists
        // for it.
        val qid = questionId ?: return@withContext null
        return@withContext solvedProblemRepo.getByQuestionId(qid)
    }

}
