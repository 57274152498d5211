package com.jalvofen.panda.ui.detail.v9

import androidx.annotation.Keep

/** 动画插图（animated_illustration），渲染时挂到步骤组件的 data 下 */
@Keep
data class V9AnimatedIllustration(
    val componentId: String? = null,
    val componentType: String = "animated_illustration",
    val sortId: String? = null,
    val data: Map<String, Any>? = null
)
