/*
 * Builds the JSON content for a fullscreen annotation view. It reads the stored answer attempt for
 * an answer id on the IO dispatcher. It then passes the attempt's JSON, stream content and solve
 * language, with the caller's display settings, to VisualAnnotationSolveContentBuilder.
 */
package com.jalvofen.panda.ui.detail.v9.media

import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.repository.local.AnswerAttemptRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class VisualAnnotationFullscreenViewModel : BaseViewModel() {

    /**
     * The repository is created only when content is first built.
     */
    private val attemptRepository: AnswerAttemptRepository by lazy {
        createAttemptRepository()
    }

    private fun createAttemptRepository(): AnswerAttemptRepository {
        return AnswerAttemptRepository(AppDatabase.getDatabase().answerAttemptDao())
    }

    suspend fun buildAnnotationSolveContent(
        answerId: String,
        darkMode: Boolean,
        language: String,
        containerWidth: Int,
        initialSelectedAnnoId: String?
    ): JSONObject? = withContext(Dispatchers.IO) {
        // Null when no attempt is stored, so the builder gets null JSON and stream content and the
        // caller's language.
        val attempt = attemptRepository.getByAnswerId(answerId)
        // Prefer the language the answer was solved in, unless it is missing or blank
        VisualAnnotationSolveContentBuilder.build(
            attempt?.answerJsonWithReferences,
            attempt?.streamContent,
            darkMode,
            attempt?.solveLanguage?.takeIf { it.isNotBlank() } ?: language,
            containerWidth,
            initialSelectedAnnoId
        )
    }
}
