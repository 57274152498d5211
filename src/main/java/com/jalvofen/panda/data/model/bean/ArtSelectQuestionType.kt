/*
 * Maps each question-type constant to its lowercase string value.
 */
package com.jalvofen.panda.data.model.bean

enum class ArtSelectQuestionType(val value: String) {
    MULTIPLE_SELECTIONS("multiple_selections"),
    MULTIPLE_CHOICE("multiple_choice"),
    TRUE_FALSE("true_false")
}
