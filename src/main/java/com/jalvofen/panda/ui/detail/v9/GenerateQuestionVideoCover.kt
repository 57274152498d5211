/*
 * Requests a cover for a question's video and hands the response data to the view model, whose
 * return value becomes this function's result. Exceptions are logged at debug level and reported
 * as false.
 */
package com.jalvofen.panda.ui.detail.v9

import android.util.Log
import com.jalvofen.panda.app.network.addCommonParts
import com.jalvofen.panda.app.network.apiService
import com.jalvofen.panda.user.manager.UserManager

internal suspend fun generateQuestionVideoCover(
    questionId: String,
    model: AnswerAttemptV9ViewModel
): Boolean {
    return try {
        val params = addCommonParts(mapOf(
            "questionId" to questionId,
            "deviceId" to (UserManager.getUserInfo()?.userId ?: "")
        ))
        val response = apiService.questionVideoCoverGenerator(map = params)
        // An unsuccessful response returns false before the view model sees any data.
        if (!response.isSucces()) return false
        model.applyQuestionVideoGeneratorResult(
            questionId = questionId,
            result = response.getData(),
            null
        )
    } catch (error: Exception) {
        Log.d("JetpackMvvm", "requestQuestionVideoCoverGeneration failed: ${error.message}")
        false
    }
}
