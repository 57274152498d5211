/*
 * Answer list and misexplanation text for one number, nested in V9Explanation's misexplanations
 * list.
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.annotation.Keep

@Keep
data class V9MisExplanation(
    val number: String?,
    val answer: List<String>?,
    val misexplanation: String?
)
