/*
 * Runs a streamed problem-solving answer for a detail screen. postSolveRequest serializes the
 * request and passes per-chunk and error callbacks to postStream. Each chunk is parsed into
 * StreamResponseDataV2 and routed to JSON or DSL handling according to the latest renderStyle. The
 * results become WebViewEventV2 events, which collectors read through webViewEventsV2; that flow
 * follows whichever shared flow resetEventFlow last installed. Any failure sets the error flag,
 * clears isRequest and emits SolveErrorV2. Separate helpers save the scanned question to the local
 * database and PUT files to presigned URLs with a Content-MD5 header.
 */
package com.jalvofen.panda.viewmodel

import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LanguageUtils
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.Gson
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.network.SolveStreamHelper
import com.jalvofen.panda.app.service.SolvedProblemStatus
import com.jalvofen.panda.app.util.ABTest
import com.jalvofen.panda.app.util.AppUrlConfig
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.LanguageUtil
import com.jalvofen.panda.app.util.SolveLanguageConfig
import com.jalvofen.panda.app.util.compress.CompressOptions
import com.jalvofen.panda.app.util.compress.ImageCompressManager
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.bean.AnswerType
import com.jalvofen.panda.data.model.bean.ArtQuestionMultipleInfo
import com.jalvofen.panda.data.model.bean.ArtQuestionSingleInfo
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.data.model.bean.QuestionAnwserRequest
import com.jalvofen.panda.data.model.bean.QuestionScan
import com.jalvofen.panda.data.model.bean.QuestionUploadUrlResultBean
import com.jalvofen.panda.data.model.entity.AnswerAttemptEntity
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.data.repository.local.AnswerAttemptRepository
import com.jalvofen.panda.data.repository.local.SolveyRepository
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.ui.detail.CommandType
import com.jalvofen.panda.ui.detail.ContentSectionType
import com.jalvofen.panda.ui.detail.CoordSystem
import com.jalvofen.panda.ui.detail.GraphData
import com.jalvofen.panda.ui.detail.JsonRenderCategory
import com.jalvofen.panda.ui.detail.RawGraphData
import com.jalvofen.panda.ui.detail.RenderStyleV2
import com.jalvofen.panda.ui.detail.RenderTypeV2
import com.jalvofen.panda.ui.detail.SectionTypeV2
import com.jalvofen.panda.ui.detail.SolveModel
import com.jalvofen.panda.ui.detail.SolveQuestionType
import com.jalvofen.panda.ui.detail.StepItemV2
import com.jalvofen.panda.ui.detail.StreamDataInfoV2
import com.jalvofen.panda.ui.detail.StreamResponseDataV2
import com.jalvofen.panda.ui.detail.WebViewEventV2
import com.jalvofen.panda.user.manager.UserManager
import com.jeremyliao.liveeventbus.LiveEventBus
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

class AppResolveDetailViewModelV2 : BaseViewModel() {
    /**
     * Assigned in init. The lazy group captures from the first brace after graph_data= up to the
     * first closing brace followed by whitespace or end of text, so in "graph_data={"a":{"b":1}}
     * x" the inner brace is skipped and the whole object is captured. Because the dot does not
     * match newlines, the JSON must sit on one line.
     */
    val GRAPH_REGEX: String
    var from: String? = null

    /**
     *  解析的渲染类型
     */
    var mCurRenderType: RenderTypeV2? = null
    var mRenderStyle: RenderStyleV2? = null

    /**
     *  题目类型
     */
    var mCurrentQuestionType: SolveQuestionType? = null

    // 人文学科状态
    private var mHumanitiesCategory: JsonRenderCategory? = null
    var humanitiesBuffer: String? = null
    var humanitiesStarted: Boolean = false
    var humanitiesFirstTokenUploaded: Boolean = false

    //是否保存当前题目题型信息到本地数据库
    var isSaveQuestionType = AtomicBoolean(false)

    private var isStreamError = false

    private var answerPosition: Int = 0
    private var attemptRepository: AnswerAttemptRepository? = null
    var answerId: String = ""
    var finalAnswerItem: StepItemV2? = null
    private var currentCall: Call? = null

    /**
     * 问题的 ID
     */
    var questionId: String? = null

    /**
     * Holds the running re-answer pipeline so that a new reAnswer call can cancel it.
     */
    private var uploadsJob: Job? = null

    var solvedProblem = MutableLiveData<SolvedProblem>()
    var questionPicPath: String? = null
    var questionScan: QuestionScan? = null

    var repository: SolveyRepository? = null

    /**
     * 是否是多结果问题
     */
    var isMultipleMode: Boolean? = null

    //是否为第一次解析
    val isFirstParse = AtomicBoolean(true)

    /**
     * solveAnswer writes the current time here, so solving the same answerId again overwrites its
     * earlier start time.
     */
    private val answerStartTimeMap = mutableMapOf<String, Long>() // answerId -> 开始时间
    private val isNotConsume = AtomicBoolean(true)

    /**
     * Steps are kept in arrival order; appendItem mutates the last item's StringBuilder without
     * replacing the list, so only advanceFinalAnswer produces a new list value.
     */
    private val _steps = MutableStateFlow<List<StepItemV2>>(emptyList())

    /**
     * Has no replay and a buffer of 1024. A collector misses events emitted before it subscribes,
     * and emitters suspend rather than drop events once the buffer is full.
     */
    private var _webViewEventV2 = MutableSharedFlow<WebViewEventV2>(0, 1024, BufferOverflow.SUSPEND)
    /**
     * Holds the currently active event flow so that collectors can be switched to a new flow
     * without resubscribing.
     */
    private val _eventSource = MutableStateFlow(_webViewEventV2.asSharedFlow())

    // 始终收集当前事件源的最新流
    @ExperimentalCoroutinesApi
    val webViewEventsV2: Flow<WebViewEventV2> = _eventSource.flatMapLatest { it }

    /**
     * 控制问题初始生成与继续生成的并发访问
     */
    private val mutex: Mutex = Mutex()
    /**
     * Serializes draining of preEventsQueue so two flushes cannot split or interleave one batch.
     */
    private val queueMutex: Mutex = Mutex()
    /**
     * Limits emits to one IO worker at a time, so events are emitted one after another.
     */
    private val emitDispatcher: CoroutineDispatcher = Dispatchers.IO.limitedParallelism(1)
    /**
     * Each flag lets its latency event fire at most once, and it is set only after a start time
     * has been found, so a call made before a start time exists can still be retried later.
     */
    private val isUploadFirstToken = AtomicBoolean(false)
    private val isUploadLastToken = AtomicBoolean(false)

    /**
     * 收集器就绪标志
     */
    private val isCollectorReady = AtomicBoolean(false)

    /**
     * 缓存队列：存放收集器就绪之前到达的事件
     */
    private val preEventsQueue = ConcurrentLinkedQueue<WebViewEventV2>()

    private val PRE_EVENTS_MAX = 512

    /**
     * 标识当前是否有生成逻辑正在执行
     */
    private val isRequest = AtomicBoolean(false)

    /**
     * Reads the isRequest flag, which is false until something sets it.
     */
    val isHaveRequest: Boolean get() = isRequest.get()

    /**
     * 是否重答中
     */
    val isReAnswerIng: Boolean get() = uploadsJob != null

    /**
     * 标识当前是否正在进行语言切换
     */
    private val isLanguageSwitching = AtomicBoolean(false)

    /**
     * 初始化解题事件流和图形解析配置。
     */
    init {
        val propertyValue = "graph_data"
        GRAPH_REGEX = "${propertyValue}=(\\{.*?\\})(?=\\s|$)"
    }

    /**
     * 根据 questionScan 写入本地数据库 SolvedProblem。
     */
    fun saveSolveProblemToDB(fennevanTime: String) {
        // Nothing is saved until a scan has been set.
        val scan = questionScan ?: return
        getSolveLanguage(scan.language)
        val questionId = scan.questionId
        val questionText = scan.questionText
        val questionPicPath = this.questionPicPath
        val pictureKey = scan.pictureKey
        // Built positionally. The question is saved as analysing (the end of its stream sets the
        // end state); the question type is stored as its numeric value, or 0 when none has been
        // determined yet.
        val current = SolvedProblem(
            questionId,
            scan.subject,
            questionPicPath,
            null,
            fennevanTime,
            null,
            null,
            questionText,
            SolvedProblemStatus.ANALYZING.value,
            true,
            null,
            null, null,
            true,
            pictureKey,
            null,
            mCurrentQuestionType?.value ?: 0,
            scan.questionCategory,
            scan.realSubject,
            scan.subType,
            scan.language,
            scan.isImageSolve)
        // The write runs on the IO dispatcher inside viewModelScope, so it is cancelled if the
        // ViewModel is cleared first.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                AppDatabase.getDatabase().solvedProblemDao().save(current)
            }
        }
    }

    /**
     * 发送SOLVE ERROR事件到WebView
     */
    private fun sendSolveErrorEvent(contentError: String){
        // Clearing isRequest here marks the request as finished even though the stream itself may
        // not have been closed.
        isStreamError = true
        isRequest.set(false)
        viewModelScope.launch {
            saveProblemStatus(SolvedProblemStatus.FAIL)
            // Emitting needs a coroutine because the flow can suspend when its buffer is full.
            emitEvent(WebViewEventV2.SolveErrorV2(Exception(contentError)))
        }
    }

    /**
     * A failure while a request is prepared ends the solve as an error; cancellation passes on.
     */
    internal fun sendSolveFailure(e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        sendSolveErrorEvent(e.message ?: "")
    }

    /**
     * Stores the end state of the question's solve; a question solved before stays solved when a
     * later answer fails.
     */
    private suspend fun saveProblemStatus(status: SolvedProblemStatus) {
        val problem = questionId?.let { ensureRepository().getByQuestionId(it) } ?: return
        if (problem.status == SolvedProblemStatus.SUCCESS.value) return
        problem.status = status.value
        ensureRepository().update(problem)
    }

    /**
     * 请求失败上报 Firebase
     */
    private fun logRequestError(t: Throwable) {
        // A throwable without a message is logged with an empty string. Position and answer id
        // identify which answer attempt failed.
        FirebaseLogger.logEvent(
            "solve_stream_request_error",
            mapOf(
                "error" to (t.message ?: ""),
                "answerPosition" to answerPosition,
                "answerId" to answerId
            )
        )
    }

    /**
     * 流式响应处理主方法
     */
    private fun handleStreamResponse(streamData: StreamResponseDataV2) {
        // A failed chunk forwards the server message, or "error~" when there is none, and is not
        // processed further.
        if (!streamData.isSuccess) {
            val message = streamData.data.message
            sendSolveErrorEvent(message ?: "error~")
            return
        }
        val data = streamData.data
        val contentSection = data.contentSection

        // 更新渲染类型
        data.renderType?.let {
            // The render type is updated before section handling so that the handlers below see
            // the type carried by this chunk.
            mCurRenderType = RenderTypeV2.fromValue(it)
            advanceFinalAnswer(data, it)
        }

        // A section matching none of these three values gets no section-specific handling but is
        // still appended below.
        when (contentSection) {
            ContentSectionType.QUESTION_STEP_BODY.value -> handleNewStepTitle(data)
            ContentSectionType.FINAL_ANSWER.value -> handleFinalAnswer(data)
            ContentSectionType.QUESTION.value -> handleQuestion(data)
        }
        // Graph commands become their own graph step instead of being appended as stream text.
        if (data.command == CommandType.GRAPH.value) {
            appendGraphStep(data)
        } else {
            appendStreamData2(data)
        }

        // Runs for every successful chunk, after its content has been appended.
        checkDoneEvent(streamData)
    }

    /**
     * 重新回答（换一换）
     * @param answerId 新答案ID
     * @param fromAnswerId 换一换原答案ID
     * @param reAnswerCount 换一换次数，作为答案位置
     * @param selectTagString 选中的标签
     * @param userInput 用户输入
     */
    fun reAnswerRequest(questionId: String, answerId: String, fromAnswerId: String, reAnswerCount: Int, selectTagString: String, userInput: String, pathUrls: List<String>, solveLanguage:String?) {
        // Any in-flight call is cancelled before the new request is flagged, so the old stream
        // cannot interleave with the new answer.
        cancelRequest()
        isRequest.set(true)
        //如果在语言切换过程中，点击标签，要清除切换标志位
        if(isLanguageSwitching.get()){
            isLanguageSwitching.set(false)
            LogUtils.debugInfo("流式","reAnswerRequest: 清除语言切换标志位")
        }

        // Drops events queued for the previous answer so they are not delivered into the new one.
        preEventsQueue.clear()
        // The re-answer count doubles as the answer position; for example, a third re-answer is
        // stored at position 3.
        answerPosition = reAnswerCount
        this.answerId = answerId
        // Posting false tells subscribers to hide the re-answer UI while the new answer is
        // requested.
        LiveEventBus.get("event_hide_re_answer", Boolean::class.java).post(false)
        reAnswerRequest(pathUrls, questionId, solveLanguage, fromAnswerId, answerId, userInput, selectTagString)
    }

    /**
     * Post 请求解题
     */
    fun postSolveRequest(body: QuestionAnwserRequest, requestUrl: String = "/solveNowServer/v10/question/solve") {
        // 构造完整的请求URL
        val url = AppUrlConfig.BASE_API_URL + requestUrl
        // The whole request body is serialized with Gson into a single JSON string.
        val jsonBody = GsonUtils.toJson(body)

        streamSolveData(url, jsonBody, { chunk ->
            try {
                LogUtils.debugInfo("流式", "获取到数据："+chunk)
                val streamData = GsonUtils.fromJson(chunk, StreamResponseDataV2::class.java)
                // 从响应中获取 renderStyle
                val style = streamData.data.renderStyle
                // Only chunks that carry a style change it; otherwise the last known style stays
                // in force. The comparison ignores case, and any style other than JSON is treated
                // as DSL.
                if (style != null) {
                    mRenderStyle = if (style.equals(RenderStyleV2.JSON.typeName, ignoreCase = true))
                        RenderStyleV2.JSON else RenderStyleV2.DSL
                }
                // JSON 渲染样式
                if (mRenderStyle == RenderStyleV2.JSON) {
                    // JSON chunks skip handleStreamResponse, so onStreamData is called here
                    // directly.
                    handleJsonChunk(streamData)
                    checkDoneEvent(streamData)
                } else {
                    // DSL chunks are processed only while the question type is unknown or NORMAL;
                    // chunks for any other type are ignored here.
                    if (mCurrentQuestionType == null || mCurrentQuestionType == SolveQuestionType.NORMAL) {
                        handleStreamResponse(streamData)
                    }
                }
            } catch (e: Exception) {
                // A chunk that fails to parse or handle is turned into an error event, but the
                // catch does not stop the stream.
                e.printStackTrace()
                sendSolveErrorEvent(e.message ?: "")
            }
        }, { error ->
            error.printStackTrace()
            logRequestError(error)
            sendSolveErrorEvent(error.message ?: "")
        })
    }

    /**
     * 通过预签名地址上传单个文件
     */
    private suspend fun uploadOnePresigned(file: File, uploadUrl: String, contentType: String, md5Hex: String): Boolean =
        withContext(Dispatchers.IO) {
            try {
                val connection = URL(uploadUrl).openConnection() as HttpURLConnection
                try {
                    // The file is sent as the body of a PUT request to the presigned URL.
                    connection.requestMethod = "PUT"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", contentType)
                    // The Content-MD5 header takes the Base64 of the raw digest, so the hex string
                    // is converted first.
                    connection.setRequestProperty("Content-MD5", md5HexToBase64(md5Hex))
                    // A fixed length lets the body be streamed straight from the file instead of
                    // being buffered in memory first.
                    connection.setFixedLengthStreamingMode(file.length())
                    file.inputStream().use { input ->
                        connection.outputStream.use { output -> input.copyTo(output) }
                    }
                    // Only a 2xx response counts as success.
                    connection.responseCode in 200..299
                } finally {
                    // The connection is released whether the response was read or an exception was
                    // thrown.
                    connection.disconnect()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception, including a bad URL or an I/O failure, is reported to the caller
                // as false.
                false
            }
        }

    fun attemptRepositoryOrCreate(): AnswerAttemptRepository {
        // Returns the existing repository or builds a new one; the new one is not stored, so each
        // call builds another while the field is null.
        return attemptRepository ?: AnswerAttemptRepository(AppDatabase.getDatabase().answerAttemptDao())
    }

    /**
     * 根据文件扩展名推断 Content-Type
     */
    private fun contentTypeOf(name: String): String {
        // Locale.ROOT keeps extension matching independent of the device locale. For example,
        // "A.JPEG" becomes "a.jpeg" and maps to image/jpeg, while unknown extensions map to
        // application/octet-stream.
        val lower = name.lowercase(Locale.ROOT)
        return when {
            lower.endsWith(".webp") -> "image/webp"
            lower.endsWith(".png") -> "image/png"
            lower.endsWith(".jpg") || lower.endsWith(".jpeg") -> "image/jpeg"
            else -> "application/octet-stream"
        }
    }

    /**
     * 十六进制 MD5 转 Base64
     */
    private fun md5HexToBase64(md5Hex: String): String {
        val hex = md5Hex.trim().lowercase(Locale.ROOT)
        // Every two hex characters become one byte, so a 32-character digest yields 16 bytes. The
        // input must have an even length, or substring runs past the end.
        val bytes = ByteArray(hex.length / 2)
        var index = 0
        while (index < hex.length) {
            val next = index + 2
            // For example, "ff" parses to 255, which becomes the byte -1; "0a" becomes 10.
            bytes[index / 2] = hex.substring(index, next).toInt(16).toByte()
            index = next
        }
        // NO_WRAP keeps the encoded value on one line, as a header value requires.
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    fun noOp() {}

    /**
     * 重建事件流并切换事件源
     */
    fun resetEventFlow() {
        // The new flow replaces the old one, and flatMapLatest moves collectors onto it. Events
        // still buffered in the old flow are no longer delivered, and later emits go to the new
        // flow.
        val flow = MutableSharedFlow<WebViewEventV2>(0, 1024, BufferOverflow.SUSPEND)
        _webViewEventV2 = flow
        _eventSource.value = flow.asSharedFlow()
    }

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
                val attemptEntity = attemptRepositoryOrCreate().getByAnswerId(answerId)
                // A non-empty solveLanguage on the attempt takes precedence. Null or empty falls
                // back to getSolveLanguage on the question's language: attempt "" with question
                // "en" gives getSolveLanguage("en").
                val language = attemptEntity?.solveLanguage?.takeIf { it.isNotEmpty() }
                    ?: getSolveLanguage(findByQuestionId?.language)

                // With no stored question, most fields become empty strings and subjectCode
                // becomes "math". The chosen language is sent as both modelName and solveLanguage,
                // and userType is UNLIMITED for plus users, otherwise AD.
                val request = QuestionAnwserRequest(
                    fennevanTime = findByQuestionId?.fennevanTime ?: "",
                    pushToken = JPushInterface.getRegistrationID(App.getInstance()),
                    requestTime = System.currentTimeMillis().toString(),
                    questionId = questionId,
                    questionText = findByQuestionId?.questionText ?: "",
                    subject = findByQuestionId?.subject ?: "math",
                    language = language,
                    deviceId = UserManager.getUserInfo()?.userId ?: "",
                    solveModel = (if (CacheUtil.isPlusUser()) SolveModel.UNLIMITED else SolveModel.AD).type,
                    appVersion = AppUtils.getAppVersionName(),
                    pictureKey = findByQuestionId?.pictureKey ?: "",
                    experimental = buildAbTestParams(),
                    realSubject = findByQuestionId?.realSubject ?: "",
                    questionCategory = findByQuestionId?.questionCategory ?: "",
                    answerId = answerId,
                    answerLanguage = language,
                    answerType = AnswerType.GENERATION.typeName,
                    displayModelId = MoreAIType.toRealValue(curAnswerAIType)
                )
                postSolveRequest(request)
            } catch (e: Throwable) {
                sendSolveFailure(e)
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
        LogUtils.debugInfo("流式", "startOrResumeInitialAnswer 方法，isHaveRequest：${isHaveRequest} curAnswerAIType:${curAnswerAIType}")
        viewModelScope.launch {
            try {
                var problem = ensureRepository().getByQuestionId(questionId)
                if (problem == null) {
                    // When no problem is stored and questionScan is set, setFennevanTime runs and
                    // the lookup is repeated, so problem can still be null afterwards.
                    if (questionScan != null) {
                        // 缓存没有本道题目 格式化本道题目
                        saveSolveProblemToDB(System.currentTimeMillis().toString())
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
                    ensureActiveAttemptStarted(questionId, isReenter = false, answerId = null, isFirstStart = null)
                } else {
                    // 未解过：如需增量刷新时间则更新，然后正常发起新题目
                    if (isReenter) {
                        // isReenter matters only on the uncached path, where it refreshes the time
                        // before the new request.
                        updateProblemFennevanTimeNow(questionId)
                    }
                    // solveAnswer launches its own coroutine, so this coroutine finishes without
                    // waiting for the stream.
                    solveAnswer(questionId, res.answerId, curAnswerAIType)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                // Passes an empty string when the throwable has no message.
                sendSolveErrorEvent(e.message ?: "")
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
                if (call.isCanceled()) return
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
                    if (!call.isCanceled()) onError(e)
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // early returns and exceptions.
                    response.close()
                }
            }
        })
    }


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
                attemptRepositoryOrCreate().updateQuestionTypeForAnswerId(answerId, questionType)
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
                        stepId = newItem.id,
                        isAnswer = true, // 流式回答为 true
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
                        stepId = last.id,
                        detailContent = last.content.toString()
                    )
                )
            }
        }
    }


    /**
     * 防止重复发起同一历史消息的流式启动。
     */
    fun ensureActiveAttemptStarted(
        questionId: String,
        isReenter: Boolean,
        answerId: String?,
        isFirstStart: Boolean? = null
    ) {
        LogUtils.debugInfo(
            "流式",
            "ensureActiveAttemptStarted 方法，isHaveRequest：$isHaveRequest isFirstStart:$isFirstStart"
        )
        // 语言切换过程中禁止进入生成流程
        if (isLanguageSwitching.get()) {
            // Returns before touching isRequest, so a language switch never leaves the request
            // flag claimed.
            LogUtils.debugInfo("流式", "正在进行语言切换，跳过 ensureActiveAttemptStarted")
            return
        }
        // 使用原子标志位做 compareAndSet，防止多个线程同时进入
        if (!isRequest.compareAndSet(false, true)) {
            LogUtils.debugInfo("流式","请求已存在，忽略重复调用")
            return
        }
        // The flag is claimed before launching, so a second call made while this coroutine is
        // still queued is already rejected; each exit below that hands nothing on sets it back to
        // false, or later calls would be ignored.
        viewModelScope.launch {
            try {
                /**
                 * 拿到当前消息详情展示
                 */
                val attemptRepo = attemptRepositoryOrCreate()
                val attempts = attemptRepo.loadAttempts(questionId)
                // No stored attempt at all means a fresh answer is started with the Fennevan type.
                if (attempts.isEmpty()) {
                    startOrResumeInitialAnswer(questionId, isReenter, MoreAIType.Fennevan.value)
                    return@launch
                }
                // 未指定 answerId 时取 attemptNo 最大的记录
                val targetAttempt = if (answerId.isNullOrEmpty()) {
                    attempts.maxByOrNull { it.attemptNo }
                } else {
                    // With an answerId, the record is fetched directly by that id rather than
                    // picked from the loaded list.
                    attemptRepo.getByAnswerId(answerId)
                }
                // A null target, from an unknown answerId or a failed max lookup, clears the flag
                // and stops.
                targetAttempt ?: run {
                    isRequest.set(false)
                    return@launch
                }

                // A request is skipped only when both hold: content is non-empty and status is
                // SUCCESS. Non-empty content with any other status still triggers a request.
                val needRequest =
                    targetAttempt.streamContent.isNullOrEmpty() || targetAttempt.status != SolvedProblemStatus.SUCCESS.value
                // The solved problem is posted before the needRequest check, so it is published
                // even when nothing is regenerated.
                val solve = ensureRepository().getByQuestionId(questionId)
                solve?.let {
                    solvedProblem.postValue(it)
                }
                if (!needRequest) {
                    isRequest.set(false)
                    return@launch
                }

                // Attempt zero is resumed with its own answerId, and its display model falls back
                // to Fennevan when null.
                if (targetAttempt.attemptNo == 0) {
                    if (isReenter) {
                        updateProblemFennevanTimeNow(questionId)
                    }
                    solveAnswer(
                        questionId,
                        targetAttempt.answerId,
                        targetAttempt.answerDisplayModel ?: MoreAIType.Fennevan.value
                    )
                } else {
                    if (isReenter) {
                        updateProblemFennevanTimeNow(questionId)
                    }
                    LogUtils.debugInfo("流式", "多模型重新生成答案")
                    // isFirstStart false regenerates. Null or true only clears the flag and starts
                    // nothing.
                    if (isFirstStart != null && !isFirstStart) {
                        // 直接使用attempt记录的solveLanguage
                        var solveLang = targetAttempt.solveLanguage
                        // An empty stored language becomes null, so reAnswerForMoreAI never
                        // receives an empty string.
                        if (solveLang.isNullOrEmpty()) {
                            solveLang = null
                        }
                        reAnswerForMoreAI(
                            questionId,
                            targetAttempt.answerId,
                            targetAttempt.fromAnswerId ?: "",
                            0,
                            curAnswerAIType = targetAttempt.answerDisplayModel ?: MoreAIType.Fennevan.value,
                            solveLanguage = solveLang
                        )
                    } else {
                        isRequest.set(false)
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                // A Throwable with no message is reported as an empty string.
                sendSolveErrorEvent(e.message ?: "")
            }
        }
    }

    /**
     * 兜底创建 attemptNo=0 记录
     */
    suspend fun ensureAttemptZeroExists(
        questionId: String,
        fromAnswerId: String,
        curAnswerAIType: String
    ): AnswerAttemptEntity {
        // The lock makes check-then-create atomic across calls: without it, two concurrent calls
        // for one question could both find no attemptNo 0 record and both create one.
        mutex.withLock {
            val attemptRepo = attemptRepositoryOrCreate()
            val attempts = attemptRepo.loadAttempts(questionId)
            val existing = attempts.firstOrNull { it.attemptNo == 0 }
            if (existing != null) {
                return existing
            }

            val solve = ensureRepository().getByQuestionId(questionId)
            // With no solved-problem record, the question type defaults to 0 and the language is
            // resolved from null.
            val questionType = solve?.questionType ?: 0

            val solveLanguage = getSolveLanguage(solve?.language)

            return attemptRepo.createAttempt(
                questionId = questionId,
                questionType = questionType,
                attemptNo = 0,
                fromAnswerId = fromAnswerId,
                answerDisplayModel = curAnswerAIType,
                solveLanguage = solveLanguage
            )
        }
    }


    /**
     * Synchronized so chunks from several threads extend the same StringBuilder one at a time.
     * Chunks with null or empty content change nothing, and there is no target while
     * finalAnswerItem is null and the step list is empty. Each event carries the step's whole
     * accumulated text, not just the new chunk.
     */
    @Synchronized
    fun appendStreamData2(data: StreamDataInfoV2) {
        LogUtils.debugInfo("流式", "finalAnswerItem:${finalAnswerItem},添加数据：${data.content}")
        val currentSteps = _steps.value
        val currentStep = finalAnswerItem ?: currentSteps.lastOrNull() ?: return
        var conent = data.content
        if (!TextUtils.isEmpty(conent)) {
            if (currentStep == finalAnswerItem) {
                // 最终答案：非纯答案模式下先格式化内容再通知
                currentStep.content.append(conent)
                // The coroutine reads content when it runs, so its text may already include chunks
                // appended after this one.
                viewModelScope.launch {
                    val text = if (mCurRenderType != RenderTypeV2.ONLY_ANSWER) {
                        lastLineOf(currentStep.content.toString())
                    } else {
                        currentStep.content.toString()
                    }
                    emitEvent(
                        WebViewEventV2.SolveAppendContentV2(
                            currentStep.id,
                            text
                        )
                    )
                }
                if (mCurRenderType != RenderTypeV2.ONLY_ANSWER) {
                    handleFinalAnswerData(data)
                }
            } else if (currentStep.sectionType == SectionTypeV2.STEP_TITLE) {
                // 标题遇到换行时，换行前的部分留在标题中，其余部分作为步骤内容
                val staArr =
                    currentStep.content.toString() + conent
                // With limit 2, the text splits only at the first line break. For example, "Step
                // 1: add" followed by "\n x=2" leaves "Step 1: add" as the title and passes " x=2"
                // to createStepContent.
                val strs = staArr.split("\n", limit = 2)
                if (staArr.contains("\n")) {
                    currentStep.content.clear()
                    currentStep.content.append(strs[0])
                    //通知js端这是一块
                    viewModelScope.launch {
                        emitEvent(
                            WebViewEventV2.SolveAppendContentV2(
                                currentStep.id,
                                currentStep.content.toString()
                            )
                        )
                    }
                    createStepContent(strs[1], currentStep)
                } else {
                    currentStep.content.append(conent)
                    viewModelScope.launch {
                        emitEvent(
                            WebViewEventV2.SolveAppendContentV2(
                                currentStep.id,
                                currentStep.content.toString()
                            )
                        )
                    }
                }
            } else {
                currentStep.content.append(conent)
                viewModelScope.launch {
                    emitEvent(
                        WebViewEventV2.SolveAppendContentV2(
                            currentStep.id,
                            currentStep.content.toString()
                        )
                    )
                }
            }
        }
    }

    fun appendGraphStep(data: StreamDataInfoV2) {
        val graphStep = StepItemV2(
            StringBuilder(data.content),
            SectionTypeV2.GRAPH
        )
        // update swaps in a new list, so observers of _steps see a new value instead of a mutated
        // one.
        _steps.update { it + graphStep }
        LogUtils.debugInfo("流式", "发送 画图题:$graphStep")
        viewModelScope.launch {
            emitEvent(WebViewEventV2.SolveGraphTypeV2(graphStep.id, data.content))
        }
        FirebaseLogger.logEvent("Solve_Graph_Stream_Token")
    }

    /**
     * Returns null for an answer id that has no recorded start time.
     */
    fun getAnswerStartTime(answerId: String): Long? {
        return answerStartTimeMap[answerId]
    }

    fun getSolveLanguage(): String {
        return getSolveLanguage(solvedProblem.value?.language)
    }

    /**
     * 获取解题语言
     * 根据 localizationSolveTransTest 的值决定使用哪种语言
     * localizationSolveTransTest=3: 优先使用 app 解题首选语言
     * localizationSolveTransTest<=0: 使用 app 语言，OCR 语言不受支持时使用 OCR 语言
     * localizationSolveTransTest>0: app 语言不是英语时使用 app 语言，否则依次考虑系统语言和 OCR 语言
     */
    fun getSolveLanguage(ocrLanguage: String?): String {
        return try {
            // When the key is missing, the default of -2 takes the path for values at or below
            // zero.
            val solveByLanguageTest =
                Preferences.global.getInt("localizationSolveTransTest", -2)
            if (solveByLanguageTest == 3) {
                val preferredSolveLanguage =
                    LanguageUtil.preferredSolveLanguage
                if (preferredSolveLanguage != null && SolveLanguageConfig.isLanguageSupported(
                        preferredSolveLanguage
                    )
                ) {
                    return preferredSolveLanguage
                }
            }
            val appLanguage =
                LanguageUtil.language
            val deviceLanguage = LanguageUtils.getSystemLanguage().language

            // localizationSolveTransTest > 0: app 语言为英语时再按系统语言、OCR 语言选择
            if (solveByLanguageTest > 0) {
                // Examples: with test 2, app "en" and device "fr", the result is "fr" if that
                // language is supported, otherwise "en". With test 1, the result is the OCR
                // language, or "en" when there is none.
                if (appLanguage == "en") {
                    if (deviceLanguage == "en") {
                        return "en"
                    }
                    if (solveByLanguageTest == 1) {
                        return ocrLanguage ?: "en"
                    }
                    if (SolveLanguageConfig.isLanguageSupported(deviceLanguage)) {
                        return deviceLanguage
                    }
                    return "en"
                }
                return appLanguage
            }

            // localizationSolveTransTest <= 0: OCR 语言为空或已支持时使用 app 语言
            if (TextUtils.isEmpty(ocrLanguage)) {
                return appLanguage
            }
            // Example: with test ≤ 0, an unsupported OCR language "ja" is returned as is, and a
            // supported one falls back to the app language.
            if (LanguageUtil.isLanguageSupported(ocrLanguage)) {
                return appLanguage
            }
            return ocrLanguage ?: appLanguage
        } catch (e: Exception) {
            return LanguageUtil.language
        }
    }

    /**
     * Example: "a/x.png", "b/yy.png" and "c/zzz.png" join to a 20-character string. With maxLen
     * 12, dropping the last item gives "x.png,yy.png". With maxLen 10, that string is cut to
     * "x.png,yy.p". A single item skips the dropping step. A negative maxLen makes take throw.
     */
    fun joinUrlsLimited(urls: List<String>, maxLen: Int): String {
        if (urls.isEmpty()) return ""
        // 1) 先把每条只留文件名
        val items = urls.map { url ->
            extractLastPathSegment(url)// 每项不单独截断，保证后续能尝试删“最后一项”
        }

        // 2) 直接全量用逗号拼接
        var joined = items.joinToString(",")
        if (joined.length <= maxLen) return joined

        // 3) 若超限，优先删“最后一项”，并尝试一次
        if (items.size >= 2) {
            joined = items.dropLast(1).joinToString(",")
            if (joined.length <= maxLen) return joined
        }

        // 4) 仍超限，→ 截断到 maxLen（不补 "..."）
        return joined.take(maxLen)
    }


 /**
  * Cancels the in-flight call before clearing the steps, and cancels the upload job with a
  * CancellationException labelled cancelRequest; isNotConsume is set true while the other flags go
  * false.
  */
 fun cancelRequest() {
  isStreamError = false
  finalAnswerItem = null
  isSaveQuestionType.set(false)
  mCurrentQuestionType = null
  currentCall?.cancel()
  resetEventFlow()
  _steps.value = emptyList()
  currentCall = null
  isFirstParse.set(false)
  isNotConsume.set(true)
  isUploadFirstToken.set(false)
  isUploadLastToken.set(false)
  answerPosition = 0
  answerId = ""
  isRequest.set(false)
  mRenderStyle = null
  uploadsJob?.cancel(CancellationException("cancelRequest"))
  uploadsJob = null
  // 人文学科相关状态复位
  humanitiesBuffer = null
  humanitiesStarted = false
  humanitiesFirstTokenUploaded = false
  mHumanitiesCategory = null
  LogUtils.debugInfo("流式", "cancelRequest 调用，hash:${_eventSource.hashCode()},${webViewEventsV2.hashCode()}")
 }



 fun checkDoneEvent(streamData: StreamResponseDataV2) {
  // Only the DONE command acts; any other command leaves all state unchanged.
  if (streamData.data.command == CommandType.DONE.value) {
   // 如果是人文学科且缓冲了 content，先处理整文发送
   emitHumanitiesFinishFromBuffer()

   // The done event snapshots _steps at this moment, after the humanities flush was started, so
   // steps appended later are not included.
   val finish = WebViewEventV2.SolveDoneV2(_steps.value)
   this.reportLastToken()
   viewModelScope.launch {
    // Stored before the page hears of the end, so what it reads then is the solved question.
    saveProblemStatus(SolvedProblemStatus.SUCCESS)
    emitEvent(finish)
    LogUtils.debugInfo("流式", "发送 done 事件")
    // isRequest is cleared only after the done event has been emitted or queued.
    isRequest.set(false)
   }
   uploadsJob = null
  }
 }


 /**
  * 根据步骤标题/内容创建对应 WebView
  * @param data 步骤内容
  * @param stepTitle 步骤标题内容
  */
 fun createStepContent(data: String, stepTitle: StepItemV2?) {
  // The content is wrapped in a StringBuilder, which is mutable, so the step's text can later be
  // extended in place.
  val newStep = StepItemV2(StringBuilder().append(data), SectionTypeV2.STEP_BODY)
  // 更新 Flow 列表（原子更新）
  while (true) {
   // Compare-and-set loop: if another thread replaced the list between the read and the set, it
   // retries with the fresh list, so no appended step is lost.
   val currentValue = _steps.value
   val newValue = currentValue + newStep
   if (_steps.compareAndSet(currentValue, newValue)) break
  }
  // The position is read when the coroutine runs, as the last index of the list at that time; for
  // example, the first step gives size 1, so position 0.
  viewModelScope.launch {
   emitEvent(
    WebViewEventV2.SolveCreateWebViewV2(
     stepId = newStep.id,
     isAnswer = false,
     sectionType = newStep.sectionType,
     content = newStep.content.toString(),
     index = _steps.value.size - 1
    )
   )
   // The title update is launched in its own coroutine, only after the create event has been
   // emitted or queued.
   if (stepTitle != null) {
    viewModelScope.launch {
     updateStepTitle(stepTitle, newStep)
    }
   }
  }
  // Runs synchronously, before the launched emit has had a chance to run.
  this.reportFirstToken()

 }


 /**
  * 安全发送事件，支持缓冲机制，确保事件不丢失
  * @param event 要发送的事件
  */
 suspend fun emitEvent(event: WebViewEventV2) {
  LogUtils.debugInfo("流式","发送event:$event，isCollectorReady：${isCollectorReady.get()}")
  // 检查 Collector 是否注册
  if (!isCollectorReady.get()) {
   // 缓冲事件，等待 Collector 就绪后发送
   preEventsQueue.offer(event)
   // Returns without suspending; the event waits in the queue until a later call finds the
   // collector ready.
   return
  }
  // Queued events and the current one are emitted on the same dispatcher, queue first, which keeps
  // their order.
  withContext(emitDispatcher) {
   // 发送缓冲事件
   flushBufferedEventsInternal()
   // 发送当前事件
   _webViewEventV2.emit(event)
  }
  LogUtils.debugInfo("流式","当前event的个数")
 }


 /**
  * Returns the text after the last slash of the trimmed url, or the whole trimmed string if there
  * is none; for example, "a/b/c.png " gives "c.png" and "a/" gives "".
  */
 fun extractLastPathSegment(url: String): String {
  val lastSegment = url.trim().substringAfterLast('/')
  return if (TextUtils.isEmpty(lastSegment)) "" else lastSegment
 }

 /**
  * 人文学科：DONE 时从缓冲里解析完整 JSON 一次性发送
  */
 fun emitHumanitiesFinishFromBuffer() {
  // Without buffered content this returns early and leaves the humanities state untouched.
  val content = humanitiesBuffer ?: return
  // The category picks the key to read; for QUESTION_SINGLE, the object under its typeName is
  // converted by Gson into ArtQuestionSingleInfo.
  when (mHumanitiesCategory) {
   JsonRenderCategory.QUESTION_SINGLE -> {
    val single = try {
     val obj = JSONObject(content)
     val questionObj = obj.getJSONObject(JsonRenderCategory.QUESTION_SINGLE.typeName)
     GsonUtils.fromJson(questionObj.toString(), ArtQuestionSingleInfo::class.java)
    } catch (e: Exception) {
     null
    }
    if (single != null) {
     viewModelScope.launch {
      emitEvent(WebViewEventV2.ArtSingleFinishDataV2(single.data, true))
     }
    }
   }

   JsonRenderCategory.QUESTION_MULTIPLE -> {
    val multi = try {
     val obj = JSONObject(content)
     val questionObj = obj.getJSONObject(JsonRenderCategory.QUESTION_MULTIPLE.typeName)
     GsonUtils.fromJson(questionObj.toString(), ArtQuestionMultipleInfo::class.java)
    } catch (e: Exception) {
     null
    }
    if (multi != null) {
     viewModelScope.launch {
      emitEvent(WebViewEventV2.ArtMoreFinishDataV2(multi.data, true))
     }
    }
   }

   else -> {}
  }
  // 清理缓冲
  humanitiesBuffer = null
  // These resets run for every category, so a second DONE finds no content and returns early.
  humanitiesStarted = false
  humanitiesFirstTokenUploaded = false
  mHumanitiesCategory = null
 }

    /**
     * 在锁内取出缓冲队列中的全部事件，解锁后依次发送到事件流
     */
    suspend fun flushBufferedEventsInternal() {
        var i = 0
        val events = queueMutex.withLock {
            // This return leaves the whole function, not just the lock block, so an empty queue
            // logs nothing.
            if (preEventsQueue.isEmpty()) return
            val size = preEventsQueue.size

            LogUtils.debugInfo("流式", "flushBufferedEventsInternal 开始刷新缓冲区：$size 个事件")

            val list = ArrayList<WebViewEventV2>()
            while (!preEventsQueue.isEmpty()) {
                val event = preEventsQueue.poll()
                if (event != null) {
                    list.add(event)
                }
            }
            list
        }
        // Emitting after the lock is released means queueMutex is never held while events are sent
        // downstream.
        for (event in events) {
            _webViewEventV2.emit(event)
            i++
        }
        LogUtils.debugInfo("流式", "缓冲区刷新完成，共发送 $i 个事件")
    }


    /**
     * 解析图表 JSON 并打包数据
     *
     * @param rawContent 包含图表 JSON 的原始文本
     * @param width 宽度（像素）
     * @param height 高度（像素）
     * @param language 用户语言
     * @return 解析后的 GraphData 的 JSON 字符串（未找到或解析失败时为 null）
     */
    fun parseAndBuildGraphData(
        rawContent: String,
        width: Int,
        height: Int,
        language: String,
        isFullScreen: Boolean = false
    ): String? {
        try {
            // 1. 匹配正则表达式
            val pattern = Regex(GRAPH_REGEX)
            // When there is no graph_data= match, the method returns null without touching Gson.
            val matchResult = pattern.find(rawContent) ?: return null

            // 2. 提取组1：这就是那个纯净的 JSON 字符串
            val jsonString = matchResult.groups[1]?.value ?: return null

            // 3. 转换为对象 (使用 GsonUtils)
            val rawData = GsonUtils.fromJson(jsonString, RawGraphData::class.java)

            // 4. 补全屏幕参数，生成最终对象
            val graphData = GraphData(
                id = "graph_${System.currentTimeMillis()}", // 生成唯一ID
                axisType = rawData.axisType ?: 0,
                coordSystem = CoordSystem.from(rawData.coordSystem),
                commands = rawData.commands,
                latex_expressions = rawData.latex_expressions ?: emptyList(),
                width = width,
                height = height,
                style = "",
                language = language,
                isFullScreen = isFullScreen
            )

            // 5. 转为 JSON 字符串
            return Gson().toJson(graphData)

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * 构建 ABTest 参数字符串：默认测试项加上当前的 ABTest 参数
     */
    fun buildAbTestParams(): String {
        //将如下这些作为默认参数
        val defaultTests = listOf(
            "deepseek_all",
            "TEST_multiple_choice_style_NewB",
            "TEST_Step_Answer",
            "Solve_Graph_Gpt",
            "Test_Android_Reanswer_TestADS",
            "DeepSeek_Ctl_NewB",
            "Test_Android_LocalizationV2_TestB"
        )


        //然后拼接当前的 ABTest 参数
        return defaultTests.joinToString(",") + "," + ABTest.getABTestParams()
    }

    /**
     * 请求问题答案：重置收集状态与缓冲队列后开始请求
     */
    fun questionAnswer(questionId: String, isReenter: Boolean,curAnswerAIType:String) {

        LogUtils.debugInfo("流式",
            "questionAnswer 方法，isHaveRequest：${isHaveRequest} curAnswerAIType:$curAnswerAIType")
        // The old request is cancelled before the flags reset, so the new request starts with an
        // unready collector and an empty buffer.
        cancelRequest()
        isCollectorReady.set(false)//设置收集器未就绪
        preEventsQueue.clear()
        isRequest.set(true)
        startOrResumeInitialAnswer(questionId, isReenter, curAnswerAIType)
    }

    /**
     * 回答问题-多张图片（重试生成答案）
     */
    fun reAnswer(questionId: String, answerId: String, fromAnswerId: String,
                 reAnswerCount: Int, selectedTags: List<String>,
                 userInput: String, imageUris: List<Uri>, solveLanguage: String? = null) {
        LogUtils.debugInfo("流式", "重试生成答案 questionAnswer：fromAnswerId：$fromAnswerId,selectedTags:${selectedTags}")
        // Any earlier pipeline is cancelled, even if its compression or upload is still in
        // progress.
        uploadsJob?.cancel()
        uploadsJob = viewModelScope.launch {
            try {
                //1.记录答案开始生成的时间
                answerStartTimeMap[answerId] = System.currentTimeMillis()

                //2.构建压缩配置并压缩图片
                val options = CompressOptions(
                    1600,
                    1600,
                    800 * 1024L, // 800KB
                    listOf(85, 80, 75, 70),
                    100 * 1024L, // 100KB
                    3
                )
                val compressedFilesFile = ImageCompressManager.compressUris(appContext, imageUris, options).orEmpty()
                // 3. 数据归拢
                val selectTagString = selectedTags.joinToString(",") // selectTags
                //包含所有图片压缩后的本地路径(可能是单张，也可能是多张)
                val imagePathsJson = if (compressedFilesFile.isEmpty()) null else GsonUtils.toJson(compressedFilesFile.map { it.absolutePath })

                attemptRepositoryOrCreate().updateUserInputs(questionId, answerId, selectTagString, userInput, imagePathsJson)

                val compressedFilePaths = compressedFilesFile.map { it.absolutePath }
                val pathUrls = uploadImages(compressedFilePaths)
                FirebaseLogger.logEvent("Solve_Reanswer_Image",
                    mapOf("fromAnswerId" to fromAnswerId, "questionId" to questionId, "answerId" to answerId, "picUrl" to (joinUrlsLimited(pathUrls, 100))))

                reAnswerRequest(questionId, answerId,
                    fromAnswerId, reAnswerCount, selectTagString, userInput, pathUrls, solveLanguage)
            } catch (e: Throwable) {
                // Cancellation is rethrown so that coroutine cancellation propagates. Any other
                // failure is logged with its message and ends the re-answer as a solve error, which
                // skips submitReAnswer and every later step.
                if (e is CancellationException) throw e
                FirebaseLogger.logEvent("image_upload_chain_err", mapOf("error" to (e.message ?: "")))
                sendSolveFailure(e)
            }
        }
    }



    /**
     * 返回已设置的仓库，未设置时新建一个（不保存）
     */
    fun ensureRepository(): SolveyRepository {
        // When repository is null, every call builds a fresh instance and never stores it, so only
        // setInitData leaves a lasting repository behind.
        return repository ?: SolveyRepository(AppDatabase.getDatabase().solvedProblemDao())
    }

    fun setInitData(questionId: String, from:String,questionScan: QuestionScan?, questionPicPath: String){
        this.questionPicPath = questionPicPath
        this.questionScan = questionScan
        this.questionId = questionId
        this.from = from
        // Keeps an injected or earlier repository, so only an unset one is replaced.
        if (repository == null) {
            repository =
                SolveyRepository(AppDatabase.getDatabase().solvedProblemDao())
        }
        // Runs last so the load sees the question ID, source, scan and picture path assigned
        // above.
        loadAnswer()
    }

    fun setLanguageSwitching(isSwitching: Boolean) {
        isLanguageSwitching.set(isSwitching)
        LogUtils.debugInfo("流式", "设置语言切换标志位: $isSwitching")
    }

    /**
     * 多模型切换重新生成答案，包括多语言模式
     * @param questionId 题目ID
     * @param answerId 新的答案ID
     * @param fromAnswerId 原始答案ID
     * @param reAnswerCount 答案位置
     * @param curAnswerAIType 当前答案的AI类型
     * @param solveLanguage 目标语言，为空时从答案记录或题目中获取
     */
    fun reAnswerForMoreAI(
        questionId: String,
        answerId: String,
        fromAnswerId: String,
        reAnswerCount: Int,
        curAnswerAIType: String,
        solveLanguage: String? = null
    ) {
        LogUtils.debugInfo("流式", "多模型重新生成答案 fromAnswerId：$fromAnswerId,curAnswerAIType:$curAnswerAIType")

        // 停止当前请求并标记新请求开始
        cancelRequest()
        isRequest.set(true)
        if (isLanguageSwitching.get()) {
            isLanguageSwitching.set(false)
            LogUtils.debugInfo("流式", "reAnswerForMoreAI: 清除语言切换标志位")
        }

        // 先清空预缓存队列
        preEventsQueue.clear()

        // 记录答案位置
        answerPosition = reAnswerCount

        // 更新当前答案ID
        this.answerId = answerId
        // 通知隐藏重新作答按钮
        LiveEventBus.get("event_hide_re_answer", Boolean::class.java)
            .post(false)
        viewModelScope.launch {
            // Any failure from the database lookups or request building is caught here and
            // reported as a solve error instead of reaching the caller.
            runCatching {
                // 从 repository 获取题目信息
                val problem = ensureRepository().getByQuestionId(questionId)
                // 获取当前答案的solveLanguage：优先从入参获取，其次从answerId对应的answers获取，最后从problem.language获取
                val currentSolveLanguage = solveLanguage ?: run {
                    val answer = attemptRepositoryOrCreate().getByAnswerId(answerId)
                    answer?.solveLanguage?.takeIf { it.isNotEmpty() } ?: getSolveLanguage(problem?.language)
                }
                // Missing problem fields fall back to defaults: subject becomes "math", and token,
                // picture key, question text, category and real subject become empty. solveModel
                // depends only on whether the user is a Plus user.
                val request =  QuestionAnwserRequest(
                    questionId = questionId,
                    fromAnswerId = fromAnswerId,
                    answerId = answerId,
                    pushToken = JPushInterface.getRegistrationID(App.getInstance()),
                    deviceId = UserManager.getUserInfo()?.userId ?: "",
                    subject = problem?.subject ?: "math",
                    solveModel = if (CacheUtil.isPlusUser()) SolveModel.UNLIMITED.type else SolveModel.AD.type,
                    experimental = buildAbTestParams(),
                    pictureKey = problem?.pictureKey ?: "",
                    questionText = problem?.questionText ?: "",
                    // 使用切换目标的语言
                    answerLanguage = currentSolveLanguage,
                    language = currentSolveLanguage,
                    questionCategory = problem?.questionCategory ?: "",
                    realSubject = problem?.realSubject ?: "",
                    answerType = AnswerType.RE_GENERATION.typeName,
                    displayModelId = MoreAIType.toRealValue(curAnswerAIType)
                )

                LogUtils.debugInfo("流式", "多模型重试生成答案，模型类型：$curAnswerAIType")

                postSolveRequest(request, "/solveNowServer/v10/question/modelSolve")
            }.onFailure { e -> sendSolveFailure(e) }
        }
    }

    /**
     * 启动事件流收集并发射
     */
    fun startProcessingEvents() {
        // 标记收集器已就绪
        LogUtils.debugInfo("流式", "startProcessingEvents 开始发送事件流：${isCollectorReady.get()}")
        // Set before the flush is launched, and because the flag is atomic, other threads see the
        // change at once.
        isCollectorReady.set(true)
        viewModelScope.launch(emitDispatcher) {
            // 处理缓存的事件
            flushBufferedEventsInternal()
        }
    }

    /**
     * 按第一个 "\n" 分割，返回其后的内容
     * @param line 输入的字符串
     * @return 第一个换行符之后的内容；不含换行符时返回原字符串，为空则返回空字符串
     */
    fun lastLineOf(line: String?): String {
        // Splitting with limit 2 cuts only at the first newline, so "Q\nx=2\ny=3" returns
        // "x=2\ny=3", "abc" returns "abc" and null yields "".
        return try {
            if (line?.contains("\n") == true) {
                line.split("\n", limit = 2).lastOrNull() ?: ""
            } else {
                line ?: ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
            line ?: ""
        }
    }

    /**
     * 将流式题目标记为已读
     */
    fun updateSolveUnred() {
        viewModelScope.launch {
            // Nothing happens when no question ID has been set.
            val questionId = questionId ?: return@launch
            // With no repository the lookup yields null and nothing is updated. An isStream of
            // null counts as not streaming, so only records with isStream true are marked read.
            val model = repository?.getByQuestionId(questionId)
            if (model != null && model.isStream == true) {
                model.unread = false
                repository?.update(model)
            }
        }
    }

    // ─── 同步方法 ──────────────────────────────────────────────

    /** 检测 JSON 题：含 QUESTION_SINGLE 键 → ART_SINGLE，含 QUESTION_MULTIPLE 键 → ART_MORE */
    fun handleJsonChunk(streamData: StreamResponseDataV2): Boolean {
        // When content is null, the method returns false without trying to parse.
        val content = streamData.data.content ?: return false
        // Any chunk that is not a complete JSON object throws, the exception is swallowed, and the
        // method returns false.
        try {
            val json = JSONObject(content)
            val singleKey = JsonRenderCategory.QUESTION_SINGLE.typeName
            val multipleKey = JsonRenderCategory.QUESTION_MULTIPLE.typeName
            when {
                // The single key is checked first, so an object that holds both keys is treated as
                // QUESTION_SINGLE.
                json.has(singleKey) -> {
                    mRenderStyle = RenderStyleV2.JSON
                    mHumanitiesCategory = JsonRenderCategory.QUESTION_SINGLE
                    humanitiesBuffer = content
                    // Only the first matching chunk reaches this block; later chunks just refresh
                    // the style, category and buffer.
                    if (!humanitiesStarted) {
                        humanitiesStarted = true
                        if (!humanitiesFirstTokenUploaded) {
                            humanitiesFirstTokenUploaded = true
                            reportFirstToken()
                        }
                        if (!isSaveQuestionType.get()) {
                            mCurrentQuestionType = SolveQuestionType.ART_SINGLE
                            updateProblemQuestionType(SolveQuestionType.ART_SINGLE.value)
                            isSaveQuestionType.set(true)
                        }
                    }
                    return true
                }
                json.has(multipleKey) -> {
                    mRenderStyle = RenderStyleV2.JSON
                    mHumanitiesCategory = JsonRenderCategory.QUESTION_MULTIPLE
                    humanitiesBuffer = content
                    if (!humanitiesStarted) {
                        humanitiesStarted = true
                        if (!humanitiesFirstTokenUploaded) {
                            humanitiesFirstTokenUploaded = true
                            reportFirstToken()
                        }
                        if (!isSaveQuestionType.get()) {
                            mCurrentQuestionType = SolveQuestionType.ART_MORE
                            updateProblemQuestionType(SolveQuestionType.ART_MORE.value)
                            isSaveQuestionType.set(true)
                        }
                    }
                    return true
                }
            }
        } catch (_: Exception) { }
        return false
    }

    // ─── 协程方法 ──────────────────────────────────────────────

    fun handleNewStepTitle(data: StreamDataInfoV2) {
        // The text is copied into a new StringBuilder so that later text can be appended to this
        // item.
        val newItem = StepItemV2(StringBuilder().append(data.content), SectionTypeV2.STEP_TITLE)
        // update swaps in a new list with the item added at the end.
        _steps.update { it + newItem }

        // In ONLY_ANSWER mode the title is passed to createStepContent with null instead of
        // sending an append-title event.
        if (mCurRenderType == RenderTypeV2.ONLY_ANSWER) {
            createStepContent(data.content, null)
        } else {
            viewModelScope.launch {
                emitEvent(WebViewEventV2.SolveAppendStepTitleV2(newItem.id, content = data.content))
            }
        }
        reportFirstToken()
    }

    fun handleQuestion(data: StreamDataInfoV2) {
        // Clearing the stored answer here means a new question starts with no final answer carried
        // over.
        finalAnswerItem = null
        val newItem = StepItemV2(StringBuilder().append(data.content), SectionTypeV2.QUESTION)
        _steps.update { it + newItem }

        viewModelScope.launch {
            emitEvent(WebViewEventV2.SolveAppendQuestionV2(
                newItem.id, newItem.sectionType, data.content
            ))
        }
    }

    fun handleFinalAnswer(data: StreamDataInfoV2) {
        // The previous final answer, if any, is emitted before the new one is appended
        finalAnswerItem = _steps.value.firstOrNull { it.sectionType == SectionTypeV2.FINAL_ANSWER }
        viewModelScope.launch {
            finalAnswerItem?.let {
                emitEvent(WebViewEventV2.SolveEmitFinalAnswerV2(it.id, it.sectionType))
            }
        }

        val newItem = StepItemV2(StringBuilder().append(data.content), SectionTypeV2.FINAL_ANSWER)
        _steps.update { it + newItem }
        viewModelScope.launch {
            // The index is computed when the coroutine runs, after the update; with three earlier
            // items, size is 4 and the index is 3, the new item's position.
            emitEvent(WebViewEventV2.SolveCreateWebViewV2(
                newItem.id, true, newItem.sectionType, data.content,
                _steps.value.size - 1
            ))
        }
    }


    /**
     * 标题后的步骤内容创建后，通知 WebView 把标题与该内容关联
     */
    private suspend fun updateStepTitle(stepTitle: StepItemV2, contentStep: StepItemV2) {
        emitEvent(WebViewEventV2.SolveUpdateStepTitleV2(stepTitle.id, contentStep.id))
    }

    /**
     * 最终答案（非纯答案模式）：记录是否已收到标题后的换行
     */
    private fun handleFinalAnswerData(data: StreamDataInfoV2) {
        finalAnswerItem?.shouldAppendContent(data.content)
    }

    /**
     * 读取本题记录并推给 UI
     */
    private fun loadAnswer() {
        val questionId = questionId ?: return
        viewModelScope.launch {
            ensureRepository().getByQuestionId(questionId)?.let { solvedProblem.postValue(it) }
        }
    }

    /**
     * 上传一张图片到预签名地址，成功后记下其 CDN 地址（按文件名）
     */
    suspend fun uploadSingleImage(
        semaphore: Semaphore,
        fileMap: Map<String, File>,
        item: QuestionUploadUrlResultBean,
        contentMD5Map: Map<String, String>,
        results: MutableMap<String, String>,
    ) {
        val file = fileMap[item.fileName] ?: return
        val md5 = contentMD5Map[item.fileName] ?: return
        semaphore.withPermit {
            if (uploadOnePresigned(file, item.url, contentTypeOf(file.name), md5)) {
                results[item.fileName] = item.cdnUrl
            } else {
                throw IOException("Upload failed: ${item.fileName}")
            }
        }
    }
}
