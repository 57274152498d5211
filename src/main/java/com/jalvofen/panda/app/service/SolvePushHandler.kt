/*
 * Applies solve-related push messages to locally stored problems, then reports results through
 * analytics, banners and LiveEventBus events. handle sorts messages by extras.messageType and
 * always runs updateSolveRecord, which reads the problem and its answer attempts through
 * JPushSolveDataRepository. For streamed problems it fetches fresh status from
 * QuestionStatusRepository, applies it, saves the problem and posts a success or fail event. Only
 * attempts numbered 0 go on to dispatchSolveResult, which feeds the success analytics. The
 * once-only analytics flags live in CacheUtil and Preferences.global.
 */
package com.jalvofen.panda.app.service

import android.text.TextUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FacebookLogger
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.analytics.SNAnalytics
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.data.model.bean.JPushMessageBean
import com.jalvofen.panda.data.model.entity.AnswerAttemptEntity
import com.jalvofen.panda.data.model.entity.AttemptKey
import com.jalvofen.panda.data.repository.request.QuestionStatusRepository
import com.jalvofen.panda.preference.Preferences

/**
 * Processes solving-related push messages: updates stored problems,
 * logs analytics and shows banners.
 */
object SolvePushHandler {

    suspend fun handle(message: JPushMessageBean) {
        if (message.extras.messageType == CustomMessageType.answerVisualAnnotation.value) {
            // The suppression check runs before updateSolveRecord, so it sees the stored state as
            // it was before this push is applied.
            val shouldSuppressBanner = shouldSuppressVisualAnnotationBanner(message.extras.answerId)
            updateSolveRecord(message)
            handleVisualAnnotationMessage(message, shouldSuppressBanner)
            // The tracker entry for this answerId is consumed only after the record update and the
            // banner step have finished.
            VisualAnnotationAutoTriggerTracker.consume(message.extras.answerId)
        } else {
            updateSolveRecord(message)
        }

        if (message.extras.messageType == CustomMessageType.questionVideo.value) {
            PushBannerPresenter.showQuestionVideoBannerIfReady(message)
        }
        if (message.extras.messageType == CustomMessageType.refreshData.value) {
            PushBannerPresenter.handleRefreshReason(message)
        }
    }

    private suspend fun handleVisualAnnotationMessage(
        message: JPushMessageBean,
        shouldSuppressBanner: Boolean
    ) {
        // The payload is built even when the banner is suppressed. A null payload also means no
        // banner is shown.
        val payload = JPushSolveDataRepository.buildVisualAnnotationBannerPayload(message)
        if (!shouldSuppressBanner && payload != null) {
            PushBannerPresenter.showVisualAnnotationBanner(payload)
        }
    }

    private suspend fun shouldSuppressVisualAnnotationBanner(answerId: String): Boolean {
        return JPushSolveDataRepository.shouldSuppressVisualAnnotationBanner(answerId)
    }

    private fun isVisualQuestionMessage(message: JPushMessageBean): Boolean {
        // Three of these types leave stored status untouched when the status fetch fails or
        // throws, and they always post the success event.
        val visualTypes = setOf(
            CustomMessageType.questionVideo.value,
            CustomMessageType.questionVideoCover.value,
            CustomMessageType.questionVisuals.value,
            CustomMessageType.answerVisualAnnotation.value
        )
        return visualTypes.contains(message.extras.messageType)
    }

    /**
     * 查找现有记录并根据推送更新.
     */
    private suspend fun updateSolveRecord(message: JPushMessageBean) {
        val isVisualAnswerMessage = isVisualQuestionMessage(message)
        // If no problem is stored for the push's questionId, nothing is updated, logged or posted.
        val problem = JPushSolveDataRepository.getProblem(message.extras.questionId) ?: return
        try {
            if (problem.isStream == true) {
                //由于流式解答，有多个answerId，所以需要手动查询答案列表
                val targetAnswerId = message.extras.answerId
                val targetQuestionId = message.extras.questionId
                // A push with an empty questionId returns here without changing anything. The
                // catch block below is not reached.
                if (TextUtils.isEmpty(targetQuestionId)) {
                    return
                }
                //根据questionId查询 attempt 列表数据
                val answerList = JPushSolveDataRepository.loadAttempts(problem.questionId)

                //优先使用与推送 answerId 相同的 attempt
                var tempGptAnswer: AnswerAttemptEntity? =
                    answerList.filter { it.answerId == targetAnswerId }.getOrNull(0)

                //找不到对应 answerId 时，取 attemptNo 最大的一条
                if (tempGptAnswer == null) {
                    // Example: if the push answerId matches none of attempts 0, 1 and 2, attempt 2
                    // is used. maxByOrNull gives null only when the list is empty.
                    tempGptAnswer = answerList.maxByOrNull { it.attemptNo }
                }
                //没有任何 attempt 时新建一条
                if (tempGptAnswer == null) {
                    tempGptAnswer = JPushSolveDataRepository.createAttempt(
                        problem.questionId, problem.questionType ?: 0, 0, ""
                    )
                }

                val gptAnswer: AnswerAttemptEntity = tempGptAnswer
                // From here on this variable holds an answer id: the push's answerId, or the
                // chosen attempt's answerId when the push has none.
                var questionId: String = targetAnswerId
                //推送中没有 answerId 时，使用 attempt 的 answerId
                if (TextUtils.isEmpty(questionId)) {
                    questionId = gptAnswer.answerId
                }
                val answerPosition: Int = gptAnswer.attemptNo
                var currentSolveQuestionType = gptAnswer.questionType

                var answerIdList: MutableList<AttemptKey> = ArrayList()
                // The status request covers exactly one pair, the push's questionId and the
                // resolved answer id.
                answerIdList.add(AttemptKey(targetQuestionId, questionId))

                val questionStatusBean =
                    QuestionStatusRepository.fetchQuestionStatus(answerIdList)
                LogUtils.debugInfo("流式", "收到流式数据的推送，拉取接口，answer数据为：" + questionStatusBean.data)

                // A response counts as usable if either isSucces is set or statusCode is 0.
                if (questionStatusBean.isSucces || questionStatusBean.statusCode == 0) {
                    for (questionStatus in questionStatusBean.data) {
                        //数据校验
                        if (questionStatus.questionId == problem.questionId) {
                            // When several statuses match, each one updates
                            // currentSolveQuestionType, so the last match decides the type passed
                            // to dispatchSolveResult.
                            val streamResult = QuestionStatusRepository.applyStatusResult(
                                problem, questionStatus, questionId,
                                currentSolveQuestionType, true
                            )
                            currentSolveQuestionType = streamResult.displayQuestionType
                            if (streamResult.isGraphSolved) {
                                // 需要记录图形题求解的埋点
                                FirebaseLogger.logEvent(
                                    "Solve_Graph_Success",
                                    mapOf(
                                        "answerId" to streamResult.resultAnswerId,
                                        "answerPosition" to answerPosition
                                    )
                                )
                            }
                            LogUtils.debugInfo("流式",
                                "获取到推送数据，已写入 attempt，qid=${problem.questionId}")
                        }
                    }
                } else if (!isVisualAnswerMessage) {
                    problem.status = SolvedProblemStatus.FAIL.value
                    JPushSolveDataRepository.updateAnswerStatus(
                        questionId, SolvedProblemStatus.FAIL.value
                    )
                }
                // The problem is saved whether the fetch succeeded or failed, before any analytics
                // or events.
                JPushSolveDataRepository.updateProblem(problem)
                // Only attempts numbered 0 produce solve analytics. Later attempts still update
                // storage and post events.
                if (answerPosition == 0) {
                    dispatchSolveResult(
                        message, problem, questionId, currentSolveQuestionType, answerPosition
                    )
                }

                // The success event is posted for SUCCESS, for refreshData and for any visual
                // message. The fail event is posted for FAIL or REFUND. Any other status posts
                // nothing.
                if (message.extras.requestStatus == SolvedProblemStatus.SUCCESS.value
                    || message.extras.messageType == CustomMessageType.refreshData.value
                    || isVisualAnswerMessage
                ) {
                    postEvent("push_solve_success_key", message)
                } else if (message.extras.requestStatus == SolvedProblemStatus.FAIL.value
                    || message.extras.requestStatus == SolvedProblemStatus.REFUND.value
                ) {
                    postEvent("push_solve_fail_key", message)
                }

            } else {
                // Non-streamed problems take the answer steps and status straight from the push,
                // with no status fetch.
                problem.answer = message.extras.answer.steps
                problem.status = message.extras.requestStatus
                JPushSolveDataRepository.updateProblem(problem)
            }


        } catch (e: Exception) {
            LogUtils.debugInfo("流式", "收到流式数据的推送，拉取接口异常：$e")
            e.printStackTrace()
            // Visual messages keep their stored status even when processing throws.
            if (!isVisualAnswerMessage) {
                problem.status = SolvedProblemStatus.FAIL.value
                JPushSolveDataRepository.updateProblem(problem)
            }
        }

    }

    /**
     * 是否符合安装 7 天内完成 3 道题的求解成功事件条件.
     */
    private fun isThreeSolveSuccessEligible(): Boolean {
        try {
            // This flag is set when the event is logged in logSolveSuccess, so the check passes at
            // most once.
            val solvedEventLogged = Preferences.global.getBoolean("D2_Three_Solve_Success", false)
            if (solvedEventLogged) return false

            // A missing or non-numeric install time makes the user ineligible.
            val firstInstallTime = CacheUtil.getFirstInstallTime().toLongOrNull() ?: return false
            val currentTime = System.currentTimeMillis()
            val timeDiff = currentTime - firstInstallTime
            // This equals 604,800,000 ms. Example: installed 6 days ago with 3 unique questions
            // gives true, while installed 8 days ago gives false. The limit is inclusive.
            val sevenDaysInMillis = 7 * 24 * 60 * 60 * 1000L
            val isWithinSevenDays = timeDiff <= sevenDaysInMillis
            val questionCount = CacheUtil.getGlobalUniqueQuestionCount()
            val isThirdQuestion = questionCount >= 3

            LogUtils.debugInfo("SolveyStreamDetailActivityV2",
                "安装时间: $firstInstallTime, 当前时间: $currentTime, 时间差(天): ${timeDiff / (24 * 60 * 60 * 1000.0)}, 是否在3天内: $isWithinSevenDays, 题目数量: $questionCount, 是否第三题: $isThirdQuestion")

            // Any exception while reading the cache leads to false rather than propagating to the
            // caller.
            return isWithinSevenDays && isThirdQuestion
        } catch (e: Exception) {
            LogUtils.debugInfo("SolveyStreamDetailActivityV2",
                "判断用户安装时间和题目数量时发生异常: ${e.message}")
            return false
        }
    }

    private fun dispatchSolveResult(
        message: JPushMessageBean,
        problem: com.jalvofen.panda.data.model.entity.SolvedProblem?,
        answerId: String,
        questionType: Int,
        answerPosition: Int
    ) {
        // SUCCESS goes to the success analytics, and FAIL or REFUND to the timeout-failure event.
        // Other statuses log nothing.
        if (message.extras.requestStatus == SolvedProblemStatus.SUCCESS.value) {
            logSolveSuccess(message, problem, answerId, questionType, answerPosition)
        } else if (message.extras.requestStatus == SolvedProblemStatus.FAIL.value
            || message.extras.requestStatus == SolvedProblemStatus.REFUND.value
        ) {
            SNAnalytics.solveFailWithGPTTimeOut()
        }
    }

    private fun logSolveSuccess(
        message: JPushMessageBean,
        problem: com.jalvofen.panda.data.model.entity.SolvedProblem?,
        answerId: String,
        questionType: Int,
        answerPosition: Int
    ) {
        val sendFirstSolve = CacheUtil.getSendFirstSolveState()
        // Missing problem fields are sent as empty strings, so every key in the map is present.
        val questionCategory = problem?.questionCategory ?: ""
        val realSubject = problem?.realSubject ?: ""
        val subType: String = problem?.subType?.toString() ?: ""
        val subject = problem?.subject ?: ""
        val isImageSolve = problem?.isImageSolve?.toString() ?: ""

        val sensors_p = mapOf(
            "questionId" to message.extras.questionId,
            "questionCategory" to questionCategory,
            "realSubject" to realSubject,
            "subType" to subType,
            "answerId" to answerId,
            "subject" to subject,
            "isImageSolve" to isImageSolve,
            "answerPosition" to answerPosition.toString(),
            "questionType" to questionType.toString()
        )

        // The UV event fires only while the state is 1. Moving it to 2 stops it from firing on
        // later solves.
        if (sendFirstSolve == 1) {
            CacheUtil.updateSendFirstSolveState(2)
            SNAnalytics.logEvent("Solve_Success_UV", "1tysc0", sensors_p)
            FacebookLogger.logEvent("Solve_Success_UV")
        }
        // The PV event is logged on every successful solve that reaches this method.
        SNAnalytics.logEvent("Solve_Success_PV", "182k36", sensors_p)
        FacebookLogger.logEvent("Solve_Success_PV")

        // Check if user meets criteria for the D2_Three_Solve_Success event
        if (isThreeSolveSuccessEligible()) {
            Preferences.global.putBoolean("D2_Three_Solve_Success", true)
            SNAnalytics.logEvent("D2_Three_Solve_Success", "4svszh")
        }

        // Get start time for solving process from the ViewModel
        val startTime = if (problem?.apiVersion == "v9") {
            App.solveVMV3.getAnswerStartTime(answerId)
        } else {
            App.appResolveDetailViewModelV2.getAnswerStartTime(answerId)
        }
        // Without a recorded start time, no solve_time event is sent and the cached question
        // answer is kept.
        if (startTime != null) {
            // Example: a start time of 10,000 ms and a current time of 13,500 ms give a use_time
            // of 3,500.
            val durationMs = System.currentTimeMillis() - startTime
            // Only add time parameter for Firebase
            val firebaseParams = mutableMapOf<String, Any>()
            firebaseParams.putAll(sensors_p)
            firebaseParams["use_time"] = durationMs
            FirebaseLogger.logEvent("solve_time", firebaseParams)
            CacheUtil.removeQuestionAnswer(message.extras.questionId)
        }
    }

    private fun postEvent(eventKey: String, message: JPushMessageBean) {
        // Observers registered on the same key with type JPushMessageBean receive the whole push
        // message.
        LiveEventBus.get(eventKey, JPushMessageBean::class.java)
            .post(message)
    }
}
