package com.jalvofen.panda.ui.detail.v9

import androidx.annotation.Keep

/** 视频入口（video_entry） */
@Keep
data class V9VideoEntry(
    val componentId: String?,
    val componentType: String = "video_entry",
    val sortId: String? = null,
    val config: Map<String, Any>? = null,
    val data: Map<String, Any>? = null
)
