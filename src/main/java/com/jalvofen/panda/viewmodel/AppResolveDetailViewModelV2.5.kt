/*
 * Builds up a streamed math solution as a list of step items and turns each change into WebView
 * events. Incoming stream chunks go through appendStreamData2 or appendGraphStep, which change the
 * shared step state and launch coroutines that hand the events to emitEvent. The solve language
 * comes from a remote-test preference, the app, device and OCR languages, and the problem stored
 * in solvedProblem. A helper also joins URL lists into a string with a length limit.
 */
package com.jalvofen.panda.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LanguageUtils
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.util.LanguageUtil
import com.jalvofen.panda.app.util.SolveLanguageConfig
import com.jalvofen.panda.data.model.bean.QuestionScan
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.data.repository.local.SolveyRepository
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.ui.detail.RenderTypeV2
import com.jalvofen.panda.ui.detail.SectionTypeV2
import com.jalvofen.panda.ui.detail.SolveQuestionType
import com.jalvofen.panda.ui.detail.StepItemV2
import com.jalvofen.panda.ui.detail.StreamDataInfoV2
import com.jalvofen.panda.ui.detail.WebViewEventV2
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppResolveDetailViewModelV2 : BaseViewModel() {
    //是否为第一次解析
    val isFirstParse = AtomicBoolean(true)

    var solvedProblem = MutableLiveData<SolvedProblem>()

    /**
     * 问题的 ID
     */
    var questionId: String? = null

    var questionScan: QuestionScan? = null

    var questionPicPath: String? = null

    /**
     * 是否是多结果问题
     */
    var isMultipleMode: Boolean? = null

    /**
     *  题目类型
     */
    var mCurrentQuestionType: SolveQuestionType? = null

    /**
     *  解析的渲染类型
     */
    var mCurRenderType: RenderTypeV2? = null

    var from: String? = null

    /**
     * Reads the isRequest flag, which is false until something sets it.
     */
    val isHaveRequest: Boolean get() = isRequest.get()

    /**
     * 是否重答中
     */
    val isReAnswerIng: Boolean get() = uploadsJob != null

    // 答案开始时间
    private val answerStartTimeMap: MutableMap<String, Long> = mutableMapOf()

    var answerId: String = ""
    var repository: SolveyRepository? = null

    /**
     * Matches text such as "12,34,f(x)" or "3,4,g()": two integers, then an identifier with at
     * most one identifier in parentheses.
     */
    val GRAPH_REGEX =
        "^\\d+\\,\\d+\\,[a-zA-Z]\\w*\\(([a-zA-Z]\\w*)?\\)\$"

    // 使用List管理步骤状态
    private val _steps = MutableStateFlow<List<StepItemV2>>(emptyList())

    /**
     * Once this is non-null, appendStreamData2 routes every chunk to it instead of to the last
     * step.
     */
    var finalAnswerItem: StepItemV2? = null
        private set

    /**
     * Unlimited capacity means a send never suspends. receiveAsFlow gives each event to only one
     * collector, so several observers split the events rather than each getting all of them.
     */
    private val _webViewEvents = Channel<WebViewEventV2>(Channel.UNLIMITED)
    val webViewEventsV2: Flow<WebViewEventV2> = _webViewEvents.receiveAsFlow()

    private val isRequest = AtomicBoolean()
    private var uploadsJob: Job? = null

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
                        formatLine(currentStep.content.toString())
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
        val language = getSolveLanguage(solvedProblem.value?.language)
        return language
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
}
