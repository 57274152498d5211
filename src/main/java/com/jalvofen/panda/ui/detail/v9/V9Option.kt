/*
 * One choice with a label and text; isCorrect is held as a String, not a Boolean.
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.annotation.Keep

@Keep
data class V9Option(
    val label: String?,
    val text: String?,
    val isCorrect: String?
)
