/*
 * Asks the server for a question's visual generation status and reduces the reply to a string, or
 * to null when the request fails or throws.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.panda.app.network.addCommonParts
import com.jalvofen.panda.app.network.apiService

suspend fun AnswerAttemptV9ViewModel.questionVisualsGenerationStatus(questionId: String): String? {
    return try {
        val map = addCommonParts(
            mapOf(
                "questionId" to questionId,
                "platform" to "android",
                "clickTime" to System.currentTimeMillis()
            )
        )
        val response = apiService.questionVisualsGenerator(map)
        if (response.isSucces) {
            // A successful response without a status still counts as in progress
            response.data?.htmlImageStatus ?: "generating"
        } else {
            // Null comes back both for an unsuccessful reply and for any exception, so callers
            // cannot tell the two apart.
            null
        }
    } catch (e: Exception) {
        null
    }
}
