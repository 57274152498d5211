/*
 * Component record whose componentType defaults to final_answer, carrying a sort key and a content
 * wrapper.
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.annotation.Keep

@Keep
data class V9FinalAnswer(
    val componentId: String?,
    val componentType: String = "final_answer",
    val sortId: String?,
    val data: V9FinalAnswerData?
)
