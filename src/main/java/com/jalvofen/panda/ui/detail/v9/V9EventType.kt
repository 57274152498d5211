/*
 * Holds V9 stream type constants. The checks ignore case, so "JSON" counts as json, and null
 * matches neither.
 */
package com.jalvofen.panda.ui.detail.v9

/**
 * V9 流式事件的类型常量。
 */
object V9EventType {

    /** `contentSectionType`：一段内容的格式。 */
    object ContentSectionType {
        const val JSON = "json"
        const val MARKDOWN = "markdown"

        fun isJson(type: String?): Boolean = JSON.equals(type, ignoreCase = true)

        fun isMarkdown(type: String?): Boolean = MARKDOWN.equals(type, ignoreCase = true)
    }
}
