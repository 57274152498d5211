/*
 * Holds one question's number, title, list of steps and answer, each of which may be null.
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.annotation.Keep

@Keep
data class V9Question(
    val number: String?,
    val title: String?,
    val steps: List<V9Step>?,
    val answer: String?
)
