/*
 * Runs the annotation generation request on the IO dispatcher, then passes its success flag to the
 * callback back on the caller's dispatcher.
 */
package com.jalvofen.panda.ui.detail.v9

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AnswerAttemptV9ViewModel.visualAnnotationGenerationCallback(
    answerId: String,
    questionId: String,
    callback: (Boolean) -> Unit,
) {
    val success = withContext(Dispatchers.IO) {
        visualAnnotationGenerationSuccess(answerId, questionId)
    }
    callback(success)
}
