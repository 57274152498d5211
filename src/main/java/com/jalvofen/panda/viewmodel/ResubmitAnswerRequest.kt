/*
 * Builds a regeneration request for an existing question and sends it from a coroutine in
 * viewModelScope. Local image paths are uploaded first, and the stored question record fills in
 * the request fields. The user's tag, text and image URLs are written to the local attempt record
 * before the request is dispatched. runCatching captures any failure in these steps and reports
 * it as a solve error instead of reaching the caller.
 */
package com.jalvofen.panda.viewmodel

import androidx.lifecycle.viewModelScope
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.GsonUtils
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.data.model.bean.AnswerType
import com.jalvofen.panda.data.model.bean.QuestionAnwserRequest
import com.jalvofen.panda.ui.detail.SolveModel
import com.jalvofen.panda.user.manager.UserManager
import kotlinx.coroutines.launch

fun AppResolveDetailViewModelV2.reAnswerRequest(
    pathUrls: List<String>,
    questionId: String,
    solveLanguage: String?,
    fromAnswerId: String,
    answerId: String,
    userInput: String,
    selectTagString: String
) {
    viewModelScope.launch {
        runCatching {
            // 上传图片（已上传的跳过）
            val cdnUrls = if (pathUrls.isNotEmpty() && pathUrls.any { !it.startsWith("http") }) {
                pathUrls.filter { it.startsWith("http") } + uploadImages(pathUrls.filterNot { it.startsWith("http") })
            } else {
                pathUrls
            }

            // 从本地数据库获取题目信息
            val problem = ensureRepository().getByQuestionId(questionId)
            // A caller-given language takes precedence; otherwise the language comes from the
            // stored question, which may be null when no record is found.
            val language = solveLanguage ?: getSolveLanguage(problem?.language)

            // Missing record fields fall back to empty strings, except subject, which defaults to
            // "math". The solve mode depends on the user's plus status.
            val questionAnwserRequest = QuestionAnwserRequest(
                pushToken = JPushInterface.getRegistrationID(App.instance),
                deviceId = UserManager.getUserInfo()?.userId ?: "",
                questionId = questionId,
                questionText = problem?.questionText ?: "",
                language = language,
                answerLanguage = language,
                subject = problem?.subject ?: "math",
                pictureKey = problem?.pictureKey ?: "",
                solveModel = if (CacheUtil.isPlusUser()) SolveModel.UNLIMITED.type else SolveModel.AD.type,
                questionCategory = problem?.questionCategory ?: "",
                realSubject = problem?.realSubject ?: "",
                fromAnswerId = fromAnswerId,
                answerId = answerId,
                answerType = AnswerType.RE_GENERATION.typeName,
                regenerateReason = userInput,
                regenerateTag = selectTagString,
                regeneratePictureKeys = cdnUrls,
                experimental = buildAbTestParams(),
            )

            LogUtils.debugInfo("流式", "重试生成答案，当前类型：$mCurrentQuestionType")

            // 更新重试参数（本地数据库）
            val imagesJson = if (cdnUrls.isNotEmpty()) GsonUtils.toJson(cdnUrls) else ""
            attemptRepositoryOrCreate().updateUserInputs(
                questionId = questionId,
                answerId = answerId,
                selectedTags = selectTagString,
                userInput = userInput,
                imageUrls = imagesJson
            )

            // Sent only after the local attempt row has been updated.
            postSolveRequest(questionAnwserRequest, "/solveNowServer/v10/question/resolve")
        }.onFailure { e -> sendSolveFailure(e) }
    }
}
