package com.jalvofen.panda.ui.view

/**
 * Tag实体类
 */
data class FlexTagData(
    val text: String = "", val isReAnswer: Boolean? = false
)
