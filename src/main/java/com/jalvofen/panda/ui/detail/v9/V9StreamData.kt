package com.jalvofen.panda.ui.detail.v9

import androidx.annotation.Keep

/**
 * V9 streaming data payload
 */
@Keep
data class V9StreamData(
    val command: String?,
    val type: String?,
    val renderStyle: String?,
    val content: String?,
    val contentSection: String?,
    val contentSectionType: String?,
    val contentSubSection: String?,
    val contentType: String?,
    val hasFinalAnswer: Boolean? = false,
    val errorCode: Int? = null
)
