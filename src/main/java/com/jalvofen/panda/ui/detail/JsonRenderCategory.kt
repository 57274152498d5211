/*
 * Render kinds keyed by a type-name string. fromTypeName returns the matching constant, or null
 * when the name is null or unknown.
 */
package com.jalvofen.panda.ui.detail

import androidx.annotation.Keep

@Keep
enum class JsonRenderCategory(val typeName: String) {
    QUESTION_SINGLE("question_single"),
    QUESTION_MULTIPLE("question_multiple");

    companion object {
        fun fromTypeName(name: String?): JsonRenderCategory? {
            return entries.find { it.typeName == name }
        }
    }
}
