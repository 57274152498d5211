/*
 * Question record with a type, number, option list and answers, where every field is nullable.
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.annotation.Keep

@Keep
data class V9MultipleQuestion(
    val questionType: String?,
    val number: String?,
    val options: List<V9Option>?,
    val answer: List<String>?
)
