/*
 * Switches the screen to a new answer attempt in another language and starts streaming it. If the
 * current answer is found in the adapter, its page is replaced in place with the new answer's
 * data, the new id becomes current, a render session starts and the pager jumps to that page. The
 * request is then built from the problem, the user tier and the display model, and sent to the
 * shared solve view model. Last, the re-answer control is hidden through the event bus and the
 * language button is refreshed for the new id.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.SolveAIModelConfig
import com.jalvofen.panda.data.model.entity.AnswerAttemptEntity
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.user.manager.UserManager

internal fun SolveyStreamDetailActivityV9.applyLanguageSwitch(
    questionId: String,
    newAnswer: AnswerAttemptEntity,
    attemptNo: Int,
    answerDisplayModel: String,
    persistedRenderProtocol: String,
    fromAnswerId: String,
    problem: SolvedProblem?,
    newLanguageCode: String,
    currentAnswerId: String
) {
    // Returns early so no view or adapter is touched while the activity is going away.
    if (isFinishing || isDestroyed) return

    // itemPos is -1 when the adapter is null or no item has currentAnswerId; the page update is
    // then skipped, but the request below still goes out.
    val itemPos = answersAdapter?.getAllData()?.indexOfFirst { it.answerId == currentAnswerId } ?: -1
    if (itemPos >= 0) {
        // The replacement page carries the new answer id and status, with the caller's attempt
        // number and persisted render protocol.
        val streamingData = AnswerFragmentDataV9(
            questionId = questionId,
            answerId = newAnswer.answerId,
            attemptNo = attemptNo,
            answerDisplayModel = answerDisplayModel,
            status = newAnswer.status,
            renderProtocol = persistedRenderProtocol,
            fromAnswerId = fromAnswerId
        )
        answersAdapter?.updateAnswerAtPosition(itemPos, streamingData)
        // The activity field now holds the new id; the parameter of the same name still holds the
        // old one.
        this.currentAnswerId = newAnswer.answerId
        activateRenderSession(streamingData)
        LogUtils.debugInfo("v9Tag", "切换语言：更新 currentDisplayAnswerId=${newAnswer.answerId}")
        hideThinkingView(null)
        // Passing false jumps without a scroll animation; the position is the same slot that was
        // just replaced.
        mDatabind.answersPager.setCurrentItem(itemPos, false)
    }

    // The view model's image path wins, the problem's stored path is the fallback, and both may be
    // null.
    val finalImagePath = mViewModel.imagePath ?: problem?.imagePath
    val questionText = problem?.questionText
    val replyQuestionId = newAnswer.answerId
    // Example: a plus user gets "unlimited", any other user gets "ad".
    val payModel = if (CacheUtil.isPlusUser()) "unlimited" else "ad"
    val solveDetailMode = "standard"
    val questionPictureKey = problem?.pictureKey
    val requestDisplayModelId = SolveAIModelConfig.toRequestDisplayModelId(answerDisplayModel)

    val jPushID = cn.jpush.android.api.JPushInterface.getRegistrationID(App.instance)
    // Empty string when no user info is available.
    val userId = UserManager.getUserInfo()?.userId ?: ""
    // This is the device locale's language, while answerLanguage and language both carry
    // newLanguageCode.
    val systemLanguage = com.blankj.utilcode.util.LanguageUtils.getSystemLanguage().language

    val v9RequestBean = SolveV9RequestBean(
        questionId = questionId,
        answerId = replyQuestionId,
        answerLanguage = newLanguageCode,
        answerStyle = solveDetailMode,
        solveModel = payModel,
        questionText = questionText,
        pictureKey = questionPictureKey,
        pushToken = jPushID,
        deviceId = userId,
        language = newLanguageCode,
        systemLanguage = systemLanguage,
        displayModelId = requestDisplayModelId,
        renderProtocol = persistedRenderProtocol
    )
    // Set only when there is a problem and it returns a list; otherwise multiPictureKey keeps its
    // default.
    problem?.getMultiPictureKeyList()?.let { v9RequestBean.multiPictureKey = it }
    App.solveVMV3.streamReSolveV9Data(finalImagePath, questionText, v9RequestBean, fromAnswerId)

    LiveEventBus.get("event_hide_re_answer", Boolean::class.java).post(false)

    // Runs whether or not the page was found above.
    updateLanguageSwitchButton(newAnswer.answerId)
}
