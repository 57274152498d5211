/*
 * Holds the list of step-style questions for that component, and the list may be null.
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.annotation.Keep

@Keep
data class V9QuestionsStepStyleData(
    val questions: List<V9Question>?
)
