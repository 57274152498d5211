package com.jalvofen.panda.data.model.entity

/**
 * 与 AnswerAttemptEntity 的映射字段一致。
 */
data class AttemptKey(
    val questionId: String,
    val answerId: String
)
