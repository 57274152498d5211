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

import android.util.Base64
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.util.AppUrlConfig
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.bean.QuestionAnwserRequest
import com.jalvofen.panda.data.model.bean.QuestionScan
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.data.repository.local.AnswerAttemptRepository
import com.jalvofen.panda.data.repository.local.SolveyRepository
import com.jalvofen.panda.ui.detail.CommandType
import com.jalvofen.panda.ui.detail.ContentSectionType
import com.jalvofen.panda.ui.detail.JsonRenderCategory
import com.jalvofen.panda.ui.detail.RenderStyleV2
import com.jalvofen.panda.ui.detail.RenderTypeV2
import com.jalvofen.panda.ui.detail.SolveQuestionType
import com.jalvofen.panda.ui.detail.StepItemV2
import com.jalvofen.panda.ui.detail.StreamResponseDataV2
import com.jalvofen.panda.ui.detail.WebViewEventV2
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.sync.Mutex
import okhttp3.Call

class AppResolveDetailViewModelV2 : BaseViewModel() {
    /**
     * Non-greedy pattern, so each graph tag pair is captured separately instead of one match
     * spanning from the first opening tag to the last closing tag.
     */
    private val GRAPH_REGEX = "<graph>(.*?)</graph>"
    private var from: String? = null

    var mCurRenderType: RenderTypeV2? = null
    var mRenderStyle: RenderStyleV2? = null
    private var mCurrentQuestionType: SolveQuestionType? = null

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
    private var answerId: String = ""
    var finalAnswerItem: StepItemV2? = null
    private var currentCall: Call? = null
    private var questionId: String? = null
    private var uploadsJob: Job? = null

    private var solvedProblem = MutableLiveData<SolvedProblem>()
    private var questionPicPath: String? = ""
    private var questionScan: QuestionScan? = null

    var repository: SolveyRepository? = null

    // 多问题模式标识
    private var isMultipleMode: Boolean? = null

    private val isFirstParse = AtomicBoolean(false)
    private val answerStartTimeMap = mutableMapOf<String, Long>()
    private val isNotConsume = AtomicBoolean(true)

    // 所有步骤项列表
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

    private val mutex: Mutex = Mutex()
    private val queueMutex: Mutex = Mutex()
    /**
     * Limits emits to one IO worker at a time, so events are emitted one after another.
     */
    private val emitDispatcher: CoroutineDispatcher = Dispatchers.IO.limitedParallelism(1)
    private val isUploadFirstToken = AtomicBoolean(false)
    private val isUploadLastToken = AtomicBoolean(false)

    // 收集器就绪状态
    private val isCollectorReady = AtomicBoolean(false)

    // 预收集事件队列
    private val preEventsQueue = ConcurrentLinkedQueue<WebViewEventV2>()

    private val PRE_EVENTS_MAX = 512

    // 是否正在请求
    private val isRequest = AtomicBoolean(false)

    //是否正在进行语言切换
    private val isLanguageSwitching = AtomicBoolean(false)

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
        // Built positionally. The question type is stored as its numeric value, or 0 when none has
        // been determined yet.
        val current = SolvedProblem(
            questionId,
            scan.subject,
            questionPicPath,
            null,
            fennevanTime,
            null,
            null,
            questionText,
            null,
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
                AppDatabase.getDatabase().solvedProblemDao().saveSolvedProblem(current)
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
            // Emitting needs a coroutine because the flow can suspend when its buffer is full.
            emitEvent(WebViewEventV2.SolveErrorV2(Exception(contentError)))
        }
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
            appendStreamData(data)
        }

        // Runs for every successful chunk, after its content has been appended.
        onStreamData(streamData)
    }

    /**
     * 重新回答（换一换）
     * @param answerId 新答案ID
     * @param fromAnswerId 换一换原答案ID
     * @param reAnswerCount 换一换次数，作为答案位置
     * @param selectTagString 选中的标签
     * @param userInput 用户输入
     */
    fun reAnswerRequest(questionId: String, answerId: String, fromAnswerId: String, reAnswerCount: Int, selectTagString: String, userInput: String, pathUrls: List<String>, solveLanguage:String) {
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
        viewModelScope.launch { }
    }

    /**
     * Post 请求解题
     */
    fun postSolveRequest(body: QuestionAnwserRequest, requestUrl: String = "/solveNowServer/v10/question/solve") {
        // 构造完整的请求URL
        val url = AppUrlConfig.BASE_API_URL + requestUrl
        // The whole request body is serialized with Gson into a single JSON string.
        val jsonBody = GsonUtils.toJson(body)

        postStream(url, jsonBody, { chunk ->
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
                    onStreamData(streamData)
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

    private fun attemptRepositoryOrCreate(): AnswerAttemptRepository {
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
}
