/*
 * Streams V9 solve answers from a server and turns each line of the response into typed events
 * that are delivered separately for each answerId. The three request methods (solve, reSolve,
 * model/solve) set currentAnswerId, reset the thinking phase and start time, build a JSON or
 * multipart body, cancel the previous call and enqueue a new OkHttp call. A successful response is
 * read line by line on the IO dispatcher. Each line passes through parseAndEmitV9Event, whose
 * dispatchEvent runs persistEvent first and then emits into a replaying SharedFlow that
 * observeAnswerEvents exposes. Per-answer cache maps are drained into the database by
 * saveStreamingDataToDatabase, and the analytics helpers are gated by fromScan and one-shot flags.
 */
package com.jalvofen.panda.ui.detail.v9

import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LanguageUtils
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.analytics.SNAnalytics
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.network.SolveStreamHelper
import com.jalvofen.panda.app.util.ABTest
import com.jalvofen.panda.app.util.AppUrlConfig
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.SolveLanguageConfig
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.data.repository.local.AnswerAttemptRepository
import com.jalvofen.panda.data.repository.local.SolveyRepository
import com.jalvofen.panda.ui.detail.RawGraphData
import com.jalvofen.panda.user.manager.UserManager
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * ViewModel for the V9 answer detail screen. It owns the single active OkHttp call, the parser
 * state shared across lines (isInThinkingPhase, currentIsGraph), the per-answer event flows and
 * caches, and the database writes for finished streams.
 */
class AppResolveDetailViewModelV3 : BaseViewModel() {

    // 数据库相关
    private val database = AppDatabase.getDatabase()

    /**
     * The DAOs are public so callers can query directly; inside this class, reads of answer
     * attempts go through answerAttemptDao and streaming writes go through
     * answerAttemptRepository.
     */
    val solvedProblemDao = database.solvedProblemDao()
    val answerAttemptDao = database.answerAttemptDao()
    /**
     * Used only by updateSolvedProblem for the read-modify-save of a SolvedProblem row.
     */
    private val solvedProblemRepository = SolveyRepository(solvedProblemDao)
    val answerAttemptRepository = AnswerAttemptRepository(answerAttemptDao)

    // 当前正在处理的请求
    private var currentCall: Call? = null
    /**
     * Assigned by each request method and cleared by cleanup.
     */
    private var currentQuestionId: String? = null
    /**
     * Read again at every dispatch rather than captured per call, so events always go to the
     * answer of the latest request. When it is null, parseAndEmitV9Event and emitErrorEvent return
     * without emitting anything.
     */
    private var currentAnswerId: String? = null

    // 每个answerId对应的事件流，确保数据隔离
    private val answerEventFlowMap = mutableMapOf<String, MutableSharedFlow<QuestionEvent>>()

    // 每个answerId对应的思考内容，确保数据隔离
    val thinkingContentMap = mutableMapOf<String, StringBuilder>()
    // 每个answerId对应的答题开始时间
    private val answerStartTimeMap = mutableMapOf<String, Long>()

    // 从非序列化事件中接收的缓存数据
    // 每个answerId对应一个V9QuestionSingle，用于接收数据
    val questionSingleMap = mutableMapOf<String, V9QuestionSingle>()
    // 每个answerId对应一个V9QuestionMultiple，用于接收数据
    val questionMultipleMap = mutableMapOf<String, V9QuestionMultiple>()
    // 每个answerId对应的画图markdown数据，用于接收数据
    val graphMarkdownMap = mutableMapOf<String, StringBuilder>()
    // 每个answerId对应的画图rawGraphData数据，用于接收数据
    val graphDataMap = mutableMapOf<String, RawGraphData>()
    // 每个answerId对应的Markdown内容
    val markdownContentMap = mutableMapOf<String, StringBuilder>()
    // 每个answerId对应的上报标识，标识是否已经上报过
    private val isUploadFirstTokenMap = mutableMapOf<String, Boolean>()
    /**
     * Both token flags are set to false when a request starts and to true once that metric is
     * logged, so a second report for the same answerId returns early until a new request resets
     * the flag.
     */
    private val isUploadLastTokenMap = mutableMapOf<String, Boolean>()

    // 思考阶段状态
    private var isInThinkingPhase = false

    // 标识当前流是否包含graph
    var currentIsGraph = false

    // 标识是否是从扫描进来的（仅扫描后的请求才有值）
    var fromScan = false
        set(fromScan) {
            // The setter keeps the backing field and adds a debug log, so every assignment,
            // including the reset in cleanup, is logged.
            field = fromScan
            LogUtils.debugInfo("v9Tag", "设置 fromScan: $fromScan")
        }

    fun isFromScan(): Boolean = fromScan

    // 标识题目模式（仅扫描后的请求才有值）
    private var isMultipleMode: Boolean? = null

    /**
     * Returns null until setIsMultipleMode is called; cleanup sets it back to null.
     */
    fun getIsMultipleMode(): Boolean? = isMultipleMode

    fun setIsMultipleMode(isMultipleMode: Boolean) {
        this.isMultipleMode = isMultipleMode
        LogUtils.debugInfo("v9Tag", "设置 isMultipleMode: $isMultipleMode")
    }

    // 缓存 questionCategory
    var cachedQuestionCategory: String? = null

    // 缓存 realSubject
    var cachedRealSubject: String? = null

    // 每个answerId对应的thinking耗时
    private val thinkingTimeMap = mutableMapOf<String, Int>()

    /**
     * 构建 JSON 请求体
     */
    fun buildJsonRequestBody(
        questionText: String,
        requestBean: SolveV9RequestBean,
        fromAnswerId: String? = null
    ): RequestBody {
        // Builds the body sent when the question is typed text. Required fields are always
        // written, while optional fields appear only when non-null. For example, a null
        // fromAnswerId leaves the key out, and an empty multiPictureKey list adds nothing. The
        // field set mirrors buildMultipartRequestBody, so the server receives the same names in
        // both formats.
        val jsonObject = JSONObject().apply {
            put("questionId", requestBean.questionId)
            put("answerId", requestBean.answerId)
            put("answerLanguage", requestBean.answerLanguage)
            put("answerStyle", requestBean.answerStyle)
            put("solveModel", requestBean.solveModel)
            // The same comma-joined string is sent in both body formats; see
            // getExperimentalParams.
            put("experimental", getExperimentalParams())
            // fromAnswerId 不为空时才添加
            if (fromAnswerId != null) {
                put("fromAnswerId", fromAnswerId)
            }
            // The questionText argument is what gets sent here; requestBean.questionText is not
            // read by this builder.
            put("questionText", questionText)
            requestBean.instructions?.let { put("instructions", it) }
            requestBean.pictureKey?.let { put("pictureKey", it) }
            requestBean.isResumingQuestion?.let { put("isResumingQuestion", it) }
            requestBean.displayModelId?.let { put("displayModelId", it) }
            requestBean.pushToken?.let { put("pushToken", it) }
            requestBean.adid?.let { put("adid", it) }
            requestBean.deviceId?.let { put("deviceId", it) }
            put("curLanguage", requestBean.curLanguage)
            put("language", requestBean.language)
            put("system", requestBean.system)
            put("appVersion", requestBean.appVersion)
            requestBean.systemLanguage?.let { put("systemLanguage", it) }

            // 添加多图参数
            requestBean.multiPictureKey?.let { keys ->
                if (keys.isNotEmpty()) {
                    // In the JSON body the keys go in as a real JSON array, for example
                    // ["k1","k2"], and not as a string.
                    val jsonArray = JSONArray()
                    keys.forEach { key -> jsonArray.put(key) }
                    put("multiPictureKey", jsonArray)
                }
            }
        }
        // The body is serialised once into a UTF-8 JSON string with an explicit application/json
        // content type.
        return jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    }

    /**
     * 清理数据和请求
     */
    fun cleanup() {
        // Cancelling ends the old stream's reading, and clearing currentAnswerId drops a line of it
        // that is already being parsed.
        currentCall?.cancel()
        // Nulling the fields after cancel means a later request method starts without a reference
        // to the dead call.
        currentCall = null
        currentQuestionId = null
        currentAnswerId = null
        // Locked because getAnswerEventFlow may run on several IO threads at once. Dropping the
        // flows means a later observeAnswerEvents call gets a fresh flow with no replayed history,
        // and collectors still attached to an old flow receive nothing more.
        synchronized(answerEventFlowMap) { answerEventFlowMap.clear() }
        answerStartTimeMap.clear()
        isUploadFirstTokenMap.clear()
        isUploadLastTokenMap.clear()
        // clearCaches covers the six content maps only; thinkingTimeMap and the flags are cleared
        // by the neighbouring lines.
        clearCaches()
        thinkingTimeMap.clear()
        isInThinkingPhase = false
        currentIsGraph = false
        // Goes through the property setter, so the reset is logged too.
        fromScan = false
        isMultipleMode = null
        cachedQuestionCategory = null
        cachedRealSubject = null
        LogUtils.debugInfo("v9Tag", "清理 ViewModel 数据和请求")
    }

    /**
     * 清理指定 answerId 的事件流
     *
     * @param answerId 答案ID
     */
    fun clearAnswerEventFlow(answerId: String) {
        // The next getAnswerEventFlow call for this id creates a new, empty flow, so events
        // emitted before the removal are not replayed to new observers.
        synchronized(answerEventFlowMap) { answerEventFlowMap.remove(answerId) }
        LogUtils.debugInfo("v9Tag", "清理 answerId 的事件流: $answerId")
    }

    /**
     * 构建 Multipart 请求体
     * @param imagePath 图片路径
     * @param requestBean 请求参数对象
     * @param fromAnswerId 在更多AI光速解题(reSolve)时使用，指向被替换答案的ID
     */
    fun buildMultipartRequestBody(
        imagePath: String,
        requestBean: SolveV9RequestBean,
        fromAnswerId: String? = null
    ): RequestBody {
        val imageFile = File(imagePath)
        // asRequestBody streams the file when OkHttp writes the request, so the file must still
        // exist at send time, not only when this method runs.
        val fileBody = imageFile.asRequestBody("image/*".toMediaTypeOrNull())
        val filePart = MultipartBody.Part.createFormData("files[]", imageFile.name, fileBody)

        val multipartBuilder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addPart(filePart)

        // Text fields are added after the image part, so the image is the first part of the form.
        multipartBuilder.addFormDataPart("questionId", requestBean.questionId)
        multipartBuilder.addFormDataPart("answerId", requestBean.answerId)
        multipartBuilder.addFormDataPart("answerLanguage", requestBean.answerLanguage)
        multipartBuilder.addFormDataPart("answerStyle", requestBean.answerStyle)
        multipartBuilder.addFormDataPart("solveModel", requestBean.solveModel)
        multipartBuilder.addFormDataPart("experimental", getExperimentalParams())
        // fromAnswerId 不为空时才添加
        if (fromAnswerId != null) {
            multipartBuilder.addFormDataPart("fromAnswerId", fromAnswerId)
        }
        // Unlike the JSON builder, questionText here comes from requestBean and is optional.
        requestBean.questionText?.let { multipartBuilder.addFormDataPart("questionText", it) }
        requestBean.instructions?.let { multipartBuilder.addFormDataPart("instructions", it) }
        requestBean.pictureKey?.let { multipartBuilder.addFormDataPart("pictureKey", it) }
        requestBean.isResumingQuestion?.let { multipartBuilder.addFormDataPart("isResumingQuestion", it) }
        requestBean.displayModelId?.let { multipartBuilder.addFormDataPart("displayModelId", it) }
        requestBean.pushToken?.let { multipartBuilder.addFormDataPart("pushToken", it) }
        requestBean.adid?.let { multipartBuilder.addFormDataPart("adid", it) }
        requestBean.deviceId?.let { multipartBuilder.addFormDataPart("deviceId", it) }
        multipartBuilder.addFormDataPart("curLanguage", requestBean.curLanguage)
        multipartBuilder.addFormDataPart("language", requestBean.language)
        multipartBuilder.addFormDataPart("system", requestBean.system)
        multipartBuilder.addFormDataPart("appVersion", requestBean.appVersion)
        requestBean.systemLanguage?.let { multipartBuilder.addFormDataPart("systemLanguage", it) }

        // 添加多图参数
        requestBean.multiPictureKey?.let { keys ->
            if (keys.isNotEmpty()) {
                val jsonArray = JSONArray()
                keys.forEach { key -> jsonArray.put(key) }
                // A multipart field can only carry text, so the keys are sent as the JSON text of
                // the array, for example ["k1","k2"].
                multipartBuilder.addFormDataPart("multiPictureKey", jsonArray.toString())
            }
        }

        return multipartBuilder.build()
    }

    /**
     * 清除所有answerId的缓存
     * 包括：Thinking、Single、Multiple、Graph、Markdown
     */
    fun clearCaches() {
        // 清空所有缓存
        thinkingContentMap.clear()
        // Clears the entries of every answerId, not just the current one; streamSolveV9ModelData
        // instead removes only its own answer's entries.
        questionSingleMap.clear()
        questionMultipleMap.clear()
        graphMarkdownMap.clear()
        graphDataMap.clear()
        markdownContentMap.clear()
    }

    /**
     * 分发事件到对应的answerId
     */
    suspend fun dispatchEvent(questionId: String, answerId: String, event: SolveDetailV9Event) {
        // 持久化事件
        persistEvent(questionId, answerId, event)

        // 分发到对应的answerId事件流
        val flow = getAnswerEventFlow(answerId)
        // Emission happens only after persistEvent has returned, so an observer never sees an
        // event before its persistence step has run. The flow's buffer is effectively unbounded,
        // so emit does not wait for slow collectors.
        flow.emit(QuestionEvent(questionId, answerId, event))
    }

    /**
     * 获取答案开始时间
     */
    fun getAnswerStartTime(answerId: String): Long? {
        // Null if no request has started for this answerId since the last cleanup.
        return answerStartTimeMap[answerId]
    }

    /**
     * 获取思考内容
     */
    fun getThinkingContent(answerId: String): String {
        // Returns an empty string when nothing is recorded for the answer.
        return thinkingContentMap[answerId]?.toString() ?: ""
    }

    /**
     * 保存思考耗时
     */
    fun saveThinkingTime(answerId: String, thinkingTime: Int) {
        // The value is stored in seconds, as the log shows, and is kept until cleanup.
        thinkingTimeMap[answerId] = thinkingTime
        LogUtils.debugInfo("JetpackMvvm", "保存thinking时间: answerId=$answerId, time=${thinkingTime}秒")
    }

    /**
     * 获取思考耗时
     */
    fun getThinkingTime(answerId: String): Int? {
        return thinkingTimeMap[answerId]
    }

    /**
     * 发送错误事件到对应的answerId
     * 用于在网络请求异常或未捕获异常时通知UI层
     */
    fun emitErrorEvent(
        questionId: String,
        throwable: Throwable,
        errorType: SolveDetailV9Event.ErrorEvent.ErrorType = SolveDetailV9Event.ErrorEvent.ErrorType.CLIENT_ERROR
    ) {
        // The coroutine runs on the ViewModel's main scope and reads currentAnswerId when it runs,
        // not when emitErrorEvent is called. If no answer is active by then, the error is dropped.
        viewModelScope.launch {
            val answerId = currentAnswerId ?: return@launch

            val errorEvent = SolveDetailV9Event.ErrorEvent(
                error = throwable,
                message = throwable.message,
                errorType = errorType
            )
            dispatchEvent(questionId, answerId, errorEvent)
        }
    }

    /**
     * 观察answerId的事件流
     */
    fun observeAnswerEvents(answerId: String): Flow<SolveDetailV9Event> {
        // All calls for the same answerId share one underlying flow. Because every event is
        // replayed, an observer that subscribes after the stream began still receives everything
        // from the first event on.
        return getAnswerEventFlow(answerId).map { it.event }
    }

    /**
     * 持久化事件
     */
    private suspend fun persistEvent(questionId: String, answerId: String, event: SolveDetailV9Event) =
        withContext(Dispatchers.IO) {
            // persistEventWork runs on the IO dispatcher, and dispatchEvent suspends until it
            // finishes.
            persistEventWork(event, questionId, answerId)
        }

    private fun getExperimentalParams(): String {
        // A fixed list of flag names is joined with commas and the ABTest parameters are appended
        // last. The final literal has no trailing comma, so the separator is added before the AB
        // string.
        val experimental = "geomery_group," +
                "crop_manul_crop_confirm," +
                "And_OCR_rec_B," +
                "DeepSeek_Ctl_NewB," +
                "Test_Android_LocalizationV2_TestB," +
                "deepseek_all," +
                "TEST_multiple_choice_style_NewB," +
                "TEST_Step_Answer," +
                "Solve_Graph_Gpt," +
                "Test_Android_Reanswer_TestADS," +
                "DeepSeek_Ctl_NewB," +
                "Test_Android_LocalizationV2_TestB" +
                "," + ABTest.getABTestParams()
        return experimental
    }

    /**
     * 获取访问指定answerId的事件流
     */

    private fun getAnswerEventFlow(answerId: String): MutableSharedFlow<QuestionEvent> {
        // getOrPut runs under the lock, so two threads asking for the same id get the same flow
        // instance. Replay is set to Int.MAX_VALUE, so every event is kept until the entry is
        // removed by clearAnswerEventFlow or cleanup.
        return synchronized(answerEventFlowMap) {
            answerEventFlowMap.getOrPut(answerId) {
                // 重放全部事件，无界缓冲，SUSPEND策略
                MutableSharedFlow(
                    replay = Int.MAX_VALUE,
                    extraBufferCapacity = Int.MAX_VALUE,
                    onBufferOverflow = BufferOverflow.SUSPEND
                )
            }
        }
    }

    /**
     * 问题事件数据类
     */
    data class QuestionEvent(
        val questionId: String,
        val answerId: String,
        val event: SolveDetailV9Event
    )

    /**
     * 解析并发送V9事件
     */
    suspend fun parseAndEmitV9Event(questionId: String, line: String) {
        /**
         * Blank separator lines between records are ignored before any parsing is attempted.
         */
        if (line.isBlank()) return
        LogUtils.debugInfo("v9Tag", "收到数据: $line")

        try {
            // Each line must hold one whole JSON object. A malformed line throws into the catch at
            // the end, is logged, and the stream continues with the next line.
            val response = GsonUtils.fromJson(line, V9StreamResponse::class.java)

            // Server-side failure. The message prefers data.content; with no data, a statusCode of
            // N gives "Server error: N".
            if (!response.isSuccess) {
                val message = response.data?.content ?: "Server error: ${response.statusCode}"
                LogUtils.debugInfo("v9Tag", "收到服务端错误响应: statusCode=${response.statusCode}, message=$message")

                // 向UI层发送错误事件
                val currentAnswerId = currentAnswerId ?: return
                // The ErrorEvent carries SERVER_ERROR together with statusCode, contentSection and
                // the data's errorCode, passed on as ocrErrorCode.
                val errorEvent = SolveDetailV9Event.ErrorEvent(
                    error = IOException("Server error: ${response.statusCode}"),
                    message = message,
                    errorType = SolveDetailV9Event.ErrorEvent.ErrorType.SERVER_ERROR,
                    statusCode = response.statusCode,
                    contentSection = response.data?.contentSection,
                    ocrErrorCode = response.data?.errorCode
                )
                dispatchEvent(questionId, currentAnswerId, errorEvent)
                // Only this line stops here; later lines of the same stream are still parsed.
                return
            }

            // 检查数据
            if (response.data == null) {
                // data 为 null，跳过事件处理
                return
            }

            // Copied to a local so the null check above smart-casts for the rest of the method.
            val data = response.data

            // 1. 预处理：thinking阶段，空content表示思考阶段开始
            if (data.contentSection == "thinking") {
                if (!data.content.isNullOrEmpty()) {
                    val currentAnswerId = currentAnswerId ?: return
                    val thinkingEvent = parseThinkingEvent(data.content)
                    if (thinkingEvent != null) {
                        dispatchEvent(questionId, currentAnswerId, thinkingEvent)
                    }
                    return
                }
                isInThinkingPhase = true
                LogUtils.debugInfo("v9Tag", "Thinking阶段开始: hasFinalAnswer=${data.hasFinalAnswer}")
                return
            }

            // 检测solving阶段，结束思考状态；空content表示solving阶段开始
            if (data.contentSection == "solving") {
                // Any solving line ends the thinking phase. An empty one is sent as a data-less
                // SolvingCompleteEvent marking the start of solving, while one with content falls
                // through to the solving branch of the when.
                isInThinkingPhase = false
                if (data.content.isNullOrEmpty()) {
                    LogUtils.debugInfo("v9Tag", "Solving阶段开始，思考阶段结束")
                    val currentAnswerId = currentAnswerId ?: return
                    val solvingCompleteEvent = SolveDetailV9Event.SolvingEvent.SolvingCompleteEvent()
                    dispatchEvent(questionId, currentAnswerId, solvingCompleteEvent)
                    return
                }
            }

            // 2. 识别事件类型
            val event: SolveDetailV9Event? = when {
                // Error 事件
                data.command == "error" || data.contentSection == "error" -> {
                    // Branches are tested in order. An error command or section wins over done,
                    // done over init, and the typed sections over the fallbacks for lines with no
                    // contentSection. Error and done both also close the thinking phase.
                    isInThinkingPhase = false
                    val message = data.content ?: "Unknown error"
                    LogUtils.debugInfo("v9Tag", "收到Error事件: $message")
                    SolveDetailV9Event.ErrorEvent(error = IOException(message), message = message)
                }

                // Done 事件
                data.command == "done" -> {
                    isInThinkingPhase = false
                    LogUtils.debugInfo("v9Tag", "收到Done事件")
                    SolveDetailV9Event.DoneEvent()
                }

                // Init 事件处理
                data.type == "init" -> {
                    // A missing renderStyle defaults to "v9".
                    SolveDetailV9Event.InitEvent(renderStyle = data.renderStyle ?: "v9")
                }

                // OCR 事件（仅处理 JSON 格式）
                data.contentSection == "ocr" && V9EventType.ContentSectionType.isJson(data.contentSectionType) -> {
                    // OCR is decoded only when isJson accepts the contentSectionType. An "ocr"
                    // line of any other type reaches the final else branch and is logged as
                    // unknown.
                    parseOcrEvent(data.content)
                }

                // QuestionType 事件（仅处理 JSON 格式）
                data.contentSection == "questionType" && V9EventType.ContentSectionType.isJson(data.contentSectionType) -> {
                    parseQuestionTypeEvent(data.content)
                }

                // 解析solving阶段事件
                data.contentSection == "solving" -> {
                    // currentIsGraph is passed so that markdown is treated as a graph answer even
                    // when the line has no graph tag.
                    parseSolvingEvent(data.content, data.contentType, data.contentSectionType, currentIsGraph)
                }

                // contentSection 缺失时的兜底逻辑
                data.contentSection.isNullOrEmpty() && data.command != "done" && !isInThinkingPhase -> {
                    // A line with no contentSection, outside the thinking phase, counts as solving
                    // when it is typed json or markdown, or when its content holds one of the four
                    // solving keys; otherwise it yields no event.
                    if (data.contentType == "json" || isSolvingContent(data.content) ||
                        data.contentType == "markdown") {
                        parseSolvingEvent(data.content, data.contentType, data.contentSectionType, currentIsGraph)
                    } else {
                        null
                    }
                }

                // 解析thinking阶段事件（使用isInThinkingPhase标记）
                data.contentSection.isNullOrEmpty() && isInThinkingPhase || data.command == "done" -> {
                    // Only content whose first component is question_thinking becomes a
                    // ThinkingEvent. isThinkingContent and parseThinkingEvent each decode the same
                    // JSON.
                    if (isThinkingContent(data.content)) {
                        parseThinkingEvent(data.content)
                    } else {
                        null
                    }
                }

                // 未知事件
                else -> {
                    // Unknown lines are logged with the phase flag and produce no event.
                    LogUtils.debugInfo("v9Tag", "未知事件类型: command=${data.command}, type=${data.type}, contentSection=${data.contentSection}, isInThinkingPhase=$isInThinkingPhase")
                    null
                }
            }

            // 3. 发送事件
            if (event != null) {
                // 使用动态获取当前answerId的方式
                val currentAnswerId = currentAnswerId ?: return
                // The target answerId is looked up at this moment, so a line finished after
                // cleanup is dropped.
                dispatchEvent(questionId, currentAnswerId, event)
            }
        } catch (e: Exception) {
            // Coroutine cancellation must propagate, so it is rethrown instead of being logged
            // like a parse failure.
            if (e is CancellationException) throw e
            LogUtils.debugInfo("v9Tag", "解析V9事件失败: $line, error: ${e.message}")
        }
    }

    /**
     * 解析OCR事件
     * @param content JSON格式的消息内容
     * @return OCR事件，如果解析失败返回null
     */
    fun parseOcrEvent(content: String?): SolveDetailV9Event? {
        // The whole content is decoded straight into OcrEvent; empty content or a decode error
        // gives null, and no event is sent.
        if (content.isNullOrEmpty()) return null

        return try {
            GsonUtils.fromJson(content, SolveDetailV9Event.OcrEvent::class.java)
        } catch (e: Exception) {
            LogUtils.debugInfo("v9Tag", "解析OCR事件失败: $content, error: ${e.message}")
            null
        }
    }

    /**
     * 解析QuestionType事件
     * @param content JSON格式的消息内容
     * @return QuestionType事件，如果解析失败返回null
     */
    fun parseQuestionTypeEvent(content: String?): SolveDetailV9Event? {
        // Same approach as parseOcrEvent: a direct decode into QuestionTypeEvent, with null on
        // empty input or any decode error.
        if (content.isNullOrEmpty()) return null

        return try {
            GsonUtils.fromJson(content, SolveDetailV9Event.QuestionTypeEvent::class.java)
        } catch (e: Exception) {
            LogUtils.debugInfo("v9Tag", "解析QuestionType事件失败: $content, error: ${e.message}")
            null
        }
    }

    /**
     * 解析Solving事件
     * @param content JSON格式的消息内容或Markdown格式的消息内容
     * @param contentType 内容类型: "json" 或 "markdown"
     * @param contentSectionType solving阶段的内容格式，详见V9EventType.ContentSectionType
     * @param isGraph 是否是图片题目答案
     * @return Solving事件，如果解析失败返回null
     */
    fun parseSolvingEvent(content: String?, contentType: String?, contentSectionType: String?, isGraph: Boolean): SolveDetailV9Event? {
        // Empty content never produces an event. In the JSON path the first matching key decides
        // the result, in the order final_answer, questions_step_style, question_single,
        // question_multiple. If no key matches or decoding throws, control falls through to the
        // markdown check, so JSON content whose contentSectionType is markdown is returned as
        // plain markdown text.
        if (content.isNullOrEmpty()) return null

        // 处理 JSON 格式内容，无法识别时继续按 Markdown 处理
        if (contentType == "json") {
            try {
                // Decoded only to test for keys. Content that is not a JSON object throws into the
                // catch below.
                val jsonMap = GsonUtils.fromJson(content, Map::class.java)
                when {
                    // final_answer and questions_step_style both decode the whole content as
                    // V9SolvingData inside a SolvingCompleteEvent.
                    jsonMap?.containsKey("final_answer") == true -> {
                        val solvingData = GsonUtils.fromJson(content, V9SolvingData::class.java)
                        return SolveDetailV9Event.SolvingEvent.SolvingCompleteEvent(solvingData)
                    }
                    jsonMap?.containsKey("questions_step_style") == true -> {
                        val solvingData = GsonUtils.fromJson(content, V9SolvingData::class.java)
                        return SolveDetailV9Event.SolvingEvent.SolvingCompleteEvent(solvingData)
                    }
                    jsonMap?.containsKey("question_single") == true -> {
                        val questionSingleJson = jsonMap["question_single"] as? Map<*, *>
                        // The nested object is written back to JSON and decoded as the typed
                        // class. For example, {"question_single":{...}} yields a
                        // SolvingQuestionSingleEvent built from the inner object only.
                        val questionSingleJsonStr = GsonUtils.toJson(questionSingleJson)
                        val questionSingle = GsonUtils.fromJson(questionSingleJsonStr, V9QuestionSingle::class.java)
                        return SolveDetailV9Event.SolvingEvent.SolvingQuestionSingleEvent(questionSingle)
                    }
                    jsonMap?.containsKey("question_multiple") == true -> {
                        val questionMultipleJson = jsonMap["question_multiple"] as? Map<*, *>
                        val questionMultipleJsonStr = GsonUtils.toJson(questionMultipleJson)
                        val questionMultiple = GsonUtils.fromJson(questionMultipleJsonStr, V9QuestionMultiple::class.java)
                        return SolveDetailV9Event.SolvingEvent.SolvingQuestionMultipleEvent(questionMultiple)
                    }
                    else -> {
                        // There is no return here, so unrecognised JSON still reaches the markdown
                        // check below.
                        LogUtils.debugInfo("v9Tag", "未知Solving事件格式: content=$content")
                    }
                }
            } catch (e: Exception) {
                LogUtils.debugInfo("v9Tag", "解析Solving事件失败: $content, error: ${e.message}")
            }
        }

        // 处理 Markdown 格式内容
        if (contentType == "markdown" || V9EventType.ContentSectionType.isMarkdown(contentSectionType)) {
            // The lazy match stops at the first closing tag. Without DOT_ALL, the dot does not
            // cross line breaks, so a tag whose JSON spans lines is not matched.
            val graphRegex = "<graph>(.*?)</graph>".toRegex()
            val graphMatch = graphRegex.find(content)

            // Example: "A <graph>{..}</graph> B" gives the markdown "A  B", where only the ends
            // are trimmed, plus RawGraphData from the first tag. Every tag is stripped, but only
            // the first tag's JSON is decoded.
            if (graphMatch != null || isGraph) {
                val graphJsonData = graphMatch?.groups?.get(1)?.value
                val markdownContent = content.replace(graphRegex, "").trim()

                // rawGraphData is null when the graph path was chosen only by isGraph or when the
                // tag's JSON fails to decode. The graph event is still sent.
                val rawGraphData = graphJsonData?.let {
                    try {
                        GsonUtils.fromJson(it, RawGraphData::class.java)
                    } catch (e: Exception) {
                        LogUtils.debugInfo("v9Tag", "解析graph数据失败: $it, error: ${e.message}")
                        null
                    }
                }

                return SolveDetailV9Event.SolvingEvent.SolvingGraphEvent(markdownContent, rawGraphData)
            }

            // 纯Markdown内容，不包含graph标签
            return SolveDetailV9Event.SolvingEvent.SolvingMarkdownEvent(content)
        }

        // Neither a json nor a markdown type applies, so no event is produced.
        LogUtils.debugInfo("v9Tag", "未知contentType: $contentType, contentSectionType: $contentSectionType, content=$content")
        return null
    }

    /**
     * 检查solving阶段的内容是否包含final_answer字段、questions_step_style字段、question_single字段、question_multiple字段
     * @param content JSON格式的消息内容
     * @return 是否包含final_answer、questions_step_style、question_single或question_multiple字段
     */
    fun isSolvingContent(content: String?): Boolean {
        // True only for a JSON object with at least one of the four keys that parseSolvingEvent
        // recognises; any decode failure counts as false.
        if (content.isNullOrEmpty()) return false
        return try {
            val jsonMap = GsonUtils.fromJson(content, Map::class.java)
            jsonMap?.containsKey("final_answer") == true ||
            jsonMap?.containsKey("questions_step_style") == true ||
            jsonMap?.containsKey("question_single") == true ||
            jsonMap?.containsKey("question_multiple") == true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 检查thinking阶段的内容是否包含question_thinking组件
     * @param content JSON格式的消息内容
     * @return 是否包含question_thinking组件
     */
    fun isThinkingContent(content: String?): Boolean {
        // Only the first component is checked; later components never make content count as
        // thinking.
        if (content.isNullOrEmpty()) return false
        return try {
            val thinkingData = GsonUtils.fromJson(content, V9ThinkingComponentsData::class.java)
            val firstComponent = thinkingData?.components?.firstOrNull()
            firstComponent?.componentType == "question_thinking"
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 解析Thinking事件
     * @param content JSON格式的消息内容
     * @return Thinking事件，如果解析失败返回null
     */
    fun parseThinkingEvent(content: String?): SolveDetailV9Event? {
        // Returns null for empty content, for a first component that is not question_thinking, or
        // for a decode failure. A missing thinking text becomes "", and componentId is passed
        // through unchanged.
        if (content.isNullOrEmpty()) return null

        return try {
            val thinkingData = GsonUtils.fromJson(content, V9ThinkingComponentsData::class.java)

            // 提取第一个component并检查类型
            val firstComponent = thinkingData.components?.firstOrNull()

            if (firstComponent?.componentType == "question_thinking") {
                val thinking = firstComponent.data?.thinking ?: ""
                val componentId = firstComponent.componentId
                SolveDetailV9Event.ThinkingEvent(thinking, componentId)
            } else {
                LogUtils.debugInfo("v9Tag", "Thinking事件格式异常: componentType=${firstComponent?.componentType}")
                null
            }
        } catch (e: Exception) {
            LogUtils.debugInfo("v9Tag", "解析Thinking事件失败: $content, error: ${e.message}")
            null
        }
    }

    /* ==================================== 流式请求和解析response并发送监听 ==================================== */

    /**
     * 更多AI光速解题 - 重新解答（基于已有答案）
     * @param questionId 问题ID
     * @param answerId 新创建的答案ID
     * @param fromAnswerId 来源答案ID（被替换的答案）
     * @param modelId 模型ID
     * @param imagePath 保存后的图片路径
     * @param problem 已保存的题目数据
     * @param solveLanguage 解题语言（可选）
     */
    fun reAnswerForMoreAI(
        questionId: String,
        answerId: String,
        fromAnswerId: String,
        modelId: String,
        imagePath: String?,
        problem: SolvedProblem?,
        solveLanguage: String? = null
    ) {
        // Runs on the IO dispatcher because runReAnswerForMoreAI may read answer attempts from the
        // database before it builds the request.
        viewModelScope.launch(Dispatchers.IO) {
            runReAnswerForMoreAI(
                solveLanguage = solveLanguage,
                questionId = questionId,
                answerId = answerId,
                problem = problem,
                modelId = modelId,
                imagePath = imagePath,
                fromAnswerId = fromAnswerId
            )
        }
    }

    /**
     * 发送 reSolve 请求
     */
    fun streamReSolveV9Data(
        imagePath: String?,
        questionText: String?,
        requestBean: SolveV9RequestBean,
        fromAnswerId: String  // 必须参数
    ) {
        // reSolve flow: the same steps as streamSolveV9Data, but it posts to the reSolve endpoint
        // and always sends fromAnswerId.
        val questionId = requestBean.questionId
        val answerId = requestBean.answerId

        // 更新当前ID（使用reSolve接口的入参）
        currentQuestionId = questionId
        // The new ids are set before the previous call is cancelled below.
        currentAnswerId = answerId

        // 重置思考阶段状态
        isInThinkingPhase = false

        // 清除缓存数据
        clearCaches()

        // 记录答题开始时间
        answerStartTimeMap[answerId] = System.currentTimeMillis()
        // 初始化上报标识，准备上报
        isUploadFirstTokenMap[answerId] = false
        // Together with the start time, these flags let uploadFirstToken and uploadLastToken each
        // report once for this answer.
        isUploadLastTokenMap[answerId] = false

        // 构建reSolve接口的URL
        val url = AppUrlConfig.BASE_API_URL + "/solveNowServer/v9/question/reSolve"

        // 构建请求体（使用 fromAnswerId 参数）
        val requestBody = if (!questionText.isNullOrEmpty()) {
            // Typed text takes priority here: when questionText is non-empty, the JSON body is
            // used even if the image file exists.
            buildJsonRequestBody(questionText, requestBean, fromAnswerId)
        } else if (imagePath != null && File(imagePath).exists()) {
            buildMultipartRequestBody(imagePath, requestBean, fromAnswerId)
        } else {
            // With neither input, an error is emitted and nothing is sent. currentAnswerId has
            // already been set, so the error goes to this answer.
            emitErrorEvent(questionId, IllegalArgumentException("imagePath和questionText不能同时为空"))
            return
        }

        // Every endpoint is called with POST.
        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()

        // 取消之前的请求
        currentCall?.cancel()

        // 保存当前请求
        currentCall = SolveStreamHelper.getV9OkHttpClient().newCall(request)

        // The Firebase Performance wrapper enqueues the call so its network metrics are recorded.
        // The callbacks run on an OkHttp thread, not the main thread.
        currentCall?.let {
            FirebasePerfOkHttpClient.enqueue(it, object : Callback {
                // OkHttp also reports a cancelled call here (cancelled by a later request or by
                // cleanup); that is no error.
                override fun onFailure(call: Call, e: IOException) {
                    if (call.isCanceled()) return
                    emitErrorEvent(questionId, e, SolveDetailV9Event.ErrorEvent.ErrorType.CLIENT_ERROR)
                }

                override fun onResponse(call: Call, response: Response) {
                    // A non-2xx status becomes a CLIENT_ERROR event, and the response is closed
                    // because its body will never be read.
                    if (!response.isSuccessful) {
                        emitErrorEvent(
                            questionId,
                            IOException("Unexpected code ${response.code}: ${response.message}"),
                            SolveDetailV9Event.ErrorEvent.ErrorType.CLIENT_ERROR
                        )
                        response.close()
                        return
                    }
                    // 开始流式输出
                    viewModelScope.launch(Dispatchers.IO) {
                        // The stream is read in a coroutine on the IO dispatcher so that
                        // parseAndEmitV9Event can suspend while persisting and emitting each line.
                        onResponseReSolveV9(call, response, questionId)
                    }
                }
            })
        }
    }

    /**
     * 发送新题
     * @param imagePath 本地图片路径（文本输入时为null）
     * @param questionText 文本问题（拍照和剪切时为null）
     */
    fun streamSolveV9Data(
        imagePath: String?,
        questionText: String?,
        requestBean: SolveV9RequestBean
    ) {
        // New-question flow: the same steps as streamReSolveV9Data, without fromAnswerId and with
        // the solve endpoint.
        val questionId = requestBean.questionId
        val answerId = requestBean.answerId

        // 更新当前ID（使用solve接口的入参）
        currentQuestionId = questionId
        currentAnswerId = answerId

        isInThinkingPhase = false
        // 清除缓存数据
        clearCaches()
        // 记录答题开始时间
        answerStartTimeMap[answerId] = System.currentTimeMillis()
        // 初始化上报标识，准备上报
        isUploadFirstTokenMap[answerId] = false
        isUploadLastTokenMap[answerId] = false

        // 构建solve接口的URL
        val url = AppUrlConfig.BASE_API_URL + "/solveNowServer/v9/question/solve"

        // 构建请求体
        val requestBody = if (!questionText.isNullOrEmpty()) {
            // Typed text takes priority over the image, as in the reSolve flow.
            buildJsonRequestBody(questionText, requestBean)
        } else if (imagePath != null && File(imagePath).exists()) {
            buildMultipartRequestBody(imagePath, requestBean)
        } else {
            emitErrorEvent(questionId, IllegalArgumentException("imagePath和questionText不能同时为空"))
            return
        }

        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()

        // 取消之前的请求
        currentCall?.cancel()

        // 保存当前请求
        currentCall = SolveStreamHelper.getV9OkHttpClient().newCall(request)

        currentCall?.let {
            // Callback handling matches streamReSolveV9Data: a cancelled call is ignored, and a
            // non-2xx status is reported as CLIENT_ERROR and closed.
            FirebasePerfOkHttpClient.enqueue(it, object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    if (call.isCanceled()) return
                    emitErrorEvent(questionId, e, SolveDetailV9Event.ErrorEvent.ErrorType.CLIENT_ERROR)
                }

                override fun onResponse(call: Call, response: Response) {
                    if (!response.isSuccessful) {
                        emitErrorEvent(
                            questionId,
                            IOException("Unexpected code ${response.code}: ${response.message}"),
                            SolveDetailV9Event.ErrorEvent.ErrorType.CLIENT_ERROR
                        )
                        response.close()
                        return
                    }
                    // 开始流式输出
                    viewModelScope.launch(Dispatchers.IO) {
                        // Each response is read to the end by onResponseSolveV9, which stops early
                        // once the call is cancelled.
                        onResponseSolveV9(call, response, questionId)
                    }
                }
            })
        }
    }

    /**
     * 发送model/solve请求
     * @param imagePath 本地图片路径（文本输入时为null）
     * @param questionText 文本问题（拍照和剪切时为null）
     * @param requestBean 包含请求参数的对象
     * @param fromAnswerId 多次作答时使用，指向被替换答案的ID
     */
    fun streamSolveV9ModelData(
        imagePath: String?,
        questionText: String?,
        requestBean: SolveV9RequestBean,
        fromAnswerId: String?
    ) {
        // Model flow: unlike solve and reSolve, it keeps the cached data of other answers and
        // resets only this answerId's entries.
        val questionId = requestBean.questionId
        val answerId = requestBean.answerId

        // 更新当前ID（使用model/solve接口的入参）
        currentQuestionId = questionId
        currentAnswerId = answerId

        // 重置思考阶段状态
        isInThinkingPhase = false

        // 清除当前answerId的缓存（使用新的answerId）
        thinkingContentMap[answerId]?.clear()
        // The thinking buffer is emptied in place, while the other entries are removed so that
        // they are rebuilt for this answer.
        questionSingleMap.remove(answerId)
        questionMultipleMap.remove(answerId)
        graphMarkdownMap.remove(answerId)
        graphDataMap.remove(answerId)
        markdownContentMap.remove(answerId)

        // 记录答题开始时间
        answerStartTimeMap[answerId] = System.currentTimeMillis()
        // 初始化上报标识，准备上报
        isUploadFirstTokenMap[answerId] = false
        // The flags are reset so that token timing for this answer is measured again from the new
        // start time.
        isUploadLastTokenMap[answerId] = false

        // 构建model/solve接口的URL
        val url = AppUrlConfig.BASE_API_URL + "/solveNowServer/v9/question/model/solve"

        // 构建请求体
        val requestBody = if (!imagePath.isNullOrEmpty() && File(imagePath).exists()) {
            // Here the image wins: an existing image file is sent as multipart even when
            // questionText is also given. solve and reSolve check text first.
            buildMultipartRequestBody(imagePath, requestBean, fromAnswerId)
        } else if (!questionText.isNullOrEmpty()) {
            buildJsonRequestBody(questionText, requestBean, fromAnswerId)
        } else {
            emitErrorEvent(questionId, IllegalArgumentException("imagePath和questionText不能同时为空"))
            return
        }

        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()

        // 取消之前的请求
        currentCall?.cancel()

        // 保存当前请求
        currentCall = SolveStreamHelper.getV9OkHttpClient().newCall(request)

        currentCall?.let {
            // The callbacks follow the same rules as the other two request methods: a cancelled
            // call is silent, and a non-2xx status becomes a CLIENT_ERROR.
            FirebasePerfOkHttpClient.enqueue(it, object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    if (call.isCanceled()) return
                    emitErrorEvent(questionId, e, SolveDetailV9Event.ErrorEvent.ErrorType.CLIENT_ERROR)
                }

                override fun onResponse(call: Call, response: Response) {
                    if (!response.isSuccessful) {
                        emitErrorEvent(
                            questionId,
                            IOException("Unexpected code ${response.code}: ${response.message}"),
                            SolveDetailV9Event.ErrorEvent.ErrorType.CLIENT_ERROR
                        )
                        response.close()
                        return
                    }
                    // 开始流式输出
                    viewModelScope.launch(Dispatchers.IO) {
                        // This flow reads its body through readSolveV9Stream instead of
                        // onResponseSolveV9.
                        readSolveV9Stream(call, response, questionId)
                    }
                }
            })
        }
    }

    /* ==================================== 将流式请求解析的数据持久化到数据库 ==================================== */
    /**
     * 将流式请求过来的数据保存到数据库
     */
    suspend fun saveStreamingDataToDatabase(
        questionId: String,
        answerId: String,
        status: Int
    ) = withContext(Dispatchers.IO){
        // Every cache entry for the answer is removed before anything is written, so a second call
        // for the same answerId finds nothing and only updates the status.
        val questionSingle = questionSingleMap.remove(answerId)
        val questionMultiple = questionMultipleMap.remove(answerId)
        val graphMarkdown = graphMarkdownMap.remove(answerId)?.toString()
        val graphData = graphDataMap.remove(answerId)
        // 获取Markdown内容
        val markdownContent = markdownContentMap.remove(answerId)?.toString()

        // Only one kind is saved, chosen in the order single, multiple, graph, markdown. If a
        // single entry and markdown both exist, only the single data is written, yet both caches
        // have already been cleared.
        when {
            // 处理文科单题数据
            questionSingle != null -> {
                // 将streamContent数据进行json序列化
                val streamContentToJson = GsonUtils.toJson(questionSingle.data)
                // 查询已保存的数据
                val answerAttempt = answerAttemptDao.getByAnswerId(answerId)
                // The existing attempt's thinking and solveLanguage are read and passed back, so
                // the streaming update keeps them. The questionType written is 1 for single, 2 for
                // multiple and 0 for graph or markdown.
                answerAttemptRepository.updateStreamingForAnswerId(
                    answerId,
                    streamContentToJson,
                    status,
                    questionType = 1,
                    thinking = answerAttempt?.thinking,
                    solveLanguage = answerAttempt?.solveLanguage
                )
                // The question's row receives the same content string, keyed by questionId rather
                // than answerId.
                solvedProblemDao.updateStreamContent(streamContentToJson, questionId)

                LogUtils.debugInfo("v9Tag", "保存文科单题数据到数据库: answerId=$answerId, status=$status")
            }

            // 处理文科多题数据
            questionMultiple != null -> {
                // 将streamContent数据进行json序列化
                val streamContentToJson = GsonUtils.toJson(questionMultiple.data)
                // 查询已保存的数据
                val answerAttempt = answerAttemptDao.getByAnswerId(answerId)
                answerAttemptRepository.updateStreamingForAnswerId(
                    answerId,
                    streamContentToJson,
                    status,
                    questionType = 2,
                    thinking = answerAttempt?.thinking,
                    solveLanguage = answerAttempt?.solveLanguage
                )
                solvedProblemDao.updateStreamContent(streamContentToJson, questionId)

                LogUtils.debugInfo("v9Tag", "保存文科多题数据到数据库: answerId=$answerId, status=$status")
            }

            // 处理画图题数据
            graphMarkdown != null -> {
                // 查询已保存的数据
                val answerAttempt = answerAttemptDao.getByAnswerId(answerId)
                answerAttemptRepository.updateStreamingForAnswerId(
                    answerId,
                    graphMarkdown,
                    status,
                    questionType = 0,
                    thinking = answerAttempt?.thinking,
                    solveLanguage = answerAttempt?.solveLanguage
                )
                // Graph answers store the markdown text without the graph tags. The graph data
                // itself goes into graphDesc below.
                solvedProblemDao.updateStreamContent(graphMarkdown, questionId)

                // 更新 graphDesc
                if (graphData != null) {
                    val graphDescJson = GsonUtils.toJson(graphData)
                    // graphDesc is set through a read-modify-save of the whole SolvedProblem row
                    // and is skipped when no graph data was cached.
                    updateSolvedProblem(questionId) {
                        it.graphDesc = graphDescJson
                    }
                }

                LogUtils.debugInfo("v9Tag", "保存画图题数据到数据库: answerId=$answerId, status=$status, markdownLength=${graphMarkdown.length}")
            }

            // 处理Markdown内容
            markdownContent != null -> {
                // 查询已保存的数据
                val answerAttempt = answerAttemptDao.getByAnswerId(answerId)
                answerAttemptRepository.updateStreamingForAnswerId(
                    answerId,
                    markdownContent,
                    status,
                    questionType = 0,
                    thinking = answerAttempt?.thinking,
                    solveLanguage = answerAttempt?.solveLanguage
                )
                solvedProblemDao.updateStreamContent(markdownContent, questionId)

                LogUtils.debugInfo("v9Tag", "保存Markdown内容到数据库: answerId=$answerId, status=$status, length=${markdownContent.length}")
            }
            else -> {
                // 没有落地的数据，直接更新状态
                answerAttemptRepository.updateAnswerStatus(answerId, status)
            }
        }
    }

    internal suspend fun updateSolvedProblem(questionId: String, block: (SolvedProblem) -> Unit) {
        // Returns without calling block when no row exists for questionId; otherwise block mutates
        // the loaded object, which is then saved back.
        val problem = solvedProblemRepository.getByQuestionId(questionId) ?: return
        block(problem)
        solvedProblemRepository.save(problem)
    }

    /**
     * 上报停留时间（仅从扫描进来的题才上报）
     * @param stayTime 总停留时间（秒）- 从进入页面到退出页面
     * @param finalAnswerStayTime l后台时长（秒）- app时长
     */
    fun uploadStayTime(stayTime: Long, finalAnswerStayTime: Long) {
        // 仅从扫描进来的题才上报总时间
        if (!fromScan) {
            // Outside the scan entry path, nothing is reported.
            return
        }

        viewModelScope.launch {
            // Launched on the ViewModel's main scope, so the report is cancelled if the ViewModel
            // is cleared first.
            uploadStayTimeBody(stayTime, finalAnswerStayTime)
        }
    }

    /**
     * 上报：接收到的首个字符Token耗时
     * @param answerId 数据ID
     * @param answerPosition 第几次作答
     */
    fun uploadFirstToken(answerId: String, answerPosition: Int) {
        // Unlike uploadLastToken, this is not gated by fromScan. It needs a recorded start time
        // and reports at most once per request. For example, a start at 1000 ms and a call at 1850
        // ms give a use_time of 850 ms, logged under two event names.
        val startTime = getAnswerStartTime(answerId) ?: return
        val isUploadToken = isUploadFirstTokenMap[answerId]
        if (isUploadToken == true) return
        isUploadFirstTokenMap[answerId] = true
        val useTime = System.currentTimeMillis() - startTime

        com.jalvofen.panda.analytics.FirebaseLogger.logEvent(
            "solve_time_net_first_token", mapOf(
                "use_time" to useTime,
                "answerPosition" to answerPosition,
                "answerId" to answerId
            )
        )

        com.jalvofen.panda.analytics.FirebaseLogger.logEvent(
            "solve_time_first_token", mapOf(
                "use_time" to useTime,
                "answerPosition" to answerPosition,
                "answerId" to answerId
            )
        )

        LogUtils.debugInfo("v9Tag", "上报 solve_time_net_first_token 和 solve_time_first_token: answerId=$answerId, use_time=${useTime}, answerPosition=${answerPosition}")
    }

    /**
     * 上报：最后一个Token
     */
    suspend fun uploadLastToken(answerId: String) = withContext(Dispatchers.IO) {
        // Reported only for scanned questions with a recorded start time and only once per
        // request.
        if (!fromScan) return@withContext // 仅扫描后上报
        val startTime = answerStartTimeMap[answerId] ?: return@withContext
        val isUploadToken = isUploadLastTokenMap[answerId]
        if (isUploadToken == true) return@withContext
        isUploadLastTokenMap[answerId] = true
        val useTime = System.currentTimeMillis() - startTime
        val answerAttempt = answerAttemptDao.getByAnswerId(answerId)
        // The position comes from the stored attempt's attemptNo and is 0 when no attempt row
        // exists.
        val answerPosition = answerAttempt?.attemptNo ?: 0

        com.jalvofen.panda.analytics.FirebaseLogger.logEvent(
            "solve_time_last_token", mapOf(
                "use_time" to useTime,
                "answerPosition" to answerPosition,
                "answerId" to answerId
            )
        )

        LogUtils.debugInfo("v9Tag", "上报 solve_time_last_token: answerId=$answerId, use_time=${useTime}, fromScan=${fromScan}")
    }

    /**
     * 上报 OCR 扫描成功日志（仅当 fromScan=true 时上报）
     */
    fun logScanSuccess(
        questionId: String,
        answerId: String,
        questionTypeEvent: SolveDetailV9Event.QuestionTypeEvent,
        picCount: Int
    ) {
        // Scan-only. Any exception thrown while logging is caught and logged, so a reporting
        // failure never reaches the caller.
        if (!fromScan) return

        try {
            // 上报事件
            com.jalvofen.panda.analytics.FirebaseLogger.logEvent("Photograph_Picpro")
            com.jalvofen.panda.analytics.FirebaseLogger.logEvent("Question_FigureProblem")

            // 上报结构化事件
            com.jalvofen.panda.analytics.FirebaseLogger.logEvent("Solve_Success", mapOf(
                "questionCategory" to (questionTypeEvent.questionCategory ?: ""),
                "realSubject" to (questionTypeEvent.realSubject ?: ""),
                "picCount" to picCount.toString(),
                "questionId" to questionId,
                "answerId" to answerId
            ))

            // 上报动向
            com.jalvofen.panda.analytics.FirebaseLogger.logEvent("Purchase_TryToPurchase", mapOf(
                "trigger" to "Photograph",
                "PurchaseStatus" to "Success"
            ))

            // 统计扫描成功次数
            SNAnalytics.increaseSolveySuccessCount()

            LogUtils.debugInfo("v9Tag", "上报 OCR 扫描成功日志: questionId=$questionId, picCount=$picCount")
        } catch (e: Exception) {
            LogUtils.debugInfo("v9Tag", "上报 OCR 成功日志失败: ${e.message}")
        }
    }

    /**
     * The language comes from the localizationSolveTransTest preference, which defaults to -2.
     * Group 3 first tries the preferred language if it is supported. Otherwise, a positive group
     * returns the app language unless it is "en", then "en" if the system is English, then the OCR
     * language for group 1, then a supported system language, and "en" last. For example, group 2
     * with app "en" and system "fr" gives "fr" if supported. Any other group keeps the app
     * language unless the OCR language is non-empty and not supported by LanguageUtil, in which
     * case the OCR language is used. Any exception falls back to the app language.
     */
    fun getSolveLanguage(ocrLanguage: String?): String = try {
        val abTast = com.jalvofen.panda.preference.Preferences.global.getInt("localizationSolveTransTest", -2)
        // 实验组3优先使用支持的偏好解题语言，否则按通用规则处理
        val preferredLang = if (abTast == 3) com.jalvofen.panda.app.util.LanguageUtil.getPreferredSolveLanguage() else null
        if (preferredLang != null && SolveLanguageConfig.isLanguageSupported(preferredLang)) {
            preferredLang
        } else {
            val appLanguage = com.jalvofen.panda.app.util.LanguageUtil.getLanguage()
            val systemLanguage = com.blankj.utilcode.util.LanguageUtils.getSystemLanguage().language
            when {
                abTast > 0 -> when {
                    appLanguage != "en" -> appLanguage
                    systemLanguage == "en" -> "en"
                    abTast == 1 -> ocrLanguage ?: "en"
                    SolveLanguageConfig.isLanguageSupported(systemLanguage) -> systemLanguage
                    else -> "en"
                }
                else -> when {
                    TextUtils.isEmpty(ocrLanguage) -> appLanguage
                    com.jalvofen.panda.app.util.LanguageUtil.isLanguageSupported(ocrLanguage) -> appLanguage
                    else -> ocrLanguage ?: appLanguage
                }
            }
        }
    } catch (e: Exception) {
        com.jalvofen.panda.app.util.LanguageUtil.getLanguage()
    }

    private suspend fun runReAnswerForMoreAI(
        solveLanguage: String?,
        questionId: String,
        answerId: String,
        problem: SolvedProblem?,
        modelId: String,
        imagePath: String?,
        fromAnswerId: String,
    ) {
        try {
            // The language is resolved in this order: the explicit argument, then the stored
            // attempt's non-empty solveLanguage, then getSolveLanguage applied to the problem's
            // language.
            val solveLanguage = solveLanguage
                ?: answerAttemptDao.getByAnswerId(answerId)?.solveLanguage?.takeIf { it.isNotEmpty() }
                ?: getSolveLanguage(problem?.language)
            // An unrecognised modelId falls back to the Fennevan model, and autoLanguage repeats
            // the resolved solveLanguage.
            val requestBean = SolveV9RequestBean(
                questionId = questionId,
                answerId = answerId,
                answerLanguage = solveLanguage,
                answerStyle = "standard",
                // Plus users get unlimited access, others are ad-gated
                solveModel = if (CacheUtil.isPlusUser()) "unlimited" else "ad",
                questionText = problem?.questionText,
                pictureKey = problem?.pictureKey,
                displayModelId = MoreAIType.fromValue(modelId)?.realValue ?: MoreAIType.Fennevan.realValue,
                pushToken = JPushInterface.getRegistrationID(App.instance),
                deviceId = UserManager.getUserInfo()?.userId.orEmpty(),
                language = solveLanguage,
                systemLanguage = LanguageUtils.getSystemLanguage().language
            ).apply {
                // The picture keys are copied only when the problem provides a list; otherwise
                // multiPictureKey keeps its default.
                problem?.getMultiPictureKeyList()?.let { multiPictureKey = it }
            }

            // streamSolveV9ModelData is called on the main dispatcher. It only enqueues the call,
            // so this step does not block.
            withContext(Dispatchers.Main) {
                streamSolveV9ModelData(
                    imagePath = imagePath,
                    questionText = problem?.questionText,
                    requestBean = requestBean,
                    fromAnswerId = fromAnswerId
                )
            }
        } catch (e: Exception) {
            LogUtils.debugInfo("v9Tag", "重解网络请求失败: ${e.message}")
            // Covers failures that occur while resolving the language or building the request; the
            // error is reported with the default CLIENT_ERROR type.
            emitErrorEvent(questionId, e)
        }
    }

    private suspend fun onResponseSolveV9(call: Call, response: Response, questionId: String) {
        try {
            // With no body there is nothing to read, so the method returns. use closes the reader,
            // and with it the body stream, when reading ends or throws.
            val reader = response.body?.charStream()?.buffered() ?: return
            reader.use { r ->
                var line: String?
                while (r.readLine().also { line = it } != null) {
                    // A call cancelled by a later request or by cleanup stops here, so none of its
                    // lines reach another answer.
                    if (call.isCanceled()) break
                    parseAndEmitV9Event(questionId, line ?: "")
                }
            }
        } catch (e: Exception) {
            // Coroutine cancellation or a cancelled call ends the read silently, so a cancelled
            // stream is not reported as an error.
            if (e is CancellationException || call.isCanceled()) {
                return
            }
            // Any other failure while reading, such as a dropped connection, reaches the UI as a
            // CLIENT_ERROR event for the current answer.
            emitErrorEvent(questionId, e)
        }
    }

    /**
     * Reads the reSolve stream with the same loop as onResponseSolveV9, including the cancel check
     * on each line and the silent exit on cancellation.
     */
    private suspend fun onResponseReSolveV9(call: Call, response: Response, questionId: String) {
        try {
            val reader = response.body?.charStream()?.buffered() ?: return
            reader.use { r ->
                var line: String?
                while (r.readLine().also { line = it } != null) {
                    if (call.isCanceled()) break
                    parseAndEmitV9Event(questionId, line ?: "")
                }
            }
        } catch (e: Exception) {
            if (e is CancellationException || call.isCanceled()) {
                return
            }
            emitErrorEvent(questionId, e)
        }
    }

    companion object {
        /**
         * 生成问题ID
         */
        fun generateQuestionId(): String {
            // The id is the current date in yyyy_MM_dd, an underscore, then 20 characters drawn at
            // random from digits and lowercase letters, 31 characters in all.
            val dateFormat = SimpleDateFormat("yyyy_MM_dd", Locale.getDefault())
            val dateStr = dateFormat.format(Date())
            val length = 20
            val chars = "0123456789abcdefghijklmnopqrstuvwxyz"
            val randomStr = (1..length)
                .map { chars.random(Random.Default) }
                .joinToString("")
            return "${dateStr}_$randomStr"
        }
    }
}
