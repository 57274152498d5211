/*
 * Turns streamed solver output into StepItemV2 entries in the shared _steps list, and sends a
 * matching WebView event for each new entry from a coroutine in viewModelScope. handleJsonChunk
 * recognises a whole JSON question payload by its key. It switches rendering to JSON mode and
 * keeps the newest payload in humanitiesBuffer. On the first match only, it reports the first
 * token and records the question type once. The three stream handlers each wrap the content in an
 * item with its section type, append it, then emit an event built from that item's id. _steps and
 * isSaveQuestionType are lateinit, so they must be assigned before any handler runs.
 */
package com.jalvofen.panda.viewmodel

import androidx.lifecycle.viewModelScope
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.ui.detail.JsonRenderCategory
import com.jalvofen.panda.ui.detail.RenderStyleV2
import com.jalvofen.panda.ui.detail.RenderTypeV2
import com.jalvofen.panda.ui.detail.SectionTypeV2
import com.jalvofen.panda.ui.detail.SolveQuestionType
import com.jalvofen.panda.ui.detail.StepItemV2
import com.jalvofen.panda.ui.detail.StreamDataInfoV2
import com.jalvofen.panda.ui.detail.StreamResponseDataV2
import com.jalvofen.panda.ui.detail.WebViewEventV2
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject

// Handles incoming stream data: JSON chunks, new step titles, questions and the final answer.
class AppResolveDetailViewModelV2 : BaseViewModel() {

    // ─── StateFlow ──────────────────────────────────────────────
    private lateinit var _steps: MutableStateFlow<List<StepItemV2>>

    // ─── 渲染状态 ──────────────────────────────────────────────
    private var mCurRenderType: RenderTypeV2? = null
    /**
     * Only handleJsonChunk sets this field and mHumanitiesCategory, and only when a question key
     * is found.
     */
    private var mRenderStyle: RenderStyleV2? = null
    private var mCurrentQuestionType: SolveQuestionType? = null
    private var mHumanitiesCategory: JsonRenderCategory? = null

    // ─── 文科/JSON 专用状态 ────────────────────────────────────
    private var humanitiesStarted = false
    /**
     * Each matching chunk replaces the whole buffer rather than adding to it.
     */
    private var humanitiesBuffer: String? = null
    /**
     * This flag limits reportFirstToken to one call from the JSON path; handleNewStepTitle calls
     * reportFirstToken without checking it.
     */
    private var humanitiesFirstTokenUploaded = false
    /**
     * Once this flag is set, the question type is never overwritten, so the first category
     * detected wins.
     */
    private lateinit var isSaveQuestionType: AtomicBoolean

    // ─── 最终答案 ──────────────────────────────────────────────
    private var finalAnswerItem: StepItemV2? = null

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
                            updateQuestionType(SolveQuestionType.ART_SINGLE.value)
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
                            updateQuestionType(SolveQuestionType.ART_MORE.value)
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
            getFinalAnswerItem()?.let {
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

}
