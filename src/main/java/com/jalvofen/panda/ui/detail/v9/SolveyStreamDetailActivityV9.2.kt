package com.jalvofen.panda.ui.detail.v9

import android.content.Intent
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.KeyboardUtils
import com.flyjingfish.openimagelib.OpenImage
import com.flyjingfish.openimagelib.beans.CloseParams
import com.flyjingfish.openimagelib.enums.MediaType
import com.flyjingfish.openimagelib.utils.ScreenUtils
import com.google.android.material.appbar.AppBarLayout
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.qsViewModel
import com.jalvofen.panda.app.ad.AdGate
import com.jalvofen.panda.app.ad.AdPosition
import com.jalvofen.panda.app.ad.AdType
import com.jalvofen.panda.app.ad.SolveBackAdHelper
import com.jalvofen.panda.app.ad.manager.AdCallbacks
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.NotchModeUtil
import com.jalvofen.panda.app.util.ThirdPartyModelUsageTracker
import com.jalvofen.panda.data.model.entity.ProblemMsgCommand
import com.jalvofen.panda.databinding.ActivitySolveyStreamDetailV9Binding
import com.jalvofen.panda.ui.detail.SolveDetailHelper
import com.jalvofen.panda.ui.vip.VipBuyMoreAIActivity
import eightbitlab.com.blurview.BlurAlgorithm
import eightbitlab.com.blurview.RenderEffectBlur
import eightbitlab.com.blurview.RenderScriptBlur
import java.util.LinkedHashMap
import java.util.UUID
import kotlin.jvm.internal.Ref

class SolveyStreamDetailActivityV9 : BaseActivity<SolveDetailV9ViewModel, ActivitySolveyStreamDetailV9Binding>(),
    SolveDetailHelper {

    private var offsetChangedListener: AppBarLayout.OnOffsetChangedListener? = null

    private var pendingRunnable2: Runnable? = null

    // 答卷信息
    private var currentImagePath: String? = null

    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    private lateinit var multiModelOptions: List<ModelOption>

    private var selectedModelIndex = 0

    private var modelSelectorPopup: SolveModelSelectorPopup? = null

    private var layoutChangeListener: View.OnLayoutChangeListener? = null

    private var isVip = false

    private val purchaseLauncher: ActivityResultLauncher<Intent>

    /**
     * 用户选择新模型时
     */
    private fun switchToModelById(selectedModelId: String) {
        // An id not in multiModelOptions is ignored with no feedback.
        val target =
            multiModelOptions.firstOrNull { it.id == selectedModelId } ?: return
        switchToModel(
            modelOption = target,
            purchaseFrom = "dialog_switch_model",
            dismissReAnswerDialog = true
        )
    }

    private fun updateSelectorVipState() {
        selectCurrentModel()
        // A trial is offered only when the user is neither VIP nor Plus.
        val withTrial = !isVip && !isPlusUser()
        modelSelectorPopup?.updateVipState(
            withTrial,
            qsViewModel.isTrialPeriod == true
        )
    }

    /**
     * 设置答复反馈按钮（更详细/更简洁/重新解答）监听
     */
    private fun bindAnswerFeedbackButtons() {
        mDatabind.answerFeedbackButtons.apply {
            setOnReAnswerClick { handleReAnswer(this@SolveyStreamDetailActivityV9) }
            setOnMoreDetailedClick { handleMoreDetailed(this@SolveyStreamDetailActivityV9) }
            setOnMoreConciseClick { handleMoreConcise(this@SolveyStreamDetailActivityV9) }
        }
    }

    /**
     * 重新解答按钮点击处理函数：记录埋点并弹出重新解答弹窗
     */
    private fun handleReAnswer(activity: SolveyStreamDetailActivityV9) {
        // 埋点：重新解答点击
        FirebaseLogger.logEvent(
            "Answer_Feedback_Reanswer_Clicked", mapOf(
                "questionId" to (activity.mViewModel.questionId ?: ""),
                "isTryModel" to activity.isPlusUser()
            )
        )
        // A single re-answer click logs two events.
        FirebaseLogger.logEvent("Solution_TryAgain_Click", mapOf("questionId" to (activity.mViewModel.questionId ?: "")))
        // 弹出重新解答弹窗
        activity.showReAnswerDialog()
    }

    /**
     * 更详细按钮点击处理函数：记录埋点并触发更详细命令
     */
    private fun handleMoreDetailed(activity: SolveyStreamDetailActivityV9) {
        // 埋点：更详细按钮点击
        FirebaseLogger.logEvent(
            "Answer_Feedback_Moredetailed_Clicked", mapOf(
                "questionId" to (activity.mViewModel.questionId ?: "")
            )
        )
        activity.dispatchSolveCommand(
            command = ProblemMsgCommand.MoreDetailed.value,
            from = "answer_more_detail"
        )
    }

    /**
     * 更简洁按钮点击处理函数：记录埋点并触发更简洁命令
     */
    private fun handleMoreConcise(activity: SolveyStreamDetailActivityV9) {
        // 埋点：更简洁按钮点击
        FirebaseLogger.logEvent(
            "Answer_Feedback_Moreconcise_Clicked", mapOf(
                "questionId" to (activity.mViewModel.questionId ?: "")
            )
        )
        activity.dispatchSolveCommand(
            command = ProblemMsgCommand.MoreConcise.value,
            from = "answer_simplify"
        )
    }

    /**
     * 确保 runOnceAtTop 只触发一次
     */
    private fun runOnceAppBarAtTop(triggered: Ref.BooleanRef, activity: SolveyStreamDetailActivityV9, appBarLayout: com.google.android.material.appbar.AppBarLayout, onAppBarAtTop: () -> Unit) {
        // Both the offset listener and the timeout runnable call this with the same flag, so
        // whichever fires first wins and the later call returns here.
        if (triggered.element) {
            return
        }
        triggered.element = true
        // Detaching removes the offset listener and cancels the pending timeout, so neither path
        // can run the callback a second time.
        detachAppBarListener(activity, appBarLayout)
        if (!activity.isFinishing && !activity.isDestroyed) {
            // Posting to thinkingView delays the callback until after the current layout pass. The
            // activity may finish before the post runs, so invokeIfAlive checks again.
            activity.mDatabind.thinkingView.post {
                invokeIfAlive(activity, onAppBarAtTop)
            }
        }
    }

    /**
     * 统一 runOnceAtTop 复位入口，取消监听、回调及 pending 任务
     */
    private fun detachAppBarListener(activity: SolveyStreamDetailActivityV9, appBarLayout: com.google.android.material.appbar.AppBarLayout) {
        activity.offsetChangedListener?.let { appBarLayout.removeOnOffsetChangedListener(it) }
        activity.offsetChangedListener = null
        // pendingRunnable2 is the timeout task on mBaseHandler. It is removed and cleared so a
        // later setup starts with no stale task.
        activity.pendingRunnable2?.let { activity.mBaseHandler.removeCallbacks(it) }
        activity.pendingRunnable2 = null
    }

    /**
     * 安全调用 runOnceAtTop 中的回调逻辑
     */
    private fun invokeIfAlive(activity: SolveyStreamDetailActivityV9, onAppBarAtTop: () -> Unit) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            onAppBarAtTop()
        }
    }

    /**
     * 监听 AppBarLayout 偏移变化，若滚到顶则执行某个回调函数
     */
    private fun onAppBarOffsetChanged(triggered: Ref.BooleanRef, activity: SolveyStreamDetailActivityV9, appBarLayout: com.google.android.material.appbar.AppBarLayout, onAppBarAtTop: () -> Unit, changedLayout: com.google.android.material.appbar.AppBarLayout?, verticalOffset: Int) {
        // An offset of 0 means the AppBar is fully expanded. Partial offsets are ignored until it
        // reaches the top.
        if (verticalOffset == 0) {
            runOnceAppBarAtTop(triggered, activity, appBarLayout, onAppBarAtTop)
        }
    }

    /**
     * 布局变化后切换答案遮挡
     */
    private fun onLayoutChanged(activity: SolveyStreamDetailActivityV9, isLocked: Boolean, view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Posted so the occlusion is updated after the layout that triggered this callback has
        // finished.
        activity.mDatabind.layoutAnswerOcclusion.post {
            toggleAnswerOcclusion(activity, isLocked)
        }
    }

    /**
     * 执行一下兜底逻辑
     */
    private fun onAppBarScrollTimeout(triggered: Ref.BooleanRef, activity: SolveyStreamDetailActivityV9, appBarLayout: com.google.android.material.appbar.AppBarLayout, onAppBarAtTop: () -> Unit) {
        // This is the fallback when the AppBar never reports offset 0. It shares the same run-once
        // flag as the listener.
        LogUtils.debugInfo("v9Tag", "等待 AppBar 滚到顶超时，强制测量 Thinking 高度")
        runOnceAppBarAtTop(triggered, activity, appBarLayout, onAppBarAtTop)
    }

    /**
     * 遮挡未显示时显示并模糊，已显示时移除布局监听
     */
    private fun toggleAnswerOcclusion(activity: SolveyStreamDetailActivityV9, isLocked: Boolean) {
        activity.updateOcclusionLayout()
        // The first layout change shows the occlusion. Any later change only detaches the layout
        // listener, so the overlay is set up at most once per listener.
        val shouldShow = activity.mDatabind.layoutAnswerOcclusion.visibility != View.VISIBLE

        if (shouldShow) {
            activity.mDatabind.layoutAnswerOcclusion.visibility = View.VISIBLE
            activity.setupBlurOcclusion()
            // While the answer is blurred, the input's edit text is made not clickable.
            activity.mDatabind.fennevanInputView.editTextView.isClickable = false
            if (isLocked) {
                FirebaseLogger.logEvent("Solve_Lock_Page_Show")
            }
        } else {
            activity.layoutChangeListener?.let {
                activity.mDatabind.layoutTop.removeOnLayoutChangeListener(it)
            }
            activity.layoutChangeListener = null
        }
    }

    private fun expandAppBar() {
        mDatabind.appBarLayout.setExpanded(true, true)
    }

    private fun setupInput() {
        val activity = this@SolveyStreamDetailActivityV9
        KeyboardUtils.registerSoftInputChangedListener(activity.window) { height ->
            if (height > 0) {
                mDatabind.fennevanInputView.setVoicePanelHeight(height)
            }
        }
        // 修复 Android 输入法显示时的布局方案
        KeyboardUtils.fixAndroidBug5497(activity.window)
        KeyboardUtils.fixSoftInputLeaks(activity.window)
        // A missing question id becomes an empty string for the input view and usage tracking.
        val questionId = mViewModel.questionId ?: ""
        mDatabind.fennevanInputView.setQuestionId(questionId)
        mDatabind.fennevanInputView.setLocked(!isFollowupUnlocked())
        // Empty messages are dropped. Usage is recorded before the message is sent.
        mDatabind.fennevanInputView.setOnSendClick { msg ->
            if (msg.isNotEmpty()) {
                // 记录追问用量
                ThirdPartyModelUsageTracker.recordFollowupUsage(
                    questionId,
                    ThirdPartyModelUsageTracker.FOLLOWUP_PURCHASE_CONFIG
                )
                // 通过 ViewPager2 当前页的 Fragment 发送消息
                val currentFragment = findFragmentAt(mDatabind.answersPager.currentItem)
                currentFragment?.toAskForMsg(msg)
                mDatabind.fennevanInputView.clearText()
            }
        }
        mDatabind.fennevanInputView.setOnLockedClick {
            VipBuyMoreAIActivity.start(activity, "answer_ask", true)
        }
    }

    /**
     * 显示多模型容器并锁定左右滑动
     */
    private fun showMultiModelAnswers(attemptDataList: List<AnswerFragmentDataV9>) {
        mDatabind.multiModelContainer.visibility = View.VISIBLE
        mDatabind.navModelSelectorEntry.navModelSelectorEntryRoot.visibility = View.VISIBLE
        // Swiping is disabled, so the shown answer changes only through the model selector.
        mDatabind.answersPager.isUserInputEnabled = false
        setupAnswerAttempts(attemptDataList)
    }

    private fun setupBlurOcclusion() {
        val activity = this@SolveyStreamDetailActivityV9
        val decor = activity.window.decorView as ViewGroup
        // RenderEffect blur needs API 31 (S). Older devices fall back to the deprecated
        // RenderScript blur.
        val algorithm: BlurAlgorithm = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            RenderEffectBlur()
        } else {
            @Suppress("DEPRECATION")
            RenderScriptBlur(activity)
        }
        // A blur setup failure is only printed. The occlusion stays visible without blur.
        try {
            mDatabind.blurOcclusion.setupWith(decor, algorithm)
                .setFrameClearDrawable(decor.background)
                .setBlurRadius(16f)
                .setBlurAutoUpdate(false)
                .setBlurEnabled(true)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * 有图片时等图片加载完成后再计算高度，否则直接计算
     */
    private fun calculateHeightIfNoImage(activity: SolveyStreamDetailActivityV9) {
        // The layout listener is scheduled here only when there is no visible image. With an
        // image, nothing is done in this method.
        if (activity.mDatabind.layoutImage.visibility == View.VISIBLE) {
            LogUtils.debugInfo("v9Tag", "图片存在，等待图片加载完成后计算高度")
        } else {
            activity.scheduleLayoutListener()
        }
    }

    private fun onBackClick(activity: SolveyStreamDetailActivityV9, view: View) {
        activity.showBackInterstitialOrFinish()
    }

    /**
     * 返回时按条件展示插屏广告，否则直接关闭页面
     */
    private fun showBackInterstitialOrFinish() {
        // In the no-ads experiment the page closes before any ad event is logged.
        if (AdGate.isNoAdsExperiment()) {
            finish()
            return
        }
        val plusUser = CacheUtil.isPlusUser()
        FirebaseLogger.logEvent("ads_int_back_check_sent", mapOf("isVip" to plusUser))
        if (plusUser) {
            finish()
            return
        }
        // One random session id per back press ties together all ad events from this attempt.
        val sessionId = UUID.randomUUID().toString()
        // This map is shared and mutated by every ad callback. Ad_Id is overwritten per event, and
        // keys added earlier stay in later events.
        val map = mutableMapOf<String, Any>(
            "session_id" to sessionId,
            "Ad_Position" to AdPosition.SolveBack.value,
            "Ad_Format" to AdType.INTERSTITIAL.typeName
        )
        LogUtils.debugInfo("InterstitialAd", "showInterstitialAd 解题返回:" + SolveBackAdHelper.isReadyToShowAd())
        FirebaseLogger.logEvent("Intmode_Int_Request_Sent", map)
        if (SolveBackAdHelper.isReadyToShowAd()) {
            // The show time is held in a LongRef so the shown and closed callbacks share it. It
            // stays 0 until onAdShown sets it.
            val shownAt = Ref.LongRef()
            map["Ad_Id"] = SolveBackAdHelper.readyAdId
            FirebaseLogger.logEvent("Intmode_Int_Load_Success", map)
            LogUtils.debugInfo("InterstitialAd", "showInterstitialAd 解题返回可以显示广告")
            val activity = this@SolveyStreamDetailActivityV9
            SolveBackAdHelper.showAd(
                this,
                AdCallbacks(
                    { adUid -> onAdShown(map, shownAt, adUid) },
                    { adUid -> onAdClosed(map, shownAt, activity, adUid) },
                    { adUid -> onAdClicked(map, adUid) },
                    { msg, adUid -> onAdFailedToShow(map, activity, msg, adUid) },
                    { onInterstitialRejected(map, activity) }
                )
            )
        } else {
            // When no ad is ready, a load is started for the next back press and the page closes
            // without waiting.
            FirebaseLogger.logEvent("Intmode_Int_Load_Fail", map)
            SolveBackAdHelper.loadAds()
            finish()
        }
    }

    private fun onSwitchModesClick(activity: SolveyStreamDetailActivityV9, view: View) {
        FirebaseLogger.logEvent(
            "Solution_SwitchModes_Click", mapOf(
                "questionId" to (activity.mViewModel.questionId ?: "")
            )
        )
        activity.showModelSwitcher()
    }

    private fun onAdShown(map: MutableMap<String, Any>, shownAt: Ref.LongRef, adUid: String) {
        map["Ad_Id"] = adUid
        FirebaseLogger.logEvent("Intmode_Int_Show_Success", map)
        shownAt.element = System.currentTimeMillis()
        SolveBackAdHelper.recordAdShown()
    }

    private fun onOcclusionClick(activity: SolveyStreamDetailActivityV9, view: View) {
        // Started through purchaseLauncher so the purchase result returns to this activity, unlike
        // the locked input click.
        VipBuyMoreAIActivity.start(activity.purchaseLauncher, activity, "answer_blur", true)
        FirebaseLogger.logEvent("Solve_Lock_Page_Click")
    }

    private fun onAdClosed(map: MutableMap<String, Any>, shownAt: Ref.LongRef, activity: SolveyStreamDetailActivityV9, adUid: String) {
        FirebaseLogger.logEvent("Intmode_Int_Closed", map)
        // The map is copied so "time" is not added to the shared map used by the other callbacks.
        val closeTimeMap = LinkedHashMap<String, Any>()
        closeTimeMap.putAll(map)
        // This is the elapsed milliseconds from show to close, e.g. shown at 1000 and closed at
        // 6500 gives 5500.
        closeTimeMap["time"] = System.currentTimeMillis() - shownAt.element
        closeTimeMap["Ad_Id"] = adUid
        FirebaseLogger.logEvent("Intmode_Int_show_to_close_time", closeTimeMap)
        LogUtils.debugInfo("InterstitialAd", "解题返回 onAdClosed 广告关闭")
        // The page finishes on close, and the next ad load is started afterwards.
        activity.finish()
        SolveBackAdHelper.loadAds()
    }

    private fun onAdClicked(map: MutableMap<String, Any>, adUid: String) {
        map["Ad_Id"] = adUid
        FirebaseLogger.logEvent("Intmode_Int_Clicked", map)
    }

    /**
     * 点击题目图片时打开大图预览
     */
    private fun onQuestionImageClick(activity: SolveyStreamDetailActivityV9, view: View?) {
        val imagePath = activity.currentImagePath
        if (imagePath != null) {
            val list = listOf(imagePath)
            val closeParams = CloseParams()
            // The close button is 24dp square. For example, at density 3 that is 72 px.
            val layoutParams = FrameLayout.LayoutParams(
                ScreenUtils.dp2px(activity, 24f).toInt(),
                ScreenUtils.dp2px(activity, 24f).toInt()
            )
            layoutParams.gravity = Gravity.START or Gravity.TOP
            layoutParams.marginStart = ScreenUtils.dp2px(activity, 14f).toInt()
            val notchHeight = NotchModeUtil.getNotchHeight(activity)
            // Without a notch the close button sits 32dp from the top. Otherwise its top margin
            // equals the notch height in px.
            layoutParams.topMargin = if (notchHeight == 0) ScreenUtils.dp2px(activity, 32f).toInt() else notchHeight
            closeParams.setCloseLayoutParams(layoutParams)
            OpenImage.with(activity).setNoneClickView().setShowClose(closeParams)
                .setSrcImageViewScaleType(ImageView.ScaleType.CENTER_CROP, true)
                .setImageUrlList(list, MediaType.IMAGE).setClickPosition(0).show()
        }
    }

    private fun onAdFailedToShow(map: MutableMap<String, Any>, activity: SolveyStreamDetailActivityV9, msg: String, adUid: String) {
        map["errorMsg"] = msg
        map["Ad_Id"] = adUid
        map["Ad_Error"] = msg
        FirebaseLogger.logEvent("Intmode_Int_Show_Fail", map)
        LogUtils.debugInfo("InterstitialAd", "解题返回 onAdFailedToShow 广告异常")
        // If the ad fails to show, the page still closes, but no new ad load is started here.
        activity.finish()
    }

}
