package com.jalvofen.panda.ui.detail.v9.media

import com.blankj.utilcode.util.GsonUtils
import com.jalvofen.panda.ui.detail.v9.V9SolvingData
import com.jalvofen.panda.ui.detail.v9.render.mapper.CompatRenderMeta
import com.jalvofen.panda.ui.detail.v9.render.mapper.CompatSolveContentMapper
import org.json.JSONObject

/**
 * The annotation sheet's page data: the answer's steps in the compat format, marked as the
 * visual-annotation view and opened on the selected annotation.
 */
object VisualAnnotationSolveContentBuilder {

    /**
     * Prefers the answer JSON that carries the annotation references, then the stored stream
     * content; null when neither holds solving data with steps or a final answer.
     */
    fun build(
        answerJsonWithReferences: String?,
        streamContent: String?,
        darkMode: Boolean,
        language: String,
        containerWidth: Int,
        initialSelectedAnnoId: String?
    ): JSONObject? {
        val solvingData = listOf(answerJsonWithReferences, streamContent)
            .firstNotNullOfOrNull { parse(it) } ?: return null
        val meta = CompatRenderMeta(
            darkMode = darkMode,
            language = language,
            containerWidth = containerWidth,
            isVisualAnnotation = true
        )
        val content = CompatSolveContentMapper().fromSolvingData(solvingData, meta)
        if (!initialSelectedAnnoId.isNullOrBlank()) {
            content.optJSONObject("meta")?.put("initialSelectedAnnoId", initialSelectedAnnoId)
        }
        return content
    }

    private fun parse(json: String?): V9SolvingData? {
        if (json.isNullOrBlank() || !json.trimStart().startsWith("{")) return null
        val data = runCatching { GsonUtils.fromJson(json, V9SolvingData::class.java) }.getOrNull() ?: return null
        return data.takeIf { it.finalAnswer != null || it.questionsStepStyle != null }
    }
}
