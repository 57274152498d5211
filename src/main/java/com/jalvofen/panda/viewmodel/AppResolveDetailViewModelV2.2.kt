/*
 * Runs a streamed solve of one question for a detail screen. solveAnswer clears the shared step
 * list, final answer, answerId and position, records a start time, builds a request from the
 * stored question and answer-attempt records, and passes it to sendRequest.
 * startOrResumeInitialAnswer checks the result of ensureAttemptZeroExists for cached successful
 * content: if found, it posts the stored problem; otherwise it starts solveAnswer. streamSolveData
 * posts JSON with OkHttp, traced by Firebase Performance, and hands each response line to a
 * callback.
 */
package com.jalvofen.panda.viewmodel

import androidx.lifecycle.viewModelScope
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.AppUtils
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.network.SolveStreamHelper
import com.jalvofen.panda.app.service.SolvedProblemStatus
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.data.model.bean.AnswerType
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.data.model.bean.QuestionAnwserRequest
import com.jalvofen.panda.data.repository.local.SolveyRepository
import com.jalvofen.panda.ui.detail.SolveModel
import com.jalvofen.panda.ui.detail.StepItemV2
import com.jalvofen.panda.user.manager.UserManager
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class AppResolveDetailViewModelV2 : BaseViewModel() {
    // 缓存最终答案
    private var finalAnswerItem: StepItemV2? = null

    // Repository
    private var repository: SolveyRepository? = null

    /**
     * solveAnswer writes the current time here, so solving the same answerId again overwrites its
     * earlier start time.
     */
    private val answerStartTimeMap = mutableMapOf<String, Long>() // answerId -> 开始时间

    // 当前流式调用
    private var currentCall: Call? = null

    // 流式步骤
    private val _steps = MutableStateFlow<List<StepItemV2>>(emptyList())

    private var answerId = ""

    // 当前的位置索引
    private var answerPosition = 0

    /**
     * Set to true at the start of every solveAnswer call.
     */
    private val isRequest = AtomicBoolean()

    /**
     * 解题并获取答案
     */
    fun solveAnswer(questionId: String, answerId: String, curAnswerAIType: String) {
        // Reset before the coroutine starts so steps from an earlier stream never mix with the new
        // one.
        _steps.value = emptyList()
        finalAnswerItem = null
        isRequest.set(true)
        this.answerId = answerId
        this.answerPosition = 0
        answerStartTimeMap[answerId] = System.currentTimeMillis()
        LiveEventBus.get("event_hide_re_answer", Boolean::class.java).post(false)
        viewModelScope.launch {
            try {
                val findByQuestionId =
                    ensureRepository().getByQuestionId(questionId)
                val attemptEntity = answerAttemptRepository().getByAnswerId(answerId)
                // A non-empty solveLanguage on the attempt takes precedence. Null or empty falls
                // back to getSolveLanguage on the question's language: attempt "" with question
                // "en" gives getSolveLanguage("en").
                val language = attemptEntity?.solveLanguage?.takeIf { it.isNotEmpty() }
                    ?: getSolveLanguage(findByQuestionId?.language)

                // With no stored question, most fields become empty strings and subjectCode
                // becomes "math". The chosen language is sent as both modelName and solveLanguage,
                // and userType is UNLIMITED for plus users, otherwise AD.
                val request = QuestionAnwserRequest(
                    id = findByQuestionId?.fennevanTime ?: "",
                    fcmToken = JPushInterface.getRegistrationID(App.getInstance()),
                    abtestTimestamp = System.currentTimeMillis().toString(),
                    questionId = questionId,
                    imageUrl = findByQuestionId?.questionText ?: "",
                    subjectCode = findByQuestionId?.subject ?: "math",
                    modelName = language,
                    userId = UserManager.getUserInfo()?.userId ?: "",
                    userType = (if (CacheUtil.isPlusUser()) SolveModel.UNLIMITED else SolveModel.AD).type,
                    versionName = AppUtils.getAppVersionName(),
                    imageKey = findByQuestionId?.pictureKey ?: "",
                    abtestStatus = buildAbTestParams(),
                    questionType = findByQuestionId?.realSubject ?: "",
                    questionCategory = findByQuestionId?.questionCategory ?: "",
                    answerId = answerId,
                    solveLanguage = language,
                    solveMode = AnswerType.GENERATION.typeName,
                    curAnswerAIType = MoreAIType.toRealValue(curAnswerAIType)
                )
                sendRequest(request)
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * 初始解答进入时：
     * - 若 attempt0 曾成功解答过（有缓存内容且 status=SUCCESS），直接显示缓存，不发起新请求
     * - 否则，若为重新进入则更新 fennevanTime，并发起流式请求。
     */
    fun startOrResumeInitialAnswer(
        questionId: String,
        isReenter: Boolean,
        curAnswerAIType: String
    ) {
        LogUtils.debugInfo("流式", "startOrResumeInitialAnswer 方法，isHaveRequest：${isHaveRequest()} curAnswerAIType:${curAnswerAIType}")
        viewModelScope.launch {
            try {
                var problem = ensureRepository().getByQuestionId(questionId)
                if (problem == null) {
                    // When no problem is stored and questionScan is set, setFennevanTime runs and
                    // the lookup is repeated, so problem can still be null afterwards.
                    if (questionScan != null) {
                        // 缓存没有本道题目 格式化本道题目
                        setFennevanTime(System.currentTimeMillis().toString())
                        problem = ensureRepository().getByQuestionId(questionId)
                    }
                }
                // 确保 attempt0 存在并取其 { status, content }
                val res = ensureAttemptZeroExists(questionId, "", curAnswerAIType)
                // Both conditions must hold. Stored content whose status is not SUCCESS leads to a
                // new solve, and so does a SUCCESS status with empty content.
                val hasCache = !res.streamContent.isNullOrEmpty() && res.status == SolvedProblemStatus.SUCCESS.value
                if (hasCache) {
                    // 已解过：不发起新题目请求，直接把缓存推给 UI
                    if (problem != null) solvedProblem.postValue(problem)
                    // 兜底：确保当前 attempt 已启动
                    ensureActiveAttemptStarted(questionId, fromSet = true, fromHistory = true)
                } else {
                    // 未解过：如需增量刷新时间则更新，然后正常发起新题目
                    if (isReenter) {
                        // isReenter matters only on the uncached path, where it refreshes the time
                        // before the new request.
                        updateFennevanTime(questionId)
                    }
                    // solveAnswer launches its own coroutine, so this coroutine finishes without
                    // waiting for the stream.
                    solveAnswer(questionId, res.answerId, curAnswerAIType)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                // Passes an empty string when the throwable has no message.
                showError(e.message ?: "")
            }
        }
    }

    // 流式请求并逐行回调 JSON（OkHttp）
    fun streamSolveData(
        url: String,
        jsonBody: String,
        onLine: (String) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
        val body = RequestBody.create(mediaType, jsonBody)

        val request = Request.Builder()
            .url(url)
            .post(body)
            .build()

        // 全局客户端
        val call = SolveStreamHelper.getOkHttpClient().newCall(request)
        // Each call to streamSolveData overwrites this, so it always holds the most recent stream.
        currentCall = call

        // The enqueue is asynchronous, so onLine and onError run on an OkHttp worker thread rather
        // than the caller's thread.
        FirebasePerfOkHttpClient.enqueue(call, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                onError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // A non-2xx status is reported as an IOException with the code in its message,
                    // for example "HTTP 500", and no lines are read.
                    if (!response.isSuccessful) {
                        onError(IOException("HTTP ${response.code}"))
                        return
                    }
                    // A missing body returns without calling either callback, though the finally
                    // block still closes the response.
                    val source = response.body?.source() ?: return
                    // 逐行读取流式返回内容
                    while (!source.exhausted()) {
                        // readUtf8Line strips the line terminator and returns null at end of
                        // stream. Lines are delivered as they arrive, so partial results reach
                        // onLine before the response ends.
                        val line = source.readUtf8Line() ?: break
                        onLine(line)
                    }
                } catch (e: Throwable) {
                    onError(e)
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // early returns and exceptions.
                    response.close()
                }
            }
        })
    }

}
