/*
 * Nullable pair of free-text fields, others and thinking, neither of which has a default.
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.annotation.Keep

@Keep
data class V9OthersData(
    val others: String?,
    val thinking: String?
)
