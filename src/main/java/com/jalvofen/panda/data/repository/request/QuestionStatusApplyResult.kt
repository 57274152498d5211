package com.jalvofen.panda.data.repository.request

/**
 * What applying a server question status changed: the question type to display, the answer id
 * the result belongs to, whether the final answer is a graph, and whether annotation or question
 * media metadata changed.
 */
data class QuestionStatusApplyResult(
    val displayQuestionType: Int,
    val resultAnswerId: String,
    val isGraphSolved: Boolean,
    val annotationMetaChanged: Boolean,
    val questionMetaChanged: Boolean,
)
