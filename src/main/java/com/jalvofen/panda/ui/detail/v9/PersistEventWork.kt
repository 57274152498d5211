/*
 * Turns each event of a streamed solve into storage work for one question and one answer. OCR and
 * question-type events write fields onto the solved-problem record through updateSolvedProblem.
 * Thinking, markdown, graph and single or multiple humanities question events are only buffered in
 * view-model maps keyed by answerId. Completion, done and error events write those results into
 * the answer-attempt row and the solved-problem row. The buffers fill chunk by chunk, so events
 * for one answer must pass through here in stream order. Any other event does nothing.
 */
package com.jalvofen.panda.ui.detail.v9

import com.blankj.utilcode.util.GsonUtils
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.service.SolvedProblemStatus

/**
 * persist 阶段：实际持久化（solve_problem / answer_attempt / 内存累积）。
 */
internal suspend fun AppResolveDetailViewModelV3.persistEventWork(
    event: SolveDetailV9Event,
    questionId: String,
    answerId: String
) {
    when (event) {
        is SolveDetailV9Event.OcrEvent -> updateSolvedProblem(questionId) {
            it.questionText = event.questionText
            it.pictureKey = event.imageUrl
            it.isImageSolve = event.isImageSolve
            it.autoRotateDegrees = event.autoRotateDegrees
        }

        is SolveDetailV9Event.QuestionTypeEvent -> {
            currentIsGraph = event.isGraph

            val language = getSolveLanguage(event.language)

            // Defaults to 1 and keeps that value unless the update lambda runs and reads
            // multiPhotoCount, which also falls back to 1 when null.
            var photoIndex = 1
            updateSolvedProblem(questionId) {
                it.questionCategory = event.questionCategory
                it.realSubject = event.realSubject
                it.subject = event.subject
                it.isGraph = event.isGraph
                it.isCodeGraph = event.isCodeGraph
                it.language = event.language
                photoIndex = it.multiPhotoCount ?: 1
            }
            // Awaited here, in the stream's order: the update writes back the attempt row it reads
            // (status included), so run later it put a finished answer back to analysing.
            persistEventLambda(answerId, language)
            cachedQuestionCategory = event.questionCategory
            cachedRealSubject = event.realSubject

            // Read after persistEventLambda has finished; a missing attempt row gives attempt
            // number 0 for the first-token upload.
            val currentAttempt = answerAttemptDao.getByAnswerId(answerId)
            val attemptNo = currentAttempt?.attemptNo ?: 0
            uploadFirstToken(answerId, attemptNo)

            logScanSuccess(questionId, answerId, event, photoIndex)
        }

        is SolveDetailV9Event.ThinkingEvent -> {
            // The first chunk for an answer creates the buffer, and each later chunk is appended,
            // so the buffer holds the whole thinking text in arrival order.
            val accumulated = thinkingContentMap.getOrPut(answerId) { StringBuilder() }
            accumulated.append(event.content)
            LogUtils.debugInfo("v9Tag", "积累Thinking内容到内存: answerId=${answerId}, currentLength=${accumulated.length}")
        }

        is SolveDetailV9Event.SolvingEvent.SolvingCompleteEvent -> {
            // With solvingData, the serialized answer is stored as final content with status 1 and
            // questionType 0 in both the attempt row and the question row.
            if (event.solvingData != null) {
                val contentJson = GsonUtils.toJson(event.solvingData)

                val accumulated = thinkingContentMap[answerId]
                // A buffer holding "ab" writes "ab" and is then emptied; a missing or empty buffer
                // writes null thinking.
                val thinkingContent = if (accumulated != null && accumulated.isNotEmpty()) {
                    accumulated.toString().also { accumulated.clear() }
                } else null

                answerAttemptRepository.updateStreamingForAnswerId(
                    answerId = answerId,
                    content = contentJson,
                    status = 1,
                    questionType = 0,
                    thinking = thinkingContent
                )

                solvedProblemDao.updateStreamContent(contentJson, questionId)

                LogUtils.debugInfo("v9Tag", "理科题最终答案，保存到数据库: answerId=${answerId}")
            } else {
                // Without solvingData, only thinking is saved, and a missing buffer returns from
                // the whole function. Content, status and questionType are read back from the
                // current row so this update keeps them, with 1 and 0 as defaults when there is no
                // row.
                val accumulated = thinkingContentMap[answerId] ?: return
                val thinkingContent = accumulated.toString()

                val currentAttempt = answerAttemptDao.getByAnswerId(answerId)
                answerAttemptRepository.updateStreamingForAnswerId(
                    answerId = answerId,
                    content = currentAttempt?.streamContent,
                    status = currentAttempt?.status ?: 1,
                    questionType = currentAttempt?.questionType ?: 0,
                    thinking = thinkingContent
                )

                // Emptied after the write so a later completion for the same answer does not save
                // this text again.
                accumulated.clear()

                LogUtils.debugInfo("v9Tag", "Thinking阶段完成，保存到数据库: answerId=${answerId}, length=${thinkingContent.length}")
            }
        }

        is SolveDetailV9Event.SolvingEvent.SolvingQuestionSingleEvent -> {
            // Replaces any earlier value for this answer, so the last event wins; the markdown
            // buffers append instead.
            questionSingleMap[answerId] = event.questionSingle
            LogUtils.debugInfo("v9Tag", "缓存文科单题数据到内存: answerId=${answerId}")
        }

        is SolveDetailV9Event.SolvingEvent.SolvingQuestionMultipleEvent -> {
            questionMultipleMap[answerId] = event.questionMultiple
            LogUtils.debugInfo("v9Tag", "缓存文科多题数据到内存: answerId=${answerId}")
        }

        is SolveDetailV9Event.SolvingEvent.SolvingGraphEvent -> {
            val accumulatedMarkdown = graphMarkdownMap.getOrPut(answerId) { StringBuilder() }
            accumulatedMarkdown.append(event.markdownContent)

            // A graph event without data keeps the graph data stored earlier.
            event.graphData?.let { graphData ->
                graphDataMap[answerId] = graphData
            }
            LogUtils.debugInfo("v9Tag", "累积画图题数据到内存: answerId=${answerId}, markdownLength=${accumulatedMarkdown.length}")
        }

        is SolveDetailV9Event.SolvingEvent.SolvingMarkdownEvent -> {
            val accumulatedMarkdown = markdownContentMap.getOrPut(answerId) { StringBuilder() }
            accumulatedMarkdown.append(event.content)
            LogUtils.debugInfo("v9Tag", "累积Markdown内容到内存: answerId=${answerId}, length=${accumulatedMarkdown.length}")
        }

        is SolveDetailV9Event.DoneEvent -> {
            updateSolvedProblem(questionId) {
                it.status = SolvedProblemStatus.SUCCESS.value
                it.unread = false
            }

            saveStreamingDataToDatabase(questionId, answerId, SolvedProblemStatus.SUCCESS.value)

            uploadLastToken(answerId)

            LogUtils.debugInfo("v9Tag", "解题完成，更新状态为成功: questionId=${questionId}, answerId=${answerId}")
        }

        is SolveDetailV9Event.ErrorEvent -> {
            // Drops buffered thinking so a failed answer's text is not carried into later writes.
            thinkingContentMap[answerId]?.clear()

            saveStreamingDataToDatabase(questionId, answerId, SolvedProblemStatus.FAIL.value)

            answerAttemptRepository.updateAnswerStatus(answerId, SolvedProblemStatus.FAIL.value)

            // Read after the status update. Only attempt number 0, the first answer, marks the
            // question itself failed and unread. A failing retry such as attempt 2, or a missing
            // row, changes only the answer's status.
            val currentAttempt = answerAttemptDao.getByAnswerId(answerId)

            if (currentAttempt != null && currentAttempt.attemptNo == 0) {
                updateSolvedProblem(questionId) {
                    it.status = SolvedProblemStatus.FAIL.value
                    it.unread = true
                }
                LogUtils.debugInfo("v9Tag", "首个答案失败，更新题目状态为失败: questionId=${questionId}, answerId=${answerId}")
            } else {
                LogUtils.debugInfo("v9Tag", "非首个答案失败，只更新答案状态: questionId=${questionId}, answerId=${answerId}, attemptNo=${currentAttempt?.attemptNo}")
            }
        }

        else -> Unit
    }
}
