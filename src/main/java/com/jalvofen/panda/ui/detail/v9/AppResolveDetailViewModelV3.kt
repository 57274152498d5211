package com.jalvofen.panda.ui.detail.v9

import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.LanguageUtils
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.user.manager.UserManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response

internal class AppResolveDetailViewModelV3 {

    private suspend fun reAnswerForMoreAI(
        solveLanguage: String?,
        questionId: String,
        answerId: String,
        problem: SolvedProblem?,
        modelId: String,
        imagePath: String,
        fromAnswerId: String,
    ) {
        try {
            // The language comes from the first available source: the caller's value, then the
            // stored attempt's language if it is non-empty, then one derived from the problem's
            // language.
            val solveLanguage = solveLanguage
                ?: answerAttemptDao.getByAnswerId(answerId)?.solveLanguage?.takeIf { it.isNotEmpty() }
                ?: getSolveLanguage(problem?.language)
            // An unrecognised modelId falls back to the Fennevan model, and autoLanguage repeats
            // the resolved solveLanguage.
            val requestBean = SolveV9RequestBean(
                questionId = questionId,
                answerId = answerId,
                solveLanguage = solveLanguage,
                level = "standard",
                // Plus users get unlimited access, others are ad-gated
                access = if (CacheUtil.isPlusUser()) "unlimited" else "ad",
                questionText = problem?.questionText,
                pictureKey = problem?.pictureKey,
                modelType = MoreAIType.fromValue(modelId)?.realValue ?: MoreAIType.Fennevan.realValue,
                clientDeviceId = JPushInterface.getRegistrationID(App.instance),
                userId = UserManager.getUserInfo()?.userId.orEmpty(),
                autoLanguage = solveLanguage,
                deviceLanguage = LanguageUtils.getSystemLanguage().language
            ).apply {
                // The request's own multiPictureKey is kept unless the problem has a list.
                problem?.multiPictureKeyList?.let { multiPictureKey = it }
            }

            withContext(Dispatchers.Main) {
                streamSolveV9ModelData(
                    imagePath = imagePath,
                    preUploadQuestionText = problem?.questionText,
                    requestBean = requestBean,
                    fromAnswerId = fromAnswerId
                )
            }
        } catch (e: Exception) {
            LogUtils.debugInfo("v9Tag", "重解网络请求失败: ${e.message}")
            // Failures while building the request or streaming both go to the error handler.
            handleError(questionId, e)
        }
    }

    private suspend fun onResponseSolveV9(response: Response, questionId: String) {
        try {
            // With no response body, nothing is emitted and no error is reported.
            val reader = response.body?.charStream()?.buffered() ?: return
            // The reader is closed even when parsing throws.
            reader.use { r ->
                var line: String?
                while (r.readLine().also { line = it } != null) {
                    // Events are parsed one line at a time, blank lines included.
                    parseAndEmitV9Event(questionId, line ?: "")
                }
            }
        } catch (e: Exception) {
            // Coroutine cancellation ends the read silently, so a cancelled stream is not reported
            // as an error.
            if (e is CancellationException) {
                return
            }
            handleError(questionId, e)
        }
    }

    private suspend fun onResponseReSolveV9(response: Response, questionId: String) {
        try {
            val reader = response.body?.charStream()?.buffered() ?: return
            reader.use { r ->
                var line: String?
                while (r.readLine().also { line = it } != null) {
                    parseAndEmitV9Event(questionId, line ?: "")
                }
            }
        } catch (e: Exception) {
            if (e is CancellationException) {
                return
            }
            handleError(questionId, e)
        }
    }
}
