/*
 * Holds display text plus an optional hyperlink, whose fields default to null.
 */
package com.jalvofen.panda.ui.view

data class FaqSubItem(
    val text: String,
    val hyperlinkText: String? = null, // 超链接文本
    val hyperlinkUrl: String? = null   // 超链接URL
)
