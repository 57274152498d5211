/*
 * Merges question status, media and annotation fields from a QuestionBeanV2 into a SolvedProblem
 * or into JSON strings. Each field is taken from the bean's own property first, then from
 * answerJsonObject, then from that map's nested "content" map, all through findFirst. Values are
 * normalized on the way: blank or notStarted statuses are dropped, empty lists are ignored, and
 * lists and objects are serialized with GsonUtils. Display modules are stored as a JSON string
 * array, and parseDisplayModules reads them back for shouldShowImageGallery.
 */
package com.jalvofen.panda.data.model.bean

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.jalvofen.panda.data.model.entity.SolvedProblem

/**
 * Shared mapping/extraction helpers for question status fields.
 *
 * This keeps fallback compatibility (top-level first, then answerJsonObject),
 * and normalizes relaxed server types to deterministic values.
 */
object QuestionStatusFieldMapper {

    const val MODULE_IMAGE_GALLERY = "imageGallery"
    const val MODULE_CHEMISTRY_DRAWING = "chemistryDrawing"

    const val VIDEO_STATUS_NOT_STARTED = "notStarted"
    const val VIDEO_STATUS_GENERATING = "generating"
    const val VIDEO_STATUS_SUCCESS = "success"
    const val VIDEO_STATUS_FAILED = "failed"
    const val VIDEO_STATUS_NOT_SUPPORTED = "notSupported"

    /**
     * Returns false for null, blank or notStarted, so such a status never overwrites a stored one.
     * For example, "generating" passes and "notStarted" does not.
     */
    private fun shouldApplyGenerationStatus(status: String?): Boolean {
        return !status.isNullOrBlank() && status != VIDEO_STATUS_NOT_STARTED
    }

    /**
     * Copies a field only when its resolved value is usable and differs from the stored one, and
     * returns true if any field of problem changed. A null or blank value leaves the existing
     * field as it is, so this method never clears a field.
     */
    fun applyQuestionMedia(problem: SolvedProblem, bean: QuestionBeanV2): Boolean {
        var hasChanges = false

        (bean.htmlVideoStatus
            ?: findFirst<String>(bean.answerJsonObject, "htmlVideoStatus"))
                ?.takeIf { shouldApplyGenerationStatus(it) }
                ?.let {
                    if (problem.htmlVideoStatus != it) {
                        problem.htmlVideoStatus = it
                        hasChanges = true
                    }
                }

        (bean.htmlVideoUrl
            ?: findFirst<String>(bean.answerJsonObject, "htmlVideoUrl"))
            ?.takeIf { it.isNotBlank() }
            ?.let {
                if (problem.htmlVideoUrl != it) {
                    problem.htmlVideoUrl = it
                    hasChanges = true
                }
            }

        (bean.htmlVideoCoverUrl
            ?: findFirst<String>(bean.answerJsonObject, "htmlVideoCoverUrl"))
            ?.takeIf { it.isNotBlank() }
            ?.let {
                if (problem.htmlVideoCoverUrl != it) {
                    problem.htmlVideoCoverUrl = it
                    hasChanges = true
                }
            }

        (bean.htmlImageStatus ?: bean.visualsStatus)
            ?.takeIf { shouldApplyGenerationStatus(it) }
            ?.let {
                if (problem.htmlImageStatus != it) {
                    problem.htmlImageStatus = it
                    hasChanges = true
                }
            }

        // The comparison is between serialized JSON strings, so a change in list order counts as a
        // change.
        extractHtmlImagesJson(bean)?.let {
            if (problem.htmlImages != it) {
                problem.htmlImages = it
                hasChanges = true
            }
        }

        return hasChanges
    }

    fun extractAnswerAnnotationFields(bean: QuestionBeanV2): AnswerHighlightAnnotationFields = extractAnswerAnnotationFields(
        hasHighlightAnnotation = bean.hasHighlightAnnotation,
        visualAnnotationsStatus = bean.visualAnnotationsStatus,
        visualAnnotations = bean.visualAnnotations,
        answerJsonWithReferences = bean.answerJsonWithReferences,
        answerJsonObject = bean.answerJsonObject
    )

    /**
     * Any top-level list stops the fallback, even one that normalizes to empty; that case yields
     * "[]". Only a null top-level value falls back to answerJsonObject.
     */
    fun extractDisplayModulesJson(bean: QuestionBeanV2): String? {
        return (normalizeStringList(bean.displayModules)
            ?: extractDisplayModules(bean.answerJsonObject))?.let { GsonUtils.toJson(it) }
    }

    /**
     * Malformed JSON produces an empty list instead of an exception, and non-string elements are
     * filtered out by normalizeStringList.
     */
    fun parseDisplayModules(json: String?): List<String> {
        if (json.isNullOrBlank()) return emptyList()
        return try {
            normalizeStringList(
                GsonUtils.fromJson<List<String>>(json, object : TypeToken<List<String>>() {}.type)
            ).orEmpty()
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun shouldShowImageGallery(displayModulesJson: String?): Boolean {
        return parseDisplayModules(displayModulesJson).contains(MODULE_IMAGE_GALLERY)
    }

    /**
     * Explicit arguments win over map lookups. A fallback hasHighlightAnnotation is normalized, so
     * "TRUE" becomes true, 0 becomes false, and other types become null.
     */
    private fun extractAnswerAnnotationFields(
        hasHighlightAnnotation: Boolean? = null,
        visualAnnotationsStatus: String? = null,
        visualAnnotations: List<Map<String, Any?>>? = null,
        answerJsonWithReferences: Any? = null,
        answerJsonObject: Map<String, Any?>? = null
    ): AnswerHighlightAnnotationFields {
        val resolvedHasHighlight = hasHighlightAnnotation
            ?: findFirst<Any>(answerJsonObject, "hasHighlightAnnotation")?.let { normalizeBoolean(it) }
        val resolvedStatus = visualAnnotationsStatus
            ?: findFirst<String>(answerJsonObject, "visualAnnotationsStatus")
        val resolvedAnnotations = visualAnnotations
            ?: findFirst<List<Map<String, Any?>>>(answerJsonObject, "visualAnnotations")
        val resolvedAnswerJsonWithReferences = answerJsonWithReferences
            ?: findFirst<Any>(answerJsonObject, "answerJsonWithReferences")

        return AnswerHighlightAnnotationFields(
            hasHighlightAnnotation = resolvedHasHighlight,
            visualAnnotationsStatus = resolvedStatus?.takeIf { shouldApplyGenerationStatus(it) },
            visualAnnotationsJson = resolvedAnnotations?.takeIf { it.isNotEmpty() }?.let { GsonUtils.toJson(it) },
            answerJsonWithReferences = normalizeJsonString(resolvedAnswerJsonWithReferences)
        )
    }

    private fun extractDisplayModules(answerJsonObject: Map<String, Any?>?): List<String>? {
        return normalizeStringList(findFirst<Any>(answerJsonObject, "displayModules"))
    }

    /**
     * Order of lookup is htmlImages, then visualsImages, then the map keys in that same order. If
     * a "htmlImages" key is present in the map with a null value, findFirst returns null without
     * trying "visualsImages".
     */
    private fun extractHtmlImagesJson(bean: QuestionBeanV2): String? {
        return bean.htmlImages?.takeIf { it.isNotEmpty() }?.let { GsonUtils.toJson(it) }
            ?: bean.visualsImages?.takeIf { it.isNotEmpty() }?.let { GsonUtils.toJson(it) }
            ?: (findFirst<Any>(bean.answerJsonObject, "htmlImages", "visualsImages") as? List<*>)
                ?.takeIf { it.isNotEmpty() }
                ?.let { GsonUtils.toJson(it) }
    }

    /**
     * For example, [" a ", "", 3, "b"] becomes ["a", "b"]. A non-list input returns null, but a
     * list with no usable strings returns an empty list.
     */
    private fun normalizeStringList(raw: Any?): List<String>? {
        val list = raw as? List<*> ?: return null
        return list
            .filterIsInstance<String>()
            .map { it.trim() }
            .filter { it.isNotEmpty() }
    }

    /**
     * A blank string becomes null, a non-blank string is kept as is, and any other object is
     * serialized to JSON.
     */
    private fun normalizeJsonString(raw: Any?): String? {
        return when (raw) {
            null -> null
            is String -> raw.ifBlank { null }
            else -> GsonUtils.toJson(raw)
        }
    }

    private fun normalizeBoolean(raw: Any?): Boolean? = when (raw) {
        is Boolean -> raw
        is Number -> raw.toInt() != 0
        is String -> raw.equals("true", ignoreCase = true)
        else -> null
    }

    /**
     * Returns at the first key present at top level, even when its value is null or of another
     * type. The "content" map is searched only when none of the keys exist at top level. Because
     * generics are erased, the cast checks only the outer class, so T = List<Map<...>> accepts any
     * List.
     */
    private inline fun <reified T> findFirst(
        map: Map<String, Any?>?,
        vararg keys: String
    ): T? {
        if (map == null) return null
        for (key in keys) {
            if (map.containsKey(key)) {
                return map[key] as? T
            }
        }

        val content = map["content"] as? Map<String, Any?>
        if (content != null) {
            for (key in keys) {
                if (content.containsKey(key)) {
                    return content[key] as? T
                }
            }
        }

        return null
    }
}
