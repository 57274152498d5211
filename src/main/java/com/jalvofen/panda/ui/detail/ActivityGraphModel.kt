/*
 * Sends feedback titled by the caller about a question's video through apiService.feedback,
 * wrapping the map in addCommonParts and running it via request.
 */
package com.jalvofen.panda.ui.detail

import com.jalvofen.libbase.network.AppException
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.libbaseimpl.ext.request
import com.jalvofen.panda.app.network.addCommonParts
import com.jalvofen.panda.app.network.apiService

class ActivityGraphModel : BaseViewModel() {
    fun submitQuestionVideoFeedback(
        questionId: String,
        title: String,
        success: () -> Unit = { },
    ) {
        // A blank id or title skips the request entirely, so success is never invoked.
        if (questionId.isBlank() || title.isBlank()) {
            return
        }
        // Errors are swallowed, so the caller hears back only on success and gets no signal for
        // failure.
        request(
            block = {
                apiService.feedback(
                    addCommonParts(
                        mapOf(
                            "title" to title,
                            "scene" to "question_video",
                            "questionId" to questionId,
                        )
                    )
                )
            },
            success = { success() },
            error = { _: AppException -> },
        )
    }
}
