/*
 * Wraps single-question data as a component, with componentType defaulting to "question_single"
 * when not passed.
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.annotation.Keep

@Keep
data class V9QuestionSingle(
    val componentType: String = "question_single",
    val componentId: String?,
    val sortId: String?,
    val data: V9QuestionSingleData?
)
