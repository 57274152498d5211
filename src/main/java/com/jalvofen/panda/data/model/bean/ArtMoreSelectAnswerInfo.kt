package com.jalvofen.panda.data.model.bean

import java.io.Serializable

/**
 * 多题类型内容
 */
data class ArtMoreSelectAnswerInfo(
    val questions: List<ArtMoreSelectQuestions>?,
    val explanations : List<ArtMoreExplanations>?,
    val misexplanations: List<ArtMisExplanations>?,

) : Serializable
