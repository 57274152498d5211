package com.jalvofen.panda.ui.view

/**
 * FAQ答案数据类
 */
data class FaqAnswer(
    val text: String,
    val subItems: List<FaqSubItem>? = null,
    val hasHyperlink: Boolean = false,
    val hyperlinkText: String? = null,
    val hyperlinkUrl: String? = null
)
