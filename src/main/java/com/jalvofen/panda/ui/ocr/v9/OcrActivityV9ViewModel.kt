/*
 * Runs the OCR step of a solve for a cropped image and turns its results into one-shot UI events.
 * startSolve first saves a problem and an answer attempt. It then starts the stream on the detail
 * view model and observes its events through the base class, which routes them back through
 * onSolveEventFromBase. handleSolveEvent maps OCR success, fuzzy or incomplete OCR codes, server
 * errors and other errors onto UiEvent emissions. The current question, answer, text, render
 * protocol and observer job are shared with the base class and are cleared on failure; croppedPath
 * must be set before a solve starts.
 */
package com.jalvofen.panda.ui.ocr.v9

import android.graphics.RectF
import androidx.annotation.StringRes
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.StringUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.SolveAIModelConfig
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.data.model.bean.OcrErrorCode
import com.jalvofen.panda.data.model.entity.AnswerAttemptEntity
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.ui.detail.v9.AppResolveDetailViewModelV3
import com.jalvofen.panda.ui.detail.v9.SolveDetailV9Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Image paths and mode come in through initArgs, and the base class reads the image through
 * primaryImagePath.
 */
class OcrActivityV9ViewModel : OcrSolveBaseViewModel() {

    /** One-shot UI events exposed through [uiEvent] */
    sealed class UiEvent {
        data class ShowToast(@StringRes val resId: Int) : UiEvent()
        data class OcrSuccess(val questionText: String?) : UiEvent()
        data object ShowOcrFailDialog : UiEvent()
        data class OcrError(val error: Throwable) : UiEvent()
        data class ShowOcrFuzzyEditor(val questionText: String?, val suggestions: List<String>) : UiEvent()
        data object ShowNetworkErrorDialog : UiEvent()
        data object ShowOcrSupplementSheet : UiEvent()
    }

    /**
     * With no replay and no extra buffer, an event emitted while nothing collects is dropped, and
     * emit suspends until every active collector has taken it.
     */
    private val _uiEvent = MutableSharedFlow<UiEvent>()
    val uiEvent: SharedFlow<UiEvent> = _uiEvent.asSharedFlow()

    /**
     * Zero means no OCR request has started, so recordOcrSuccess logs no timing; startSolve sets
     * it to the request timestamp.
     */
    private var ocrRequestStartTime: Long = 0L
    private var ocrQuestionText: String? = null

    var originalPath: String? = null; private set
    var croppedPath: String? = null; private set
    var fromScan: Boolean = false; private set
    var cropRect: RectF? = null; private set
    var isMultipleMode: Boolean? = null; private set

    /**
     * The two paths are set only while still null, so a repeated call cannot overwrite a path
     * already stored, including one replaced by updateCroppedPath. fromScan and isMultipleMode are
     * overwritten on every call, and cropRect only by a non-null value.
     */
    fun initArgs(oPath: String?, cPath: String?, fromScan: Boolean, cropRect: RectF?, isMultipleMode: Boolean? = null) {
        if (this.originalPath == null) this.originalPath = oPath
        if (this.croppedPath == null) this.croppedPath = cPath
        this.fromScan = fromScan
        this.isMultipleMode = isMultipleMode
        if (cropRect != null) this.cropRect = cropRect
    }

    fun updateCropRect(rectF: RectF) {
        this.cropRect = rectF
    }

    fun updateCroppedPath(path: String) {
        this.croppedPath = path
    }

    /**
     * The base class sees null here until a cropped path exists.
     */
    override val primaryImagePath: String?
        get() = croppedPath

    fun showToast(@StringRes resId: Int) {
        viewModelScope.launch {
            _uiEvent.emit(UiEvent.ShowToast(resId))
        }
    }

    /**
     * The elapsed time is measured from startSolve; for example, a start at 1000 ms and success at
     * 3500 ms logs use_time 2500. The success event is logged even when no start time was
     * recorded.
     */
    fun recordOcrSuccess(questionText: String?) {
        ocrQuestionText = questionText
        if (ocrRequestStartTime > 0) {
            val useTime = System.currentTimeMillis() - ocrRequestStartTime
            FirebaseLogger.logEvent(
                "OCR_recognition_time",
                mapOf("use_time" to useTime)
            )
        }
        FirebaseLogger.logEvent("OCR_recognition_success")
    }

    override fun onSolveEventFromBase(event: SolveDetailV9Event) {
        handleSolveEvent(event)
    }

    private fun handleSolveEvent(event: SolveDetailV9Event) {
        when (event) {
            is SolveDetailV9Event.InitEvent -> {
                logSubmitEvent()
            }
            is SolveDetailV9Event.OcrEvent -> {
                // Storing the text and cancelling the observer means no later events for this
                // answer reach this view model after OCR succeeds.
                currentQuestionText = event.questionText
                recordOcrSuccess(event.questionText)
                solveEventJob?.cancel()
                solveEventJob = null
                viewModelScope.launch {
                    _uiEvent.emit(UiEvent.OcrSuccess(event.questionText))
                }
            }
            is SolveDetailV9Event.ErrorEvent -> {
                solveEventJob?.cancel()
                solveEventJob = null
                // Server errors end in the OCR fail dialog. Every other error type ends in
                // OcrError followed by the network error dialog.
                if (event.errorType == SolveDetailV9Event.ErrorEvent.ErrorType.SERVER_ERROR) {
                    // Fuzzy or incomplete OCR results get their own handling when enabled
                    if (shouldHandleFineGrainedOcrError()) {
                        // An unrecognised code maps to null and falls through to the generic
                        // server-error handling below.
                        val ocrCode = OcrErrorCode.fromCode(event.ocrErrorCode)
                        when (ocrCode) {
                            OcrErrorCode.FUZZY,
                            OcrErrorCode.INCOMPLETE -> {
                                // The return skips handleSolveError, so the current ids stay set
                                // and the fail dialog is not shown; the base handler decides what
                                // to emit.
                                handleFineGrainedOcrError(event.ocrErrorCode)
                                return
                            }
                            null -> Unit
                        }
                    }
                    // When contentSection is null, the status code becomes the message, for
                    // example 500 becomes "500".
                    handleSolveError(event.errorType, event.contentSection ?: event.statusCode.toString())
                    viewModelScope.launch {
                        _uiEvent.emit(UiEvent.ShowOcrFailDialog)
                    }
                } else {
                    handleSolveError(event.errorType, event.contentSection ?: event.statusCode.toString())
                    viewModelScope.launch {
                        // Both events are emitted in one coroutine, so collectors receive OcrError
                        // before the dialog request.
                        _uiEvent.emit(UiEvent.OcrError(event.error))
                        _uiEvent.emit(UiEvent.ShowNetworkErrorDialog)
                    }
                }
            }
            else -> {}
        }
    }

    private fun logSubmitEvent() {
        FirebaseLogger.logEvent("Photograph_Upload_Submit")
        // Every submit logs the shared event and then exactly one of these two, depending on
        // whether the image came from the scanner.
        if (fromScan) {
            FirebaseLogger.logEvent("Photograph_TakePhoto_sublit")
        } else {
            FirebaseLogger.logEvent("Photograph_Upload_Submit_new")
        }
    }

    /**
     * Reporting and deleting use the current ids, so both must run before the ids are cleared
     * below. The render protocol returns to "legacy_v4" and the observer job is cancelled, leaving
     * no active solve.
     */
    fun handleSolveError(error: SolveDetailV9Event.ErrorEvent.ErrorType, errorMsg: String) {
        loadingChange.dismissDialog.postValue(true)
        reportSolveFail(error, currentQuestionId, currentAnswerId)
        viewModelScope.launch {
            _uiEvent.emit(UiEvent.ShowToast(R.string.fennevan_fail))
        }
        handleOcrFail(error, errorMsg)
        deleteCurrentOcrData(currentQuestionId, currentAnswerId)
        currentQuestionId = null
        currentAnswerId = null
        currentQuestionText = null
        currentRenderProtocol = "legacy_v4"
        solveEventJob?.cancel()
        solveEventJob = null
    }

    /**
     * These overrides let the base class's fine-grained OCR handling reach the UI through the same
     * event flow.
     */
    override fun emitFuzzyEditorEvent(questionText: String?, suggestions: List<String>) {
        viewModelScope.launch {
            _uiEvent.emit(UiEvent.ShowOcrFuzzyEditor(questionText, suggestions))
        }
    }

    override fun emitSupplementSheetEvent() {
        viewModelScope.launch {
            _uiEvent.emit(UiEvent.ShowOcrSupplementSheet)
        }
    }

    override fun emitOcrFailEvent() {
        viewModelScope.launch {
            _uiEvent.emit(UiEvent.ShowOcrFailDialog)
        }
    }

    /**
     * Read-only views of the base class's ids; they are null before a solve starts and after any
     * error.
     */
    val activeAnswerId: String?
        get() = currentAnswerId

    val activeQuestionId: String?
        get() = currentQuestionId

    /**
     * A retry is a full new solve with freshly generated question and answer ids.
     */
    fun retryOcrRequest(solveViewModel: AppResolveDetailViewModelV3) {
        startSolve(solveViewModel)
    }

    fun onCropConfirmed(cropPath: String?, solveViewModel: AppResolveDetailViewModelV3) {
        // A null, empty or missing file shows the failure toast and leaves croppedPath and the
        // current solve unchanged.
        if (cropPath.isNullOrEmpty() || !FileUtils.isFileExists(cropPath)) {
            showToast(R.string.fennevan_fail)
            return
        }
        this.updateCroppedPath(cropPath)
        startSolve(solveViewModel)
    }

    fun startSolve(solveViewModel: AppResolveDetailViewModelV3) {
        // Without a cropped image the solve does not start, and no ids or records are created.
        val cropPath = croppedPath ?: run {
            showToast(R.string.fennevan_fail)
            return
        }
        // The previous stream state is cleared before new ids are assigned.
        solveViewModel.cleanup()
        val questionId = AppResolveDetailViewModelV3.generateQuestionId()
        val timestamp = System.currentTimeMillis()
        // The answer id is the question id joined to the start time by "#", for example
        // "abc#1000"; the same timestamp is reused for the records and OCR timing.
        val answerId = "$questionId#$timestamp"
        currentQuestionId = questionId
        currentAnswerId = answerId
        currentQuestionText = null

        ocrRequestStartTime = timestamp
        FirebaseLogger.logEvent(
            "Question_RequestOCR",
            mapOf("questionId" to questionId, "answerId" to answerId)
        )

        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The protocol is stored on the view model and saved with the problem, and it also
                // decides whether the remembered model may be multi-model.
                val renderProtocol = SolveAIModelConfig.renderProtocolForNewSolve()
                currentRenderProtocol = renderProtocol
                val solvedProblem = SolvedProblem(
                    questionId = questionId,
                    imagePath = cropPath,
                    timestamp = timestamp,
                    unread = false,
                    apiVersion = "v9",
                    questionRenderProtocol = renderProtocol
                )
                // The problem row is written before its attempt, and both are written before the
                // stream starts.
                solvedProblemRepository.save(solvedProblem)
                // Non-plus users always get Fennevan. Plus users get their remembered choice, which
                // is normalized for this render protocol and defaults to Fennevan.
                val multiModelType = if (CacheUtil.isPlusUser()) {
                    SolveAIModelConfig.normalizeRememberedModel(
                        Preferences.global.getString(
                            "userSelectMoreAIType",
                            MoreAIType.Fennevan.value
                        ),
                        SolveAIModelConfig.shouldEnableMultiModelForRenderProtocol(renderProtocol)
                    )
                } else {
                    MoreAIType.Fennevan.value
                }
                // The first attempt for a new answer is number 0 with empty streamed content; the
                // model chosen above is recorded as its display model.
                val answerAttempt = AnswerAttemptEntity(
                    questionId = questionId,
                    answerId = answerId,
                    attemptNo = 0,
                    streamContent = "",
                    status = 1,
                    answerDisplayModel = multiModelType,
                    createdAt = timestamp,
                    updatedAt = timestamp
                )
                answerAttemptDao.insertAttempt(answerAttempt)
                // Building the request, starting the stream and observing events run on the main
                // thread after the database writes finish.
                withContext(Dispatchers.Main) {
                    if (fromScan) {
                        // Only scanner-originated solves show the analyzing dialog;
                        // handleSolveError dismisses it on failure.
                        loadingChange.showDialog.postValue(StringUtils.getString(R.string.analyzing))
                    }
                    val params = buildRequestBean(questionId, answerId, multiModelType)
                    solveViewModel.streamSolveV9Data(cropPath, null, params)
                    // Observation is keyed on the new answer id and starts after the stream
                    // request is made.
                    startObserveSolveEventsBase(solveViewModel, answerId)
                }
            } catch (e: Exception) {
                handleSolveError(
                    SolveDetailV9Event.ErrorEvent.ErrorType.CLIENT_ERROR,
                    e.message ?: ""
                )
            }
        }
    }
}
