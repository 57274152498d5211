/*
 * Question kinds keyed by a type-name string. fromTypeName scans every constant and returns null
 * when the name is null or matches none.
 */
package com.jalvofen.panda.ui.detail

import androidx.annotation.Keep

@Keep
enum class QuestionCategory(val typeName: String) {

    MULTIPLE_CHOICE("multiple_choice"),
    TRUE_FALSE("true_false"),
    MULTIPLE_SELECTIONS("multiple_selections");

    companion object {
        fun fromTypeName(name: String?): QuestionCategory? {
            return values().find { it.typeName == name }
        }
    }
}
