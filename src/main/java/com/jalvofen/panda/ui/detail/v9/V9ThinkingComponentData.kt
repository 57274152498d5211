/*
 * Holds four nullable strings, each defaulting to null, kept from shrinking.
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.annotation.Keep

@Keep
data class V9ThinkingComponentData(val thinking: String? = null, val content: String? = null, val status: String? = null, val thinkingTime: String? = null)
