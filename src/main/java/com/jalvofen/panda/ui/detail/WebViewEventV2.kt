/*
 * Defines the closed set of events a solve flow emits for a WebView-based detail screen. Events
 * create or re-render a section with its step id, section type, content and index; append question
 * text, step titles, graphs or detail content to a step id; mark the final answer; and finish with
 * either the step list or a Throwable. Four further events carry answer data: the solve-all result
 * for multiple questions, and multi-select, single-select and judge results, the last three with
 * an isStream flag that defaults to false. Because the class is sealed, a when over WebViewEventV2
 * can cover every case without an else branch. @Keep stops code shrinkers from removing or
 * renaming these classes.
 */
package com.jalvofen.panda.ui.detail

import androidx.annotation.Keep
import com.jalvofen.panda.data.model.bean.AnswerJsonObject
import com.jalvofen.panda.data.model.bean.ArtMoreSelectAnswerInfo
import com.jalvofen.panda.data.model.bean.ArtSingleSelectAnswerInfo

/**
 * WebView 事件定义 (V2)
 */
@Keep
sealed class WebViewEventV2 {
    /** 创建 WebView 事件 */
    data class SolveCreateWebViewV2(
        val stepId: String,
        val isAnswer: Boolean,
        val sectionType: SectionTypeV2,
        val content: String?,
        val index: Int
    ) : WebViewEventV2()

    /** 追加题目文本事件 */
    data class SolveAppendQuestionV2(
        val stepId: String,
        val sectionType: SectionTypeV2,
        val content: String?
    ) : WebViewEventV2()

    /** 渲染类型事件 */
    data class SolveRenderTypeV2(
        val renderType: RenderTypeV2,
        val stepId: String,
        val isAnswer: Boolean,
        val sectionType: SectionTypeV2,
        val content: String?,
        val index: Int
    ) : WebViewEventV2()

    /** 追加解析内容事件 */
    data class SolveAppendContentV2(
        val stepId: String,
        val detailContent: String
    ) : WebViewEventV2()

    /** 更新步骤标题事件 */
    data class SolveUpdateStepTitleV2(
        val stepId: String,
        val contentStepId: String
    ) : WebViewEventV2()

    /** 追加步骤标题 */
    data class SolveAppendStepTitleV2(
        val stepId: String,
        val sectionType: SectionTypeV2 = SectionTypeV2.STEP_TITLE,
        val content: String?
    ) : WebViewEventV2()

    /** 插入图形类型 */
    data class SolveGraphTypeV2(
        val stepId: String,
        val content: String?
    ) : WebViewEventV2()

    /** 发送最终答案事件 */
    data class SolveEmitFinalAnswerV2(
        val finalAnswerStepId: String,
        val sectionType: SectionTypeV2
    ) : WebViewEventV2()

    /** 解题完成事件 */
    data class SolveDoneV2(
        val resultData: List<StepItemV2>
    ) : WebViewEventV2()

    /** 错误事件 */
    data class SolveErrorV2(
        val error: Throwable
    ) : WebViewEventV2()

    /**更多选择题 解答全部 模式完成 */
    data class  MoreQuestionSolveAllDataV2(
         val answerData: AnswerJsonObject?
    ) : WebViewEventV2() {
        // Yields the same Name(property=value) text as a generated data class toString, with
        // answerData printed through its own toString or as null. equals, hashCode and copy remain
        // generated.
        override fun toString(): String {
            return "MoreQuestionSolveAllDataV2(answerData=$answerData)"
        }
    }

    /**多选部分完成 */
    data class ArtMoreFinishDataV2(
        val answerData: ArtMoreSelectAnswerInfo?,
        val isStream: Boolean = false,
    ) : WebViewEventV2() {
        /**
         * Prints both constructor properties, so two events with equal answer data but
         * isStream=true versus false log as distinct strings.
         */
        override fun toString(): String {
            return "ArtMoreFinishDataV2(answerData=$answerData, isStream=$isStream)"
        }
    }

    /**单选部分完成 */
    data class ArtSingleFinishDataV2(
        val answerData: ArtSingleSelectAnswerInfo?,
        val isStream: Boolean = false,
    ) : WebViewEventV2() {
        /**
         * Uses the same format as the multi-select event, with answerData typed as
         * ArtSingleSelectAnswerInfo and printed as null when absent.
         */
        override fun toString(): String {
            return "ArtSingleFinishDataV2(answerData=$answerData, isStream=$isStream)"
        }
    }
    /** 判断完成 */
    data class ArtSingleJudgeFinishDataV2(
        val answerData: ArtSingleSelectAnswerInfo?,
        val isStream: Boolean = false,
    ): WebViewEventV2()
}
