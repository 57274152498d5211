/*
 * Turns push messages into visual-annotation banner data and wraps the local solved-problem and
 * answer-attempt repositories behind one singleton. Most suspend functions run their repository
 * call on the IO dispatcher, so callers need not switch threads. Both repositories are built from
 * the shared database on first use and then reused. The banner path reads the problem and the
 * attempt by the message's ids and gives up with null at the first missing piece.
 */
package com.jalvofen.panda.app.service

import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.bean.CommonGenerationState
import com.jalvofen.panda.data.model.bean.JPushMessageBean
import com.jalvofen.panda.data.model.entity.AnswerAttemptEntity
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.data.repository.local.AnswerAttemptRepository
import com.jalvofen.panda.data.repository.local.SolveyRepository
import com.jalvofen.panda.ui.detail.v9.media.VisualAnnotationParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object JPushSolveDataRepository {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still create a single
     * repository.
     */
    private val solveyRepositoryLazy = lazy { createSolveyRepository() }
    private val answerAttemptRepositoryLazy = lazy { createAnswerAttemptRepository() }

    suspend fun buildVisualAnnotationBannerPayload(
        message: JPushMessageBean,
    ): VisualAnnotationBannerPayload? = withContext(Dispatchers.IO) {
        val questionId = message.extras.questionId
        val answerId = message.extras.answerId
        // A missing problem or attempt yields null rather than a partial payload.
        val problem = getSolveyRepository().getByQuestionId(questionId) ?: return@withContext null
        val visualAnswer = getAnswerAttemptRepository().getByAnswerId(answerId) ?: return@withContext null
        // Any state other than SUCCESS, such as one still generating, suppresses the banner.
        if (CommonGenerationState.fromRaw(visualAnswer.visualAnnotationsStatus) != CommonGenerationState.SUCCESS) {
            return@withContext null
        }

        // Takes the id of the first parsed annotation, or an empty string when the list is empty
        // or that id is null.
        val firstVariantId = VisualAnnotationParser.parse(visualAnswer.visualAnnotations, 0)
            .firstOrNull()
            ?.id
            .orEmpty()

        // A non-blank imagePath wins, and a blank one falls back to pictureKey. If both are blank
        // or null, the result is an empty string.
        val imagePath = problem.imagePath
            ?.takeIf { it.isNotBlank() }
            ?: problem.pictureKey?.takeIf { it.isNotBlank() }
            ?: ""

        // The payload is built only when both the image and the first annotation id are non-blank.
        // For example, imagePath "" returns null even with annotations present.
        imagePath.takeIf { it.isNotBlank() && firstVariantId.isNotBlank() }?.let {
            VisualAnnotationBannerPayload(
                questionId = questionId,
                answerId = answerId,
                imagePath = it,
                annotationsJson = visualAnswer.visualAnnotations,
                initialAnnotationId = firstVariantId,
            )
        }
    }

    /**
     * Delegates to the tracker without switching dispatcher, so it runs on the caller's context.
     */
    suspend fun shouldSuppressVisualAnnotationBanner(answerId: String): Boolean {
        return VisualAnnotationAutoTriggerTracker.isAutoTriggered(answerId)
    }

    /**
     * The first call here opens the database DAO and builds the repository.
     */
    fun getSolveyRepository(): SolveyRepository = solveyRepositoryLazy.value

    fun getAnswerAttemptRepository(): AnswerAttemptRepository = answerAttemptRepositoryLazy.value

    private fun createSolveyRepository(): SolveyRepository = SolveyRepository(
        solvedProblemDao = AppDatabase.getDatabase().solvedProblemDao(),
    )

    private fun createAnswerAttemptRepository(): AnswerAttemptRepository = AnswerAttemptRepository(
        dao = AppDatabase.getDatabase().answerAttemptDao(),
    )

    suspend fun getProblem(questionId: String): SolvedProblem? = withContext(Dispatchers.IO) {
        getSolveyRepository().getByQuestionId(questionId)
    }

    suspend fun isQuestionVideoReady(questionId: String): Boolean = withContext(Dispatchers.IO) {
        val problem = getSolveyRepository().getByQuestionId(questionId) ?: return@withContext false
        // Requires the exact lowercase status "success" and a non-blank URL. A missing problem
        // counts as not ready.
        problem.htmlVideoStatus == "success" && problem.htmlVideoUrl.isNotBlank()
    }

    suspend fun updateProblem(problem: SolvedProblem): Unit = withContext(Dispatchers.IO) {
        getSolveyRepository().update(problem)
    }

    suspend fun loadAttempts(questionId: String): List<AnswerAttemptEntity> = withContext(Dispatchers.IO) {
        getAnswerAttemptRepository().loadAttempts(questionId)
    }

    suspend fun createAttempt(
        questionId: String,
        questionType: Int,
        attemptNo: Int,
        fromAnswerId: String,
    ): AnswerAttemptEntity = withContext(Dispatchers.IO) {
        getAnswerAttemptRepository().createAttempt(
            questionId = questionId,
            questionType = questionType,
            attemptNo = attemptNo,
            fromAnswerId = fromAnswerId,
        )
    }

    suspend fun updateAnswerStatus(answerId: String, status: Int): Unit = withContext(Dispatchers.IO) {
        getAnswerAttemptRepository().updateAnswerStatus(answerId, status)
    }
}
