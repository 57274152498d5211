/*
 * Runs an AI tutor chat: each user message and an empty reply placeholder are stored through the
 * repository under one shared askTime, and a streaming HTTP request is sent for the question.
 * Partial answers from the stream are kept only in the in-memory streamingStates map, keyed by
 * (askTime, messageType). When a line carries command "done", the text is written into the
 * database row. _isStreaming names the askTime being streamed, and a new message interrupts any
 * stream still running. currentCall is swapped and cancelled on a one-thread scope, and a session
 * id kept in Preferences is sent with every request and renewed when the server reports
 * Connect=false.
 */
package com.jalvofen.panda.ui.main.aitutor

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.GsonUtils
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.libbaseimpl.ext.request
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.network.SolveStreamHelper
import com.jalvofen.panda.app.util.ABTest
import com.jalvofen.panda.app.util.AppUrlConfig
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.entity.AiTutor
import com.jalvofen.panda.data.repository.local.AiTutorRepository
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.ui.detail.StreamResponseDataV2
import com.jalvofen.panda.user.manager.UserManager
import java.io.IOException
import java.util.Calendar
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

class AiTutorViewModel : BaseViewModel() {
    companion object {
        /**
         * Values stored in nativeStatus: new placeholders start as STATUS_PENDING, user rows as
         * STATUS_SENT, and finished, failed or interrupted replies end as STATUS_RECEIVED.
         */
        const val STATUS_PENDING = 0
        const val STATUS_SENT = 1
        const val STATUS_RECEIVED = 2
        const val STATUS_RECEIVED_STREAM = 3

        // save chat message type
        const val MESSAGE_TYPE_SENT = 1
        /**
         * A reply row has the same askTime as the user row it answers, so every lookup uses the
         * pair (askTime, messageType).
         */
        const val MESSAGE_TYPE_RECEIVED = 2
        /**
         * Date rows are only built in memory by addDateItems; none of the inserts here create
         * them.
         */
        const val MESSAGE_TYPE_DATE = 3
        const val MESSAGE_TYPE_RECEIVED_WEB = 4

        // aitutor session id
        const val CHAT_SESSION_ID_START = "session-"
        /**
         * Preferences key under which the current session id is read and written.
         */
        const val CHAT_CONVERSATION_SESSION_ID = "chat_conversation_session_id"
    }

    //AI导师消息列表LiveData
    var aiTutors = MutableLiveData<List<AiTutor>>()
    //当前网络请求对象
    var currentCall: Call? = null

    //是否上传Chat Send
    private val uploadChatSend = AtomicBoolean(false)

    /**
     * Each entry exists from the first non-empty Answer until done, failure or interruption
     * removes it; every change installs a new map so collectors receive a fresh value.
     */
    private val _streamingStates = MutableStateFlow<Map<Pair<Long, Int>, StreamingState>>(emptyMap())
    /**
     * Holds the askTimes whose session id has already been renewed during the current request, so
     * repeated Connect=false lines renew it only once.
     */
    private val resetSessionIdAskTimes = mutableSetOf<Long>()
    // 每个消息的流式状态，key 为 (askTime, messageType)
    val streamingStates: StateFlow<Map<Pair<Long, Int>, StreamingState>> = _streamingStates.asStateFlow()
    // 是否正在流式接收数据: Pair(askTime, isStreaming)
    // askTime == 0L 表示没有流式请求
    private val _isStreaming = MutableStateFlow(Pair(0L, false))
    // 暴露给外部的流式状态（只读）: Pair(askTime, isStreaming)
    val isStreaming: StateFlow<Pair<Long, Boolean>> = _isStreaming.asStateFlow()

    // AI导师数据仓库
    val repository = AiTutorRepository(AppDatabase.database.aiTutorDao())
    /**
     * A single thread runs every callStateScope coroutine, so currentCall assignments and cancels
     * happen one at a time in launch order.
     */
    private val callStateExecutor = Executors.newSingleThreadExecutor()
    private val callStateDispatcher = callStateExecutor.asCoroutineDispatcher()
    /**
     * SupervisorJob keeps one failing child from cancelling the others; onCleared cancels the
     * scope and shuts the thread down.
     */
    internal val callStateScope = CoroutineScope(callStateDispatcher + SupervisorJob())

    /**
     * For example, askTime 1000 and MESSAGE_TYPE_RECEIVED give the key (1000, 2).
     */
    private fun streamKey(askTime: Long, messageType: Int): Pair<Long, Int> {
        return askTime to messageType
    }

    /**
     * 在主线程中断当前正在进行的流式请求
     */
    private fun interruptCurrentStreaming() {
        // Stream state and database work start from the main thread, even when the caller is on
        // another thread.
        runOnMain { interruptCurrentStreamingOnMain() }
    }

    /**
     * 中断当前正在进行的流式请求
     */
    private fun interruptCurrentStreamingOnMain() {
        val askTime = _isStreaming.value.first
        val isStreaming = _isStreaming.value.second

        // An askTime of 0 or a false flag means nothing is streaming, so the call does nothing.
        if (!isStreaming || askTime == 0L) {
            // 没有正在进行的流式请求
            return
        }

        LogUtils.debugInfo("AiTutorViewModel", "🛑 中断当前流式请求: askTime=$askTime")

        // 1. 取消网络请求
        callStateScope.launch {
            // This cancel runs on the same single thread as the assignment in startStreamChatData,
            // so a cancel queued first does not cancel a call assigned after it.
            currentCall?.cancel()
            currentCall = null
        }

        // 2. 保留当前流式内容，标记为完成（而不是删除）
        val streamKey = streamKey(askTime, MESSAGE_TYPE_RECEIVED)
        // The partial answer is read now, before the coroutine starts, so the text shown at the
        // moment of interruption is the text that gets saved.
        val currentStream = _streamingStates.value[streamKey]
        viewModelScope.launch {
            // If the reply row is missing, nothing is written, but the streaming state is still
            // cleared below.
            repository.findAiTutor(askTime, MESSAGE_TYPE_RECEIVED)?.let { aiTutor ->
                if (currentStream != null && currentStream.answer.isNotEmpty()) {
                    LogUtils.debugInfo(
                        "AiTutorViewModel",
                        "✅ 中断请求但有数据返回，记录为完成状态: askTime=$askTime, answer长度=${currentStream.answer.length}"
                    )
                    // Partial text exists, so it is kept as the answer with requestStatus 0 and
                    // the row is closed as STATUS_RECEIVED.
                    updateMessage(
                        AiTutor(
                            aiTutor.messageType,
                            aiTutor.askTime,
                            0,
                            STATUS_RECEIVED,
                            aiTutor.title,
                            aiTutor.dialogueText,
                            currentStream.answer,
                            aiTutor.emoji,
                            aiTutor.responseTime,
                            aiTutor.requestTime
                        )
                    )
                } else {
                    LogUtils.debugInfo(
                        "AiTutorViewModel",
                        "❌ 中断请求且无数据返回，记录为错误状态: askTime=$askTime"
                    )
                    // No text arrived, so the stored answer is kept, requestStatus is set to 100
                    // and the row is still closed as STATUS_RECEIVED.
                    updateMessage(
                        AiTutor(
                            aiTutor.messageType,
                            aiTutor.askTime,
                            100,
                            STATUS_RECEIVED,
                            aiTutor.title,
                            aiTutor.dialogueText,
                            aiTutor.answer,
                            aiTutor.emoji,
                            aiTutor.responseTime,
                            aiTutor.requestTime
                        )
                    )
                }
            }
            // The entry is removed and _isStreaming is reset to (0, false) after the update is
            // launched, so the send button is enabled again.
            removeStreamingState(streamKey)

            // 3. 重置流式状态
            _isStreaming.value = Pair(0L, false)
        }

    }

    /**
     * 移除指定(askTime, messageType)的流式状态
     */
    private fun removeStreamingState(key: Pair<Long, Int>) {
        // update retries the lambda if another writer changed the map between reading and writing;
        // an absent key returns the same map unchanged.
        _streamingStates.update { states ->
            if (!states.containsKey(key)) {
                states
            } else {
                val newStates = states.toMutableMap()
                newStates.remove(key)
                newStates
            }
        }
    }


    /**
     * 添加默认消息
     */
    fun addDefaultItem(message: String) {
        // The message is inserted as an already finished reply, so it never enters the pending or
        // streaming paths.
        viewModelScope.launch {
            repository.insert(
                AiTutor(
                    messageType = MESSAGE_TYPE_RECEIVED,
                    askTime = System.currentTimeMillis(),
                    requestStatus = 0,
                    nativeStatus = STATUS_RECEIVED,
                    answer = message,
                    responseTime = System.currentTimeMillis(),
                    requestTime = System.currentTimeMillis()
                )
            )
        }
    }

    /**
     * 获取所有消息（带日期分隔项）
     */
    fun allMessages(): LiveData<List<AiTutor>> {
        // Date headers are rebuilt from the full list each time the repository emits.
        val res = MediatorLiveData<List<AiTutor>>()
        // Each call returns a new LiveData that follows the source only while it is observed.
        // Date items are rebuilt on every database change.
        res.addSource(repository.observeData()) { aiTutorList ->
            res.value = addDateItems(aiTutorList)
        }
        return res
    }

    /**
     * 加载所有消息，并把仍在等待中的回复标记为已接收
     */
    fun getAll() {
        viewModelScope.launch {
            // The list shown includes date rows, but only real reply rows can match the pending
            // check below.
            val list = addDateItems(repository.getAll())
            aiTutors.value = list
            for (i in list.indices) {
                val item = list[i]
                // A reply still pending after loading has no live stream in this view model, so it
                // is changed in place and saved as received.
                if (item.messageType == MESSAGE_TYPE_RECEIVED && item.nativeStatus == STATUS_PENDING) {
                    item.nativeStatus = STATUS_RECEIVED
                    updateMessage(item)
                }
            }
        }
    }

    /**
     * 添加日期分隔项
     * 每天的第一条消息前插入一个日期项
     */
    fun addDateItems(tutors: List<AiTutor>): List<AiTutor> {
        // Each item's day is compared with the day of the last header, using the device time zone.
        // Items at 09:00 and 23:00 on one day and 08:00 the next give [date, a, b, date, c]. Input
        // sorted by askTime gives one header per day.
        var lastDate: Calendar? = null
        val newList = mutableListOf<AiTutor>()
        tutors.forEach { item ->
            val currentDate = Calendar.getInstance().apply { timeInMillis = item.askTime }
            if (lastDate == null || lastDate!!.get(Calendar.YEAR) != currentDate.get(Calendar.YEAR) || lastDate!!.get(
                    Calendar.DAY_OF_YEAR
                ) != currentDate.get(Calendar.DAY_OF_YEAR)
            ) {
                //如果lastDate==null说明是第一条
                newList.add(
                    AiTutor(
                        messageType = MESSAGE_TYPE_DATE,
                        askTime = item.askTime,
                        nativeStatus = STATUS_RECEIVED,
                        responseTime = System.currentTimeMillis(),
                        requestTime = System.currentTimeMillis()
                    )
                )
                // Only a new header moves lastDate forward.
                lastDate = currentDate
            }
            newList.add(item)
        }
        return newList
    }

    /**
     * 更新消息
     */
    fun updateMessage(aiTutor: AiTutor) {
        // Writes run in their own coroutine, so callers do not wait for the write to finish.
        viewModelScope.launch {
            repository.update(aiTutor)
        }
    }



    /**
     * 发送消息（用户消息）
     * 如果当前有流式请求，先终止当前请求
     */
    fun sendMessage(message: String) {
        // 如果当前有流式请求，先终止
        if (_isStreaming.value.second) {
            // The old stream's partial answer is saved before the new request replaces
            // currentCall.
            interruptCurrentStreaming()
        }

        // 创建用户消息
        val askTime = System.currentTimeMillis()
        // This askTime is the join key for the reply row, the stream key and the request body.
        val userMessage = AiTutor(
            messageType = MESSAGE_TYPE_SENT,
            askTime = askTime,
            nativeStatus = STATUS_SENT,
            dialogueText = message,
            responseTime = System.currentTimeMillis(),
            requestTime = System.currentTimeMillis()
        )

        // 保存用户消息并发起请求
        viewModelScope.launch {
            // The user row is saved before the request starts in the same coroutine.
            repository.insert(userMessage)
            requestAiTutorAnswer(userMessage)
        }

        // 创建空的AI回复（用于显示加载状态和流式填充）
        viewModelScope.launch {
            // This placeholder is the row that the done, failure, interrupt and retry paths look
            // up by (askTime, MESSAGE_TYPE_RECEIVED).
            repository.insert(
                AiTutor(
                    messageType = MESSAGE_TYPE_RECEIVED,
                    askTime = askTime,
                    nativeStatus = STATUS_PENDING,
                    responseTime = System.currentTimeMillis(),
                    requestTime = System.currentTimeMillis()
                )
            )
        }
    }

    /**
     * 请求AI回答
     */
    fun requestAiTutorAnswer(aiTutor: AiTutor) {
        // Clearing the flag lets logSendSuccess log one success event for this new request.
        uploadChatSend.set(false)
        // 使用新的流式接口
        streamChatData(aiTutor)
    }

    // ===== 流式数据处理相关方法 =====


    /**
     * 流式聊天数据
     */
    fun streamChatData(requestBean: AiTutor) {
        // 确保在主线程启动请求
        runOnMain { startStreamChatData(requestBean) }
    }

    /**
     * 发起流式请求
     */
    private fun startStreamChatData(sendAiTutor: AiTutor) {
        val aiTutor = sendAiTutor
        // 每次发送用户新消息时重置标记，确保下一次 Connect=false 仍可触发重置
        resetSessionIdAskTimes.remove(aiTutor.askTime)
        // The endpoint is built from AppUrlConfig.BASE_API_URL each time a request is made.
        val v2Url =
            "${AppUrlConfig.BASE_API_URL}/solveNowServer/question/AITutor/v1.3"
        val body = buildRequestBody(sendAiTutor)

        val request = Request.Builder().url(v2Url).post(body).build()
        // The call is created here but runs only when it is enqueued below.
        val call = SolveStreamHelper.v9OkHttpClient.newCall(request)

        // 保存当前 Call 和正在流式接收的 askTime
        callStateScope.launch {
            // Any previous call still running is cancelled before this call takes its place.
            this@AiTutorViewModel.currentCall?.cancel()
            this@AiTutorViewModel.currentCall = call
        }
        // The flag is set before the request is enqueued, so a sendMessage arriving meanwhile sees
        // a stream that can be interrupted.
        _isStreaming.value = Pair(aiTutor.askTime, true)

        // 为当前消息初始化流式状态，避免复用旧消息的流式内容
        val currentStreamKey = streamKey(aiTutor.askTime, MESSAGE_TYPE_RECEIVED)
        // Clears any leftover text under this key, which a retry with the same askTime could
        // otherwise show.
        removeStreamingState(currentStreamKey)

        LogUtils.debugInfo("AiTutorViewModel", "🔄 开始流式解析，禁用发送按钮")

        // OkHttp calls these callbacks on its own threads; both hand the work to callStateScope so
        // it runs on the single call-state thread.
        FirebasePerfOkHttpClient.enqueue(
            call,
            object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    callStateScope.launch {
                        AiTutorStreamFailureTask(call, this@AiTutorViewModel, sendAiTutor, e).run()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    callStateScope.launch {
                        AiTutorStreamResponseTask(call, this@AiTutorViewModel, response, sendAiTutor).run()
                    }
                }
            }
        )
    }

    /**
     * 构建请求体
     */
    private fun buildRequestBody(requestBean: AiTutor): RequestBody {
        val bodyJson = JSONObject()
        // Without a logged-in user, deviceId is sent as an empty string.
        val userId = UserManager.getUserInfo()?.userId ?: ""
        bodyJson.put("deviceId", userId)
        bodyJson.put("sessionId", getOrCreateSessionId())
        bodyJson.put("dialogueText", requestBean.dialogueText)
        // askTime is sent as a string so it can be matched with the local rows.
        bodyJson.put("askTime", requestBean.askTime.toString())
        bodyJson.put("pushToken", JPushInterface.getRegistrationID(App.instance))
        bodyJson.put("system", "Android")
        bodyJson.put("experimental", ABTest.getABTestParams())
        val jsonString = bodyJson.toString()
        return jsonString.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    }

    /**
     * 获取或创建sessionId
     */
    private fun getOrCreateSessionId(): String {
        // The id is "session-" followed by the current milliseconds; it is created and saved only
        // when none is stored, and then reused for every later request.
        val storedSessionId = Preferences.global.getString(CHAT_CONVERSATION_SESSION_ID, "")
        val sessionId = if (storedSessionId.isNullOrEmpty()) {
            "$CHAT_SESSION_ID_START${System.currentTimeMillis()}".also { saveSessionId(it) }
        } else {
            storedSessionId
        }
        return sessionId
    }

    /**
     * 重置sessionId（收到 Connect=false 时调用）
     */
    private fun resetSessionId() {
        // The new id replaces the stored one, so the next request body carries it.
        val newSessionId = "$CHAT_SESSION_ID_START${System.currentTimeMillis()}"
        saveSessionId(newSessionId)
    }

    /**
     * 保存sessionId
     */
    private fun saveSessionId(sessionId: String) {
        Preferences.global.putString(CHAT_CONVERSATION_SESSION_ID, sessionId)
    }

    /**
     * 处理流式响应
     */
    fun handleStreamResponse(call: Call, response: Response, requestBean: AiTutor) {
        // Reading the body happens on Dispatchers.IO in viewModelScope, so clearing the view model
        // cancels it.
        viewModelScope.launch(Dispatchers.IO) {
            // 协程已启动，将异步处理交给协程
            streamResponseBody(response, call, requestBean)
        }
    }

    /**
     * 处理流式聊天数据行
     */
    fun handlerStreamChatData(requestBean: AiTutor, line: String) {
        // Called once for each line of the stream; any exception not caught inside ends in
        // updateMsgFail.
        try {
            LogUtils.debugInfo("AiTutorViewModel", "handlerStreamChatData: line=$line")

            // 解析 StreamResponseDataV2
            val responseData = GsonUtils.fromJson(line, StreamResponseDataV2::class.java)
            // A line that cannot be parsed is skipped without ending the stream.
            if (responseData == null) {
                LogUtils.debugInfo("AiTutorViewModel", "解析流式数据失败: line=$line")
                return
            }

            // An error status from the server fails the whole message, not just this line.
            if (!responseData.isSuccess) {
                val statusCode = responseData.statusCode
                LogUtils.debugInfo("AiTutorViewModel", "流式数据 statusCode 异常: $statusCode, message=${responseData.data.message}")
                val exception = Exception("服务端返回错误，statusCode=$statusCode")
                updateMsgFail(requestBean, exception, isNetError = false)
                return
            }

            val streamContent = responseData.data
            val content = streamContent.content
            val command = streamContent.command
            val askTime = requestBean.askTime

            LogUtils.debugInfo(
                "AiTutorViewModel",
                "解析流式数据: content=$content, command=$command, askTime=$askTime"
            )

            // 解析 content 中的 JSON 字段
            if (!content.isNullOrEmpty()) {
                try {
                    val contentJson = JSONObject(content)
                    // If Connect is missing it counts as true, so only an explicit false renews
                    // the session.
                    val isConnected = contentJson.optBoolean("Connect", true)
                    val answer = contentJson.optString("Answer", "")

                    LogUtils.debugInfo(
                        "AiTutorViewModel",
                        "解析 content: Connect=$isConnected, Answer长度=${answer.length}"
                    )

                    if (!isConnected) {
                        // 避免在同一 askTime 内多次接收到 Connect=false 时重复重置导致 sessionId 不断变化
                        val shouldResetSession = resetSessionIdAskTimes.add(askTime)
                        if (shouldResetSession) {
                            LogUtils.debugInfo(
                                "AiTutorViewModel",
                                "Connect=false，重置 sessionId: askTime=$askTime"
                            )
                            resetSessionId()
                        } else {
                            LogUtils.debugInfo(
                                "AiTutorViewModel",
                                "Connect=false，已重置过 sessionId，跳过: askTime=$askTime"
                            )
                        }
                    }

                    // 每次收到数据即时更新 StreamingState
                    // Room 只在 command="done" 时写入
                    if (answer.isNotEmpty()) {
                        // Each Answer replaces the stored text instead of being added to it, so
                        // the state holds the latest full answer the server sent.
                        val streamKey = streamKey(askTime, MESSAGE_TYPE_RECEIVED)
                        _streamingStates.update { states ->
                            val newStates = states.toMutableMap()
                            val existingState = newStates[streamKey]
                            newStates[streamKey] = StreamingState(answer)
                            newStates
                        }
                        LogUtils.debugInfo(
                            "AiTutorViewModel",
                            "✅ 更新流式 answer: askTime=$askTime, 长度=${answer.length}"
                        )
                    }

                } catch (e: Exception) {
                    LogUtils.debugInfo("AiTutorViewModel", "解析 content JSON 失败: ${e.message}")
                    e.printStackTrace()
                }
            }

            // 如果 command 为 "done"，标记为完成
            if (command == "done") {
                // When done arrives, the final text is saved and the in-memory entry is removed.
                LogUtils.debugInfo(
                    "AiTutorViewModel",
                    "流式数据接收完成，askTime=$askTime，写入数据库"
                )

                // 保存最终数据到 Room
                viewModelScope.launch {
                    // The key is built again inside the coroutine, which reads the streaming state
                    // only when it runs.
                    val streamKey = streamKey(askTime, MESSAGE_TYPE_RECEIVED)
                    // If no text was ever streamed, the row keeps its stored answer; requestStatus
                    // becomes 0 and nativeStatus becomes STATUS_RECEIVED.
                    repository.findAiTutor(askTime, MESSAGE_TYPE_RECEIVED)?.let { item ->
                        updateMessage(
                            AiTutor(
                                item.messageType,
                                item.askTime,
                                0,
                                STATUS_RECEIVED,
                                item.title,
                                item.dialogueText,
                                answer = _streamingStates.value[streamKey]?.answer ?: item.answer,
                                item.emoji,
                                item.responseTime,
                                item.requestTime
                            )
                        )
                        // Removal happens only after the update is launched, so the final text is
                        // copied before the entry goes.
                        removeStreamingState(streamKey)
                        resetSessionIdAskTimes.remove(askTime)

                        // 没有其他流式状态，或当前流式就是本条消息时，恢复发送按钮
                        if (_streamingStates.value.isEmpty() || _isStreaming.value.first == requestBean.askTime) {
                            // The askTime stays in the pair with false, and sendMessage only
                            // checks the flag.
                            _isStreaming.value = Pair(requestBean.askTime, false)
                            LogUtils.debugInfo("AiTutorViewModel", "✅ 所有流式完成，恢复发送按钮")
                        }

                        LogUtils.debugInfo(
                            "AiTutorViewModel",
                            "✅ 流式完成，已写入数据库并清理流式数据: askTime=$askTime"
                        )
                    }
                }

            }
        } catch (e: Exception) {
            // A parse or runtime error in this line fails the message and also clears its reset
            // marker.
            LogUtils.debugInfo("AiTutorViewModel", "handlerStreamChatData 异常: ${e.message}")
            e.printStackTrace()
            resetSessionIdAskTimes.remove(requestBean.askTime)
            // 流式超时或异常时，恢复发送按钮
            updateMsgFail(
                requestBean,
                e,
                isNetError = false
            )
        }
    }

    /**
     * 处理流式请求失败的情况
     * 用于网络错误、服务端返回错误、解析异常等场景
     */
    internal fun updateMsgFail(
        sendAiTutor: AiTutor,
        exception: Exception,
        isNetError: Boolean
    ) {
        // Clears this message's partial text and reset marker before the stored row is closed.
        removeStreamingState(streamKey(sendAiTutor.askTime, MESSAGE_TYPE_RECEIVED))
        resetSessionIdAskTimes.remove(sendAiTutor.askTime)

        // 标记为非流式状态，恢复发送按钮
        val askTime = sendAiTutor.askTime
        // The streaming flag is turned off for this askTime even if other stream entries still
        // exist.
        _isStreaming.value = Pair(askTime, false)
        if (_streamingStates.value.isEmpty()) {
            LogUtils.debugInfo("AiTutorViewModel", "✅ 流式失败，恢复发送按钮")
        }
        // Only nativeStatus changes to STATUS_RECEIVED; requestStatus and the stored answer are
        // kept as they are.
        viewModelScope.launch {
            repository.findAiTutor(
                sendAiTutor.askTime,
                MESSAGE_TYPE_RECEIVED
            )?.let { aiTutor ->
                updateMessage(
                    AiTutor(
                        aiTutor.messageType,
                        aiTutor.askTime,
                        aiTutor.requestStatus,
                        STATUS_RECEIVED,
                        aiTutor.title,
                        aiTutor.dialogueText,
                        aiTutor.answer,
                        aiTutor.emoji,
                        aiTutor.responseTime,
                        aiTutor.requestTime
                    )
                )
            }
        }
        // 记录错误信息
        if (isNetError) {
            // Network errors log ConnectFail and other failures log Fail, each as a pair of events
            // that carry the exception message.
            FirebaseLogger.logEvent(
                "Purchase_TryToPurchase",
                mapOf(
                    "trigger" to "AItutor",
                    "PurchaseStatus" to "ConnectFail"
                )
            )
            FirebaseLogger.logEvent(
                "Chat_Send",
                mapOf(
                    "PurchaseStatus" to "ConnectFail",
                    "errorMsg" to (exception.message ?: "")
                )
            )
        } else {
            FirebaseLogger.logEvent(
                "Purchase_TryToPurchase",
                mapOf(
                    "trigger" to "AItutor",
                    "PurchaseStatus" to "Fail"
                )
            )
            FirebaseLogger.logEvent(
                "Chat_Send",
                mapOf(
                    "PurchaseStatus" to "Fail",
                    "errorMsg" to (exception.message ?: "")
                )
            )
        }
    }

    /**
     * 刷新AI导师状态
     *
     * 查询 Room 中未完成的 AiTutor 请求，通过接口向服务端获取其状态并更新
     */
    fun refushAiTutorState() {
        // Each pending row is sent for a server status check, and matching results update the
        // local row.
        viewModelScope.launch {
            // 从数据库中读取未完成的AITutor
            val items = repository.findPendingAnswers()

            // If two pending rows share an askTime, associateBy keeps the last one.
            val itemMap = items.associateBy { it.askTime }

            // 需要查询的 AiTutor askTime 列表，通过接口查询服务端状态
            val askTimeList = items.map { it.askTime }

            // The success block of request receives the server's list for all pending askTimes in
            // one call.
            request({ requestAiTutorStatus(askTimeList) }) { list ->
                LogUtils.debugInfo("aiTutorStatus: $list")
                list.forEach { item ->
                    //返回的内容非空才继续操作
                    if (item.dialogueText.isNotEmpty()) {
                        // A result is used only if its dialogueText is not empty and its askTime
                        // matches a local pending row.
                        itemMap[item.askTime]?.let {
                            viewModelScope.launch {
                                // Each update runs in its own coroutine, so one slow update does
                                // not hold up the others.
                                updateAiTutorFromStatus(it, item)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * On the main thread the block runs at once, in the caller's order; on other threads it is
     * posted through Dispatchers.Main.immediate.
     */
    private fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            viewModelScope.launch(Dispatchers.Main.immediate) {
                AiTutorRunOnMain(block).run()
            }
        }
    }

    /**
     * 请求成功时的回调
     * 记录用户发送问题成功
     */
    fun logSendSuccess() {
        // The flag makes this log once per request; requestAiTutorAnswer clears it again.
        if (!uploadChatSend.get()) {
            uploadChatSend.set(true)
            FirebaseLogger.logEvent(
                "Purchase_TryToPurchase",
                mapOf(
                    "trigger" to "AItutor",
                    "PurchaseStatus" to "Success"
                )
            )
            FirebaseLogger.logEvent(
                "Chat_Send",
                mapOf("PurchaseStatus" to "Success")
            )
        }
    }

    /**
     * ViewModel被销毁时清理资源
     * 取消流式请求，关闭协程作用域
     */
    override fun onCleared() {
        // The call is cancelled first, then the scope, the dispatcher and the thread that run the
        // call-state work.
        super.onCleared()
        currentCall?.cancel()
        callStateScope.cancel()
        callStateDispatcher.close()
        callStateExecutor.shutdownNow()
    }

    /**
     * The reply row is marked pending again, and the stored user row is resent with the same
     * askTime, so the new stream fills the same reply row.
     */
    fun tryAgain(askTime: Long) {
        viewModelScope.launch {
            repository.findAiTutor(askTime, MESSAGE_TYPE_RECEIVED)?.let { item ->
                updateMessage(item.apply { nativeStatus = STATUS_PENDING })
            }
            repository.findAiTutor(askTime, MESSAGE_TYPE_SENT)?.let { item ->
                requestAiTutorAnswer(item)
            }
        }
    }

}
