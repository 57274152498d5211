/*
 * Applies a finished language switch to the detail screen, then restarts streaming for the new
 * answer. run() replaces the adapter entry that held the old answer id with one built from the new
 * answer, makes it current and shows it in the pager. It then builds a SolveV9RequestBean for the
 * target language and hands it to the shared solve view model. The request is still sent when the
 * adapter is null or the old id is not found; only the UI update is skipped then.
 */
package com.jalvofen.panda.ui.detail.v9

import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.LanguageUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.SolveAIModelConfig
import com.jalvofen.panda.data.model.entity.AnswerAttemptEntity
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.user.manager.UserManager

/**
 * 处理语言切换结果（切换完成后的 UI 更新 + 重新求解）。
 */
internal class HandleLanguageSwitchTask(
    private val activity: SolveyStreamDetailActivityV9,
    private val questionId: String,
    private val newAnswer: AnswerAttemptEntity,
    private val attemptNo: Int,
    private val answerDisplayModel: String,
    private val persistedRenderProtocol: String,
    private val fromAnswerId: String,
    private val problem: SolvedProblem?,
    private val newLanguageCode: String,
    private val oldAnswerId: String,
) {
    fun run() {
        // Once the activity is finishing or destroyed, nothing runs, including the new request.
        if (activity.isFinishing || activity.isDestroyed) return
        
        // 更新 adapter 中对应的答案数据
        val adapter = activity.answersAdapter
        var questionPosition = -1
        if (adapter != null) {
            // 在 adapter 数据中查找旧 answerId 对应的位置
            val allData = adapter.getAllData()
            // A linear scan where the first match wins, so duplicate ids replace only the earliest
            // entry. With no match, questionPosition stays -1 and the whole UI block is skipped.
            for (i in allData.indices) {
                if (allData[i].answerId == oldAnswerId) {
                    questionPosition = i
                    break
                }
            }
            if (questionPosition >= 0) {
                // The item keeps the caller's attemptNo, display model, render protocol and
                // fromAnswerId; only answerId and status come from the new answer.
                val newAnswerItem = AnswerFragmentDataV9(
                    questionId = questionId,
                    answerId = newAnswer.answerId,
                    attemptNo = attemptNo,
                    displayModel = answerDisplayModel,
                    answerStatus = newAnswer.status,
                    renderProtocol = persistedRenderProtocol,
                    fromAnswerId = fromAnswerId
                )
                adapter.updateAnswerAtPosition(questionPosition, newAnswerItem)
                
                // 更新当前答案 ID 并刷新当前答案
                activity.currentAnswerId = newAnswer.answerId
                activity.onCurrentAnswerChanged(newAnswerItem)
                LogUtils.debugInfo("v9Tag", "切换语言：更新 currentDisplayAnswerId=${newAnswer.answerId}")
                
                // 隐藏思考中界面
                activity.hideThinkingView()
                
                // 更新 Pager 显示新的答案
                activity.mDatabind.answersPager.setCurrentItem(questionPosition, false)
            }
        }
        
        // 收到新 answerId 后，发起新的 v9 流式求解请求
        val imagePath = activity.mViewModel.getImagePath() ?: (problem?.imagePath)
        // Plus users are sent as "unlimited" and all others as "ad".
        val questionTypeId = if (CacheUtil.isPlusUser()) "unlimited" else "ad"
        val enhancedForegroundText = problem?.questionText
        val enhancedBackgroundImagePath = problem?.pictureKey
        val newModelId = SolveAIModelConfig.toRequestDisplayModelId(answerDisplayModel)
        
        val context = App.getInstance()
        val devicePushId = JPushInterface.getRegistrationID(context)
        val userInfo = UserManager.getUserInfo()
        // A missing user gives an empty user id rather than stopping the request.
        val userId = userInfo?.getUserId() ?: ""
        val languageStr = LanguageUtils.getSystemLanguage().language
        
        // language and solve_language both carry the newly chosen code, while current_language is
        // the device system language.
        val request = SolveV9RequestBean(
            question_id = questionId,
            answer_id = newAnswer.answerId,
            language = newLanguageCode,
            grade_level = "standard",
            question_type = questionTypeId,
            foreground_text = enhancedForegroundText,
            background_image_path = enhancedBackgroundImagePath,
            model_id = newModelId,
            device_push_id = devicePushId,
            user_id = userId,
            solve_language = newLanguageCode,  // 新的目标语言
            current_language = languageStr,
            render_protocol = persistedRenderProtocol
        )
        
        // 多图支持：如果有多张图片，设置到 multi_picture_key
        val multiImagePaths = problem?.multiPictureKeyList
        // multi_picture_key is set only when the problem has a list, and is otherwise left unset
        // on the request.
        if (multiImagePaths != null) {
            request.setMultiPictureKey(multiImagePaths)
        }
        
        // 发起新的流式求解请求
        App.getSolveVMV3().streamReSolveV9Data(
            imagePath,
            problem?.questionText,
            request,
            fromAnswerId
        )
        
        activity.syncQuotaLockAfterRetryStarted()
        
        // 发送事件隐藏重新回答入口
        LiveEventBus.get("event_hide_re_answer", Boolean::class.java).post(false)
        
        // 更新语言切换按钮显示
        activity.updateLanguageButton(newAnswer.answerId)
    }
}
