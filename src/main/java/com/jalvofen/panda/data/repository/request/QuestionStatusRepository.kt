/*
 * Fetches the answer status of attempted questions from the server and writes it back into the
 * local solved-problem and answer-attempt stores. fetchQuestionStatus batches keys by each
 * question's stored render protocol and merges the responses. applyStatusResult then takes one
 * returned bean with its SolvedProblem. It saves media, display modules and highlight annotations,
 * then hands off to a legacy or stream path that updates the problem row. Both local repositories
 * are built lazily from the shared AppDatabase on first use and then reused. The returned
 * QuestionStatusApplyResult reports the question type to display, the answer id used, and which
 * metadata changed.
 */
package com.jalvofen.panda.data.repository.request

import com.blankj.utilcode.util.GsonUtils
import com.jalvofen.libbaseimpl.network.response.ApiResponse
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.network.addCommonParts
import com.jalvofen.panda.app.network.apiService
import com.jalvofen.panda.app.service.SolvedProblemStatus
import com.jalvofen.panda.app.util.ABTest
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.bean.AnswerHighlightAnnotationFields
import com.jalvofen.panda.data.model.bean.AnswerType
import com.jalvofen.panda.data.model.bean.ArtQuestionMultipleInfo
import com.jalvofen.panda.data.model.bean.ArtQuestionSingleInfo
import com.jalvofen.panda.data.model.bean.CommonGenerationState
import com.jalvofen.panda.data.model.bean.QuestionBeanV2
import com.jalvofen.panda.data.model.bean.QuestionStatusFieldMapper
import com.jalvofen.panda.data.model.entity.AttemptKey
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.data.repository.local.AnswerAttemptRepository
import com.jalvofen.panda.data.repository.local.SolveyRepository
import com.jalvofen.panda.ui.detail.JsonRenderCategory
import com.jalvofen.panda.ui.detail.SolveQuestionType
import com.jalvofen.panda.ui.detail.v9.render.route.RenderProtocol

internal object QuestionStatusRepository {
    /**
     * Kotlin's default lazy is synchronized, so the database is opened once, on first access, not
     * when the object is initialised.
     */
    private val solveyRepositoryLazy: Lazy<SolveyRepository> = lazy {
        createSolveyRepository()
    }
    private val answerAttemptRepositoryLazy: Lazy<AnswerAttemptRepository> = lazy {
        createAnswerAttemptRepository()
    }

    private fun createSolveyRepository(): SolveyRepository {
        return SolveyRepository(AppDatabase.getDatabase().solvedProblemDao())
    }

    private fun createAnswerAttemptRepository(): AnswerAttemptRepository {
        return AnswerAttemptRepository(AppDatabase.getDatabase().answerAttemptDao())
    }

    private fun getSolveyRepository(): SolveyRepository {
        return solveyRepositoryLazy.value
    }

    private fun getAnswerAttemptRepository(): AnswerAttemptRepository {
        return answerAttemptRepositoryLazy.value
    }

    suspend fun fetchQuestionStatus(keys: List<AttemptKey>): ApiResponse<List<QuestionBeanV2>> {
        // An empty key list returns a 200 response with no data and makes no database lookup or
        // network call.
        if (keys.isEmpty()) {
            return ApiResponse(200, "", listOf())
        }
        // Group keys by the locally stored render protocol; one request is sent per group.
        val groupedKeys = linkedMapOf<String, ArrayList<AttemptKey>>()
        // Each key costs one local lookup. Keys whose question or protocol is not stored locally
        // share one group. The linked map keeps first-seen order, so keys A(p1), B(p2), C(p1) give
        // groups p1:[A, C] then p2:[B], which means two requests.
        keys.forEach { key ->
            val protocol = getSolveyRepository().getByQuestionId(key.questionId)?.questionRenderProtocol.orEmpty()
            groupedKeys.getOrPut(protocol) { arrayListOf() }.add(key)
        }
        // When several groups fail, only the code and message of the last failing group survive.
        // If every group succeeds, the merged response reports 200.
        var lastCode = 200
        var lastMessage = ""
        val beans = mutableListOf<QuestionBeanV2>()
        groupedKeys.forEach { (protocol, groupKeys) ->
            val paramsMap = addCommonParts(
                mapOf(
                    "questions" to groupKeys,
                    "experimental" to RenderProtocol.buildExperimentalTags(
                        renderProtocol = protocol,
                        baseTags = ABTest.getABTestParams()
                    ),
                )
            )
            val response = apiService.questionAnswer(paramsMap)
            if (!response.isSucces) {
                lastCode = response.statusCode
                lastMessage = response.message
            }
            // Data is appended group by group whether or not that request succeeded, so the result
            // order follows the groups rather than the input order.
            beans += response.data
        }
        return ApiResponse(lastCode, lastMessage, beans)
    }

    /**
     * Media and display modules are always saved, and annotations are saved when they have data
     * and an id, before the legacy or stream branch runs. So those writes happen even when the
     * stream path later returns early.
     */
    suspend fun applyStatusResult(
        problem: SolvedProblem,
        bean: QuestionBeanV2,
        fallbackAnswerId: String = "",
        initialQuestionType: Int = SolveQuestionType.NORMAL.value,
        saveStreamAnswerOnlyWhenSuccess: Boolean = false,
    ): QuestionStatusApplyResult {
        val mediaMetaChanged = getSolveyRepository().applyQuestionStatusMedia(problem, bean)
        val displayModulesJson = QuestionStatusFieldMapper.extractDisplayModulesJson(bean)
        val annotationFields = normalizeAnnotationFields(QuestionStatusFieldMapper.extractAnswerAnnotationFields(bean))
        // A blank server answer id falls back to the caller's id. If both are blank, every
        // per-answer write below is skipped.
        val resultAnswerId = bean.answerId.orEmpty().ifBlank { fallbackAnswerId }
        if (!displayModulesJson.isNullOrBlank() && resultAnswerId.isNotBlank()) {
            getAnswerAttemptRepository().updateDisplayModulesForAnswerId(resultAnswerId, displayModulesJson)
        }
        // The repository call runs only when annotations carry data and an id exists. Its Boolean
        // return becomes annotationMetaChanged.
        val annotationMetaChanged = annotationFields.hasData() && resultAnswerId.isNotBlank() &&
            getAnswerAttemptRepository().updateHighlightAnnotationForAnswerId(resultAnswerId, annotationFields)
        // A null or false isStream, or a bean without an answer JSON object, takes the legacy
        // path.
        if (problem.isStream != true || bean.answerJsonObject == null) {
            return applyLegacyAnswer(
                problem = problem,
                bean = bean,
                resultAnswerId = resultAnswerId,
                mediaChanged = mediaMetaChanged,
                annotationChanged = annotationMetaChanged,
            )
        }
        return applyStreamAnswer(
            problem = problem,
            bean = bean,
            resultAnswerId = resultAnswerId,
            displayModulesJson = displayModulesJson,
            annotationChanged = annotationMetaChanged,
            mediaChanged = mediaMetaChanged,
            initialQuestionType = initialQuestionType,
            saveStreamAnswerOnlyWhenSuccess = saveStreamAnswerOnlyWhenSuccess,
        )
    }

    private suspend fun applyLegacyAnswer(
        problem: SolvedProblem,
        bean: QuestionBeanV2,
        resultAnswerId: String,
        mediaChanged: Boolean,
        annotationChanged: Boolean,
    ): QuestionStatusApplyResult {
        // Starting from the media flag means a media-only change still persists the problem row.
        var changed = mediaChanged
        // When an answer is present, the status is copied along with the steps, even if the bean's
        // status is null.
        bean.answer?.let {
            problem.answer = it.steps
            problem.status = bean.answerStatus
            changed = true
        }
        if (changed) {
            getSolveyRepository().update(problem)
        }
        // questionMetaChanged reflects only the media change, not the answer change. The legacy
        // path never reports a graph solution.
        return QuestionStatusApplyResult(
            displayQuestionType = problem.questionType ?: SolveQuestionType.NORMAL.value,
            resultAnswerId = resultAnswerId,
            isGraphSolved = false,
            annotationMetaChanged = annotationChanged,
            questionMetaChanged = mediaChanged,
        )
    }

    private suspend fun applyStreamAnswer(
        problem: SolvedProblem,
        bean: QuestionBeanV2,
        resultAnswerId: String,
        displayModulesJson: String?,
        annotationChanged: Boolean,
        mediaChanged: Boolean,
        initialQuestionType: Int,
        saveStreamAnswerOnlyWhenSuccess: Boolean,
    ): QuestionStatusApplyResult {
        // Without an answer object, the result echoes the caller's initial type and writes nothing
        // more.
        val measureInputs = bean.answerJsonObject ?: return QuestionStatusApplyResult(
            displayQuestionType = initialQuestionType,
            resultAnswerId = resultAnswerId,
            isGraphSolved = false,
            annotationMetaChanged = annotationChanged,
            questionMetaChanged = mediaChanged,
        )
        // With the flag set, any non-SUCCESS status, including null, leaves the stream content and
        // the problem row untouched.
        if (saveStreamAnswerOnlyWhenSuccess && bean.answerStatus != SolvedProblemStatus.SUCCESS.value) {
            return QuestionStatusApplyResult(
                displayQuestionType = initialQuestionType,
                resultAnswerId = resultAnswerId,
                isGraphSolved = false,
                annotationMetaChanged = annotationChanged,
                questionMetaChanged = mediaChanged,
            )
        }
        var displayQuestionType = initialQuestionType
        val currentAnswer: String
        // From here on, a missing status is treated as SUCCESS, both when it is stored and when it
        // is compared.
        val answerStatus = bean.answerStatus ?: SolvedProblemStatus.SUCCESS.value
        // The multiple-question key wins when both keys are present. The value under the key is
        // re-serialized, parsed into its info class, and only its data field is stored as the
        // answer. When neither key is present, the whole JSON object is stored.
        if (measureInputs.containsKey(JsonRenderCategory.QUESTION_MULTIPLE.typeName)) {
            displayQuestionType = SolveQuestionType.ART_MORE.value
            currentAnswer = GsonUtils.toJson(
                GsonUtils.fromJson(
                    GsonUtils.toJson(measureInputs[JsonRenderCategory.QUESTION_MULTIPLE.typeName]),
                    ArtQuestionMultipleInfo::class.java
                ).data
            )
        } else if (measureInputs.containsKey(JsonRenderCategory.QUESTION_SINGLE.typeName)) {
            displayQuestionType = SolveQuestionType.ART_SINGLE.value
            currentAnswer = GsonUtils.toJson(
                GsonUtils.fromJson(
                    GsonUtils.toJson(measureInputs[JsonRenderCategory.QUESTION_SINGLE.typeName]),
                    ArtQuestionSingleInfo::class.java
                ).data
            )
        } else {
            currentAnswer = GsonUtils.toJson(measureInputs)
        }
        // The streaming row is updated with the derived type, so the answer record and the problem
        // row agree on the question type.
        if (resultAnswerId.isNotBlank()) {
            getAnswerAttemptRepository().updateStreamingForAnswerId(
                answerId = resultAnswerId,
                content = currentAnswer,
                status = answerStatus,
                questionType = displayQuestionType,
                thinking = bean.thinking,
                displayModules = displayModulesJson,
            )
        }
        // The problem row is rewritten for generation answers, when the status changed, or when
        // media changed. Otherwise a matching status saves a database write.
        if (bean.answerType == AnswerType.GENERATION.typeName || problem.status != answerStatus || mediaChanged) {
            problem.questionType = displayQuestionType
            problem.status = answerStatus
            getSolveyRepository().update(problem)
        }
        // The graph check searches the text form of finalAnswer with GRAPH_REGEX from the app's
        // detail view model. A missing finalAnswer is searched as an empty string, which gives
        // true only if the pattern matches empty input.
        return QuestionStatusApplyResult(
            displayQuestionType = displayQuestionType,
            resultAnswerId = resultAnswerId,
            isGraphSolved = App.appResolveDetailViewModelV2.GRAPH_REGEX.toRegex()
                .find(measureInputs["finalAnswer"]?.toString() ?: "") != null,
            annotationMetaChanged = annotationChanged,
            questionMetaChanged = mediaChanged,
        )
    }

    // A status of SUCCESS without any annotation JSON is treated as not supported.
    private fun normalizeAnnotationFields(fields: AnswerHighlightAnnotationFields): AnswerHighlightAnnotationFields {
        // A NOT_SUPPORTED status is rewritten to its canonical raw value. For example, SUCCESS
        // with blank annotation JSON becomes NOT_SUPPORTED, while SUCCESS with JSON, or any other
        // state, is returned unchanged.
        val status = CommonGenerationState.fromRaw(fields.visualAnnotationsStatus)
        val hasVisualJson = !fields.visualAnnotationsJson.isNullOrBlank()
        if (status == CommonGenerationState.NOT_SUPPORTED ||
            status == CommonGenerationState.SUCCESS && !hasVisualJson
        ) {
            return fields.copy(visualAnnotationsStatus = CommonGenerationState.NOT_SUPPORTED.rawValue)
        }
        return fields
    }
}
