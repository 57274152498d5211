/*
 * Drives a streamed solve for a detail screen: it accumulates step items in a state flow and turns
 * stream progress into WebView events sent through a shared flow. Events emitted before the
 * collector is marked ready are queued, then flushed in order ahead of the next event on the main
 * dispatcher. A DONE command first sends any buffered humanities JSON as one finish event, then
 * emits a done event carrying the current steps. cancelRequest returns every flag, buffer and job
 * to its starting value so the next request starts clean.
 */
package com.jalvofen.panda.viewmodel

import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.data.model.bean.ArtQuestionMultipleInfo
import com.jalvofen.panda.data.model.bean.ArtQuestionSingleInfo
import com.jalvofen.panda.ui.detail.CommandType
import com.jalvofen.panda.ui.detail.JsonRenderCategory
import com.jalvofen.panda.ui.detail.RenderStyleV2
import com.jalvofen.panda.ui.detail.SectionTypeV2
import com.jalvofen.panda.ui.detail.SolveQuestionType
import com.jalvofen.panda.ui.detail.StepItemV2
import com.jalvofen.panda.ui.detail.StreamResponseDataV2
import com.jalvofen.panda.ui.detail.WebViewEventV2
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.flatMapLatest
import okhttp3.Call
import org.json.JSONObject

class AppResolveDetailViewModelV2 : BaseViewModel() {
 private val isFirstParse = AtomicBoolean()
 private val isNotConsume = AtomicBoolean()

 private val _steps = MutableStateFlow<List<StepItemV2>>(emptyList())
 private var _webViewEventV2 = MutableSharedFlow<WebViewEventV2>()
 private val _eventSource = MutableStateFlow<SharedFlow<WebViewEventV2>>(_webViewEventV2)
 /**
  * flatMapLatest follows whichever shared flow _eventSource currently holds, so collectors switch
  * over when that source is replaced.
  */
 private val webViewEventsV2: Flow<WebViewEventV2> = _eventSource.flatMapLatest { it }
 private val emitDispatcher: CoroutineDispatcher = Dispatchers.Main
 private val isUploadFirstToken = AtomicBoolean()
 private val isUploadLastToken = AtomicBoolean()
 private var isSaveQuestionType = AtomicBoolean()
 private var answerId: String = ""
 private val isCollectorReady = AtomicBoolean()
 /**
  * Holds events offered while the collector is not ready; emitEvent drains it before emitting
  * anything new.
  */
 private val preEventsQueue = ConcurrentLinkedQueue<WebViewEventV2>()
 private val isRequest = AtomicBoolean()
 private var answerPosition = 0

 private var currentCall: Call? = null
 private var uploadsJob: Job? = null

 var mCurrentQuestionType: SolveQuestionType? = null
 private var isStreamError: Boolean = false
 private var finalAnswerItem: StepItemV2? = null


 // ---- 人文学科（整文模式）缓冲控制 ----
 private var humanitiesBuffer: String? = null          // 当前消息累积的 content（原始 JSON 字符串）
 private var humanitiesStarted = false
 private var humanitiesFirstTokenUploaded = false       // 是否已上报首 token
 private var mHumanitiesCategory: JsonRenderCategory? = null  // 当前人文科目类型
 private var mRenderStyle: RenderStyleV2? = null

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
  resetSolveState()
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
     id = newStep.id,
     isUpdate = false,
     sectionType = newStep.sectionType,
     initialContent = newStep.content.toString(),
     position = _steps.value.size - 1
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
}
