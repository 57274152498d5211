/*
 * Holds an integer answer status and an optional single-select answer, serializable.
 */
package com.jalvofen.panda.data.model.bean

import java.io.Serializable

data class ArtSingleSelectInfo(
    val answerStatus: Int,
    val singleAnswerInfo: ArtSingleSelectAnswerInfo? // 答案信息
) : Serializable
