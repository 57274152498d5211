/*
 * Runs the photo-question flow for the OCR page and posts each outcome to LiveData that the page
 * observes. questionScan uploads an image and stores the returned QuestionScan in
 * questionScanResult; hasScan instead rebuilds that value from a locally saved SolvedProblem.
 * checkQuestionComplete and moreQuestionFennevanClass send question text to the API, and
 * questionAnwser uploads the cropped image at cPath together with the stored scan. Answers with a
 * 200 or other non-204 status are written to the local database, and update later copies a push
 * message's answer into that saved record. questionScanResult must be set, and cPath assigned,
 * before questionAnwser or saveSolveProblemToDB can act.
 */
package com.jalvofen.panda.ui.ocr

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.jpush.android.api.JPushInterface
import com.google.gson.Gson
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.libbaseimpl.ext.request
import com.jalvofen.libbaseimpl.ext.requestNoCheck
import com.jalvofen.libbaseimpl.ext.toPartMap
import com.jalvofen.libbaseimpl.network.stateCallback.UpdateUiState
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.analytics.SNAnalytics
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.appViewModel
import com.jalvofen.panda.app.coinsViewModel
import com.jalvofen.panda.app.network.apiService
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.bean.JPushMessageBean
import com.jalvofen.panda.data.model.bean.MoreQuestionFennevanRequest
import com.jalvofen.panda.data.model.bean.QuestionAnwserRequest
import com.jalvofen.panda.data.model.bean.QuestionScan
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.data.repository.local.SolveyRepository
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class OcrViewModel : BaseViewModel() {
    /**
     * Path of the cropped image: questionAnwser uploads this file and saveSolveProblemToDB stores
     * it as imagePath. Reading it before assignment throws, so checkCPath is the guard.
     */
    lateinit var cPath: String
    lateinit var oPath: String
    var questionScanDataState = MutableLiveData<UpdateUiState<Status>>()
    /**
     * Shared scan result: questionScan sets it from the response, even on a non-200 status, and
     * hasScan sets it from the database. While it is null, questionAnwser and saveSolveProblemToDB
     * do nothing, and moreQuestionFennevanClass sends an empty question id.
     */
    var questionScanResult: QuestionScan? = null
    val checkCompleteResultState = MutableLiveData<CheckState>()
    val repository: SolveyRepository
    /**
     * Holds the data list from the last 200 response of moreQuestionFennevanClass and may be null
     * or empty.
     */
    var moreQuestionFennevanClassArray: List<String>? = null
    val moreQuestionFennevanClassState = MutableLiveData<Status>()
    val questionAnwserState = MutableLiveData<Status>()

    /** 是否从拍照页进入 */
    var fromScan = false

    /** 多题模式标记（未传入时为 null） */
    var isMultipleMode: Boolean? = null

    init {
        val solveDao = AppDatabase.getDatabase().solvedProblemDao()
        repository = SolveyRepository(solveDao)
    }

    /**
     * solveItem, when given, is prefixed to the scanned text with a colon and newline, so "Math"
     * and "2+2" become "Math:\n2+2".
     */
    fun questionAnwser(
        solveItem: String?,
    ) {

        questionScanResult?.let { qScan ->

            val mQuestionText = solveItem?.let { "$it:\n${qScan.questionText}" } ?: qScan.questionText
            // deviceId is filled with this id through !!, so the user info must already be loaded
            // or building the request throws.
            val userID = appViewModel.userInfo.value?.userID

            // Uses the scan's own time when present, otherwise the current epoch seconds as text:
            // 1700000000123 ms becomes "1700000000".
            val fennevanTime = qScan.fennevanTime ?: (System.currentTimeMillis() / 1000).toString()
            val answerRequest = QuestionAnwserRequest(
                fennevanTime = fennevanTime,
                pushToken = JPushInterface.getRegistrationID(App.instance),
                questionId = qScan.questionId,
                deviceId = userID!!,
                questionText = mQuestionText
            ).apply {
                // Marks the request as paid with coins when coins mode is on but the balance is
                // below the cost of one scan.
                if (CacheUtil.isUserHasOpenCoinsMode && CacheUtil.balance < CacheUtil.diamondRuleConsumScan) {
                    solveModel = "coins"
                }
            }

            FirebaseLogger.logEvent("Question_RequestSolve");

            val file = File(cPath)
            val requestBody: RequestBody =
                RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
            val part: MultipartBody.Part =
                MultipartBody.Part.createFormData("file", file.name, requestBody)
            // Non-file fields of the request are sent as multipart parts next to the "file" part.
            val params = toPartMap(answerRequest)

            requestNoCheck({ apiService.questionAnwser(part, params) },
                {
                    when (it.statusCode) {
                        200 -> {
                            questionAnwserState.value = Status.SUCCESS
                            // Saves with the same fennevanTime that was sent, so the stored record
                            // matches the request.
                            saveSolveProblemToDB(answerRequest.fennevanTime)
                            LogUtils.debugInfo("questionAnwserRequest: $answerRequest")
                        }
                        204 -> {
                            // For 204 the state is posted only inside the callback, as GIFT_DIALOG
                            // when it reports true and ANWSER_204 otherwise, so nothing is posted
                            // until the check returns.
                            coinsViewModel.checkHasGiftPurch {
                                questionAnwserState.value =
                                    if (it) Status.GIFT_DIALOG else Status.ANWSER_204
                            }
                        }
                        else -> {
                            questionAnwserState.value = Status.FAIL
                            saveSolveProblemToDB(answerRequest.fennevanTime)
                        }
                    }

                }, {

                    Log.d("JetpackMvvm", "checkQuestionComplete: $it")
                    questionAnwserState.value = Status.ERROR
                    UpdateUiState<Status>(
                        msg = Status.ORC_FAIL
                    )
                    SNAnalytics.solveFailWithUserConnect()

                })
            //end requestNoCheck
        }
    }

    /**
     * Results posted to the page; ORC_FAIL and ERROR separate a bad server reply from a failed
     * request.
     */
    enum class Status {
        ORC_FAIL,
        ANWSER_204,
        SUCCESS,
        ERROR,
        FAIL,
        GIFT_DIALOG
    }

    /**
     * code is the integer the completeness check returns for each state.
     */
    enum class CheckState(var code: Int) {
        OK(1),
        FUZZY(2),
        INCOMPLETE(3),
        Error(-1)
    }

    /**
     * 裁剪图路径已设置且文件存在
     */
    fun checkCPath(): Boolean = ::cPath.isInitialized && cPath.isNotEmpty() && File(cPath).exists()

    /**
     * Unlike the other calls this uses request, so the success block gets the unwrapped result,
     * which is converted with toInt; failures go to CheckQuestionCompleteErrorHandler, which posts
     * CheckState.Error.
     */
    fun checkQuestionComplete(questionText: String) {
        FirebaseLogger.logEvent("QuestionComplete_CheckStart");

        request({ apiService.checkQuestionComplete(questionText, "") },
            {
                // Codes other than 1, 2, 3 or -1 post null, so observers of checkCompleteResultState
                // must accept null.
                val result = when (it.toInt()) {
                    CheckState.OK.code -> CheckState.OK
                    CheckState.FUZZY.code -> CheckState.FUZZY
                    CheckState.INCOMPLETE.code -> CheckState.INCOMPLETE
                    CheckState.Error.code -> CheckState.Error
                    else -> null
                }
                checkCompleteResultState.value = result
            },
            { CheckQuestionCompleteErrorHandler(it) }
        )

    }

    /**
     * Restores a question from the local database by id. A record whose text is non-empty becomes
     * questionScanResult and posts SUCCESS; a missing record or empty text posts ORC_FAIL.
     */
    fun hasScan(questionId: String) {

        viewModelScope.launch {

            repository.getByQuestionId(questionId)?.let { problem ->
                val text = problem.questionText
                if (text != null && text.isNotEmpty()) {
                    questionScanResult = QuestionScan(
                        questionId,
                        problem.fennevanTime,
                        problem.questionText!!
                    )
                    questionScanDataState.value = UpdateUiState<Status>(
                        msg = Status.SUCCESS
                    )
                    // Ends the coroutine so that the failure state below is posted only when no
                    // usable record was found.
                    return@launch
                }
            }
            questionScanDataState.value = UpdateUiState<Status>(
                msg = Status.ORC_FAIL
            )
            SNAnalytics.solveFailWithUserConnect()

        }

    }

    /**
     * The request is built inside the suspend block, so it reads questionScanResult when the call
     * runs rather than when the method is entered.
     */
    fun moreQuestionFennevanClass(questionText: String) {
        requestNoCheck({
            val request = MoreQuestionFennevanRequest(questionText, questionScanResult?.questionId.orEmpty())
            apiService.moreQuestionFennevanClass(request)
        },
            {
                Log.d("moreQuestionFennevanClass", "$it")
                if (it.statusCode == 200) {
                    moreQuestionFennevanClassArray = it.data
                    moreQuestionFennevanClassState.value = Status.SUCCESS

                    // A null or empty list still counts as SUCCESS; the empty case is only logged.
                    if (it.data == null || it.data?.isEmpty() == true) {
                        FirebaseLogger.logEvent("QuestionComplete_FuzzyEmpty")
                    }

                } else {
                    moreQuestionFennevanClassState.value = Status.ORC_FAIL
                    UpdateUiState<Status>(
                        msg = Status.ORC_FAIL
                    )
                }
            },
            {

                Log.d("JetpackMvvm", "checkQuestionComplete: $it")
                moreQuestionFennevanClassState.value = Status.ERROR
                SNAnalytics.solveFailWithUserConnect()

            })
    }

    /**
     * Uploads the image at imagePath with no extra fields. A 200 posts SUCCESS, any other status
     * ORC_FAIL, and a failed request ERROR with isSuccess false.
     */
    fun questionScan(imagePath: String) {

        FirebaseLogger.logEvent("Question_RequestOCR");

        Log.d("JetpackMvvm", "questionScan: $imagePath")
        val file = File(imagePath)

        val requestBody: RequestBody =
            RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
        val part: MultipartBody.Part =
            MultipartBody.Part.createFormData("file", file.name, requestBody)

        requestNoCheck({ apiService.questionScan(part, emptyMap()) },
            {
                FirebaseLogger.logEvent("Photograph_Upload_Submit");
                // Stored before the status check, so a non-200 reply can leave questionScanResult
                // null or holding that reply's data.
                questionScanResult = it.data

                questionScanDataState.value = if (it.statusCode == 200) {
                    UpdateUiState<Status>(
                        msg = Status.SUCCESS
                    )
                } else {
                    UpdateUiState<Status>(
                        msg = Status.ORC_FAIL
                    )
                }

            },
            {

                questionScanDataState.value = UpdateUiState<Status>(
                    isSuccess = false,
                    msg = Status.ERROR
                )
                LogUtils.debugInfo("questionScan: $it")
                SNAnalytics.solveFailWithUserConnect()
                FirebaseLogger.logEvent(eventName = "Purchase_TryToPurchase", params = mapOf(
                     "trigger" to "Photograph",
                    "PurchaseStatus" to  "OcrFail",
                ))

            })

    }

    /**
     * Builds the record from questionScanResult and cPath, so both must be set; with no scan
     * result nothing is saved.
     */
    fun saveSolveProblemToDB(fennevanTime: String) {
        questionScanResult?.let { qs ->

            val solve = SolvedProblem(
                questionId = qs.questionId,
                imagePath = cPath,
                fennevanTime = fennevanTime,
                questionText = qs.questionText,
            )
            // The write runs in viewModelScope, so it is cancelled if the view model is cleared
            // first.
            viewModelScope.launch {

                LogUtils.debugInfo("saveSolveProblemToDB", "solvedProblem${Gson().toJson(solve)}")
                repository.save(solve)
            }
        }


    }

    /**
     * Looks up the saved record by the push message's question id; when none exists nothing
     * happens. apply changes the fetched object in place before it is written back with the answer
     * steps and request status.
     */
    fun update(message: JPushMessageBean) {
        viewModelScope.launch {
            repository.getByQuestionId(message.extras.questionId)?.let {
                val new = it.apply {
                    answer = message.extras.answer.steps
                    status = message.extras.requestStatus
                }
                repository.update(new)
            }
        }
    }

}
