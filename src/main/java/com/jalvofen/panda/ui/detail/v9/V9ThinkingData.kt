/*
 * Pairs a nullable component id with thinking text; componentType defaults to "question_thinking".
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.annotation.Keep

@Keep
data class V9ThinkingData(val componentType: String = "question_thinking", val componentId: String?, val thinking: String)
