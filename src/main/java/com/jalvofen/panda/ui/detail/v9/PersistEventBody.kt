/*
 * Applies one streamed solve event for a question/answer pair to the view model. Recognition,
 * question-type, done and error events are written to the stored problem and attempt records.
 * Thinking, markdown, graph and answer-data events are only accumulated in in-memory maps keyed by
 * answerId. The when expression is the function's result, and unlisted event types are ignored.
 * Question-type handling launches a separate coroutine for attempt updates that is not awaited, so
 * those writes can land after this call returns.
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.service.SolvedProblemStatus
import com.jalvofen.panda.data.model.bean.AnswerHighlightAnnotationFields
import com.jalvofen.panda.data.model.bean.OcrErrorCode
import kotlinx.coroutines.launch

internal suspend fun AppResolveDetailViewModelV3.persistEventBody(
    event: SolveDetailV9Event,
    questionId: String,
    answerId: String
) = when (event) {
    is SolveDetailV9Event.OcrEvent -> {
        updateSolvedProblem(questionId) { problem ->
            problem.questionText = event.questionText
            problem.pictureKey = event.imageUrl
            problem.imageSolve = event.isImageSolve
            problem.autoRotateDegrees = event.autoRotateDegrees
        }
    }
    is SolveDetailV9Event.QuestionTypeEvent -> {
        currentIsGraph = event.isGraph
        // The language is resolved before the launch below so the coroutine captures a fixed
        // value.
        val solveLanguage = getSolveLanguage(event.language)
        // This stays 1 unless the update block runs and reads a non-null multiPhotoCount.
        var multiCount = 1
        updateSolvedProblem(questionId) { problem ->
            problem.questionCategory = event.questionCategory
            problem.realSubject = event.realSubject
            problem.subject = event.subject
            problem.isGraph = event.isGraph
            problem.isCodeGraph = event.isCodeGraph
            problem.language = event.language
            multiCount = problem.multiPhotoCount ?: 1
        }
        // Entries are trimmed and blanks dropped, so [" a ", "", " "] becomes ["a"] before JSON
        // encoding; a null list or one left empty gives null.
        val displayModulesJson = event.displayModules
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            ?.takeIf { it.isNotEmpty() }
            ?.let { GsonUtils.toJson(it) }
        viewModelScope.launch {
            // With no attempt row, both the streaming and highlight updates are skipped. The
            // stored content, status, question type and thinking are passed back unchanged
            // alongside the new language and modules.
            val attempt = answerAttemptDao.getByAnswerId(answerId) ?: return@launch
            answerAttemptRepository.updateStreamingForAnswerId(
                answerId = answerId,
                streamContent = attempt.streamContent,
                status = attempt.status,
                questionType = attempt.questionType,
                thinking = attempt.thinking,
                solveLanguage = solveLanguage,
                displayModulesJson = displayModulesJson
            )
            // The highlight flag is only ever set to true here, never cleared.
            if (event.hasHighlightAnnotation) {
                answerAttemptRepository.updateHighlightAnnotationForAnswerId(
                    answerId = answerId,
                    fields = AnswerHighlightAnnotationFields(hasHighlightAnnotation = true)
                )
            }
        }
        // These cached values are later read by uploadStayTimeBody for analytics.
        cachedQuestionCategory = event.questionCategory
        cachedRealSubject = event.realSubject
        // This reads the attempt again on the caller's coroutine; a missing row gives attemptNo 0.
        val attemptNo = answerAttemptDao.getByAnswerId(answerId)?.attemptNo ?: 0
        updateAttemptNo(answerId, attemptNo)
        saveQuestionTypeInfo(questionId, answerId, event, multiCount)
    }
    is SolveDetailV9Event.ThinkingEvent -> {
        // Thinking text is appended per answerId across events, not replaced.
        val builder = thinkingContentMap.getOrPut(answerId) { StringBuilder() }
        builder.append(event.content)
        LogUtils.debugInfo(
            "v9Tag",
            "累积Thinking内容到内存: answerId=$answerId, currentLength=${builder.length}"
        )
    }
    is SolveDetailV9Event.SolvingEvent.SolvingCompleteEvent -> {
        if (event.solvingData != null) {
            // Each fragment is merged into whatever was already held for this answer; a null
            // payload is only logged.
            solvingDataMap[answerId] = mergeSolvingData(solvingDataMap[answerId], event.solvingData)
            LogUtils.debugInfo(
                "v9Tag",
                "理科题最终答案片段已合并到内存: answerId=$answerId"
            )
        } else {
            LogUtils.debugInfo(
                "v9Tag",
                "Thinking阶段结束标记: answerId=$answerId"
            )
        }
    }
    is SolveDetailV9Event.SolvingEvent.SolvingQuestionSingleEvent -> {
        // The latest event overwrites any earlier single-question data for this answer.
        questionSingleMap[answerId] = event.questionSingle
        LogUtils.debugInfo(
            "v9Tag",
            "缓存文科单题数据到内存: answerId=$answerId"
        )
    }
    is SolveDetailV9Event.SolvingEvent.SolvingQuestionMultipleEvent -> {
        // The latest event overwrites any earlier multi-question data for this answer.
        questionMultipleMap[answerId] = event.questionMultiple
        LogUtils.debugInfo(
            "v9Tag",
            "缓存文科多题数据到内存: answerId=$answerId"
        )
    }
    is SolveDetailV9Event.SolvingEvent.SolvingGraphEvent -> {
        // Markdown is appended, while graphData is replaced only when the event carries a non-null
        // value.
        graphMarkdownMap.getOrPut(answerId) { StringBuilder() }.append(event.markdownContent)
        event.graphData?.let { graphDataMap[answerId] = it }
        LogUtils.debugInfo(
            "v9Tag",
            "累积画图题数据到内存: answerId=$answerId"
        )
    }
    is SolveDetailV9Event.SolvingEvent.SolvingChartStepsEvent -> {
        // This shares graphMarkdownMap with SolvingGraphEvent but replaces any accumulated text
        // with the raw JSON instead of appending.
        graphMarkdownMap[answerId] = StringBuilder(event.rawJson)
        LogUtils.debugInfo(
            "v9Tag",
            "缓存新版画图题JSON到内存: answerId=$answerId, jsonLength=${event.rawJson.length}"
        )
    }
    is SolveDetailV9Event.SolvingEvent.SolvingMarkdownEvent -> {
        val builder = markdownContentMap.getOrPut(answerId) { StringBuilder() }.append(event.content)
        LogUtils.debugInfo(
            "v9Tag",
            "累积Markdown内容到内存: answerId=$answerId, length=${builder.length}"
        )
    }
    is SolveDetailV9Event.DoneEvent -> {
        // The problem is marked successful and read, then the status update, finishQuestion and
        // finishAnswer run in that order.
        updateSolvedProblem(questionId) { problem ->
            problem.status = SolvedProblemStatus.SUCCESS.value
            problem.unread = false
        }
        updateStatus(questionId, answerId, SolvedProblemStatus.SUCCESS.value)
        finishQuestion(questionId, answerId)
        finishAnswer(answerId)
        LogUtils.debugInfo(
            "v9Tag",
            "解题完成，更新状态为成功: questionId=$questionId, answerId=$answerId"
        )
    }
    is SolveDetailV9Event.ErrorEvent -> {
        // A code that OcrErrorCode recognises yields RECOGNIZE_FAIL; any other code yields the
        // generic FAIL.
        var newStatus = if (OcrErrorCode.fromCode(event.ocrErrorCode) != null) {
            SolvedProblemStatus.RECOGNIZE_FAIL.value
        } else {
            SolvedProblemStatus.FAIL.value
        }
        val attempt = answerAttemptDao.getByAnswerId(answerId)
        // A stored RECOGNIZE_FAIL is never downgraded. For example, a stored RECOGNIZE_FAIL
        // followed by a generic error stays RECOGNIZE_FAIL.
        if (attempt?.status == SolvedProblemStatus.RECOGNIZE_FAIL.value &&
            newStatus == SolvedProblemStatus.FAIL.value
        ) {
            newStatus = SolvedProblemStatus.RECOGNIZE_FAIL.value
        }
        updateStatus(questionId, answerId, newStatus)
        answerAttemptRepository.updateAnswerStatus(
            answerId = answerId,
            status = newStatus
        )
        // Only the first answer (attemptNo 0) updates the problem's own status and marks it
        // unread. A missing attempt or a later attempt changes only the answer status.
        if (attempt != null && attempt.attemptNo == 0) {
            updateSolvedProblem(questionId) { problem ->
                problem.status = newStatus
                problem.unread = true
            }
            LogUtils.debugInfo(
                "v9Tag",
                "首个答案失败，更新题目状态: questionId=$questionId, answerId=$answerId, status=$newStatus"
            )
        } else {
            LogUtils.debugInfo(
                "v9Tag",
                "非首个答案失败，只更新答案状态: questionId=$questionId, answerId=$answerId, attemptNo=${attempt?.attemptNo}, status=$newStatus"
            )
        }
    }
    else -> Unit
}
