/*
 * Drives a solve-detail screen: it delivers answer events to a web view through a shared flow,
 * builds graph JSON from answer text, assembles A/B test parameters and runs the re-answer image
 * pipeline. Events that arrive while no collector is ready sit in a concurrent queue.
 * flushBufferedEventsInternal drains that queue under queueMutex and then emits the events in
 * arrival order. questionAnswer must reset the readiness flag and clear the queue before it starts
 * a new request. reAnswer keeps at most one upload pipeline alive by cancelling the previous job
 * before it launches the next.
 */
package com.jalvofen.panda.viewmodel

import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.util.ABTest
import com.jalvofen.panda.app.util.compress.CompressOptions
import com.jalvofen.panda.app.util.compress.ImageCompressManager
import com.jalvofen.panda.data.repository.local.SolveyRepository
import com.jalvofen.panda.ui.detail.GraphData
import com.jalvofen.panda.ui.detail.RawGraphData
import com.jalvofen.panda.ui.detail.WebViewEventV2
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class AppResolveDetailViewModelV2 : BaseViewModel() {

    private var repository: SolveyRepository? = null

    /**
     * Assigned in init. The lazy group captures from the first brace after graph_data= up to the
     * first closing brace followed by whitespace or end of text, so in "graph_data={"a":{"b":1}}
     * x" the inner brace is skipped and the whole object is captured. Because the dot does not
     * match newlines, the JSON must sit on one line.
     */
    private val GRAPH_REGEX: String
    /**
     * Holds the running re-answer pipeline so that a new reAnswer call can cancel it.
     */
    private var uploadsJob: Job? = null
    /**
     * Maps an answerId to the millisecond time its re-answer started, and is written inside the
     * launched coroutine.
     */
    private val answerStartTimeMap = mutableMapOf<String, Long>()

    private lateinit var _webViewEventV2:MutableSharedFlow<WebViewEventV2>

    private val mutex = Mutex()

    /**
     * Serializes draining of preEventsQueue so two flushes cannot split or interleave one batch.
     */
    private val queueMutex = Mutex()

    private val isCollectorReady = AtomicBoolean(false)

    /**
     * Holds events while isCollectorReady is false; questionAnswer clears it so a new request
     * never replays an older request's events.
     */
    private val preEventsQueue = ConcurrentLinkedQueue<WebViewEventV2>()

    private val isRequest = AtomicBoolean(false)

    /**
     * 初始化解题事件流和图形解析配置。
     */
    init {
        // A late subscriber still receives the latest event through replay 1. Replay plus extra
        // capacity give seven slots, and DROP_OLDEST means emit never suspends; the oldest event
        // is discarded when subscribers lag.
        _webViewEventV2 = MutableSharedFlow(
            replay = 1,
            extraBufferCapacity = 6,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
        val propertyValue = "graph_data"
        GRAPH_REGEX = "${propertyValue}=(\\{.*?\\})(?=\\s|$)"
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
        isFullScreen: Boolean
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
                axisType = rawData.axisType,
                coordSystem = rawData.coordSystem,
                commands = rawData.commands,
                latex_expressions = rawData.latex_expressions,
                screenWidth = width,
                screenHeight = height,
                langKey = "",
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
            "questionAnswer 方法，isHaveRequest：${isHaveRequest()} curAnswerAIType:$curAnswerAIType")
        // The old request is cancelled before the flags reset, so the new request starts with an
        // unready collector and an empty buffer.
        cancelRequest()
        isCollectorReady.set(false)//设置收集器未就绪
        preEventsQueue.clear()
        isRequest.set(true)
        startAnswer(questionId, isReenter, curAnswerAIType)
    }

    /**
     * 回答问题-多张图片（重试生成答案）
     */
    fun reAnswer(questionId: String, answerId: String, fromAnswerId: String,
                 reAnswerCount: Int, selectedTags: List<String>,
                 userInput: String, imageUris: List<Uri>, solveLanguage: String?) {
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
                val compressedFilesFile = ImageCompressManager.compressUris(appContext, imageUris, options)
                // 3. 数据归拢
                val selectTagString = selectedTags.joinToString(",") // selectTags
                //包含所有图片压缩后的本地路径(可能是单张，也可能是多张)
                val imagePathsJson = if (compressedFilesFile.isEmpty()) null else GsonUtils.toJson(compressedFilesFile.map { it.absolutePath })

                answerAttemptRepository().updateUserInputs(questionId, answerId, selectTagString, userInput, imagePathsJson)

                val compressedFilePaths = compressedFilesFile.map { it.absolutePath }
                val pathUrls = processImagePaths(compressedFilePaths)
                FirebaseLogger.logEvent("Solve_Reanswer_Image",
                    mapOf("fromAnswerId" to fromAnswerId, "questionId" to questionId, "answerId" to answerId, "picUrl" to (buildPicUrl(pathUrls))))

                submitReAnswer(questionId, answerId,
                    fromAnswerId, reAnswerCount, selectTagString, userInput, pathUrls, solveLanguage)
            } catch (e: Throwable) {
                // Cancellation is rethrown so that coroutine cancellation propagates. Any other
                // failure is only logged with its message, which skips submitReAnswer and every
                // later step.
                if (e is CancellationException) throw e
                FirebaseLogger.logEvent("image_upload_chain_err", mapOf("error" to (e.message ?: "")))
            }
        }
    }


}
