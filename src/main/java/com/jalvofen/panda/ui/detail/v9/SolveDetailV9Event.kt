/*
 * Lists every event a V9 solving stream can produce, from InitEvent through thinking and answer
 * content to DoneEvent or ErrorEvent. Because the class is sealed, a when over SolveDetailV9Event
 * or SolvingEvent can be exhaustive, and adding a subclass forces each such when to handle it.
 * SolvingEvent groups the answer-phase payloads so a consumer can handle them as one branch.
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.annotation.Keep
import com.jalvofen.panda.ui.detail.RawGraphData

/**
 * V9 解题流事件：[AppResolveDetailViewModelV3] 把流中的每一行解析成其中一种，按 answerId 分发。
 *
 * OcrEvent and QuestionTypeEvent are read from the JSON content of their line with Gson, so their
 * fields carry defaults.
 */
sealed class SolveDetailV9Event {

    /** 流开始 */
    data class InitEvent(val renderStyle: String = "v9") : SolveDetailV9Event()

    /** 题目识别结果 */
    @Keep
    data class OcrEvent(
        val questionText: String? = null,
        val imageUrl: String? = null,
        val isImageSolve: Boolean? = null,
        val autoRotateDegrees: Int? = 0,
    ) : SolveDetailV9Event()

    /** 题目分类 */
    @Keep
    data class QuestionTypeEvent(
        val questionCategory: String? = null,
        val realSubject: String? = null,
        val subject: String? = null,
        val isGraph: Boolean = false,
        val isCodeGraph: Boolean = false,
        val language: String? = null,
        val displayModules: List<String>? = null,
        val hasHighlightAnnotation: Boolean = false,
    ) : SolveDetailV9Event()

    /** 推理过程片段 */
    data class ThinkingEvent(val content: String, val componentId: String? = null) : SolveDetailV9Event()

    /** 解答阶段的内容 */
    sealed class SolvingEvent : SolveDetailV9Event() {

        /** 理科最终答案；solvingData 为 null 时表示思考阶段结束、解答阶段开始 */
        data class SolvingCompleteEvent(val solvingData: V9SolvingData? = null) : SolvingEvent()

        /**
         * Carries one V9QuestionSingle as an answer-phase payload; the multiple-question form
         * travels in the next event.
         */
        data class SolvingQuestionSingleEvent(val questionSingle: V9QuestionSingle) : SolvingEvent()

        data class SolvingQuestionMultipleEvent(val questionMultiple: V9QuestionMultiple) : SolvingEvent()

        /** 画图题：去掉 graph 标签后的 markdown 与解析出的图形数据 */
        data class SolvingGraphEvent(val markdownContent: String, val graphData: RawGraphData?) : SolvingEvent()

        /** 新版画图题：整段 JSON */
        data class SolvingChartStepsEvent(val rawJson: String) : SolvingEvent()

        /**
         * Carries plain answer markdown, unlike SolvingGraphEvent, whose markdown has had its
         * graph tags removed.
         */
        data class SolvingMarkdownEvent(val content: String) : SolvingEvent()
    }

    /** 解题完成 */
    class DoneEvent : SolveDetailV9Event()

    /** 解题失败 */
    data class ErrorEvent(
        val error: Throwable,
        val message: String? = error.message,
        val errorType: ErrorType = ErrorType.CLIENT_ERROR,
        val statusCode: Int = 0,
        val contentSection: String? = null,
        val ocrErrorCode: Int? = null,
    ) : SolveDetailV9Event() {

        /**
         * ErrorEvent defaults to CLIENT_ERROR, so a failure built only from a Throwable counts as
         * client-side. Its message falls back to the throwable's message and its statusCode to 0.
         */
        enum class ErrorType {
            /** 网络 / 客户端异常 */
            CLIENT_ERROR,

            /** 服务端返回的失败 */
            SERVER_ERROR,
        }
    }
}
