/*
 * Pulls a graph JSON out of message text and returns the remaining text alongside it. `extract`
 * first looks for a `<graph>` tag block. If there is none and bare JSON is allowed,
 * `findBareGraphJson` scans for top-level brace spans and keeps the last one that `parseGraphData`
 * accepts. `parseGraphData` is the shared gate: it requires four keys, then deserializes with
 * Gson, and any failure gives null. No state is kept between calls.
 */
package com.jalvofen.panda.ui.detail.v9.render.mapper

import com.blankj.utilcode.util.GsonUtils
import com.jalvofen.panda.ui.detail.RawGraphData
import org.json.JSONObject

/**
 * 从消息文本中抽取 GeoGebra 图形内容的辅助工具。
 *
 * 功能：
 * - 提取 `<graph>...</graph>` 标签中的图形 JSON。
 * - 对不带标签的图形 JSON 做兜底识别（需包含 axisType/coordSystem/commands/latex_expressions）。
 * - 解析成 `RawGraphData`。
 */
object LegacyGraphContentExtractor {
    /**
     * 匹配 `<graph>...</graph>` 标签的正则。
     */
    val graphPattern = Regex("<graph>(.*?)</graph>", setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE))

    /**
     * 抽取结果封装。
     */
    data class ExtractedLegacyGraph(
        val markdownContent: String,
        val graphJson: String?,
        val graphData: RawGraphData?
    )

    /**
     * 将字符串解析为 GraphData。
     *
     * @param graphJson 可能包含图形的 JSON 字符串。
     * @return 通过结构校验并成功反序列化时返回 RawGraphData，否则返回 null。
     */
    fun parseGraphData(graphJson: String?): RawGraphData? {
        // Null, empty or whitespace-only input returns null before any JSON parsing is tried.
        if (graphJson.isNullOrBlank()) return null
        return try {
            // JSONObject throws on malformed text or on a non-object such as an array, and the
            // catch below turns that into null.
            val json = JSONObject(graphJson)
            // 必须包含 GraphData 关键字段
            if (!json.has("axisType") ||
                !json.has("coordSystem") ||
                !json.has("commands") ||
                !json.has("latex_expressions")
            ) {
                // The check tests key presence only, so a key set to JSON null still passes.
                return null
            }
            // Gson reads the original string again, not the checked JSONObject.
            GsonUtils.fromJson(graphJson, RawGraphData::class.java)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * 给定原始字符串，返回去除图形标签后的正文与解析结果。
     *
     * @param content 原始消息文本。
     * @param allowBareJson 是否启用无标签的纯 JSON 检测。
     * @return 返回抽取后的 [ExtractedLegacyGraph]。
     */
    fun extract(content: String, allowBareJson: Boolean = false): ExtractedLegacyGraph {
        // Only the first tag pair is used: for "<graph>a</graph> x <graph>b</graph>" the lazy
        // match captures "a", and the second block stays in the markdown.
        val match = graphPattern.find(content)
        if (match != null) {
            val rawJson = match.groups[1]?.value.orEmpty().trim()
            // The whole match, markers included, is cut out, so "Hi <graph>{}</graph>" leaves
            // "Hi".
            val remaining = content.replaceRange(match.range, "").trim()
            // A tag match returns even when its JSON fails validation: graphJson keeps the
            // non-blank text while graphData is null, and bare-JSON detection is not tried.
            return ExtractedLegacyGraph(
                markdownContent = remaining,
                graphJson = rawJson.takeIf { it.isNotBlank() },
                graphData = parseGraphData(rawJson)
            )
        }

        if (allowBareJson) {
            val bareJsonCandidate = findBareGraphJson(content)
            if (bareJsonCandidate != null) {
                // endIndex is the inclusive position of the closing brace, hence +1 for the
                // exclusive end of removeRange.
                val remaining = content.removeRange(
                    bareJsonCandidate.startIndex,
                    bareJsonCandidate.endIndex + 1
                ).trim()
                return ExtractedLegacyGraph(
                    markdownContent = remaining,
                    graphJson = bareJsonCandidate.json,
                    graphData = bareJsonCandidate.graphData
                )
            }
        }

        return ExtractedLegacyGraph(
            markdownContent = content.trim(),
            graphJson = null,
            graphData = null
        )
    }

    /**
     * startIndex and endIndex are inclusive offsets of the outer braces in the original content;
     * json is the trimmed substring between them.
     */
    data class BareGraphJson(
        val startIndex: Int,
        val endIndex: Int,
        val json: String,
        val graphData: RawGraphData
    )

    /**
     * 扫描顶层花括号区间，从后往前返回第一个可解析为 GraphData 的 JSON。
     */
    fun findBareGraphJson(content: String): BareGraphJson? {
        /**
         * Top-level brace ranges, collected in order of appearance.
         */
        val ranges = mutableListOf<Pair<Int, Int>>()
        var depth = 0
        var startIndex = -1
        var inString = false
        var escaped = false

        content.forEachIndexed { index, char ->
            if (escaped) {
                escaped = false
                return@forEachIndexed
            }

            // A backslash inside a string skips the next character, so an escaped quote does not
            // end the string.
            if (char == '\\' && inString) {
                escaped = true
                return@forEachIndexed
            }

            // Quotes are tracked across the whole text, not only inside braces, so a quote in the
            // prose makes following braces count as string content until the next quote.
            if (char == '"') {
                inString = !inString
                return@forEachIndexed
            }

            if (inString) return@forEachIndexed

            when (char) {
                '{' -> {
                    // Only the outermost opening brace starts a range; nested ones just raise
                    // depth.
                    if (depth == 0) {
                        startIndex = index
                    }
                    depth += 1
                }
                '}' -> {
                    // A closing brace at depth 0 is ignored, so "} {a}" still yields one range,
                    // covering "{a}".
                    if (depth > 0) {
                        depth -= 1
                        if (depth == 0 && startIndex >= 0) {
                            ranges.add(startIndex to index)
                            startIndex = -1
                        }
                    }
                }
            }
        }

        /**
         * Later ranges are tried first, so with two valid graphs the last one wins; nested objects
         * are never tried on their own.
         */
        ranges.asReversed().forEach { (start, end) ->
            val candidate = content.substring(start, end + 1).trim()
            val graphData = parseGraphData(candidate)
            if (graphData != null) {
                return BareGraphJson(start, end, candidate, graphData)
            }
        }
        /**
         * An unclosed final brace never reaches depth 0 again, so it adds no range.
         */
        return null
    }
}
