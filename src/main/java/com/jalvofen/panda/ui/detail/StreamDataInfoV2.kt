package com.jalvofen.panda.ui.detail

import androidx.annotation.Keep

/**
 * V2 流中一行的 data：内容及其段落、渲染信息或命令。
 */
@Keep
data class StreamDataInfoV2(
    val content: String = "",
    val contentSection: String? = null,
    val renderType: String? = null,
    val renderStyle: String? = null,
    val command: String? = null,
    val message: String? = null
)
