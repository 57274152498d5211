/*
 * Turns V9 solve data, markdown, graph data and media hints into one JSON payload that holds a
 * "components" array and a "meta" object. Each from* entry point builds its component list, either
 * by looking up a builder by componentType in the registry or by serializing domain objects with
 * Gson. It then passes that list through buildResponse, which runs mergeMediaComponents and adds
 * buildMetaJson. In legacyCompatMode, video_entry and image_gallery components are stripped
 * whatever else applies. Otherwise, once meta.isStreamDone is true and media is given,
 * media.displayModules decides whether a video entry or an image gallery is kept or appended. A
 * legacy GeoGebra graph embedded in answer content is split into its own component, placed right
 * after the component it came from.
 */
package com.jalvofen.panda.ui.detail.v9.render.mapper

import com.blankj.utilcode.util.GsonUtils
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.ui.detail.RawGraphData
import com.jalvofen.panda.ui.detail.v9.V9QuestionMultipleData
import com.jalvofen.panda.ui.detail.v9.V9QuestionSingleData
import com.jalvofen.panda.ui.detail.v9.V9SolvingData
import com.jalvofen.panda.ui.detail.v9.render.mapper.builders.ChartStepsComponentBuilder
import com.jalvofen.panda.ui.detail.v9.render.mapper.builders.GraphContentBuilder
import com.jalvofen.panda.ui.detail.v9.render.mapper.builders.QuestionMarkdownBuilder
import com.jalvofen.panda.ui.detail.v9.render.mapper.builders.QuestionMultipleBuilder
import com.jalvofen.panda.ui.detail.v9.render.mapper.builders.QuestionSingleBuilder
import org.json.JSONArray
import org.json.JSONObject

/**
 * 将 V9 领域数据映射为包含 components 与 meta 的 JSON 对象。
 *
 * 使用 [ComponentBuilder] 注册表模式，每种 componentType 对应一个构建器。
 */
class CompatSolveContentMapper {

    companion object {
        private const val TAG = "CompatSolveContentMapper"
    }

    /** componentType → ComponentBuilder 注册表 */
    private val builders: Map<String, ComponentBuilder> = mapOf(
        "question_markdown" to QuestionMarkdownBuilder(),
        "question_single" to QuestionSingleBuilder(),
        "question_multiple" to QuestionMultipleBuilder(),
        "chart_steps_single" to GraphContentBuilder(),
        "jsxgraph_steps_single" to GraphContentBuilder(),
    )

    /** chart_steps 组件构建器，供 [fromChartStepsComponent] 使用 */
    private val chartStepsBuilder = ChartStepsComponentBuilder()

    // ==================== 统一查询 ====================

    /** 根据 componentType 获取构建器并构建 JSON 组件对象 */
    fun buildComponent(componentType: String, rawData: Any?): JSONObject? {
        // An unregistered componentType returns null without calling any builder, and a null from
        // the builder passes through unchanged. The from* callers treat both cases as "no
        // component" and answer with an empty components array that still carries meta.
        return builders[componentType]?.build(rawData)
    }

    // ==================== 公共工具方法 ====================

    fun buildImageGalleryComponent(htmlImagesJson: String): JSONObject? {
        // Returns null when parsing yields no usable image, so callers never add an empty gallery;
        // "success" is set only when at least one image exists.
        val images = parseHtmlImages(htmlImagesJson)
        if (images.length() == 0) return null
        val data = JSONObject()
        data.put("images", images)
        data.put("status", "success")
        return JSONObject().apply {
            put("componentType", "image_gallery")
            put("data", data)
        }
    }

    fun parseHtmlImages(htmlImagesJson: String): JSONArray {
        val array = JSONArray()
        // Blank input returns the empty array without trying to parse it.
        if (htmlImagesJson.isBlank()) return array
        try {
            // A malformed string throws here and lands in the catch with an empty array; because
            // images are appended one by one, a failure later in the loop still keeps the ones
            // already added.
            val json = JSONArray(htmlImagesJson)
            for (i in 0 until json.length()) {
                val item = json.optJSONObject(i) ?: continue
                // "url" wins and "imageUrl" is read only when "url" is missing or empty. A
                // whitespace-only "url" is not empty, so it skips the fallback and is then dropped
                // by the blank check.
                val url = item.optString("url").ifEmpty { item.optString("imageUrl") }
                if (url.isBlank()) continue
                val image = JSONObject()
                image.put("url", url)
                // "width" wins over "imageWidth", which defaults to 0, and values that are not
                // positive are left out. For example, {"url":"a","imageWidth":300} becomes
                // {"url":"a","width":300}.
                val width = item.optInt("width", item.optInt("imageWidth", 0))
                val height = item.optInt("height", item.optInt("imageHeight", 0))
                if (width > 0) image.put("width", width)
                if (height > 0) image.put("height", height)
                array.put(image)
            }
        } catch (e: Exception) {
            // 解析失败时返回已解析出的图片
        }
        return array
    }

    // ==================== 旧兼容方法 ====================

    fun buildLegacyGeoGebraGraph(graphData: RawGraphData, meta: CompatRenderMeta): JSONObject? {
        // 图形宽度：容器宽度减去 48，最小 240
        val graphWidth = (meta.containerWidth - 48).coerceAtLeast(240)
        // Passes empty markdown, and passes true where fromGraphContent passes
        // meta.legacyCompatMode. The same graphWidth fills both size arguments, and the raw graph
        // is serialized with Gson and wrapped in <graph> tags.
        val input = GraphContentBuilder.GraphContentInput(
            "",
            graphData,
            true,
            graphWidth,
            graphWidth,
            meta.language,
            "<graph>${GsonUtils.toJson(graphData)}</graph>",
        )
        // Runs the chart_steps_single builder but keeps only the nested legacyGeoGebraGraph
        // object, discarding the rest of the component; the result is null if the builder fails or
        // adds no such key.
        val result = buildComponent("chart_steps_single", input)
        val geogebraGraph = result?.optJSONObject("legacyGeoGebraGraph")
        LogUtils.debugInfo(TAG, "legacy_geogebra_graph 组件构建${if (geogebraGraph != null) "成功" else "失败"}: commandCount=${graphData.commands.size}, width=$graphWidth")
        return geogebraGraph
    }

    /**
     * darkMode through aitutorEntryDismissed are always written. hasThinking appears only when
     * non-null and feedbackState only when non-empty. The last four flags appear only when true,
     * so false is sent by omission rather than as false.
     */
    fun buildMetaJson(meta: CompatRenderMeta): JSONObject {
        val metaJson = JSONObject().apply {
            put("darkMode", meta.darkMode)
            put("language", meta.language)
            put("uiLanguage", meta.uiLanguage)
            put("experimentTags", JSONArray(meta.experimentTags))
            put("isVisualAnnotation", meta.isVisualAnnotation)
            put("isMultiModel", meta.isMultiModel)
            put("isStreamDone", meta.isStreamDone)
            put("containerWidth", meta.containerWidth)
            put("isAITutorV2EnterEnable", meta.isAITutorV2EnterEnable)
            put("aitutorEntryDismissed", meta.aitutorEntryDismissed)
            if (meta.hasThinking != null) {
                put("hasThinking", meta.hasThinking)
            }
            if (meta.feedbackState.isNotEmpty()) {
                put("feedbackState", meta.feedbackState)
            }
            if (meta.showFollowUpHistory) {
                put("showFollowUpHistory", true)
            }
            if (meta.showUpgradeVip) {
                put("showUpgradeVip", true)
            }
            if (meta.componentTabsInH5) {
                put("componentTabsInH5", true)
            }
        }
        return metaJson
    }

    fun fromChartStepsComponent(
        component: JSONObject,
        meta: CompatRenderMeta,
        media: CompatRenderMedia? = null,
    ): JSONObject {
        // A null from the chart-steps builder still yields a full response, with empty components
        // and normal meta.
        val builder = chartStepsBuilder.build(component)
        val components = if (builder != null) {
            JSONArray().apply { put(builder) }
        } else {
            JSONArray()
        }
        return buildResponse(components = components, meta = meta, media = media)
    }

    /**
     * Builds a fixed final_answer placeholder whose id and sortId are strings and whose data is
     * empty. Media is null, so merging only applies the legacy-mode filter.
     */
    fun fromFinalAnswerPlaceholder(meta: CompatRenderMeta): JSONObject {
        val component = JSONObject()
        component.put("componentType", "final_answer")
        component.put("componentId", "1001")
        component.put("sortId", "0")
        component.put("data", JSONObject())
        val components = JSONArray().apply { put(component) }
        return buildResponse(components = components, meta = meta, media = null)
    }

    fun fromGraphContent(
        markdownContent: String,
        graphData: RawGraphData?,
        meta: CompatRenderMeta,
        media: CompatRenderMedia? = null,
    ): JSONObject {
        // 图形宽度：容器宽度减去 48，最小 240
        val graphWidth = (meta.containerWidth - 48).coerceAtLeast(240)
        // Unlike buildLegacyGeoGebraGraph, the legacy flag comes from meta, and the tagged graph
        // string is empty when graphData is null.
        val input = GraphContentBuilder.GraphContentInput(
            markdownContent,
            graphData,
            meta.legacyCompatMode,
            graphWidth,
            graphWidth,
            meta.language,
            graphData?.let { "<graph>${GsonUtils.toJson(it)}</graph>" }.orEmpty(),
        )
        val result = buildComponent("chart_steps_single", input) ?: return buildResponse(
            components = JSONArray(),
            meta = meta,
            media = media,
        )
        // Moves the graph out of the built component into its own sibling entry, so it is not sent
        // twice. For example, [result{…, legacyGeoGebraGraph:g}] becomes [result, g].
        val components = JSONArray().apply {
            put(result)
            val graph = result.optJSONObject("legacyGeoGebraGraph")
            if (graph != null) {
                result.remove("legacyGeoGebraGraph")
                put(graph)
            }
        }
        return buildResponse(components = components, meta = meta, media = media)
    }

    fun fromMarkdownContent(
        markdownContent: String,
        meta: CompatRenderMeta,
        media: CompatRenderMedia? = null,
    ): JSONObject {
        // The raw markdown string itself is the builder input; an empty or failed build yields a
        // response with no components.
        val component = buildComponent("question_markdown", markdownContent) ?: return buildResponse(
            components = JSONArray(),
            meta = meta,
            media = media,
        )
        val components = JSONArray().apply {
            put(component)
        }
        return buildResponse(
            components = components,
            meta = meta,
            media = media,
        )
    }

    fun fromQuestionMultipleData(
        data: V9QuestionMultipleData?,
        meta: CompatRenderMeta,
        media: CompatRenderMedia? = null,
    ): JSONObject {
        // A null data object is still handed to the builder, which decides whether that produces a
        // component; a null result gives an empty component list.
        val component = buildComponent("question_multiple", data) ?: return buildResponse(
            components = JSONArray(),
            meta = meta,
            media = media,
        )
        val components = JSONArray().apply {
            put(component)
        }
        return buildResponse(
            components = components,
            meta = meta,
            media = media,
        )
    }

    fun fromQuestionSingleData(
        data: V9QuestionSingleData?,
        meta: CompatRenderMeta,
        media: CompatRenderMedia? = null,
    ): JSONObject {
        val component = buildComponent("question_single", data) ?: return buildResponse(
            components = JSONArray(),
            meta = meta,
            media = media,
        )
        val components = JSONArray().apply {
            put(component)
        }
        return buildResponse(
            components = components,
            meta = meta,
            media = media,
        )
    }

    fun fromSolvingData(
        solvingData: V9SolvingData,
        meta: CompatRenderMeta,
        media: CompatRenderMedia? = null,
    ): JSONObject {
        val components = JSONArray()
        // The Gson round trip gives a mutable JSONObject. extractLegacyGraph may rewrite its
        // content in place, so the stored final answer already has the graph text removed.
        solvingData.finalAnswer?.let { finalAnswer ->
            val finalAnswerJson = JSONObject(GsonUtils.toJson(finalAnswer))
            val legacyGeoGebraGraph = extractLegacyGraph(finalAnswerJson, meta)
            val finalAnswerData = finalAnswerJson.optJSONObject("data")
            val hasAnswerText = !finalAnswerData?.optString("content").isNullOrBlank()
            // Outside legacy mode the final answer is always kept. In legacy mode it is kept only
            // when a graph was split out or text remains, and hasAnswerText is read after
            // extraction, so it reflects the leftover markdown.
            val shouldKeepFinalAnswer = legacyGeoGebraGraph != null || !meta.legacyCompatMode || hasAnswerText
            if (shouldKeepFinalAnswer) {
                components.put(finalAnswerJson)
            }
            if (legacyGeoGebraGraph != null) {
                components.put(legacyGeoGebraGraph)
            }
        }
        // Components are appended in a fixed order: final answer, extracted graph, chemistry
        // images, steps, video entry, image gallery.
        val chemistryImageCards = solvingData.answerChemistryPic?.let {
            JSONObject(GsonUtils.toJson(it))
        }
        if (chemistryImageCards != null) {
            components.put(chemistryImageCards)
        }
        solvingData.questionsStepStyle?.let { questionsStepStyle ->
            val stepsJson = JSONObject(GsonUtils.toJson(questionsStepStyle))
            // The animated illustration is injected into the steps component's data before the
            // component is added, so it never appears as a separate entry.
            attachAnimatedIllustration(stepsJson, solvingData.animatedIllustration)
            components.put(stepsJson)
        }
        val videoEntryComp = solvingData.videoEntry?.let { JSONObject(GsonUtils.toJson(it)) }
        if (videoEntryComp != null) {
            components.put(videoEntryComp)
        }
        val imageGalleryComp = solvingData.imageGallery?.let { JSONObject(GsonUtils.toJson(it)) }
        if (imageGalleryComp != null) {
            components.put(imageGalleryComp)
        }
        return buildResponse(
            components = components,
            meta = meta,
            media = media,
        )
    }

    // ==================== 内部工具方法 ====================

    fun extractLegacyGraph(finalAnswer: JSONObject, meta: CompatRenderMeta): JSONObject? {
        // Extraction happens only in legacy mode; every null return leaves finalAnswer unchanged.
        if (!meta.legacyCompatMode) return null
        val finalAnswerData = finalAnswer.optJSONObject("data") ?: return null
        val rawContent = finalAnswerData.optString("content") ?: ""
        val splitResult = LegacyGraphContentExtractor.extract(rawContent, true)
        val graphData = splitResult.graphData
        if (graphData == null) {
            // The content looks like graph JSON, because it mentions both axisType and commands,
            // but extraction failed. This is only logged, and null is still returned.
            if (rawContent.contains("axisType") && rawContent.contains("commands")) {
                LogUtils.debugInfo(TAG, "legacy graph 疑似存在但解析失败: contentLength=${rawContent.length}")
            }
            return null
        }
        // Both content and answerContent are overwritten with the markdown left after removing the
        // graph, mutating the caller's final-answer object.
        finalAnswerData.put("content", splitResult.markdownContent)
        finalAnswerData.put("answerContent", splitResult.markdownContent)
        LogUtils.debugInfo(TAG, "legacy graph 从 final_answer 拆分成功: contentLength=${rawContent.length}, markdownLength=${splitResult.markdownContent.length}, commandCount=${graphData.commands.size}")
        return buildLegacyGeoGebraGraph(graphData, meta)
    }

    fun buildResponse(
        components: JSONArray,
        meta: CompatRenderMeta,
        media: CompatRenderMedia? = null,
    ): JSONObject {
        // Media merging runs first, so meta is built independently of which media components
        // survive.
        val merged = mergeMediaComponents(components, meta, media)
        return JSONObject().apply {
            put("components", merged)
            put("meta", buildMetaJson(meta))
        }
    }

    /**
     * 流式结束且有媒体信息时，按 displayModules 保留视频入口或图片画廊，缺失时补充；
     * legacyCompatMode 下移除全部媒体组件。
     */
    fun mergeMediaComponents(
        components: JSONArray,
        meta: CompatRenderMeta,
        media: CompatRenderMedia?,
    ): JSONArray {
        // Without media, or before the stream is done, the list is returned unchanged apart from
        // the legacy-mode media filter.
        if (media == null || !meta.isStreamDone) {
            return if (meta.legacyCompatMode) filterOutMediaComponents(components) else components
        }
        if (meta.legacyCompatMode) {
            return filterOutMediaComponents(components)
        }
        val displayModules = media.displayModules
        // A displayModules list containing "imageGallery" selects gallery mode; anything else
        // selects video mode. Only the selected media type is kept, and other components stay in
        // their order.
        val shouldShowImageGallery = displayModules.contains("imageGallery")

        val result = JSONArray()
        var hasVideoEntry = false
        var hasImageGallery = false
        // Non-object entries are dropped, and a kept image_gallery receives parsed images in
        // place.
        for (i in 0 until components.length()) {
            val comp = components.optJSONObject(i) ?: continue
            when (comp.optString("componentType")) {
                "video_entry" -> {
                    hasVideoEntry = true
                    if (!shouldShowImageGallery) {
                        result.put(comp)
                    }
                }
                "image_gallery" -> {
                    hasImageGallery = true
                    if (shouldShowImageGallery) {
                        result.put(attachImages(comp, media.htmlImagesJson))
                    }
                }
                else -> result.put(comp)
            }
        }
        // Media is appended at the end only when no component of the selected type was present.
        // For example, in video mode with no video_entry and an htmlVideoStatus of "", a
        // video_entry with status notStarted is added.
        if (shouldShowImageGallery && !hasImageGallery) {
            val imageGalleryComp = buildImageGalleryComponent(media.htmlImagesJson)
            if (imageGalleryComp != null) {
                result.put(imageGalleryComp)
            }
        } else if (!shouldShowImageGallery && !hasVideoEntry) {
            val videoComp = buildVideoEntry(media.htmlVideoStatus, media.htmlVideoCoverUrl)
            if (videoComp != null) {
                result.put(videoComp)
            }
        }
        return result
    }

    fun buildVideoEntry(status: String, coverUrl: String): JSONObject? {
        // "notSupported" suppresses the entry entirely, a blank status becomes "notStarted", and
        // coverUrl is added only when not blank.
        if (status == "notSupported") return null
        val resolvedStatus = status.ifBlank { "notStarted" }
        val data = JSONObject()
        data.put("status", resolvedStatus)
        if (coverUrl.isNotBlank()) {
            data.put("coverUrl", coverUrl)
        }
        return JSONObject().apply {
            put("componentType", "video_entry")
            put("data", data)
        }
    }

    /**
     * With no parsed images the component is returned untouched and its status is not changed.
     * Otherwise the existing data object is mutated, overwriting images and setting status to
     * success.
     */
    fun attachImages(component: JSONObject, htmlImagesJson: String): JSONObject {
        val images = parseHtmlImages(htmlImagesJson)
        if (images.length() == 0) return component
        var data = component.optJSONObject("data")
        if (data == null) {
            data = JSONObject()
            component.put("data", data)
        }
        data.put("images", images)
        data.put("status", "success")
        return component
    }

    @Suppress("NestedBlockDepth", "MaxLineLength")
    fun attachAnimatedIllustration(stepsJson: JSONObject, rawAnimated: Any?) {
        if (rawAnimated == null) return
        // The object is serialized with Gson. If it has a nested "data" object, only that inner
        // object is stored under _animatedIllustrationData, creating the steps data object when it
        // is absent.
        var animatedObj = JSONObject(GsonUtils.toJson(rawAnimated))
        val obj = animatedObj.optJSONObject("data")
        if (obj != null) animatedObj = obj
        var data = stepsJson.optJSONObject("data")
        if (data == null) {
            data = JSONObject()
            stepsJson.put("data", data)
        }
        data.put("_animatedIllustrationData", animatedObj)
    }

    /**
     * Returns a new array without video_entry, image_gallery or non-object entries; the input
     * array is not modified.
     */
    fun filterOutMediaComponents(components: JSONArray): JSONArray {
        val result = JSONArray()
        for (i in 0 until components.length()) {
            val comp = components.optJSONObject(i) ?: continue
            val type = comp.optString("componentType")
            if (type != "video_entry" && type != "image_gallery") {
                result.put(comp)
            }
        }
        return result
    }
}
