/*
 * Starts, resumes or regenerates the streamed answer for a question, based on the answer attempts
 * stored for it. ensureActiveAttemptStarted passes two atomic flags, then in a coroutine loads the
 * attempts, picks a target and posts the solved problem. It then chooses between a fresh answer,
 * resuming attempt zero and regenerating a later attempt. ensureAttemptZeroExists uses the mutex
 * to look up or create the attemptNo 0 record.
 */
package com.jalvofen.panda.viewmodel

import androidx.lifecycle.viewModelScope
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.app.service.SolvedProblemStatus
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.data.model.entity.AnswerAttemptEntity
import com.jalvofen.panda.data.repository.local.SolveyRepository
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class AppResolveDetailViewModelV2(

) :
    BaseViewModel() {

    /**
     * 控制问题初始生成与继续生成的并发访问
     */
    private val mutex = Mutex()

    /**
     * 标识当前是否有生成逻辑正在执行
     */
    private val isRequest = AtomicBoolean(false)

    private var repository: SolveyRepository? = null

    /**
     * 标识当前是否正在进行语言切换
     */
    private val isLanguageSwitching = AtomicBoolean(false)

    /**
     * 防止重复发起同一历史消息的流式启动。
     */
    fun ensureActiveAttemptStarted(
        questionId: String,
        isReenter: Boolean,
        answerId: String?,
        isFirstStart: Boolean?
    ) {
        LogUtils.debugInfo(
            "流式",
            "ensureActiveAttemptStarted 方法，isHaveRequest：$isHaveRequest isFirstStart:$isFirstStart"
        )
        // 语言切换过程中禁止进入生成流程
        if (isLanguageSwitching.get()) {
            // Returns before touching isRequest, so a language switch never leaves the request
            // flag claimed.
            LogUtils.debugInfo("流式", "正在进行语言切换，跳过 ensureActiveAttemptStarted")
            return
        }
        // 使用原子标志位做 compareAndSet，防止多个线程同时进入
        if (!isRequest.compareAndSet(false, true)) {
            LogUtils.debugInfo("流式","请求已存在，忽略重复调用")
            return
        }
        // The flag is claimed before launching, so a second call made while this coroutine is
        // still queued is already rejected; each exit below that hands nothing on sets it back to
        // false, or later calls would be ignored.
        viewModelScope.launch {
            try {
                /**
                 * 拿到当前消息详情展示
                 */
                val attemptRepo = attemptRepository()
                val attempts = attemptRepo.loadAttempts(questionId)
                // No stored attempt at all means a fresh answer is started with the Fennevan type.
                if (attempts.isEmpty()) {
                    startNewAnswer(questionId, isReenter, MoreAIType.Fennevan.value)
                    return@launch
                }
                // 未指定 answerId 时取 attemptNo 最大的记录
                val targetAttempt = if (answerId.isNullOrEmpty()) {
                    attempts.maxByOrNull { it.attemptNo }
                } else {
                    // With an answerId, the record is fetched directly by that id rather than
                    // picked from the loaded list.
                    attemptRepo.getByAnswerId(answerId)
                }
                // A null target, from an unknown answerId or a failed max lookup, clears the flag
                // and stops.
                targetAttempt ?: run {
                    isRequest.set(false)
                    return@launch
                }

                // A request is skipped only when both hold: content is non-empty and status is
                // SUCCESS. Non-empty content with any other status still triggers a request.
                val needRequest =
                    targetAttempt.streamContent.isNullOrEmpty() || targetAttempt.status != SolvedProblemStatus.SUCCESS.value
                // The solved problem is posted before the needRequest check, so it is published
                // even when nothing is regenerated.
                val solve = ensureRepository().getByQuestionId(questionId)
                solve?.let {
                    solvedProblem.postValue(it)
                }
                if (!needRequest) {
                    isRequest.set(false)
                    return@launch
                }

                // Attempt zero is resumed with its own answerId, and its display model falls back
                // to Fennevan when null.
                if (targetAttempt.attemptNo == 0) {
                    if (isReenter) {
                        updateFennevanTime(questionId)
                    }
                    resumeAnswer(
                        questionId,
                        targetAttempt.answerId,
                        targetAttempt.answerDisplayModel ?: MoreAIType.Fennevan.value
                    )
                } else {
                    if (isReenter) {
                        updateFennevanTime(questionId)
                    }
                    LogUtils.debugInfo("流式", "多模型重新生成答案")
                    // isFirstStart false regenerates. Null or true only clears the flag and starts
                    // nothing.
                    if (isFirstStart != null && !isFirstStart) {
                        // 直接使用attempt记录的solveLanguage
                        var solveLang = targetAttempt.solveLanguage
                        // An empty stored language becomes null, so reAnswerForMoreAI never
                        // receives an empty string.
                        if (solveLang.isNullOrEmpty()) {
                            solveLang = null
                        }
                        reAnswerForMoreAI(
                            questionId,
                            targetAttempt.answerId,
                            targetAttempt.fromAnswerId ?: "",
                            0,
                            curAnswerAIType = targetAttempt.answerDisplayModel ?: MoreAIType.Fennevan.value,
                            solveLanguage = solveLang
                        )
                    } else {
                        isRequest.set(false)
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                // A Throwable with no message is reported as an empty string.
                showError(e.message ?: "")
            }
        }
    }

    /**
     * 兜底创建 attemptNo=0 记录
     */
    suspend fun ensureAttemptZeroExists(
        questionId: String,
        fromAnswerId: String,
        curAnswerAIType: String
    ): AnswerAttemptEntity? {
        // The lock makes check-then-create atomic across calls: without it, two concurrent calls
        // for one question could both find no attemptNo 0 record and both create one.
        mutex.withLock {
            val attemptRepo = attemptRepository()
            val attempts = attemptRepo.loadAttempts(questionId)
            val existing = attempts.firstOrNull { it.attemptNo == 0 }
            if (existing != null) {
                return existing
            }

            val solve = ensureRepository().getByQuestionId(questionId)
            // With no solved-problem record, the question type defaults to 0 and the language is
            // resolved from null.
            val questionType = solve?.questionType ?: 0

            val solveLanguage = getSolveLanguage(solve?.language)

            return attemptRepo.createAttempt(
                questionId = questionId,
                questionType = questionType,
                attemptNo = 0,
                fromAnswerId = fromAnswerId,
                answerAIType = curAnswerAIType,
                solveLanguage = solveLanguage
            )
        }
    }

}
