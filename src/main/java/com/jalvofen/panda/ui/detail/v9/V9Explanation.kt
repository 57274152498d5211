/*
 * Pairs a question number and its answer list with explanation text and nested V9MisExplanation
 * entries.
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.annotation.Keep

@Keep
data class V9Explanation(
    val number: String?,
    val answer: List<String>?,
    val explanation: String?,
    val misexplanations: List<V9MisExplanation>?
)
