/*
 * Keeps a streamed solution as a list of StepItemV2 in a state flow: final-answer items are added
 * to the list, text chunks are appended to the last item in place, and each change is passed to
 * emitEvent as a WebViewEventV2. It also writes question-type and solve-time changes to
 * SolveyRepository and AnswerAttemptRepository. It logs first-token and last-token latency to
 * Firebase from a start time stored per answerId. answerId and solvedProblem are lateinit and must
 * be set before the methods that read them are called. cleanup cancels requests and clears the
 * per-question state and the pending event queue.
 */
package com.jalvofen.panda.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.data.model.bean.QuestionScan
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.data.repository.local.AnswerAttemptRepository
import com.jalvofen.panda.data.repository.local.SolveyRepository
import com.jalvofen.panda.ui.detail.RenderTypeV2
import com.jalvofen.panda.ui.detail.SectionTypeV2
import com.jalvofen.panda.ui.detail.StepItemV2
import com.jalvofen.panda.ui.detail.StreamDataInfoV2
import com.jalvofen.panda.ui.detail.WebViewEventV2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

class AppResolveDetailViewModelV2(application: Application) : BaseViewModel(application) {

    /**
     * Steps are kept in arrival order; appendItem mutates the last item's StringBuilder without
     * replacing the list, so only advanceFinalAnswer produces a new list value.
     */
    private val _steps = MutableStateFlow<List<StepItemV2>>(emptyList())

    private var from: String? = null // 来源
    private var isMultipleMode: Boolean? = null
    private var questionScan: QuestionScan? = null
    var questionId: String? = null
        private set
    private lateinit var solvedProblem: MutableLiveData<SolvedProblem>
    var repository: SolveyRepository? = null
        private set
    private var attemptRepository: AnswerAttemptRepository? = null
    private var questionPicPath: String? = null
    private var answerPosition: Int = 0
    /**
     * Each flag lets its latency event fire at most once, and it is set only after a start time
     * has been found, so a call made before a start time exists can still be retried later.
     */
    private val isUploadFirstToken: AtomicBoolean = AtomicBoolean()
    private val isUploadLastToken: AtomicBoolean = AtomicBoolean()

    /**
     * Keyed by answerId; both token reports look up the current answerId here and do nothing when
     * it has no entry.
     */
    private val answerStartTimeMap: MutableMap<String, Long> = HashMap()

    lateinit var answerId: String
        private set

    /**
     * cleanup sets this flag back to false and empties the queue of pending events.
     */
    private val isCollectorReady: AtomicBoolean = AtomicBoolean()
    private val preEventsQueue: ConcurrentLinkedQueue<WebViewEventV2> = ConcurrentLinkedQueue()

    fun updateProblemQuestionType(questionType: Int) {
        viewModelScope.launch {
            questionId?.let {
                // 流式更新题目类型
                val problem = repository?.getByQuestionId(it)
                if (problem != null) {
                    problem.questionType = questionType
                    repository?.update(problem)
                    LogUtils.debugInfo(
                        "流式",
                        "流式更新问题类型,questionType:${questionType},all:${Gson().toJson(problem)}"
                    )
                }
            }

            // 更新answerAttempt表
            if (!TextUtils.isEmpty(answerId)) {
                // Runs whether or not the question lookup above found a stored problem; reading
                // answerId before it has been assigned throws
                // UninitializedPropertyAccessException.
                attemptRepository?.updateQuestionTypeForAnswerId(answerId, questionType)
            }
        }
    }


    suspend fun updateProblemFennevanTimeNow(questionId: String) {
        val repo = ensureRepository()  // 确保 repository 已初始化
        // Returns without any change when no stored problem exists for this questionId.
        val currentSolvedProblem = repo.getByQuestionId(questionId) ?: return

        // The time is stored as epoch milliseconds in text form.
        val newFennevanTime = System.currentTimeMillis().toString()
        currentSolvedProblem.fennevanTime = newFennevanTime

        repo.update(currentSolvedProblem)

        val liveDataQuestionId = solvedProblem.value?.questionId
        // Only posts when the LiveData currently shows the same question, so an update for another
        // question does not replace what is displayed; postValue allows this to run off the main
        // thread.
        if (liveDataQuestionId == questionId) {
            solvedProblem.postValue(currentSolvedProblem)
        }
    }


    fun reportFirstToken() {
        if (isUploadFirstToken.get()) return
        val startTime = answerStartTimeMap[answerId] ?: return
        isUploadFirstToken.set(true)
        // Elapsed time since the stored start; for example, a start of 1000 and a current time of
        // 1850 log a use_time of 850 ms.
        val spendTime = System.currentTimeMillis() - startTime
        FirebaseLogger.logEvent(
            "solve_time_net_first_token",
            mapOf(
                "use_time" to spendTime,
                "answerPosition" to answerPosition,
                "answerId" to answerId
            )
        )
    }

    suspend fun uploadImages(compressedFilePaths: List<String>): List<String> =
        withContext(Dispatchers.IO) {
            compressedFilePaths.toList()
        }

    fun reportLastToken() {
        // Last-token latency is logged only when from is "ocr".
        if (from != "ocr") return
        if (isUploadLastToken.get()) return
        // A missing start time becomes -1, which means no report is sent and the flag stays false.
        val startTime = answerStartTimeMap[answerId] ?: -1L
        if (startTime == -1L)
            return
        isUploadLastToken.set(true)
        val spendTime = System.currentTimeMillis() - startTime
        FirebaseLogger.logEvent(
            "solve_time_last_token",
            mapOf(
                "use_time" to spendTime,
                "answerPosition" to answerPosition,
                "answerId" to answerId
            )
        )
    }

    fun cleanup() {
        // 取消请求
        cancelRequest()

        // 清理集合数据
        questionScan = null
        questionId = null
        questionPicPath = null
        repository = null
        attemptRepository = null
        from = null
        isMultipleMode = null

        // 清理事件流
        isCollectorReady.set(false)
        preEventsQueue.clear()
    }

    /*
      最终答案数据
     */
    fun advanceFinalAnswer(data: StreamDataInfoV2, renderType: String) {
        // The content is wrapped in a StringBuilder so that appendItem can later extend this item
        // in place.
        val newItem = StepItemV2(
            content = StringBuilder(data.content),
            sectionType = SectionTypeV2.FINAL_ANSWER
        )
        _steps.update { it + newItem }

        // Matches the string against each enum's value; an unknown string gives null, in which
        // case the item is still added but no render event is sent.
        val answerType = when (renderType) {
            RenderTypeV2.ONLY_ANSWER.value -> RenderTypeV2.ONLY_ANSWER
            RenderTypeV2.STEP_AND_ANSWER.value -> RenderTypeV2.STEP_AND_ANSWER
            else -> null
        }

        if (answerType != null) {
            LogUtils.debugInfo(
                "流式",
                "发送 RenderTypeV2 事件:${answerType}"
            )
            viewModelScope.launch {
                // The index is read from _steps when the coroutine runs and is taken as the last
                // position; with three steps it is 2.
                emitEvent(
                    WebViewEventV2.SolveRenderTypeV2(
                        renderType = answerType,
                        id = newItem.id,
                        entire = true, // 流式回答为 true
                        sectionType = newItem.sectionType,
                        content = data.content,
                        index = _steps.value.size - 1
                    )
                )
            }
        }
    }


    fun appendItem(data: StreamDataInfoV2) {
        // If there are no steps yet, the chunk is dropped because there is no item to append it
        // to.
        val last = _steps.value.lastOrNull() ?: return
        val newText = data.content

        if (!TextUtils.isEmpty(newText)) {
            last.content.append(newText) // 原地追加，避免拷贝
            viewModelScope.launch {
                // Sends the whole accumulated text and not just the new chunk; for example, "x="
                // followed by "2" emits "x=2".
                emitEvent(
                    WebViewEventV2.SolveAppendContentV2(
                        id = last.id,
                        content = last.content.toString()
                    )
                )
            }
        }
    }

}
