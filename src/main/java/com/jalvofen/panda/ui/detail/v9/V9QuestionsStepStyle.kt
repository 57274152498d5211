/*
 * Wraps step-style question data as a component, with componentType defaulting to
 * "questions_step_style" when not passed.
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.annotation.Keep

@Keep
data class V9QuestionsStepStyle(
    val componentId: String?,
    val componentType: String = "questions_step_style",
    val sortId: String?,
    val data: V9QuestionsStepStyleData?
)
