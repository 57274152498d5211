/*
 * Builds a V9 solve request to re-answer a question with a chosen model, then starts streaming it
 * on the main dispatcher through streamSolveV9ModelData, passing fromAnswerId along. Language and
 * render protocol fall back to stored records when not supplied. Any exception during preparation
 * or the call is logged and passed to reportError with the questionId.
 */
package com.jalvofen.panda.ui.detail.v9

import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.LanguageUtils
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.SolveAIModelConfig
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.user.manager.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AppResolveDetailViewModelV3.reAnswerForMoreAiBody(
    solveLanguage: String?,
    problem: SolvedProblem?,
    questionId: String,
    answerId: String,
    modelId: String,
    imagePath: String,
    fromAnswerId: String
) {
    try {
        // Fallback order is the explicit argument, then the attempt's non-empty stored language,
        // then a language derived from the problem. A stored empty string skips to the derived
        // value.
        val actualSolveLanguage = solveLanguage ?: run {
            val existingAttempt = answerAttemptDao.getByAnswerId(answerId)
            if (existingAttempt != null) {
                existingAttempt.solveLanguage?.takeIf { it.isNotEmpty() }
                    ?: getSolveLanguage(problem?.language)
            } else {
                getSolveLanguage(problem?.language)
            }
        }
        // This uses the passed problem's protocol, then the stored problem's protocol, which may
        // itself be null, and "legacy_v4" only when no stored row exists.
        val realQuestionRenderProtocol =
            problem?.questionRenderProtocol ?: solvedProblemDao.getByQuestionId(questionId).let { stored ->
                if (stored != null) stored.questionRenderProtocol else "legacy_v4"
            }
        val request = SolveV9RequestBean(
            questionId = questionId,
            answerId = answerId,
            solveLanguage = actualSolveLanguage,
            solveScene = "standard",
            solveSource = if (CacheUtil.isPlusUser()) "unlimited" else "ad",
            questionText = problem?.questionText,
            pictureKey = problem?.pictureKey,
            modelId = SolveAIModelConfig.toRequestDisplayModelId(modelId),
            push_token = JPushInterface.getRegistrationID(App.getInstance()),
            userId = UserManager.userInfo?.userId ?: "",
            subject = actualSolveLanguage,
            userLanguage = LanguageUtils.getSystemLanguage().language,
            questionRenderProtocol = realQuestionRenderProtocol
        )
        // multiPictureKey is set only when the problem has a picture key list.
        problem?.multiPictureKeyList?.let { request.multiPictureKey = it }
        // Only the streaming call switches to the main dispatcher; the lookups above run on the
        // caller's context.
        withContext(Dispatchers.Main) {
            streamSolveV9ModelData(imagePath, problem?.questionText, request, fromAnswerId)
        }
    } catch (e: Exception) {
        LogUtils.debugInfo("v9Tag", "重解网络请求失败: ${e.message}")
        reportError(questionId, e)
    }
}
