/*
 * Holds the nullable content text that V9FinalAnswer exposes through its data field.
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.annotation.Keep

@Keep
data class V9FinalAnswerData(
    val content: String?
)
