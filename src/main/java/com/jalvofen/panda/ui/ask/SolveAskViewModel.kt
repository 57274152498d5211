/*
 * Keeps the follow-up conversations of one answer in a local database, publishes them to the page,
 * and streams each assistant reply from an HTTP endpoint. Every ask adds a user message and a
 * pending assistant message, republishes the list, and then starts one streaming call on the IO
 * dispatcher. Each line of that call carries the whole reply so far, so only the new tail is sent
 * to the page as an event. One reply's state lives in `currentCall`, `streamingMessage` and
 * `streamedText` until `finishStream` clears it and stores the final text and status. `askData`
 * must be assigned before any method that reads it is called.
 */
package com.jalvofen.panda.ui.ask

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.R
import com.jalvofen.panda.app.network.SolveStreamHelper
import com.jalvofen.panda.app.network.apiService
import com.jalvofen.panda.app.util.AppUrlConfig
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.bean.AskMsgStatus
import com.jalvofen.panda.data.model.bean.MessageUiEvent
import com.jalvofen.panda.data.model.entity.ConversationWithMessages
import com.jalvofen.panda.data.model.entity.ProblemConversation
import com.jalvofen.panda.data.model.entity.ProblemMessage
import com.jalvofen.panda.data.model.entity.ProblemMsgCommand
import com.jalvofen.panda.data.model.entity.ProblemMsgType
import com.jalvofen.panda.data.repository.local.SolveAskRepository
import com.jalvofen.panda.ui.detail.StreamResponseDataV2
import com.jalvofen.panda.user.manager.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

/**
 * 追问页数据：会话与消息存于 Room，回复由流式接口逐行返回。
 *
 * Every change goes through [dbLock], so an ask sent right after opening waits for the history
 * load. Only one reply streams at a time; [isSolveStreaming] tells the page.
 */
class SolveAskViewModel : BaseViewModel() {

    /**
     * Joined with a message timestamp to form the message id sent with both the stream request and
     * the feedback report; for example, timestamp 1700 gives "android_1700".
     */
    @Suppress("PropertyName")
    val MESSAGE_ID_PREFIX = "android_"

    /**
     * Reading this before it is assigned throws `UninitializedPropertyAccessException`.
     */
    lateinit var askData: AskIntentData

    private val repository by lazy { SolveAskRepository(AppDatabase.getDatabase().problemMessageDao()) }

    /** All conversations of this answer, oldest first, each with its messages in insert order. */
    val conversationsData = MutableLiveData<List<ConversationWithMessages>>()

    /**
     * The extra buffer lets `emit` return at once while up to 256 events wait for slow collectors.
     * With no collector subscribed, emitted events are dropped.
     */
    private val _messageUpdateFlow = MutableSharedFlow<MessageUiEvent>(extraBufferCapacity = 256)
    val messageUpdateFlow: SharedFlow<MessageUiEvent> = _messageUpdateFlow

    /**
     * Set by every `publish` to the last conversation, or to null when there is none. Entry asks
     * go into this conversation.
     */
    var latestConversation: ProblemConversation? = null
        private set

    @Volatile
    var isSolveStreaming = false
        private set

    private val dbLock = Mutex()
    /**
     * This field, `currentCall`, `streamingMessage` and `streamedText` describe the single reply
     * in flight. `finishStream` and `readLine` compare `streamingMessage` by reference, so a late
     * call for a message that is no longer current does nothing.
     */
    private var streamJob: Job? = null
    private var currentCall: Call? = null
    private var streamingMessage: ProblemMessage? = null
    /**
     * Holds the full reply text received so far. It is written on the IO thread and read on the
     * main thread, so every access is wrapped in `synchronized`.
     */
    private val streamedText = StringBuilder()
    /** The page's entry ask (preset question or step) is sent once, not again when the page is recreated. */
    private var entryHandled = false

    /**
     * 读取历史会话。Replies left pending or streaming by an earlier visit can no longer finish:
     * the first load marks them interrupted (with text) or failed.
     */
    fun getMsgData(isRefresh: Boolean) {
        viewModelScope.launch {
            dbLock.withLock {
                // Only the first load repairs stale statuses; a refresh just reloads.
                if (!isRefresh) {
                    loadConversations().flatMap { it.messages }.filter {
                        // The reply that is streaming right now is excluded, so a live reply is
                        // not marked as finished.
                        it.id != streamingMessage?.id && it.role == "assistant" && (it.localStatus == AskMsgStatus.Pending.status || it.localStatus == AskMsgStatus.Streaming.status)
                    }.forEach {
                        // A reply that had received, say, "x = 2" becomes Interrupted. One with no
                        // text becomes Error.
                        it.localStatus = if (it.content.isEmpty()) AskMsgStatus.Error.status else AskMsgStatus.Interrupted.status
                        repository.updateMessage(it)
                    }
                }
                // Reloaded after the repairs so the published list shows the corrected statuses.
                publish(loadConversations())
            }
        }
    }

    /**
     * 普通入口：带着预设问题进入时直接发送。
     */
    fun handleNonStepAsk() {
        // A null preset question counts as empty, so nothing is sent.
        val askMsg = askData.askMsg ?: ""
        if (askMsg.isNotEmpty() && !entryHandled) {
            // The flag is set before the launch, so a second call on the same instance cannot send
            // the question again.
            entryHandled = true
            viewModelScope.launch {
                // `latestConversation` is read inside the lock, after any history load queued
                // before it has published.
                dbLock.withLock { askInConversation(latestConversation?.id, askMsg, ProblemMsgType.InputMsg.value, null) }
            }
        }
    }

    /**
     * 输入框发送：加入最后一个会话（没有时新建）。
     */
    fun addNonStepMessagesToLastConversation(query: String, conversationId: Long?) {
        // A null id makes `askInConversation` create a new conversation.
        viewModelScope.launch {
            dbLock.withLock { askInConversation(conversationId, query, ProblemMsgType.InputMsg.value, null) }
        }
    }

    /**
     * 快捷指令：更详细/更简洁（答案入口）、解释此步/找错步骤（步骤页）。
     */
    fun processFastAsk(command: Int?) {
        // A null or unknown command returns without sending anything.
        val (text, type) = when (command) {
            ProblemMsgCommand.MoreDetailed.value -> R.string.ask_cmd_more_detailed to ProblemMsgType.InputMsg
            ProblemMsgCommand.MoreConcise.value -> R.string.ask_cmd_more_concise to ProblemMsgType.InputMsg
            ProblemMsgCommand.ExplainStep.value -> R.string.ask_cmd_explain_step to ProblemMsgType.FastExplainMsg
            ProblemMsgCommand.WrongStep.value -> R.string.ask_cmd_wrong_step to ProblemMsgType.FastWrongStepMsg
            else -> return
        }
        // The answer-page commands arrive only as the entry ask; the step ones are the page's buttons.
        if (type == ProblemMsgType.InputMsg) {
            if (entryHandled) return
            entryHandled = true
        }
        viewModelScope.launch {
            // The text sent is the localized command label.
            dbLock.withLock { askInConversation(latestConversation?.id, StringUtils.getString(text), type.value, command) }
        }
    }

    /**
     * 步骤入口：新建带步骤信息的会话，展示步骤并请求解释。
     */
    fun processStepInteraction(stepTitle: String, stepContent: String, stepLength: Int) {
        if (entryHandled) return
        entryHandled = true
        viewModelScope.launch {
            dbLock.withLock {
                val questionId = askData.questionId
                // The key hashes title and content joined with no separator. For example, "ab"+"c"
                // and "a"+"bc" get the same key.
                val conversationId = repository.createNewConversation(
                    questionId = questionId,
                    answerId = askData.answerId,
                    stepKey = "$stepTitle$stepContent".hashCode().toString(),
                    stepContent = stepContent,
                    stepType = ProblemMsgType.StepMsg.name,
                    stepTitle = stepTitle
                )
                // Empty parts are dropped, so a step with only a title shows just the title, with
                // no blank lines.
                val stepText = listOf(stepTitle, stepContent).filter { it.isNotEmpty() }.joinToString("\n\n")
                val stepId = repository.addUserMessage(conversationId, stepText, ProblemMsgType.StepMsg.value, null, questionId, askData.answerId, stepLength)
                // The step keeps the height it had on the answer page (-1 = not measured).
                repository.setMessageLength(stepId, stepLength)
                // The ask is added after the step message. `buildRequestBody` skips step messages
                // when choosing the question and sends the step through the conversation's step
                // fields.
                askInConversation(conversationId, StringUtils.getString(R.string.ask_cmd_explain_step),
                    ProblemMsgType.FollowExplainStep.value, ProblemMsgCommand.ExplainStep.value)
            }
        }
    }

    /**
     * 重试：失败的回复清空后重新请求。
     */
    fun sendFollowUpRequest(timestamp: Long) {
        // Ignored while another reply streams, because only one reply's stream state is kept.
        if (isSolveStreaming) return
        viewModelScope.launch {
            dbLock.withLock {
                // Looked up in the last published list; if nothing matches, nothing changes.
                val (conversation, message) = findServerMessage(timestamp) ?: return@withLock
                message.content = ""
                message.localStatus = AskMsgStatus.Pending.status
                // Marked 1 while the request runs; `finishStream` sets it to 2.
                message.status = 1
                repository.updateMessage(message)
                // The same message row is reused, so its question is still the last user message
                // before it.
                startStream(conversation, message)
            }
        }
    }

    /**
     * 重新生成：在同一会话末尾追加新的回复占位，再次请求同一个问题。
     */
    fun addAssistantMessagePending(timestamp: Long) {
        if (isSolveStreaming) return
        viewModelScope.launch {
            dbLock.withLock {
                val (conversation, _) = findServerMessage(timestamp) ?: return@withLock
                // The new placeholder goes at the end of the conversation, so its question is the
                // conversation's last user message, which may be newer than the one the tapped
                // reply answered.
                addPendingAndStream(conversation.conversation.id)
            }
        }
    }

    /**
     * 停止：保留已收到的内容，消息记为中断。
     */
    fun interruptCurrentStreaming() {
        // When nothing is streaming, a stop is a no-op.
        val message = streamingMessage ?: return
        // The call is cancelled first, so the exception in the IO loop sees `isCanceled()` and
        // skips the error path. `finishStream` here clears `streamingMessage`, so any later finish
        // for this message returns early.
        currentCall?.cancel()
        streamJob?.cancel()
        finishStream(message, AskMsgStatus.Interrupted.status, null)
    }

    fun setMessageFeedback(message: ProblemMessage, feedback: Int) {
        // The in-memory field changes at once. The database write comes before the report, and a
        // failed report is only logged, so the local feedback stays.
        message.feedback = feedback
        viewModelScope.launch {
            repository.setMessageFeedback(message.id, feedback)
            try {
                apiService.askFeedBack(mapOf(
                    "questionId" to askData.questionId,
                    "answerId" to askData.answerId,
                    "messageId" to MESSAGE_ID_PREFIX + message.timestamp,
                    "feedback" to feedback,
                    "content" to message.content
                ))
            } catch (e: Exception) {
                LogUtils.debugInfo(SolveAskActivity.LOG_TAG, "追问反馈上报失败: ${e.message}")
            }
        }
    }

    fun updateMessageViewLength(messageId: Long, length: Int) {
        // Changes the already published instance without republishing. An unknown id only skips
        // this in-memory update.
        conversationsData.value?.flatMap { it.messages }?.firstOrNull { it.id == messageId }?.viewLength = length
        viewModelScope.launch { repository.setMessageLength(messageId, length) }
    }

    /**
     * 页面不可见时，把流式中已收到的内容写入数据库。
     */
    fun saveUnsavedChanges() {
        val message = streamingMessage ?: return
        // Only the text is refreshed; the status stays pending or streaming, so the next
        // `getMsgData` marks the message interrupted.
        message.content = synchronized(streamedText) { streamedText.toString() }
        // The copy is taken on the calling thread, so the IO write is not affected by later
        // changes to `message`.
        val copy = message.copy()
        viewModelScope.launch(Dispatchers.IO) { repository.updateMessage(copy) }
    }

    /**
     * Leaving the page stops the reply; [saveUnsavedChanges] has kept its text, and the next
     * [getMsgData] marks it interrupted.
     */
    override fun onCleared() {
        // Cancelling makes the blocking `execute` or read throw. Because the call is cancelled,
        // the catch block skips `finishStream`; `super.onCleared` then cancels `viewModelScope`.
        currentCall?.cancel()
        super.onCleared()
    }

    // ==================== internal ====================

    private suspend fun loadConversations(): List<ConversationWithMessages> =
        repository.getConversationsWithMessagesByAnswerId(askData.questionId, askData.answerId)
            .sortedBy { it.conversation.id }
            .map { it.copy(messages = it.messages.sortedBy { message -> message.id }) }

    private fun publish(conversations: List<ConversationWithMessages>) {
        // An empty list leaves `latestConversation` null.
        latestConversation = conversations.lastOrNull()?.conversation
        conversationsData.value = conversations
    }

    private suspend fun askInConversation(conversationId: Long?, content: String, msgType: Int, command: Int?) {
        // A null id creates a conversation that holds only the question and answer ids.
        val id = conversationId ?: repository.createNewConversation(askData.questionId, askData.answerId)
        repository.addUserMessage(id, content, msgType, command, askData.questionId, askData.answerId)
        addPendingAndStream(id)
    }

    private suspend fun addPendingAndStream(conversationId: Long) {
        val pendingId = repository.addAssistantMessagePending(conversationId, questionId = askData.questionId, answerId = askData.answerId)
        // The stored row is read back and marked Pending before the list is reloaded.
        repository.getMessageById(pendingId)?.let {
            it.localStatus = AskMsgStatus.Pending.status
            repository.updateMessage(it)
        }
        val conversations = loadConversations()
        // Published before streaming, so the page already shows the placeholder when
        // `StartRequest` arrives.
        publish(conversations)
        val conversation = conversations.firstOrNull { it.conversation.id == conversationId } ?: return
        val pending = conversation.messages.firstOrNull { it.id == pendingId } ?: return
        // The message is taken from the published list, so later changes in `finishStream` land on
        // the same instance the page holds.
        startStream(conversation, pending)
    }

    private fun findServerMessage(timestamp: Long): Pair<ConversationWithMessages, ProblemMessage>? {
        for (conversation in conversationsData.value.orEmpty()) {
            // The first conversation with a match wins; within it, the last matching server
            // message is used.
            val message = conversation.messages.lastOrNull {
                it.timestamp == timestamp && it.msgType == ProblemMsgType.ServerMsg.value
            }
            if (message != null) return conversation to message
        }
        return null
    }

    /**
     * The question of a reply is the last user message before it; earlier finished turns of the
     * conversation go along as history.
     */
    private fun buildRequestBody(conversation: ConversationWithMessages, reply: ProblemMessage): String {
        // Only messages with a smaller id than the reply count, so the reply itself and anything
        // after it are left out.
        val before = conversation.messages.filter { it.id < reply.id }
        // Example: step(1), user "Explain"(2), reply(3) gives question 2 and a history with only
        // the step text. Empty messages, such as failed replies, are not sent.
        val question = before.lastOrNull { it.role == "user" && it.msgType != ProblemMsgType.StepMsg.value }
        val history = JSONArray()
        before.filter { it !== question && it.content.isNotEmpty() }.forEach {
            history.put(JSONObject().put("role", it.role).put("content", it.content))
        }
        val step = conversation.conversation
        // Missing values are sent as empty strings, and a missing command is sent as 0.
        return JSONObject()
            .put("deviceId", UserManager.getUserInfo()?.userId ?: "")
            .put("questionId", askData.questionId)
            .put("answerId", askData.answerId)
            .put("questionText", askData.questionText)
            .put("askContent", question?.content ?: "")
            .put("command", question?.command ?: 0)
            .put("stepTitle", step.stepTitle ?: "")
            .put("stepContent", step.stepContent ?: "")
            .put("language", askData.language ?: "")
            .put("messageId", MESSAGE_ID_PREFIX + reply.timestamp)
            .put("history", history)
            .toString()
    }

    private suspend fun startStream(conversation: ConversationWithMessages, message: ProblemMessage) {
        val request = Request.Builder()
            .url(AppUrlConfig.BASE_API_URL + "/solveNowServer/question/askMore/v1.0")
            .post(buildRequestBody(conversation, message).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
            .build()
        val call = SolveStreamHelper.getV9OkHttpClient().newCall(request)
        // State is set before the launch, so a stop or `saveUnsavedChanges` during the request
        // finds it. Clearing `streamedText` keeps the previous reply's text out.
        currentCall = call
        streamingMessage = message
        synchronized(streamedText) { streamedText.setLength(0) }
        isSolveStreaming = true
        // Emitted before the network request starts.
        _messageUpdateFlow.emit(MessageUiEvent.StartRequest(message))
        streamJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                // A blocking call on the IO dispatcher; `use` closes the response on every path.
                call.execute().use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code ${response.code}: ${response.message}")
                    val reader = response.body?.charStream()?.buffered() ?: throw IOException("Empty body")
                    for (line in reader.lineSequence()) {
                        if (line.isBlank()) continue
                        // The loop ends on the done command or at the end of the body.
                        if (readLine(message, line)) break
                    }
                }
                // Reaching this point gives Done even if the body ended without a done command.
                withContext(Dispatchers.Main) { finishStream(message, AskMsgStatus.Done.status, null) }
            } catch (e: Exception) {
                // A stop cancels the call; interruptCurrentStreaming has already finished it.
                if (!call.isCanceled()) {
                    LogUtils.debugInfo(SolveAskActivity.LOG_TAG, "追问请求失败: ${e.message}")
                    // An error still keeps whatever text has arrived.
                    withContext(Dispatchers.Main) { finishStream(message, AskMsgStatus.Error.status, e.message) }
                }
            }
        }
    }

    /**
     * One line of the stream: `{"statusCode":200,"data":{"content":"{\"Answer\":\"...\"}","command":...}}`.
     * Answer holds the whole reply so far; only the part not yet shown is passed on.
     * @return true on the done command
     */
    private suspend fun readLine(message: ProblemMessage, line: String): Boolean {
        // A line that parses to null is skipped. A line that is not a success throws, which sends
        // the stream down the error path.
        val response = GsonUtils.fromJson(line, StreamResponseDataV2::class.java) ?: return false
        if (!response.isSuccess) throw IOException(response.data.message ?: "statusCode=${response.statusCode}")
        val content = response.data.content
        if (content.isNotEmpty()) {
            // A missing Answer is read as an empty string.
            val answer = JSONObject(content).optString("Answer", "")
            val chunk = synchronized(streamedText) {
                // Example: stored "The ans" and answer "The answer" give the chunk "wer". An
                // answer that does not extend the stored text is passed on whole, and the stored
                // text is replaced by the answer in both cases.
                val chunk = if (answer.startsWith(streamedText)) answer.substring(streamedText.length) else answer
                streamedText.setLength(0)
                streamedText.append(answer)
                chunk
            }
            // Only the message that is still current gets events.
            if (chunk.isNotEmpty() && streamingMessage === message) {
                _messageUpdateFlow.emit(MessageUiEvent.AppendContent(message, chunk))
            }
        }
        return response.data.command == "done"
    }

    private fun finishStream(message: ProblemMessage, status: Int, errorMsg: String?) {
        // The reference check makes a second finish for the same message, such as a stop followed
        // by the catch block, a no-op.
        if (streamingMessage !== message) return
        streamingMessage = null
        currentCall = null
        isSolveStreaming = false
        // If no text arrived, the content is stored as empty.
        message.content = synchronized(streamedText) { streamedText.toString() }
        message.localStatus = status
        message.status = 2
        viewModelScope.launch {
            // The write waits for `dbLock`, so it is queued behind other changes. The event is
            // emitted only after the write.
            dbLock.withLock { repository.updateMessage(message) }
            _messageUpdateFlow.emit(when (status) {
                AskMsgStatus.Done.status -> MessageUiEvent.StreamDone(message)
                AskMsgStatus.Interrupted.status -> MessageUiEvent.StreamInterrupted(message)
                else -> MessageUiEvent.StreamError(message, errorMsg)
            })
        }
    }
}
