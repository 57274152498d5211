package com.jalvofen.panda.ui.detail.v9

import androidx.annotation.Keep

/** 化学结构图卡片（answer_chemistry_pic） */
@Keep
data class V9AnswerChemistryPic(
    val componentId: String?,
    val componentType: String = "answer_chemistry_pic",
    val sortId: String? = null,
    val config: Map<String, Any>? = null,
    val data: Map<String, Any>? = null
)
