/*
 * Runs the video generation request on the IO dispatcher, then passes its Boolean outcome to the
 * callback back in the caller's context.
 */
package com.jalvofen.panda.ui.detail.v9

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun requestQuestionVideoGeneration(
    questionId: String,
    model: AnswerAttemptV9ViewModel,
    onCompleted: (Boolean) -> Unit
) {
    val success = withContext(Dispatchers.IO) {
        generateQuestionVideo(questionId = questionId, model = model)
    }
    onCompleted(success)
}
