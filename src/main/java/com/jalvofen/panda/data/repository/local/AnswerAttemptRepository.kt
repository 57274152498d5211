/*
 * Stores and reads answer attempts for questions through the DAO, and adds merge rules on top of
 * plain pass-through queries. `createAttempt` inserts a row with status 1 and an answerId built
 * from the question id and the current time. The streaming and highlight updates read the stored
 * row first, so that null arguments keep the stored values. `getAttemptKeysNeedingUpdate` combines
 * several DAO queries with a JSON check into one list with no duplicate answerIds. Highlight
 * changes are only written, and only logged to analytics, when a merged field differs from the
 * stored row.
 */
package com.jalvofen.panda.data.repository.local

import com.jalvofen.panda.analytics.VisualAnnotationAnalytics
import com.jalvofen.panda.data.dao.AnswerAttemptDao
import com.jalvofen.panda.data.model.bean.AnswerHighlightAnnotationFields
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.data.model.entity.AnswerAttemptEntity
import com.jalvofen.panda.data.model.entity.AttemptKey

class AnswerAttemptRepository(
    private val dao: AnswerAttemptDao
) {
    /** 仅当状态发生变化且新状态可归一化时记录。 */
    private fun logAnnotationStatusChange(
        questionId: String,
        answerId: String,
        previousStatus: String?,
        newStatus: String?
    ) {
        // An unchanged status is never logged, even when other annotation fields changed.
        if (previousStatus == newStatus) return
        // A status that `normalizeResult` maps to null ends the method without logging.
        val target = VisualAnnotationAnalytics.normalizeResult(newStatus) ?: return
        VisualAnnotationAnalytics.logGenerateResult(
            questionId = questionId,
            answerId = answerId,
            result = target,
            source = VisualAnnotationAnalytics.resolveSource(answerId, previousStatus)
        )
    }

    suspend fun loadAttempts(questionId: String): List<AnswerAttemptEntity>
        = dao.getAttempts(questionId)

    suspend fun getLatestAttemptByModel(questionId: String, modelType: String): AnswerAttemptEntity? =
        dao.getLatestAttemptByModel(questionId, modelType)

    suspend fun getAttemptsByModel(questionId: String, modelType: String): List<AnswerAttemptEntity> =
        dao.getAttemptsByModel(questionId, modelType)

    suspend fun getAllModelAttempts(questionId: String): List<AnswerAttemptEntity> =
        dao.getAllModelAttempts(questionId)

    suspend fun countByModel(questionId: String, modelType: String): Int =
        dao.countByModel(questionId, modelType)

    suspend fun count(questionId: String): Int
        = dao.countByQid(questionId)

    suspend fun createAttempt(
        questionId: String,
        questionType: Int,
        attemptNo: Int,
        fromAnswerId: String,
        answerDisplayModel: String? = MoreAIType.Fennevan.value,
        solveLanguage: String? = null,
    ): AnswerAttemptEntity {
        // The same timestamp serves as the answerId suffix and as createdAt; for example,
        // questionId "q1" at 1000 ms gives answerId "q1#1000". Two attempts for one question
        // created in the same millisecond get equal answerIds.
        val now = System.currentTimeMillis()
        val e = AnswerAttemptEntity(
            questionId = questionId,
            answerId = "${questionId}#${now}",
            attemptNo = attemptNo,
            fromAnswerId = fromAnswerId,
            status = 1,
            questionType = questionType,
            answerDisplayModel = answerDisplayModel,
            createdAt = now,
            solveLanguage = solveLanguage,
        )
        val id = dao.insertAttempt(e)
        // The entity passed to the insert has no id set; the returned copy carries the id that the
        // DAO returned.
        return e.copy(id = id)
    }

    suspend fun updateStreaming(id: Long, content: String?, status: Int, questionType: Int) =
        dao.updateStream(id, status, content, System.currentTimeMillis(), questionType)

    suspend fun updateStreamingForAnswerId(
        answerId: String,
        content: String?,
        status: Int,
        questionType: Int,
        thinking: String? = null,
        solveLanguage: String? = null,
        displayModules: String? = null,
    ) {
        // Reads the stored row only to fill in omitted optional fields; content and status are
        // written as given, even when content is null.
        val existing = dao.getByAnswerId(answerId)
        val mergedThinking = thinking ?: existing?.thinking
        val mergedSolveLanguage = solveLanguage ?: existing?.solveLanguage
        // When both the argument and the stored value are null, "[]" is written, so displayModules
        // is never written as null here.
        val mergedDisplayModules = displayModules ?: existing?.displayModules ?: "[]"
        dao.updateStreamForAnswerId(
            answerId = answerId,
            status = status,
            content = content,
            t = System.currentTimeMillis(),
            questionType = questionType,
            thinking = mergedThinking,
            solveLanguage = mergedSolveLanguage,
            displayModules = mergedDisplayModules,
        )
    }

    suspend fun updateAnswerStatus(answerId: String, status: Int) =
        dao.updateStatusForAnswerId(answerId, status, System.currentTimeMillis())

    suspend fun getByAnswerId(answerId: String) = dao.getByAnswerId(answerId)

    suspend fun getAttemptKeysByStatus(status: Int): List<AttemptKey> =
        dao.getAttemptKeysByStatus(status)

    suspend fun getAttemptKeysByStatusNotEqual(status: Int): List<AttemptKey> =
        dao.getAttemptKeysByStatusNotEqual(status)

    suspend fun getAttemptKeysNeedingUpdate(): List<AttemptKey> {
        // Any status other than 0 counts, which covers both running and failed attempts.
        val failedAndRunning = dao.getAttemptKeysByStatusNotEqual(0)
        val generatingAssets = dao.getQuestionMediaGeneratingAttemptKeys()
        val generatingHighlightAnnotations = dao.getHighlightAnnotationGeneratingAttemptKeys()
        // 成功但缺少 answer_chemistry_pic.data.contentImages 时进入待拉取。
        val missingContentImages = dao.getSuccessAttemptsWithChemistryPic()
            .mapNotNull { entity ->
                try {
                    // Rows with no stream content are skipped instead of being flagged.
                    val raw = entity.streamContent ?: return@mapNotNull null
                    val json = org.json.JSONObject(raw)
                    val contentImages = json.optJSONObject("answer_chemistry_pic")
                        ?.optJSONObject("data")
                        ?.optJSONArray("contentImages")
                    // A missing path or an empty contentImages array both flag the attempt; for
                    // example, {"answer_chemistry_pic":{"data":{}}} yields a key.
                    if (contentImages == null || contentImages.length() == 0) {
                        AttemptKey(entity.questionId, entity.answerId)
                    } else {
                        null
                    }
                } catch (_: Exception) {
                    // Content that is not valid JSON is dropped silently, so it never causes an
                    // update.
                    null
                }
            }
        // `distinctBy` keeps the first key for each answerId, so when an answerId appears in
        // several lists, the earlier list's key (questionId included) is the one kept.
        return (failedAndRunning + generatingAssets + generatingHighlightAnnotations + missingContentImages)
            .distinctBy { it.answerId }
    }

    suspend fun updateUserInputs(
        questionId: String,
        answerId: String,
        selectedTags: String?,
        userInput: String?,
        imageUrls: String?
    ) = dao.updateUserInputs(
        qid = questionId,
        answerId = answerId,
        selectedTags = selectedTags,
        userInput = userInput,
        imageUrls = imageUrls,
        t = System.currentTimeMillis()
    )

    suspend fun setFeedback(questionId: String, attemptNo: Int?, feedback: Int) {
        val now = System.currentTimeMillis()
        // A null attemptNo applies the feedback to the latest attempt of the question.
        if (attemptNo != null) dao.setAttemptFeedback(questionId, attemptNo, feedback, now)
        else dao.setLatestAttemptFeedback(questionId, feedback, now)
    }

    suspend fun deleteByQuestionId(questionId: String) = dao.deleteByQuestionId(questionId)

    suspend fun deleteByAnswerId(answerId: String) = dao.deleteByAnswerId(answerId)

    suspend fun updateQuestionTypeForAnswerId(answerId: String, questionType: Int) =
        dao.updateQuestionTypeForAnswerId(answerId, questionType)

    suspend fun updateDisplayModulesForAnswerId(answerId: String, displayModules: String) =
        dao.updateDisplayModulesForAnswerId(answerId, displayModules, System.currentTimeMillis())

    suspend fun updateHighlightAnnotationForAnswerId(
        answerId: String,
        fields: AnswerHighlightAnnotationFields,
    ): Boolean {
        // Returns false before any database read when the fields carry nothing to apply.
        if (!fields.hasData()) return false
        val existing =
            dao.getByAnswerId(answerId) ?: return false
        // Each field merges on its own: a null field keeps the stored value, so a caller cannot
        // clear a field to null through this method.
        val mergedHasHighlightAnnotation = fields.hasHighlightAnnotation ?: existing.hasHighlightAnnotation
        val newStatus = fields.visualAnnotationsStatus ?: existing.visualAnnotationsStatus
        val mergedVisualAnnotationsJson = fields.visualAnnotationsJson ?: existing.visualAnnotations
        val mergedAnswerJsonWithReferences =
            fields.answerJsonWithReferences ?: existing.answerJsonWithReferences
        val changed =
            mergedHasHighlightAnnotation != existing.hasHighlightAnnotation ||
                newStatus != existing.visualAnnotationsStatus ||
                mergedVisualAnnotationsJson != existing.visualAnnotations ||
                mergedAnswerJsonWithReferences != existing.answerJsonWithReferences
        // When nothing differs from the stored row, neither the write nor the analytics log
        // happens.
        if (!changed) return false
        val now = System.currentTimeMillis()
        dao.updateHighlightAnnotationForAnswerId(
            answerId = answerId,
            hasHighlightAnnotation = mergedHasHighlightAnnotation,
            visualAnnotationsStatus = newStatus,
            visualAnnotations = mergedVisualAnnotationsJson,
            answerJsonWithReferences = mergedAnswerJsonWithReferences,
            t = now
        )
        // The previous status comes from the row read before the write, so the log compares the
        // old state with the new one.
        logAnnotationStatusChange(
            questionId = existing.questionId,
            answerId = answerId,
            previousStatus = existing.visualAnnotationsStatus,
            newStatus = newStatus
        )
        // True means a row was updated, whether or not a log event was sent.
        return true
    }
}
