package com.jalvofen.panda.ui.detail.v9.media

import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the stored visual-annotation JSON (an array of
 * `{"id", "boundingBox": {"xMin","yMin","xMax","yMax"}, "referenceText", "imageIndex"}`).
 */
object VisualAnnotationParser {

    /**
     * The annotations drawn on image [imageIndex], in stored order. Entries without an id or a
     * complete box are skipped; blank or unreadable JSON gives an empty list. An entry with no
     * imageIndex belongs to the first image.
     */
    fun parse(json: String?, imageIndex: Int): List<VisualAnnotationItem> {
        if (json.isNullOrBlank()) return emptyList()
        val array = runCatching { JSONArray(json) }.getOrNull() ?: return emptyList()
        return (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let(::item) }
            .filter { it.imageIndex == imageIndex }
    }

    private fun item(obj: JSONObject): VisualAnnotationItem? {
        val id = obj.optString("id")
        val box = obj.optJSONObject("boundingBox") ?: return null
        if (id.isBlank() || listOf("xMin", "yMin", "xMax", "yMax").any { !box.has(it) }) return null
        return VisualAnnotationItem(
            id = id,
            boundingBox = VisualAnnotationBoundingBox(
                box.optDouble("xMin").toFloat(),
                box.optDouble("yMin").toFloat(),
                box.optDouble("xMax").toFloat(),
                box.optDouble("yMax").toFloat()
            ),
            referenceText = obj.optString("referenceText"),
            imageIndex = obj.optInt("imageIndex", 0)
        )
    }
}
