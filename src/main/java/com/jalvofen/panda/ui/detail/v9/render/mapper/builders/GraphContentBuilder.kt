/*
 * Turns extracted graph content into component payloads. `build` is the entry point. When legacy
 * rendering is requested and graph data is present, it delegates to `buildFinalAnswer`, which
 * wraps the markdown and nests `buildLegacyGeoGebraGraph`. Otherwise it appends the graph commands
 * as a jsxgraph_1 code block and emits chart_steps_single, or question_markdown when no command
 * text remains. Each call builds new JSONObjects and keeps no state.
 */
package com.jalvofen.panda.ui.detail.v9.render.mapper.builders

import com.blankj.utilcode.util.GsonUtils
import com.jalvofen.panda.ui.detail.RawGraphData
import com.jalvofen.panda.ui.detail.v9.render.mapper.ComponentBuilder
import org.json.JSONObject

/**
 * 图形内容组装专用 Builder。
 */
class GraphContentBuilder : ComponentBuilder {
    /**
     * graph 标签输入数据与样式配置。
     */
    data class GraphContentInput(
        val markdownContent: String,
        val graphData: RawGraphData?,
        val renderAsLegacyGeoGebraGraph: Boolean = false,
        val width: Int = 0,
        val height: Int = 0,
        val language: String = "",
        val graphDataForFullScreen: String = ""
    )

    /**
     * 以旧版 GeoGebra 图形渲染时，生成附带图形的最终答案载荷。
     *
     * @param input 组装输入。
     * @return 最终答案 JSONObject。
     */
    fun buildFinalAnswer(input: GraphContentInput): JSONObject {
        return JSONObject().apply {
            put("componentType", "final_answer")
            put("data", JSONObject().apply {
                // The trimmed markdown is stored twice, under content and answerContent.
                put("content", input.markdownContent.trim())
                put("answerContent", input.markdownContent.trim())
            })
            put("legacyGeoGebraGraph", buildLegacyGeoGebraGraph(input))
        }
    }

    /**
     * 为兼容旧版 GeoGebra 渲染器生成载荷。
     *
     * @param input 组装输入。
     * @return 旧版 GeoGebra 图形载荷 JSONObject。
     */
    fun buildLegacyGeoGebraGraph(input: GraphContentInput): JSONObject {
        // The graph data is serialized with Gson and re-read as a JSONObject so that fields can be
        // added to it.
        val graphJson = JSONObject(GsonUtils.toJson(input.graphData)).apply {
            // The id comes from the current milliseconds, so two calls in the same millisecond get
            // the same id.
            put("id", "legacy_geogebra_${System.currentTimeMillis()}")
            // A width or height of zero or below (the default is 0) is not written, leaving any
            // value from the serialized data in place.
            if (input.width > 0) put("width", input.width)
            if (input.height > 0) put("height", input.height)
            if (input.language.isNotBlank()) put("language", input.language)
            put("isFullScreen", false)
        }
        return JSONObject().apply {
            put("componentType", "legacy_geogebra_graph")
            put("data", JSONObject().apply {
                put("graphData", graphJson)
                // Passed through unchanged; it is empty unless the caller sets it.
                put("graphDataForFullScreen", input.graphDataForFullScreen)
            })
        }
    }

    /**
     * 生成图形内容载荷。
     *
     * @param rawData GraphContentInput 对象。
     * @return 组装后的 final_answer、question_markdown 或 chart_steps_single JSONObject；非法输入返回 null。
     */
    override fun build(rawData: Any?): JSONObject? {
        val input = rawData as? GraphContentInput ?: return null
        val formattedData = input.graphData
        // The legacy flag without graph data falls through to the markdown path below.
        if (input.renderAsLegacyGeoGebraGraph && formattedData != null) {
            return buildFinalAnswer(input)
        }
        // Commands are trimmed, blanks are dropped and the rest are joined by newlines. For
        // example, ["  A=(1,2) ", "", "B"] gives "A=(1,2)\nB". Null data or all-blank commands
        // give null.
        val jsxCode = formattedData?.commands
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            ?.joinToString("\n")
            ?.takeIf { it.isNotBlank() }

        val content = buildString {
            // 保留原文，拼接 jsxgraph 代码块
            val cleaned = input.markdownContent.trim()
            if (cleaned.isNotEmpty()) append(cleaned)
            if (jsxCode != null) {
                // The blank-line separator is added only when markdown precedes the code block.
                if (isNotEmpty()) append("\n\n")
                val language = "jsxgraph_1"
                append("```${language}\n")
                append(jsxCode)
                append("\n```")
            }
        }

        // chart_steps_single puts the text under answerContent, while question_markdown uses
        // content.
        return if (jsxCode != null) {
            JSONObject().apply {
                put("componentType", "chart_steps_single")
                put("data", JSONObject().apply {
                    put("answerContent", content)
                })
            }
        } else {
            JSONObject().apply {
                put("componentType", "question_markdown")
                put("data", JSONObject().apply {
                    put("content", content)
                })
            }
        }
    }
}
