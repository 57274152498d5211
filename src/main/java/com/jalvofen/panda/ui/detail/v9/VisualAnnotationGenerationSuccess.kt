/*
 * Marks an answer's visual annotations as waiting and generating, then asks the server to start
 * generating them. Returns true only when the server reports success. An unsuccessful reply or any
 * non-cancellation exception calls markAnnotationFailed and returns false.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.panda.app.network.addCommonParts
import com.jalvofen.panda.app.network.apiService
import com.jalvofen.panda.app.service.VisualAnnotationAutoTriggerTracker
import com.jalvofen.panda.data.model.bean.AnswerHighlightAnnotationFields
import com.jalvofen.panda.data.model.bean.CommonGenerationState
import com.jalvofen.panda.user.manager.UserManager
import kotlin.coroutines.cancellation.CancellationException

suspend fun AnswerAttemptV9ViewModel.visualAnnotationGenerationSuccess(
    answerId: String,
    questionId: String,
): Boolean {
    return try {
        VisualAnnotationAutoTriggerTracker.markWaiting(answerId)
        // The stored status is set to generating before the request is sent, and this write sits
        // inside the try, so a failure here also reaches markAnnotationFailed.
        attemptRepository.updateHighlightAnnotationForAnswerId(
            answerId,
            AnswerHighlightAnnotationFields(
                visualAnnotationsStatus = CommonGenerationState.GENERATING.rawValue,
            ),
        )
        val params = addCommonParts(
            mapOf(
                "questionId" to questionId,
                "answerId" to answerId,
                "deviceId" to (UserManager.getUserInfo()?.userId ?: ""),
                "clickTime" to System.currentTimeMillis(),
            ),
        )
        val response = apiService.visualAnnotationGenerator(params)
        if (response.isSucces) {
            true
        } else {
            markAnnotationFailed(answerId)
            false
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        markAnnotationFailed(answerId)
        false
    }
}
