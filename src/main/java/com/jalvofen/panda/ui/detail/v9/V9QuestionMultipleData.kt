/*
 * Groups a multiple-question component's questions, explanations and misexplanations lists, and
 * any of them may be null.
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.annotation.Keep

@Keep
data class V9QuestionMultipleData(
    val questions: List<V9MultipleQuestion>?,
    val explanations: List<V9Explanation>?,
    val misexplanations: List<V9MisExplanation>?
)
