/*
 * Holds one solution step's number, title, overview and body text, each nullable.
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.annotation.Keep

@Keep
data class V9Step(
    val number: String?,
    val title: String?,
    val overview: String?,
    val content: String?
)
