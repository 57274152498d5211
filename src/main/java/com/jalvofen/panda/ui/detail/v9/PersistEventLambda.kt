/*
 * Rewrites an answer's stored streaming record, keeping its current content, status, question type
 * and thinking and replacing only the solve language.
 */
package com.jalvofen.panda.ui.detail.v9

internal suspend fun AppResolveDetailViewModelV3.persistEventLambda(
    answerId: String, solveLanguage: String,
) {
    // No stored attempt means nothing is written.
    val current = answerAttemptDao.getByAnswerId(answerId) ?: return
    answerAttemptRepository.updateStreamingForAnswerId(
        answerId = answerId,
        content = current.streamContent,
        status = current.status,
        questionType = current.questionType,
        thinking = current.thinking,
        solveLanguage = solveLanguage,
    )
}
