/*
 * Shared base for OCR-driven solve screens: it keeps the current question id, answer id, question
 * text and render protocol, turns them into solve requests, and routes fine-grained OCR errors to
 * fuzzy-edit, supplement-sheet or failure events that subclasses emit. A typical path runs
 * handleFineGrainedOcrError, then loadFuzzyQuestionSuggestions, then emitFuzzyEditorEvent. The
 * user's edit comes back through retryWithFuzzyQuestion, which checks completeness and either
 * resumes, reopens the editor or asks for a supplement. Both that method and
 * resumeWithInstructions end in resumeQuestion. It marks the local records as analyzing,
 * re-subscribes to the solve view model's answer events and starts streaming. The id, text and
 * image fields must be filled before these paths run, or each path falls back to the OCR fail
 * event.
 */
package com.jalvofen.panda.ui.ocr.v9

import androidx.lifecycle.viewModelScope
import com.adjust.sdk.Adjust
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.StringUtils
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.analytics.SNAnalytics
import com.jalvofen.panda.app.network.apiService
import com.jalvofen.panda.app.service.SolvedProblemStatus
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.LanguageUtil
import com.jalvofen.panda.app.util.SolveAIModelConfig
import com.jalvofen.panda.app.util.SolveLanguageConfig
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.dao.AnswerAttemptDao
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.data.model.bean.MoreQuestionFennevanRequest
import com.jalvofen.panda.data.model.bean.OcrErrorCode
import com.jalvofen.panda.data.model.bean.QuestionCompleteStatus
import com.jalvofen.panda.data.repository.local.AnswerAttemptRepository
import com.jalvofen.panda.data.repository.local.SolveyRepository
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.ui.detail.v9.AppResolveDetailViewModelV3
import com.jalvofen.panda.ui.detail.v9.SolveDetailV9Event
import com.jalvofen.panda.ui.detail.v9.SolveDetailV9Event.ErrorEvent
import com.jalvofen.panda.ui.detail.v9.SolveV9RequestBean
import com.jalvofen.panda.ui.detail.v9.render.route.CompatRenderRouteConfig
import com.jalvofen.panda.user.manager.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

/**
 * Subclasses supply the image path and the three event emitters; everything else here works only
 * through the shared current* fields.
 */
abstract class OcrSolveBaseViewModel : BaseViewModel() {

    /**
     * The database is fetched when the view model is built, while the repositories are created
     * lazily on first use. The answer attempt repository wraps the same answerAttemptDao instance.
     */
    val database: AppDatabase = AppDatabase.getDatabase()
    val solvedProblemRepository: SolveyRepository by lazy { SolveyRepository(database.solvedProblemDao()) }
    val answerAttemptDao: AnswerAttemptDao by lazy { database.answerAttemptDao() }
    val answerAttemptRepository: AnswerAttemptRepository by lazy { AnswerAttemptRepository(answerAttemptDao) }

    /**
     * Used as the display model when building resume requests. It reads currentRenderProtocol at
     * call time, so the protocol must be set before resuming.
     */
    fun getCurrentAnswerDisplayModel(): String {
        // Non-plus users always get Fennevan, whatever was remembered. Plus users get their
        // remembered choice, normalized against whether multi-model is enabled for the current
        // render protocol.
        return if (CacheUtil.isPlusUser()) {
            SolveAIModelConfig.normalizeRememberedModel(
                Preferences.global.getString(
                    "userSelectMoreAIType",
                    MoreAIType.Fennevan.value
                ),
                SolveAIModelConfig.shouldEnableMultiModelForRenderProtocol(
                    currentRenderProtocol
                ),
            )
        } else {
            MoreAIType.Fennevan.value
        }
    }

    /**
     * Holds only the latest answer-event subscription; startObserveSolveEventsBase replaces it and
     * onCleared cancels it.
     */
    var solveEventJob: Job? = null
    var currentQuestionId: String? = null
    var currentAnswerId: String? = null
    var currentQuestionText: String? = null
    /**
     * Feeds model normalization, shouldWaitForQuestionType and the request's renderProtocol, so
     * changing it changes all three.
     */
    var currentRenderProtocol: String = "legacy_v4"

    /**
     * A null or blank value makes retryWithFuzzyQuestion and resumeWithInstructions emit the fail
     * event before any request is made.
     */
    abstract val primaryImagePath: String?
    abstract fun emitFuzzyEditorEvent(questionText: String?, suggestions: List<String>)
    abstract fun emitSupplementSheetEvent()
    abstract fun emitOcrFailEvent()

    /**
     * curAnswerAIType is mapped through MoreAIType.toRealValue into displayModelId. The answer
     * language is filled only when the stored "localizationSolveTransTest" value is 3; a missing
     * key reads as -2. In that case it uses the preferred solve language if SolveLanguageConfig
     * supports it, and otherwise an empty string.
     */
    fun buildRequestBean(questionId: String, answerId: String, curAnswerAIType: String): SolveV9RequestBean {
        val model = MoreAIType.toRealValue(curAnswerAIType)
        val solveLanguage = if (Preferences.global.getInt("localizationSolveTransTest", -2) == 3) {
            LanguageUtil.preferredSolveLanguage
                ?.takeIf(SolveLanguageConfig::isLanguageSupported)
                .orEmpty()
        } else {
            ""
        }
        // The local `language` holds the account tier, "unlimited" for plus users and "ad"
        // otherwise, and it goes into solveModel, not into the bean's language field.
        val language = if (CacheUtil.isPlusUser()) "unlimited" else "ad"
        return SolveV9RequestBean(
            questionId = questionId,
            answerId = answerId,
            answerLanguage = solveLanguage,
            answerStyle = "standard",
            solveModel = language,
            displayModelId = model,
            language = LanguageUtil.getLanguage(),
            systemLanguage = LanguageUtils.getSystemLanguage().language,
            renderProtocol = currentRenderProtocol,
        ).apply {
            // adid and deviceId are set only when available, otherwise the bean keeps its own
            // defaults; deviceId takes the user's userId.
            Adjust.getAdid()?.let { this.adid = it }
            // 携带 deviceId
            UserManager.getUserInfo()?.let {
                this.deviceId = it.userId
            }
        }
    }

    /**
     * Default does nothing; subclasses override it to react to each solve event for the observed
     * answer.
     */
    open fun onSolveEventFromBase(event: SolveDetailV9Event) {

    }

    open fun startObserveSolveEventsBase(
        solveViewModel: AppResolveDetailViewModelV3,
        answerId: String,
    ) {
        // Cancelling first ensures only one answer's events reach onSolveEventFromBase.
        // collectLatest also cancels the handling of an older event when a newer one arrives.
        solveEventJob?.cancel()
        solveEventJob = viewModelScope.launch {
            solveViewModel.observeAnswerEvents(answerId).collectLatest { event ->
                onSolveEventFromBase(event)
            }
        }
    }

    /**
     * Currently identical to shouldWaitForQuestionType, so fine-grained handling applies only
     * under the compat_v1 protocol when the compat renderer config enables it.
     */
    fun shouldHandleFineGrainedOcrError(): Boolean {
        return shouldWaitForQuestionType()
    }

    fun shouldWaitForQuestionType(): Boolean {
        return currentRenderProtocol == "compat_v1" &&
            CompatRenderRouteConfig.shouldUseCompatRenderer(currentRenderProtocol)
    }

    /**
     * Any result other than FUZZY or INCOMPLETE, including a null code, dismisses the loading
     * dialog and emits the fail event. The FUZZY branch leaves the dialog to
     * loadFuzzyQuestionSuggestions.
     */
    fun handleFineGrainedOcrError(ocrErrorCode: Int?) {
        when (OcrErrorCode.fromCode(ocrErrorCode)) {
            OcrErrorCode.FUZZY -> {
                logQuestionCompleteCheckResult("fuzzy")
                loadFuzzyQuestionSuggestions()
            }

            OcrErrorCode.INCOMPLETE -> {
                logQuestionCompleteCheckResult("incomplete")
                loadingChange.dismissDialog.postValue(true)
                viewModelScope.launch { emitSupplementSheetEvent() }
            }

            else -> {
                loadingChange.dismissDialog.postValue(true)
                viewModelScope.launch { emitOcrFailEvent() }
            }
        }
    }

    fun loadFuzzyQuestionSuggestions() {
        val questionText = currentQuestionText
        val questionId = currentQuestionId
        // Both values are needed for the suggestions request. If either is missing, dismiss any
        // loading dialog and fail.
        if (questionText.isNullOrBlank() || questionId.isNullOrBlank()) {
            loadingChange.dismissDialog.postValue(true)
            viewModelScope.launch { emitOcrFailEvent() }
            return
        }

        // The dialog stays up while the suggestion request runs on the IO dispatcher, and it is
        // dismissed on both success and failure.
        loadingChange.showDialog.postValue(StringUtils.getString(R.string.analyzing))
        viewModelScope.launch {
            try {
                val suggestions = withContext(Dispatchers.IO) {
                    apiService.moreQuestionFennevanClass(
                        MoreQuestionFennevanRequest(
                            questionText = questionText,
                            questionId = questionId,
                            language = LanguageUtil.getLanguage(),
                        )
                    )
                }.data ?: emptyList()

                loadingChange.dismissDialog.postValue(true)
                // A null data field becomes an empty list, so the editor still opens, just without
                // suggestions.
                emitFuzzyEditorEvent(questionText, suggestions)
            } catch (e: Exception) {
                // Any exception from the request, such as a network failure, ends in the same fail
                // event as missing input.
                loadingChange.dismissDialog.postValue(true)
                emitOcrFailEvent()
            }
        }
    }

    /**
     * The edited text is trimmed first, so input made only of whitespace fails at once without
     * showing the analyzing dialog.
     */
    fun retryWithFuzzyQuestion(solveViewModel: AppResolveDetailViewModelV3, editedText: String) {
        val questionId = currentQuestionId
        val answerId = currentAnswerId
        val imagePath = primaryImagePath
        val normalizedText = editedText.trim()

        if (questionId.isNullOrBlank() || answerId.isNullOrBlank() || imagePath.isNullOrBlank() || normalizedText.isEmpty()) {
            viewModelScope.launch { emitOcrFailEvent() }
            return
        }

        loadingChange.showDialog.postValue(StringUtils.getString(R.string.analyzing))
        viewModelScope.launch {
            try {
                val checkResult = withContext(Dispatchers.IO) {
                    apiService.checkQuestionComplete(
                        questionText = normalizedText,
                        experimental = ""
                    )
                }.data

                // COMPLETE and INCOMPLETE both store the trimmed text before resuming, because
                // resumeQuestion reads currentQuestionText into the request and the stream. The
                // analyzing dialog is not dismissed on these two branches.
                when (QuestionCompleteStatus.fromCode(checkResult)) {
                    QuestionCompleteStatus.COMPLETE -> {
                        logQuestionEditCheckResult("complete")
                        currentQuestionText = normalizedText
                        resumeQuestion(
                            solveViewModel = solveViewModel,
                            questionId = questionId,
                            answerId = answerId,
                            imagePath = imagePath
                        )
                    }
                    QuestionCompleteStatus.INCOMPLETE -> {
                        logQuestionEditCheckResult("incomplete")
                        currentQuestionText = normalizedText
                        resumeQuestion(
                            solveViewModel = solveViewModel,
                            questionId = questionId,
                            answerId = answerId,
                            imagePath = imagePath
                        )
                    }
                    // A still-fuzzy edit fetches fresh suggestions for the edited text and reopens
                    // the editor, so the user can loop through editing until the text passes the
                    // check.
                    QuestionCompleteStatus.FUZZY -> {
                        logQuestionEditCheckResult("fuzzy")
                        val suggestions = withContext(Dispatchers.IO) {
                            apiService.moreQuestionFennevanClass(
                                MoreQuestionFennevanRequest(
                                    questionText = normalizedText,
                                    questionId = questionId,
                                    language = LanguageUtil.getLanguage(),
                                )
                            )
                        }.data ?: emptyList()

                        loadingChange.dismissDialog.postValue(true)
                        currentQuestionText = normalizedText
                        emitFuzzyEditorEvent(normalizedText, suggestions)
                    }
                    else -> {
                        // Any other status, including one fromCode does not map, opens the
                        // supplement sheet instead of failing.
                        loadingChange.dismissDialog.postValue(true)
                        emitSupplementSheetEvent()
                    }
                }
            } catch (_: Exception) {
                loadingChange.dismissDialog.postValue(true)
                emitOcrFailEvent()
            }
        }
    }

    /**
     * CLIENT_ERROR is reported as a user connection failure; every other error type is reported as
     * a model timeout.
     */
    fun reportSolveFail(
        error: ErrorEvent.ErrorType,
        questionId: String?,
        answerId: String?
    ) {
        if (error == ErrorEvent.ErrorType.CLIENT_ERROR) {
            SNAnalytics.solveFailWithUserConnect(questionId, answerId)
        } else {
            SNAnalytics.solveFailWithGPTTimeOut(questionId, answerId)
        }
    }

    /**
     * error defaults to CLIENT_ERROR, logged as "netError". Each call logs two events: the OCR
     * failure, and a purchase prompt whose trigger is the photograph flow.
     */
    fun handleOcrFail(
        error: ErrorEvent.ErrorType = ErrorEvent.ErrorType.CLIENT_ERROR,
        errorMsg: String
    ) {
        val type = if (error == ErrorEvent.ErrorType.CLIENT_ERROR) "netError" else "serverError"
        FirebaseLogger.logEvent("Photograph_OCR_Fail", mapOf("errorType" to type, "error" to errorMsg))
        FirebaseLogger.logEvent("Purchase_TryToPurchase", mapOf("trigger" to "Photograph", "PurchaseStatus" to "OcrFail"))
    }

    /**
     * Null ids are sent as empty strings, so the event always carries both keys.
     */
    fun logQuestionCompleteCheckResult(status: String) {
        FirebaseLogger.logEvent("QuestionComplete_CheckResult", mapOf(
            "status" to status,
            "questionId" to (currentQuestionId ?: ""),
            "answerId" to (currentAnswerId ?: "")
        ))
    }

    fun logQuestionEditCheckResult(status: String) {
        FirebaseLogger.logEvent("QuestionEdit_CheckResult", mapOf(
            "status" to status,
            "questionId" to (currentQuestionId ?: ""),
            "answerId" to (currentAnswerId ?: "")
        ))
    }

    /**
     * Unlike the fuzzy retry, this does not check or change the question text; it resumes with
     * whatever currentQuestionText holds, plus the optional instructions.
     */
    fun resumeWithInstructions(solveViewModel: AppResolveDetailViewModelV3, instructions: String?) {
        val questionId = currentQuestionId
        val answerId = currentAnswerId
        val imagePath = primaryImagePath

        if (questionId.isNullOrBlank() || answerId.isNullOrBlank() || imagePath.isNullOrBlank()) {
            viewModelScope.launch {
                emitOcrFailEvent()
            }
            return
        }

        loadingChange.showDialog.postValue(StringUtils.getString(R.string.analyzing))
        viewModelScope.launch {
            resumeQuestion(
                solveViewModel = solveViewModel,
                questionId = questionId,
                answerId = answerId,
                imagePath = imagePath,
                instructions = instructions,
            )
        }
    }

    /**
     * The order matters. Local status is marked first, then the request is built, then the stream
     * view model is cleaned up. Observation starts before streaming so events from the new stream
     * for answerId are collected.
     */
    suspend fun resumeQuestion(
        solveViewModel: AppResolveDetailViewModelV3,
        questionId: String,
        answerId: String,
        imagePath: String,
        instructions: String? = null,
    ) {
        markQuestionResumingStatus(questionId, answerId)
        val requestBean = buildRequestBean(questionId, answerId, getCurrentAnswerDisplayModel())
            .apply {
                // Instructions are trimmed and blank ones dropped: "  show steps " becomes "show
                // steps", and "   " becomes null.
                this.instructions = instructions?.trim()?.takeIf { it.isNotEmpty() }
                this.isResumingQuestion = "true"
                this.questionText = currentQuestionText
            }

        solveViewModel.cleanup()
        startObserveSolveEventsBase(solveViewModel, answerId)
        solveViewModel.streamSolveV9Data(
            imagePath = imagePath,
            questionText = currentQuestionText,
            requestBean = requestBean,
        )
    }

    /**
     * The answer attempt is always set to ANALYZING. The question record is saved only when it
     * exists and its status differs. Errors are logged and swallowed, so a failed update never
     * stops the resume.
     */
    private suspend fun markQuestionResumingStatus(questionId: String, answerId: String) {
        withContext(Dispatchers.IO) {
            try {
                answerAttemptRepository.updateAnswerStatus(answerId, SolvedProblemStatus.ANALYZING.value)
                // return@withContext leaves only the IO block, so a missing question record still
                // lets resumeQuestion continue.
                val existingQuestion = solvedProblemRepository.getByQuestionId(questionId) ?: return@withContext
                if (existingQuestion.status != SolvedProblemStatus.ANALYZING.value) {
                    existingQuestion.status = SolvedProblemStatus.ANALYZING.value
                    solvedProblemRepository.save(existingQuestion)
                }
            } catch (e: Exception) {
                LogUtils.debugInfo("OcrSolveBaseViewModel", "更新重解状态失败: ${e.message}")
            }
        }
    }

    /**
     * Does nothing for a null or empty questionId. Otherwise it deletes the question record, if
     * one is found, and then all answer attempts for that question on the IO dispatcher. Failures
     * are only logged.
     */
    fun deleteCurrentOcrData(questionId: String?, answerId: String?) {
        if (questionId.isNullOrEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            try {
                solvedProblemRepository.getByQuestionId(questionId)?.let { questionRecord ->
                    solvedProblemRepository.delete(questionRecord)
                }
                answerAttemptRepository.deleteByQuestionId(questionId)
            } catch (e: Exception) {
                LogUtils.debugInfo("OcrSolveBaseViewModel", "删除失败数据时出错: ${e.message}")
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling and clearing the field drops the reference to the last answer-event
        // subscription along with the view model.
        solveEventJob?.cancel()
        solveEventJob = null
    }
}
