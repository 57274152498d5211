/*
 * Asks the server to start generating a video for a question. On success it marks that question as
 * generating in the view model; an unsuccessful response or any exception yields false.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.panda.app.network.addCommonParts
import com.jalvofen.panda.app.network.apiService
import com.jalvofen.panda.user.manager.UserManager

internal suspend fun generateQuestionVideo(
    questionId: String,
    model: AnswerAttemptV9ViewModel
): Boolean {
    return try {
        val params = addCommonParts(mapOf(
            "questionId" to questionId,
            "deviceId" to (UserManager.getUserInfo()?.userId ?: ""),
            "clickTime" to System.currentTimeMillis()
        ))
        val response = apiService.questionVideoGenerator(map = params)
        // The view model is updated only after a successful response, so a failed request leaves
        // its generating state untouched.
        if (!response.isSucces()) return false
        model.updateQuestionVideoGeneratingStatus(questionId = questionId)
        true
    } catch (_: Exception) {
        false
    }
}
