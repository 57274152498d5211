/*
 * Wraps multiple-question data as a component whose componentType defaults to "question_multiple"
 * when not passed.
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.annotation.Keep

@Keep
data class V9QuestionMultiple(
    val componentType: String = "question_multiple",
    val componentId: String?,
    val sortId: String?,
    val data: V9QuestionMultipleData?
)
