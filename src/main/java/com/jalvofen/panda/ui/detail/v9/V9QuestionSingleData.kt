/*
 * Holds a single question's options, one explanation string and a misexplanations list, all
 * nullable.
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.annotation.Keep

@Keep
data class V9QuestionSingleData(
    val options: List<V9Option>?,
    val explanation: String?,
    val misexplanations: List<V9MisExplanation>?
)
