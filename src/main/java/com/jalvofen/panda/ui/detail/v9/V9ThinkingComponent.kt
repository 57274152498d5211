package com.jalvofen.panda.ui.detail.v9

import androidx.annotation.Keep

/**
 * V9 thinking component
 */
@Keep
data class V9ThinkingComponent(
    val componentType: String,
    val componentId: String?,
    val data: V9ThinkingComponentData?
)
