/*
 * Submits feedback on one answer attempt of a question and returns the raw server response; unlike
 * the video helpers, exceptions reach the caller.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.libbase.network.BaseResponse
import com.jalvofen.panda.app.network.addCommonParts
import com.jalvofen.panda.app.network.apiService

suspend fun submitQuestionFeedback(
    questionId: String,
    feedBack: String,
    attemptNo: Int,
    answerId: String
): BaseResponse<Any?> {
    val params = addCommonParts(mapOf(
        "questionId" to questionId,
        "feedBack" to feedBack,
        "answerPosition" to attemptNo,
        "answerId" to answerId
    ))
    return apiService.questionFeedback(map = params)
}
