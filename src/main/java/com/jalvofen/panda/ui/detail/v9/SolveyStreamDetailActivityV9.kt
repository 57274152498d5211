/*
 * Shows one solved question with its photo or photo pager, a collapsible thinking panel and a
 * ViewPager2 of answer attempts, one per model option, plus a model selector, a language switch,
 * feedback buttons, a follow-up input and a blurred lock overlay. initView copies the intent
 * extras into the view model, loads the photo and wires the views. loadAttemptsAndSetupMultiModel
 * then builds multiModelOptions, orders the attempts by model and binds the pager. currentAnswerId
 * is set from the intent, the first bound attempt and each page change, and it gates every
 * per-answer callback. Switches, retries and re-answers share selectedModelIndex, currentModelId
 * and isParsing, and they need multiModelOptions loaded first.
 */
package com.jalvofen.panda.ui.detail.v9

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.flyjingfish.openimagelib.OpenImage
import com.flyjingfish.openimagelib.beans.CloseParams
import com.flyjingfish.openimagelib.enums.MediaType
import com.flyjingfish.openimagelib.utils.ScreenUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.reflect.TypeToken
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.libbaseimpl.ext.dp
import com.jalvofen.libbaseimpl.ext.getDp
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.ad.ADShowRejectReason
import com.jalvofen.panda.app.ad.AdGate
import com.jalvofen.panda.app.ad.AdPosition
import com.jalvofen.panda.app.ad.AdType
import com.jalvofen.panda.app.ad.SolveBackAdHelper
import com.jalvofen.panda.app.ad.manager.AdCallbacks
import com.jalvofen.panda.app.qsViewModel
import com.jalvofen.panda.app.service.SolvedProblemStatus
import com.jalvofen.panda.app.util.AppearanceManager
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.LanguageUtil
import com.jalvofen.panda.app.util.NotchModeUtil
import com.jalvofen.panda.app.util.SolveAIModelConfig
import com.jalvofen.panda.app.util.ThirdPartyModelUsageTracker
import com.jalvofen.panda.app.util.quota.FreeSolveQuotaManager
import com.jalvofen.panda.config.FirebaseConfigManager
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.data.model.entity.ProblemMsgCommand
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.data.repository.local.AnswerAttemptRepository
import com.jalvofen.panda.data.repository.local.SolveyRepository
import com.jalvofen.panda.databinding.ActivitySolveyStreamDetailV9Binding
import com.jalvofen.panda.preference.MMKVGlobalPreferences
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.ui.detail.SolveDetailHelper
import com.jalvofen.panda.ui.detail.v9.monitor.SolveRenderMonitoringCoordinator
import com.jalvofen.panda.ui.dialog.FreeUserWatchAdDialog
import com.jalvofen.panda.ui.dialog.ReAnswerDialog
import com.jalvofen.panda.ui.dialog.SolveLanguageDialog
import com.jalvofen.panda.ui.vip.VipBuyMoreAIActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import eightbitlab.com.blurview.BlurAlgorithm
import eightbitlab.com.blurview.RenderEffectBlur
import eightbitlab.com.blurview.RenderScriptBlur
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import java.util.UUID
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.jvm.Volatile
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.koin.android.ext.android.inject

/**
 * 解题详情页 V9 版本
 *
 * 功能：
 * 1. 支持多答案 ViewPager 展示
 * 2. 支持推理过程展示（ThinkingView）
 *
 * Answer detail screen that pages through answer attempts. Callbacks tied to one answer are
 * dropped unless that answer matches currentAnswerId.
 */
class SolveyStreamDetailActivityV9 :
    BaseActivity<SolveDetailV9ViewModel, ActivitySolveyStreamDetailV9Binding>(),
    SolveDetailHelper {

    private var freeUserWatchAdDialog: FreeUserWatchAdDialog? = null

    private var vipStateObserver: Observer<Boolean>? = null

    private var layoutInitialized = false

    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    private var answersPagerAdapter: AnswersPagerAdapterV9? = null

    private var touchDownX = 0f

    private var touchDownY = 0f

    private var isTouchMoving = false

    private var appBarLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    private var lastVerticalOffset = 0

    private var scrollRunnable: Runnable? = null

    private var initialAnswerId: String? = null


    private var isMultiModelMode = false

    private var isSwitchingModel = false

    /**
     * Holds the model a non-VIP user picked while it was locked and had no answer in the pager.
     * onVipStateChanged replays the switch once a true VIP event arrives, and it clears this field
     * first so a repeated event does not switch again. The field stays set if the user never
     * becomes VIP.
     */
    private var pendingModelOption: ModelOption? = null

    // 遮屏广告是否已展示（用于判断用户从广告返回后应直接放行）
    private var occlusionNoAdsShown = false

    @Volatile
    private var streamingAnswerId: String? = null

    private var isStreaming = false

    private var backgroundTime = 0L

    private var foregroundTime = 0L

    /**
     * Reads App.solveVMV3 through getViewModelV3 on first use, the same source that
     * solveViewModelV3 and viewModelV3Lazy read. initView binds the loading observer and the
     * fromScan and multiple-mode flags to it. uploadStayTime reports through it, and onDestroy
     * calls cleanup on it.
     */
    @get:JvmName("viewModelV3Value")
    private val viewModelV3 by lazy { getViewModelV3() }

    /**
     * Obtained from ViewModelProvider with this activity as owner, so it lives in the activity's
     * ViewModelStore rather than in a plain field. activateRenderSession switches its sessions and
     * the onCompat forwarders feed it. onDestroy closes all sessions only when the activity is
     * finishing.
     */
    private val renderMonitor by lazy { createRenderMonitor(this) }

    /**
     * Snapshot of the plus flag taken when the activity object is built. Only onVipStateChanged
     * updates it, while isPlusUser rereads the cache on every call. The two can therefore differ
     * until the vip_buy_status event arrives, which is why the lock decisions check both.
     */
    private var isVip: Boolean = CacheUtil.isPlusUser()

    /**
     * Answer ids already reported by logMultiModelResultShown. Set.add returns false for an id
     * already present, so each multi-model answer is logged once per activity instance however
     * often its page is selected.
     */
    private val pendingAnswerIds = mutableSetOf<String>()

    private val isUS = App.qsViewModel.isUS()

    /**
     * Lazily fetched preference store. It keeps the isShowAnswerOcclusion flag, which
     * setLayoutAnswerOcclusion writes outside the no-ads experiment and shouldShowAnswerOcclusion
     * reads.
     */
    private val solvePreferences by lazy { createSolvePreferences() }

    /**
     * Computed once, on first read, from mViewModel.fromScan through checkFeatureEnabled.
     * uploadStayTime reports nothing when it is false.
     */
    private val isFeatureEnabled by lazy { checkFeatureEnabled(this) }

    /**
     * Start point of the total stay time, taken when the activity object is constructed, before
     * initView runs.
     */
    private val createTime = System.currentTimeMillis()

    // 记录切到后台和回到前台的时间，用于扣除停留时长中的后台时间
    private val appBackListener = object : Utils.OnAppStatusChangedListener {
        // Only the latest background time and the latest foreground time are kept, so
        // uploadStayTime subtracts just the most recent background interval. Going to the
        // background at 10_000, returning at 12_000, leaving again at 20_000 and returning at
        // 25_000 subtracts 5_000, not 7_000.
        override fun onBackground(activity: Activity) {
            backgroundTime = System.currentTimeMillis()
        }

        override fun onForeground(activity: Activity) {
            foregroundTime = System.currentTimeMillis()
        }
    }

    /**
     * Registered as a field initializer because registerForActivityResult must run before the
     * activity is started. Every result, whatever its code, goes to handleActivityResult, which
     * rereads the plus flag rather than the returned data. purchaseLauncher exposes this launcher
     * to onOcclusionClick.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =

        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleActivityResult(this, result)
        }

    private val edgeThreshold = 10.dp

    private var isFirstLayout = true

    private var lastPageIndex = -1

    private var lastPageHeight = -1

    private fun onStateReset() {}

    // 上报页面停留时长：总时长扣除后台时间；内容停留时长从内容展示时开始计算，未展示时为 -1
    private fun uploadStayTime() {
        // Only pages opened from scan report stay time. The total is the time since createTime
        // minus one background interval. The content time starts at pageShowFinalTime, or is -1 if
        // setPageShowFinalTime was never called.
        if (isFeatureEnabled) {
            val now = System.currentTimeMillis()
            // This is foreground minus background for the last pair of events. If the app went to
            // the background after its last return, or never left, foreground is not later than
            // background and the difference clamps to 0. With create at 0, background at 18_000,
            // foreground at 20_000 and now at 30_000, stayTime is 30_000 - 0 - 2_000 = 28_000.
            val backgroundDuration = (foregroundTime - backgroundTime).coerceAtLeast(0L)
            val stayTime = now - createTime - backgroundDuration
            val shownTime = pageShowFinalTime
            val contentStayTime = if (shownTime != null) {
                val foreground = foregroundTime
                // The offset is the background time after content was shown, up to the last return
                // to foreground, and it is 0 if the app never went to the background. With shown at
                // 5_000, background at 18_000, foreground at 20_000 and now at 30_000, the result is
                // 30_000 - 5_000 - 2_000 = 23_000. A foreground time earlier than shownTime gives a
                // negative offset, which is clamped to 0.
                val offset = if (foreground != 0L) (foreground - max(backgroundTime, shownTime)).toInt() else 0
                now - shownTime - offset.coerceAtLeast(0)
            } else {
                -1L
            }
            // Called from onDestroy just before super.onDestroy, so each activity instance uploads
            // once.
            viewModelV3.uploadStayTime(stayTime, contentStayTime)
        }
    }

    /**
     * Does nothing until an answer id is known. The model popup is dismissed first so the language
     * dialog does not open over it. The lifecycle is checked again after the suspending language
     * lookup, because the activity may be closing by the time that lookup returns.
     */
    private fun handleLanguageButtonClick() {
        val answerId = getCurrentAnswerId()
        if (answerId.isNullOrEmpty()) return
        modelSelectorPopup?.dismiss()
        lifecycleScope.launch {
            val currentLanguage = mViewModel.getCurrentSolveLanguage(answerId)
            if (!isFinishing && !isDestroyed) {
                val dialog = SolveLanguageDialog.newInstance(currentLanguage)
                dialog.onLanguageSelectedListener = LanguageSelectedListener(this@SolveyStreamDetailActivityV9, answerId)
                dialog.show(supportFragmentManager, "SolveLanguageDialog")
            }
        }
    }

    /**
     * Replaces the current attempt with one in the new language, working on the IO dispatcher. It
     * reads the attempt, deletes its row, creates a new attempt with the same attempt number,
     * question type, display model and source answer, and loads the problem row. It then hands
     * everything to applyLanguageSwitch on the main thread. Any exception is logged and swallowed,
     * so the caller gets no result either way.
     */
    fun handleLanguageSwitch(currentAnswerId: String, newLanguageCode: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Without a question id the switch stops silently, before any database access.
                val questionId = mViewModel.questionId ?: return@launch
                val dao = AppDatabase.getDatabase().answerAttemptDao()
                val attempt = dao.getByAnswerId(currentAnswerId)
                // An unknown answer id stops the switch before the analytics event is sent or any
                // row is deleted.
                if (attempt == null) {
                    LogUtils.debugInfo("v9Tag", "切换语言失败：找不到当前答案 attempt")
                    return@launch
                }
                val attemptNo = attempt.attemptNo
                // 失败的答案沿用其来源答案
                val fromAnswerId = attempt.fromAnswerId
                // A successful attempt is its own source. A failed attempt with fromAnswerId "a1"
                // produces a new attempt sourced from "a1". A failed attempt with no fromAnswerId
                // falls back to its own id.
                val sourceAnswerId =
                    if (attempt.status != SolvedProblemStatus.SUCCESS.value && !fromAnswerId.isNullOrEmpty()) {
                        fromAnswerId
                    } else {
                        attempt.answerId
                    }
                // Attempts stored without a display model are recreated under Fennevan.
                val displayModel = attempt.answerDisplayModel ?: MoreAIType.Fennevan.value
                val questionType = attempt.questionType
                FirebaseLogger.logEvent(
                    "Language_AnswerLangChange_Click",
                    mapOf(
                        "FromLanguage" to (attempt.solveLanguage ?: ""),
                        "ButtonLanguage" to newLanguageCode,
                        "AnswerID" to currentAnswerId
                    )
                )
                // The preferred solve language is saved only when this global setting equals 3.
                // The default of -2 means nothing is saved when the setting is absent.
                if (Preferences.global.getInt("localizationSolveTransTest", -2) == 3) {
                    LanguageUtil.savePreferredSolveLanguage(newLanguageCode)
                }
                try {
                    val repository = AnswerAttemptRepository(dao)
                    // The old row is removed before the new attempt is created under the same
                    // attempt number, so the answer list never holds both.
                    repository.deleteByAnswerId(currentAnswerId)
                    val newAttempt = repository.createAttempt(
                        questionId, questionType, attemptNo, sourceAnswerId, displayModel, newLanguageCode
                    )
                    val problem = SolveyRepository(AppDatabase.getDatabase().solvedProblemDao())
                        .getByQuestionId(questionId)
                    // legacy_v4 is used when there is no problem row or the row has no render
                    // protocol.
                    val renderProtocol = problem?.questionRenderProtocol ?: "legacy_v4"
                    // applyLanguageSwitch receives both the old and the new ids and works on
                    // views, so it runs on the main dispatcher.
                    withContext(Dispatchers.Main) {
                        applyLanguageSwitch(
                            questionId, newAttempt, attemptNo, displayModel, renderProtocol,
                            sourceAnswerId, problem, newLanguageCode, currentAnswerId
                        )
                    }
                } catch (e: Exception) {
                    LogUtils.debugInfo("v9Tag", "切换语言失败: " + e.message)
                    e.printStackTrace()
                    // Rethrown so the outer catch logs it a second time. The exception ends there,
                    // and the coroutine completes normally.
                    throw e
                }
            } catch (e: Exception) {
                LogUtils.debugInfo("v9Tag", "切换语言失败: " + e.message)
                e.printStackTrace()
            }
        }
    }

    /**
     * The offset listener and the 450 ms timeout registered by setupAppBarListener.
     * detachAppBarListener and releaseScrollCallbacks always clear both together, so neither one
     * can fire after the other has been removed.
     */
    private var offsetChangedListener: AppBarLayout.OnOffsetChangedListener? = null

    private var pendingRunnable2: Runnable? = null

    // 答卷信息
    internal var currentImagePath: String? = null

    /**
     * Index into multiModelOptions of the model shown in the navigation entry. It can be out of
     * range, for example before the options load, so readers use getOrNull and either fall back to
     * Fennevan or skip the update.
     */
    private var selectedModelIndex = 0

    private val purchaseLauncher: ActivityResultLauncher<Intent> get() = activityResultLauncher

    /**
     * 用户选择新模型时
     */
    private fun switchToModelById(selectedModelId: String) {
        // An id that is not in multiModelOptions is ignored. Otherwise the switch may also close
        // the ReAnswerDialog, which switchToModel does only on the paths that return true.
        val target =
            multiModelOptions.firstOrNull { it.id == selectedModelId } ?: return
        switchToModel(
            modelOption = target,
            purchaseFrom = "dialog_switch_model",
            dismissReAnswerDialog = true
        )
    }

    /**
     * withTrial is true only when neither the cached isVip nor the live plus flag is set. The
     * trial flag is true only when qsViewModel reports exactly true, so a null value counts as
     * false.
     */
    private fun updateSelectorVipState() {
        selectCurrentModel()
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
        // Each handler receives the activity explicitly. It logs analytics and then delegates to
        // showReAnswerDialog or jumpToSolveAskWithCommand.
        mDatabind.answerFeedbackButtons.apply {
            onReAnswerClick = { handleReAnswer(this@SolveyStreamDetailActivityV9) }
            onMoreDetailedClick = { handleMoreDetailed(this@SolveyStreamDetailActivityV9) }
            onMoreConciseClick = { handleMoreConcise(this@SolveyStreamDetailActivityV9) }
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
        // The same click is reported under two event names, the second carrying only the question
        // id.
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
        // jumpToSolveAskWithCommand checks the follow-up lock first. A locked user is sent to the
        // purchase page with this reason, and no command is sent.
        activity.jumpToSolveAskWithCommand(
            commandType = ProblemMsgCommand.MoreDetailed.value,
            reason = "answer_more_detail"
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
        activity.jumpToSolveAskWithCommand(
            commandType = ProblemMsgCommand.MoreConcise.value,
            reason = "answer_simplify"
        )
    }

    /**
     * 确保 runOnceAtTop 只触发一次
     */
    private fun runOnceAppBarAtTop(triggered: Ref.BooleanRef, activity: SolveyStreamDetailActivityV9, appBarLayout: com.google.android.material.appbar.AppBarLayout, onAppBarAtTop: () -> Unit) {
        // The shared flag makes the callback run at most once per setupAppBarListener call.
        // Whichever of the three paths gets here first wins: the immediate at-top check, an offset
        // of 0, or the 450 ms timeout.
        if (triggered.element) {
            return
        }
        triggered.element = true
        // Removing the listener and the timeout here also stops the other paths from keeping
        // references to this activity.
        detachAppBarListener(activity, appBarLayout)
        if (!activity.isFinishing && !activity.isDestroyed) {
            // Posting delays the callback until after the current layout pass. invokeIfAlive
            // repeats the lifecycle check because the activity may start finishing before the post
            // runs.
            activity.mDatabind.thinkingView.post {
                invokeIfAlive(activity, onAppBarAtTop)
            }
        }
    }

    /**
     * 统一 runOnceAtTop 复位入口，取消监听、回调及 pending 任务
     */
    private fun detachAppBarListener(activity: SolveyStreamDetailActivityV9, appBarLayout: com.google.android.material.appbar.AppBarLayout) {
        // Shared cleanup, used before a new wait is registered and after the first trigger. Fields
        // that are already null are simply skipped.
        activity.offsetChangedListener?.let { appBarLayout.removeOnOffsetChangedListener(it) }
        activity.offsetChangedListener = null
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
        // An offset of 0 means the AppBarLayout is fully expanded. Collapsing gives negative
        // offsets, which are ignored here.
        if (verticalOffset == 0) {
            runOnceAppBarAtTop(triggered, activity, appBarLayout, onAppBarAtTop)
        }
    }

    /**
     * 布局变化后切换答案遮挡
     */
    private fun onLayoutChanged(activity: SolveyStreamDetailActivityV9, isLocked: Boolean, view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Posted so that the toggle reads window positions after this layout pass has been
        // applied.
        activity.mDatabind.layoutAnswerOcclusion.post {
            toggleAnswerOcclusion(activity, isLocked)
        }
    }

    /**
     * 执行一下兜底逻辑
     */
    private fun onAppBarScrollTimeout(triggered: Ref.BooleanRef, activity: SolveyStreamDetailActivityV9, appBarLayout: com.google.android.material.appbar.AppBarLayout, onAppBarAtTop: () -> Unit) {
        // Reached when the bar never reports offset 0 within 450 ms. The callback then runs
        // anyway, through the same once-only guard.
        LogUtils.debugInfo("v9Tag", "等待 AppBar 滚到顶超时，强制测量 Thinking 高度")
        runOnceAppBarAtTop(triggered, activity, appBarLayout, onAppBarAtTop)
    }

    /**
     * 遮挡未显示时显示并模糊，已显示时移除布局监听
     */
    private fun toggleAnswerOcclusion(activity: SolveyStreamDetailActivityV9, isLocked: Boolean) {
        // The overlay's top margin is re-aligned with the multi-model strip on every call, before
        // its visibility is checked.
        activity.updateOcclusionTopMargin()
        // A call that finds the overlay hidden shows it and sets up the blur. A call that finds it
        // already visible unregisters the layout listener, so later layout changes no longer
        // adjust the margin.
        val shouldShow = activity.mDatabind.layoutAnswerOcclusion.visibility != View.VISIBLE

        if (shouldShow) {
            activity.mDatabind.layoutAnswerOcclusion.visibility = View.VISIBLE
            activity.setupBlurOcclusion()
            // The input field stops taking clicks while the overlay shows. The hide branch of
            // setLayoutAnswerOcclusion turns clicks back on.
            activity.mDatabind.fennevanInputView.editTextView.isClickable = false
            // isLocked is the logEvent value given to bindLayoutChangeListener.
            // setLayoutAnswerOcclusion passes true and the restored-state path passes false, so a
            // restored overlay does not log a page show.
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

    /**
     * Wires the follow-up input. The keyboard height drives the voice panel, the lock follows the
     * follow-up quota, sent messages go to the current answer page, and a tap while locked opens
     * the purchase page.
     */
    private fun setupInput() {
        val activity = this@SolveyStreamDetailActivityV9
        // A height of 0, reported when the keyboard hides, is ignored so the voice panel keeps the
        // last keyboard height.
        KeyboardUtils.registerSoftInputChangedListener(activity.window) { height ->
            if (height > 0) {
                mDatabind.fennevanInputView.setVoicePanelHeight(height)
            }
        }
        // 修复 Android 输入法显示时的布局方案
        KeyboardUtils.fixAndroidBug5497(activity.window)
        KeyboardUtils.fixSoftInputLeaks(activity.window)
        val questionId = mViewModel.questionId ?: ""
        mDatabind.fennevanInputView.setQuestionId(questionId)
        // Set once here from the follow-up quota. updateSendAskState refreshes it whenever the ask
        // area is shown.
        mDatabind.fennevanInputView.setLocked(!isFollowupUnlocked())
        // Empty messages are ignored. Usage is recorded before sending. If no fragment exists at
        // the current pager item the message is dropped, but the text is still cleared.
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
        // With user input disabled the answers pager cannot be swiped. Pages change only through
        // setCurrentItem calls from model selection, retries and re-answers.
        mDatabind.multiModelContainer.visibility = View.VISIBLE
        mDatabind.navModelSelectorEntry.navModelSelectorEntryRoot.visibility = View.VISIBLE
        mDatabind.answersPager.isUserInputEnabled = false
        bindAnswers(attemptDataList)
    }

    /**
     * Blurs the decor view behind the overlay, using RenderEffect on Android 12 and later and
     * RenderScript before that. Auto update is off, so the blur is not recomputed on every frame.
     * Any failure is printed and leaves the overlay without blur, and the screen keeps working.
     */
    private fun setupBlurOcclusion() {
        val activity = this@SolveyStreamDetailActivityV9
        val decor = activity.window.decorView as ViewGroup
        val algorithm: BlurAlgorithm = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            RenderEffectBlur()
        } else {
            @Suppress("DEPRECATION")
            RenderScriptBlur(activity)
        }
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
        // When the photo area is visible, displayImage and displayMultiImages schedule the
        // stability check themselves once loading settles. Only the no-photo case schedules it
        // here.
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
        // Decides how the page closes, for the back button and system back alike. In the no-ads
        // experiment and for plus users it finishes at once. Otherwise an interstitial is shown if
        // one is ready, and every ad outcome, whether closed, failed or rejected, ends in finish.
        // With no ad ready, a load is started for next time and the page finishes.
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
        // One session id per back press, shared by all the events of this attempt through the same
        // map. The callbacks add Ad_Id and error keys to that map, so later events carry them too.
        val sessionId = UUID.randomUUID().toString()
        val map = mutableMapOf<String, Any>(
            "session_id" to sessionId,
            "Ad_Position" to AdPosition.SolveBack.value,
            "Ad_Format" to AdType.INTERSTITIAL.typeName
        )
        LogUtils.debugInfo("InterstitialAd", "showInterstitialAd 解题返回:" + SolveBackAdHelper.isReadyToShowAd())
        FirebaseLogger.logEvent("Intmode_Int_Request_Sent", map)
        if (SolveBackAdHelper.isReadyToShowAd()) {
            // Filled by onAdShown so that onAdClosed can report how long the ad stayed on screen.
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
                    { onInterstitialShowRejected(map, activity) }
                )
            )
        } else {
            // Starts a load so a later back press can find an ad ready, then closes without
            // waiting for it.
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
        activity.showModelSelector()
    }

    /**
     * Records the show time that onAdClosed uses, and counts the show with the helper.
     */
    private fun onAdShown(map: MutableMap<String, Any>, shownAt: Ref.LongRef, adUid: String) {
        map["Ad_Id"] = adUid
        FirebaseLogger.logEvent("Intmode_Int_Show_Success", map)
        shownAt.element = System.currentTimeMillis()
        SolveBackAdHelper.recordAdShown()
    }

    private fun onOcclusionClick(activity: SolveyStreamDetailActivityV9, view: View) {
        VipBuyMoreAIActivity.start(activity.purchaseLauncher, activity, "answer_blur", true)
        FirebaseLogger.logEvent("Solve_Lock_Page_Click")
    }

    /**
     * Logs the close and the show-to-close duration, then finishes the page and starts loading the
     * next ad.
     */
    private fun onAdClosed(map: MutableMap<String, Any>, shownAt: Ref.LongRef, activity: SolveyStreamDetailActivityV9, adUid: String) {
        FirebaseLogger.logEvent("Intmode_Int_Closed", map)
        // The close duration goes into a copy, so the time key is not added to the map shared with
        // the other callbacks.
        val closeTimeMap = LinkedHashMap<String, Any>()
        closeTimeMap.putAll(map)
        closeTimeMap["time"] = System.currentTimeMillis() - shownAt.element
        closeTimeMap["Ad_Id"] = adUid
        FirebaseLogger.logEvent("Intmode_Int_show_to_close_time", closeTimeMap)
        LogUtils.debugInfo("InterstitialAd", "解题返回 onAdClosed 广告关闭")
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
        // Does nothing when no image path is set. The viewer opens on a single-image list with a
        // 24 dp close button at the top start, 14 dp in from the edge. The button sits below the
        // notch, or 32 dp down when there is none.
        val imagePath = activity.currentImagePath
        if (imagePath != null) {
            val list = listOf(imagePath)
            val closeParams = CloseParams()
            val layoutParams = FrameLayout.LayoutParams(
                ScreenUtils.dp2px(activity, 24f).toInt(),
                ScreenUtils.dp2px(activity, 24f).toInt()
            )
            layoutParams.gravity = Gravity.START or Gravity.TOP
            layoutParams.marginStart = ScreenUtils.dp2px(activity, 14f).toInt()
            val notchHeight = NotchModeUtil.getNotchHeight(activity)
            // A notch height of 0 means no notch was found, so the fixed 32 dp margin is used
            // instead.
            layoutParams.topMargin = if (notchHeight == 0) ScreenUtils.dp2px(activity, 32f).toInt() else notchHeight
            closeParams.setCloseLayoutParams(layoutParams)
            OpenImage.with(activity).setNoneClickView().setShowClose(closeParams)
                .setSrcImageViewScaleType(ImageView.ScaleType.CENTER_CROP, true)
                .setImageUrlList(list, MediaType.IMAGE).setClickPosition(0).show()
        }
    }

    /**
     * The same message is stored under both errorMsg and Ad_Error, and the page finishes without
     * retrying.
     */
    private fun onAdFailedToShow(map: MutableMap<String, Any>, activity: SolveyStreamDetailActivityV9, msg: String, adUid: String) {
        map["errorMsg"] = msg
        map["Ad_Id"] = adUid
        map["Ad_Error"] = msg
        FirebaseLogger.logEvent("Intmode_Int_Show_Fail", map)
        LogUtils.debugInfo("InterstitialAd", "解题返回 onAdFailedToShow 广告异常")
        activity.finish()
    }

    /** GLSurfaceView 用于检测最大支持的 Canvas 高度 */
    private var glSurfaceView: GLSurfaceView? = null

    /**
     * Kept so that onVipStateChanged can dismiss the watch-ad dialog when the VIP state changes.
     */
    private var watchAdDialog: FreeUserWatchAdDialog? = null

    /** 是否正在等待布局稳定 */
    private var layoutListenerPending = false

    /**
     * The global-layout listener of the current stability check. It is removed on success, on
     * timeout, when a new check starts, and in onDestroy.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /** 布局稳定超时任务 */
    private var pendingRunnable: Runnable? = null

    /** 导航栏底部 inset */
    private var minBottomInset = 0

    /** 获取 Solve ViewModel V3（直接通过 App 访问） */
    private val solveViewModelV3 by lazy { App.solveVMV3 }

    /** 是否需要显示答案遮罩 */
    private val shouldShowAnswerOcclusion: Boolean by lazy {
        // Decided once, on first read. With a global unique question count of 2 it is false. With
        // a count of 5 and the preference flag still unset it is true, and once the flag is set it
        // is false. Setting the flag later in the same activity does not change a value already
        // read.
        CacheUtil.getGlobalUniqueQuestionCount() >= 3 && !solvePreferences.getBoolean("isShowAnswerOcclusion", false)
    }

    /**
     * 记录日志
     */
    private fun recordLog() {
        mViewModel.recordLog()
    }

    private fun onLanguageSwitchClick(v: SolveyStreamDetailActivityV9, view: View) {
        v.handleLanguageButtonClick()
    }

    /**
     * 初始化语言切换按钮
     *
     * 订阅 ViewModel 的按钮状态流统一管理按钮状态
     */
    private fun initLanguageSwitchButton() {
        // Called from setupClicks during initView, before any answers are bound. The first state
        // therefore comes from the intent's answer id through getCurrentAnswerId. The collect
        // keeps running until the lifecycle scope ends.
        val layoutLanguageSwitch = mDatabind.layoutLanguageSwitch
        // 订阅 ViewModel 的按钮状态流
        lifecycleScope.launch {
            mViewModel.languageButtonState.collect { state ->
                updateLanguageSwitchButton(state)
            }
        }

        // 点击事件
        layoutLanguageSwitch.root.setOnClickListener { view: View -> onLanguageSwitchClick(this, view) }

        // 初始化一次按钮状态
        mViewModel.initLanguageButtonState(getCurrentAnswerId())
    }

    /** 插屏广告因频控被拒绝展示：上报后关闭页面 */
    fun onInterstitialShowRejected(params: MutableMap<String, Any>, v: SolveyStreamDetailActivityV9) {
        // The reject reason is always reported as the 30-second frequency cap, whatever cause the
        // helper had. The page then closes.
        params["Reject_Reason"] = ADShowRejectReason.Freq_30s.value
        FirebaseLogger.logEvent("Intmode_Int_Show_Reject", params)
        LogUtils.debugInfo("InterstitialAd", "解题返回 onAdFailedOfReject 广告被拒绝")
        v.finish()
    }

    /**
     * Replaces any earlier dialog reference. The continue button only logs an event.
     */
    private fun showFreeUserWatchAdDialog() {
        watchAdDialog = FreeUserWatchAdDialog.newInstance(onContinueClick = {
            logLockContinueClick()
        })
        watchAdDialog?.show(supportFragmentManager, "freeUserDialog")
        FirebaseLogger.logEvent("Solve_Lock_Continue_Pop")
    }

    // ==================== 初始化方法 ====================
    /**
     * 初始化 GL 线程以获取最大支持的 Canvas 高度
     */
    private fun initGlSurface() {
        // 安卓 10 以上且远程配置禁用 GLMaxHeight 时不计算
        val isEnableCheckGl = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
        // Skipped only when the remote switch is on and the device is above Android 10. On Android
        // 10 and below the measurement always runs.
        if (FirebaseConfigManager.getBoolean("isDisGLMaxHeight") && isEnableCheckGl) return

        // 获取失败时使用的默认值
        val maxSize = if (isEnableCheckGl) 16300 else 8100
        // A stored value of -1 means not measured yet, so the GL probe runs once for the stored
        // preferences. Later launches reuse the stored value.
        if (Preferences.global.getInt("gl_max_size", -1) == -1) {
            try {
                val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
                val configurationInfo = activityManager.deviceConfigurationInfo
                val supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000
                // When the device's reported GL ES version is below the required level, the
                // fallback size is stored and the probe is skipped.
                if (!supportsEs2) {
                    Preferences.global.putInt("gl_max_size", maxSize)
                    // 不支持 GL2 时直接使用默认值
                    val map = mapOf("error" to "notSupportGL2")
                    FirebaseLogger.logEvent("solve_get_gl_max_size_error", map)
                    return
                }
            } catch (e: Exception) {
                Preferences.global.putInt("gl_max_size", maxSize)
                val map = mapOf("error" to e.message.toString())
                FirebaseLogger.logEvent("solve_get_gl_max_size_error", map)
                return
            }
            // A 1 by 1 pixel GLSurfaceView is added to the root only to obtain a GL ES 2 context.
            // Its renderer's onSurfaceCreated runs on the GL thread.
            val surfaceView = GLSurfaceView(this)
            surfaceView.setEGLContextClientVersion(2)

            surfaceView.setRenderer(object : GLSurfaceView.Renderer {
                override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
                    try {
                        val values = IntArray(1)
                        android.opengl.GLES20.glGetIntegerv(android.opengl.GLES20.GL_MAX_TEXTURE_SIZE, values, 0)
                        var maxHeight = values[0]
                        // The value is read on the GL thread. Storing it and removing the view
                        // happen on the UI thread, where views may be touched.
                        runOnUiThread {
                            // 未取到有效值时使用默认值
                            if (maxHeight <= 0) {
                                maxHeight = maxSize
                            }
                            Preferences.global.putInt("gl_max_size", maxHeight)
                            LogUtils.debugInfo("TeXView", "maxHeight:$maxHeight")

                            // The probe view is paused and removed after one reading, since it is
                            // needed only for that value.
                            glSurfaceView?.let { view ->
                                mDatabind.solveRootView.removeView(view)
                                view.onPause()
                                view.destroyDrawingCache()
                            }
                        }
                    } catch (e: Exception) {
                        // On a GL error the fallback size is stored and the probe view is removed,
                        // so the probe does not run again on later launches.
                        runOnUiThread {
                            Preferences.global.putInt("gl_max_size", maxSize) //若未顺利获取到则执行
                            mDatabind.solveRootView.removeView(glSurfaceView)
                        }
                        val map = mapOf("error" to e.message.toString())
                        FirebaseLogger.logEvent("solve_get_gl_max_size_error", map)
                    }
                }

                override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
                }

                override fun onDrawFrame(gl: GL10?) {
                }
            })

            glSurfaceView = surfaceView
            mDatabind.solveRootView.addView(surfaceView, 1, 1)
            glSurfaceView?.onResume()
        }
    }

    private fun logLockContinueClick() {
        FirebaseLogger.logEvent("Solve_Lock_Continue_Click")
    }

    /**
     * 点击切换模型
     */
    private fun onSwitchModelClick(v: SolveyStreamDetailActivityV9, modelOption: ModelOption) {
        // The popup closes only when switchToModel accepts the switch. When the switch opens the
        // purchase page or is refused during parsing, the popup stays open.
        val params = mapOf("state" to (if (v.isVip) "Subscribed" else "Unsubscribed"),
            "modelName" to modelOption.id,
            "isTryModel" to v.isPlusUser())

        FirebaseLogger.logEvent("Switch_Model_Solve_Click", params)
        // 切换成功后关闭弹窗
        if (v.switchToModel(modelOption, "switch_model", false)) {
            v.modelSelectorPopup?.dismiss()
        }
    }

    /**
     * Clearing the reference makes the next showModelSelector build a fresh popup instead of
     * toggling one that was already dismissed.
     */
    private fun onModelSelectorDismissed(v: SolveyStreamDetailActivityV9) {
        v.setModelArrow(false)

        // 确保 popup 引用被清理
        v.modelSelectorPopup = null
    }

    // ==================== 状态栏适配 ====================
    private fun initStatusBar() {
        try {
            // The root receives navigation bar and keyboard insets through applyWindowInsets.
            // requestApplyInsets asks for a first dispatch, so the padding is set before any inset
            // change happens.
            ViewCompat.setOnApplyWindowInsetsListener(mDatabind.layoutSolveRoot) { view, insets ->
                applyWindowInsets(this, view, insets)
            }
            ViewCompat.requestApplyInsets(mDatabind.layoutSolveRoot)

            NotchModeUtil.adapterNotchMode(
                this, listOf(
                    mDatabind.btnBack
                ), 44.getDp()
            )
        } catch (e: Exception) {
            // 记录异常，但不影响应用继续运行
            LogUtils.debugInfo("v9Tag", "initStatusBar 失败: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Pads the root's bottom by the larger of the navigation bar inset and the keyboard inset. A
     * 48 px navigation bar with an 800 px keyboard gives 800, and with the keyboard closed it
     * gives 48. minBottomInset keeps the navigation part alone for updateThinkingViewMaxHeight.
     * The insets are returned unconsumed, so children still see them.
     */
    fun applyWindowInsets(activity: SolveyStreamDetailActivityV9, v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val navBottomInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        val imeBottomInset = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        activity.minBottomInset = navBottomInset
        v.setPadding(/* left = */ v.paddingLeft,  /* top = */
            v.paddingTop,  /* right = */
            v.paddingRight,  /* bottom = */
            max(navBottomInset, imeBottomInset)
        )
        activity.applyNavBarBackground(navBottomInset)
        return insets
    }

    private fun showReAnswerDialog() {
        // When the index is out of range, for example with no options, the dialog falls back to
        // Fennevan. multiModelOptions must be initialised before this is called, or this throws.
        ReAnswerDialog.newInstance(currentModelId = multiModelOptions.getOrNull(selectedModelIndex)?.id ?: MoreAIType.Fennevan.value,
            questionId = mViewModel.questionId ?: "",
            enableMultiModel = multiModelOptions.any { it.id == MoreAIType.MultiModel.value },
            onModelSelectClick = { modelId: String ->
                onReAnswerModelSelected(modelId = modelId)
            }).show(supportFragmentManager, "ReAnswerDialog")
    }

    fun refreshThinkingViewMaxHeight(v: SolveyStreamDetailActivityV9) {
        v.updateThinkingViewMaxHeight()
    }

    /**
     * The switch runs first. Both analytics events are sent even if the switch is refused or leads
     * to the purchase page.
     */
    private fun onReAnswerModelSelected(modelId: String) {
        switchToModelById(modelId)

        FirebaseLogger.logEvent(
            "Solution_TryAgain_Mode_Click",
            mapOf(
                "questionId" to (mViewModel.questionId ?: ""),
                "modelName" to modelId
            )
        )

        FirebaseLogger.logEvent(
            "Answer_Feedback_Reanswer_ChooseModel",
            mapOf(
                "questionId" to (mViewModel.questionId ?: ""),
                "model" to modelId,
                "isTryModel" to isPlusUser()
            )
        )
    }

    /** 显示 Toast */
    private fun showToast(message: String) {
        // Uses a light toast in dark mode and a dark toast in light mode, centred on screen.
        val toast = ToastUtils()
        toast.setGravity(Gravity.CENTER, -1, -1)
        if (AppearanceManager.isDarkMode(this)) {
            toast.setMode("light")
        } else {
            toast.setMode("dark")
        }
        toast.show(message)
    }

    // ==================== 其他辅助方法 ====================

    /** 检查布局是否稳定，如果稳定则计算 ThinkingView 的最大高度 */
    fun checkLayoutStable(v: SolveyStreamDetailActivityV9, previousRootHeight: Ref.IntRef, stableCount: Ref.IntRef, STABLE_THRESHOLD: Int) {

        // Counts consecutive global layouts in which the root keeps the same positive height. With
        // a threshold of 2 and heights 0, 1200, 1200, 1200, the first two layouts reset the count,
        // the third makes it 1 and the fourth reaches 2. The height must therefore repeat on two
        // layouts after it is first seen.
        val currentRootHeight = v.mDatabind.solveRootView.height
        val imageHeight = if (v.mDatabind.layoutImage.isVisible) v.mDatabind.layoutImage.height else 0

        if (currentRootHeight <= 0 || currentRootHeight != previousRootHeight.element) {
            // 高度发生变化或无效，重置稳定计数
            stableCount.element = 0
            previousRootHeight.element = currentRootHeight
            return
        }

        // 高度稳定
        stableCount.element++

        // 如果 layoutImage 显示，必须等到 imageHeight > 0 才计算
        val imageMeasuredOrDisabled = !v.mDatabind.layoutImage.isVisible || imageHeight > 0
        // A visible photo area must also have a measured height. A photo still loading keeps the
        // check waiting, up to the 2-second timeout if needed.
        if (stableCount.element < STABLE_THRESHOLD || !imageMeasuredOrDisabled || v.isFinishing || v.isDestroyed) {
            return
        }

        // 稳定达到阈值且布局已准备好：移除监听器和超时任务，执行最终计算
        v.layoutListener?.let {
            // The listener and the timeout are removed and the pending flag is cleared before
            // measuring. Neither the timeout nor another layout can then measure a second time.
            v.mDatabind.solveRootView.viewTreeObserver.removeOnGlobalLayoutListener(it)
        }
        v.pendingRunnable?.let {
            v.mBaseHandler.removeCallbacks(it)
        }
        v.layoutListener = null
        v.pendingRunnable = null
        v.layoutListenerPending = false
        refreshThinkingViewMaxHeight(v)
        LogUtils.debugInfo("v9Tag", "布局稳定，计算ThinkingView最大高度: rootHeight=$currentRootHeight, imageHeight=$imageHeight")
    }

    /** 检查是否从扫描进入解题结果页 */
    private fun isFromScan(): Boolean = mViewModel.fromScan

    /** 底部 ask 区域展示后按追问额度刷新输入框锁定状态 */
    private fun updateSendAskState() {
        mDatabind.fennevanInputView.setLocked(!isFollowupUnlocked())
    }

    /** 布局稳定超时兜底：无论是否达到稳定条件都执行最终计算 */
    fun onLayoutStableTimeout(v: SolveyStreamDetailActivityV9) {

        // A check that has already completed, or a closing activity, makes the timeout do nothing.
        if (!v.layoutListenerPending || v.isFinishing || v.isDestroyed) return
        v.layoutListener?.let {
            // When the root is detached, removal is skipped, since a detached view's observer is
            // not the one the listener was added to. The reference is dropped either way.
            if (v.mDatabind.solveRootView.isAttachedToWindow) {
                v.mDatabind.solveRootView.viewTreeObserver.removeOnGlobalLayoutListener(it)
            }
        }
        v.layoutListener = null
        v.layoutListenerPending = false
        if (!v.isFinishing && !v.isDestroyed) {
            refreshThinkingViewMaxHeight(v)
        }
        LogUtils.debugInfo("v9Tag", "布局稳定超时，强制计算ThinkingView最大高度")
    }

    /** 按多模型展示顺序过滤答案数据 */
    private fun filterAnswersByModelOrder(attemptDataList: List<AnswerFragmentDataV9>): MutableList<AnswerFragmentDataV9> {
        // Builds at most one answer per model option, in option order, taking the first answer
        // whose normalized model matches. Answers of other models and later duplicates are
        // dropped. Options [Fennevan, GPT] with answers [GPT #1, Fennevan #2, GPT #3] give
        // [Fennevan #2, GPT #1].
        val filtered: MutableList<AnswerFragmentDataV9> = ArrayList<AnswerFragmentDataV9>()
        for (modelOption in multiModelOptions) {
            val targetModelId = modelOption.id

            val answer: AnswerFragmentDataV9? = attemptDataList.firstOrNull { normalizeDisplayModel(it.answerDisplayModel) == targetModelId }
            if (answer != null) {
                filtered.add(answer)
            }
        }

        return filtered
    }

    /** 追问是否未被锁定 */
    private fun isFollowupUnlocked(): Boolean = !ThirdPartyModelUsageTracker.shouldLockFollowup(mViewModel.questionId ?: "")

    /** 是否为 Plus 用户 */
    private fun isPlusUser(): Boolean = CacheUtil.isPlusUser()

    private var startTime: Long = 0

    /**
     * Both getViewModelV3 and the viewModelV3 property read App.solveVMV3 through this lazy.
     */
    private val viewModelV3Lazy = lazy { App.solveVMV3 }

    fun getViewModelV3(): AppResolveDetailViewModelV3 = viewModelV3Lazy.value

    /**
     * A locked follow-up quota opens the purchase page with the given reason. Otherwise the answer
     * under the current pager item supplies the answer id and attempt number, and the suspending
     * overload runs on the IO dispatcher. With no adapter data or no question id, nothing is sent.
     */
    private fun jumpToSolveAskWithCommand(commandType: Int, reason: String) {
        if (!isFollowupUnlocked()) {
            VipBuyMoreAIActivity.start(this, reason, true)
            return
        }
        val currentPosition = mDatabind.answersPager.currentItem
        val answerData = answersAdapter?.getAllData()?.getOrNull(currentPosition) ?: return
        val questionId = mViewModel.questionId ?: return
        val answerId = answerData.answerId
        val attemptNo = answerData.attemptNo
        lifecycleScope.launch(Dispatchers.IO) {
            jumpToSolveAskWithCommand(
                questionId = questionId,
                answerId = answerId,
                attemptNo = attemptNo,
                command = commandType
            )
        }

    }

    /**
     * Finds the first pager answer whose normalized model matches. A successful answer is shown
     * and selected, and one that exists but did not succeed is retried in place. A status of not
     * found, a failed status check, or no pager answer for the model creates a new answer sourced
     * from fromAnswerId, or from an empty id when that is null.
     */
    private fun triggerModelRequest(fromAnswerId: String?, answerDisplayModel: String) {
        val adapter = answersAdapter ?: return
        val allData = adapter.getAllData() ?: return

        val index = allData.indexOfFirst { item ->
            normalizeDisplayModel(item.answerDisplayModel) == answerDisplayModel
        }

        if (index >= 0) {
            val targetAnswer = allData[index]
            // modelIndex is -1 for an id that is not in the options. In that case the page still
            // moves, but the selection is left alone.
            val modelIndex = multiModelOptions.indexOfFirst { it.id == answerDisplayModel }

            lifecycleScope.launch {
                // This runs in the main-thread scope, so the pager and the selection are updated
                // directly after the suspended check returns.
                val result = mViewModel.checkAnswerStatus(targetAnswer.answerId)
                when (result) {
                    is SolveDetailV9ViewModel.AnswerStatusResult.Success -> {
                        // 状态为success，直接切换选中并跳转
                        mDatabind.answersPager.setCurrentItem(index, true)
                        if (modelIndex >= 0) {
                            setModelSelection(modelIndex, multiModelOptions[modelIndex])
                        }
                    }
                    is SolveDetailV9ViewModel.AnswerStatusResult.NotFound -> {
                        // 没有历史记录，重新生成答案
                        reAnswerForModel(fromAnswerId ?: "", answerDisplayModel)
                    }
                    is SolveDetailV9ViewModel.AnswerStatusResult.NotSuccess -> {
                        // 找到历史答案但状态不是成功，复用现有answer重试
                        LogUtils.debugInfo("v9Tag", "找到历史记录但状态为错误，复用现有answer重试: answerId=${targetAnswer.answerId}, status=${result.status}")
                        retryAnswer(targetAnswer.answerId, answerDisplayModel)
                    }
                    is SolveDetailV9ViewModel.AnswerStatusResult.Error -> {
                        // 检查失败，重新生成答案
                        LogUtils.debugInfo("v9Tag", "检查答案状态失败: ${result.message}")
                        reAnswerForModel(fromAnswerId ?: "", answerDisplayModel)
                    }
                }
            }
        } else {
            reAnswerForModel(fromAnswerId ?: "", answerDisplayModel)
        }

    }

    // -------------------- UI --------------------

    /**
     * 更新反馈按钮（根据当前模型和解析状态）
     */
    private fun updateFeedbackButtons() {
        // 如果正在解析中，隐藏反馈按钮
        if (isParsing) {
            // The buttons are hidden while an answer is being parsed. Otherwise they follow the
            // selected model. The overlay margin is re-aligned after layout, because the buttons
            // change the height of the ask area.
            mDatabind.answerFeedbackButtons.visibility = View.GONE
        } else {
            mDatabind.answerFeedbackButtons.visibility = View.VISIBLE
            val currentOption = multiModelOptions.getOrNull(selectedModelIndex)
            // If selectedModelIndex is out of range, the buttons use the Fennevan layout.
            val modelId = currentOption?.id ?: MoreAIType.Fennevan.value
            mDatabind.answerFeedbackButtons.updateButtonVisibility(modelId)
        }
        mDatabind.layoutSendAsk.post { updateOcclusionTopMargin() }
    }

    /**
     * 获取当前答案的ID
     */
    private fun getCurrentAnswerId(): String? {
        // Prefers the answer under the current pager item. With no adapter data or an out-of-range
        // position, it falls back to currentAnswerId and then to the answer id from the intent.
        val currentData = answersAdapter?.getAllData()
        val position = mDatabind.answersPager.currentItem
        return if (currentData != null && position >= 0 && position < currentData.size) {
            currentData[position].answerId
        } else {
            currentAnswerId ?: mViewModel.answerId
        }
    }

    // -------------------- 语言 / 反馈 --------------------

    internal fun updateLanguageSwitchButton(answerId: String?) {
        mViewModel.updateLanguageButtonState(answerId)
    }

    // -------------------- 解析控制 --------------------

    private fun syncLanguageButtonEnabled() {
        // The view model decides the enabled state from isParsing; this method only forwards the
        // flag.
        mViewModel.updateLanguageButtonEnabled(isParsing)
    }

    private fun onVipStateChanged(vip: Boolean) {
        if (isFinishing || isDestroyed) return
        isVip = vip
        // 更新选择器的VIP状态
        updateSelectorVipState()
        // 更新弹窗的VIP状态
        modelSelectorPopup?.updateVipState(!isVip && !isPlusUser(), qsViewModel.isTrialPeriod == true)
        // 如果成为VIP，重置广告遮罩标志
        if (vip) {
            occlusionNoAdsShown = false
        }
        // Becoming VIP hides the overlay. Losing VIP asks for it to be shown, and
        // setLayoutAnswerOcclusion still checks that request against isNeedShowAnswerOcclusion.
        setLayoutAnswerOcclusion(!vip)
        watchAdDialog?.dismissAllowingStateLoss()

        // 如果成为VIP且有待处理的模型切换，重新处理
        if (vip && pendingModelOption != null) {
            // Cleared before the switch, so a repeated VIP event cannot replay the same model
            // twice.
            val pendingModel = pendingModelOption
            pendingModelOption = null
            if (switchToModel(pendingModel!!, "switch_model",false)) {
                modelSelectorPopup?.dismiss()
            }
        }
    }

    /**
     * The when has no else branch, so a new MoreAIType constant needs a branch here and in
     * getModelDescription and getModelIconResId.
     */
    fun getModelName(modelType: MoreAIType): String {
        return when (modelType) {
            MoreAIType.Fennevan -> ContextCompat.getString(this, R.string.fast)
            MoreAIType.MultiModel -> ContextCompat.getString(this, R.string.mode_name_2)
            MoreAIType.GPT -> ContextCompat.getString(this, R.string.gpt_5_pro)
            MoreAIType.Google -> ContextCompat.getString(this, R.string.gemini_pro)
            MoreAIType.Claude -> ContextCompat.getString(this, R.string.claude_max)
        }
    }

    fun getModelDescription(modelType: MoreAIType): String {
        return when (modelType) {
            MoreAIType.Fennevan -> ContextCompat.getString(this, R.string.fennevan_ai)
            MoreAIType.MultiModel -> ContextCompat.getString(this, R.string.mode_desc_2)
            MoreAIType.GPT, MoreAIType.Google, MoreAIType.Claude -> ContextCompat.getString(this, R.string.third_party_model)
        }
    }

    // 绑定导航栏模型选择入口
    fun bindModelSelectorEntry(modelOption: ModelOption) {
        val entryBinding = mDatabind.navModelSelectorEntry
        entryBinding.navModelSelectorEntryRoot.visibility = View.VISIBLE
        entryBinding.ivNavModelIcon.setImageResource(modelOption.iconResId)
        // Only the GPT icon is tinted, with the back-button colour. Every other model keeps its
        // icon's own colours, and any earlier tint is removed.
        entryBinding.ivNavModelIcon.imageTintList = if (modelOption.id == MoreAIType.GPT.value) {
            ColorStateList.valueOf(ContextCompat.getColor(this, R.color.iv_back_tint))
        } else {
            null
        }
        entryBinding.tvNavModelName.text = modelOption.title
    }

    fun getModelIconResId(modelType: MoreAIType): Int {
        return when (modelType) {
            MoreAIType.Fennevan -> R.mipmap.ic_more_ai_solve_get
            MoreAIType.MultiModel -> R.mipmap.ic_solve_model_multi_model
            MoreAIType.GPT -> R.mipmap.ic_gpt_white
            MoreAIType.Google -> R.mipmap.ic_google
            MoreAIType.Claude -> R.mipmap.ic_claude
        }
    }

    fun normalizeDisplayModel(answerDisplayModel: String): String {
        return SolveAIModelConfig.normalizeModelId(answerDisplayModel)
    }

    /**
     * Converts the 0-based page to a 1-based label, so page 0 of 3 shows "1/3".
     */
    fun updatePhotoIndicator(currentPosition: Int, total: Int) {
        //圖片idx
        mDatabind.tvPhotoIndicator.text = "${currentPosition + 1}/$total"
    }

    fun showPhotoViewer(startPosition: Int) {
        // Only displayMultiImages sets displayedImagePaths, so this viewer does nothing for a
        // single photo. Single photos open through onQuestionImageClick instead.
        val photoUrls = displayedImagePaths ?: return

        val closeParams = CloseParams().apply {
            setCloseLayoutParams(FrameLayout.LayoutParams(
                ScreenUtils.dp2px(this@SolveyStreamDetailActivityV9, 24f).toInt(),
                ScreenUtils.dp2px(this@SolveyStreamDetailActivityV9, 24f).toInt()
            ).apply {
                gravity = Gravity.START or Gravity.TOP
                setMarginStart(ScreenUtils.dp2px(this@SolveyStreamDetailActivityV9, 14f).toInt())
                val notchHeight = NotchModeUtil.getNotchHeight(this@SolveyStreamDetailActivityV9)
                topMargin = if (notchHeight == 0) ScreenUtils.dp2px(this@SolveyStreamDetailActivityV9, 32f).toInt() else notchHeight
            })
        }

        OpenImage.with(this)
            .setNoneClickView()
            .setShowClose(closeParams)
            .setSrcImageViewScaleType(ImageView.ScaleType.CENTER_CROP, true)
            .setImageUrlList(photoUrls, MediaType.IMAGE)
            .setClickPosition(startPosition)
            .show()
    }

    // 解析多图URL的JSON数组，过滤空串，解析失败时返回空列表
    fun parseMultiPhotoUrls(json: String?): List<String> {
        if (json.isNullOrEmpty()) return emptyList()
        // A null Gson result and any parse error both give an empty list, so callers cannot tell
        // bad JSON from no photos.
        return try {
            GsonUtils.fromJson<List<String>>(json, object : TypeToken<List<String>>() {}.type)
                ?.filter { it.isNotEmpty() } ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Creates a new answer for the model and inserts it into the pager at that model's position.
     * If insertion fails, the answer is appended and a try-again toast is shown. It then posts
     * event_hide_re_answer false, which marks parsing as started, and starts the re-answer stream
     * with the result's image path or the current one.
     */
    fun reAnswerForModel(fromAnswerId: String, modelId: String) {
        lifecycleScope.launch {
            when (val result = mViewModel.createNewAnswerForReAnswer(fromAnswerId, modelId)) {
                is SolveDetailV9ViewModel.CreateAnswerResult.Success -> {
                    val logParams = mapOf(
                        "questionId" to result.questionId,
                        "answerId" to result.answerId,
                        "answerPosition" to result.answerData.attemptNo,
                        "fromAnswerId" to result.fromAnswerId,
                        "answerDisplayModel" to result.modelId
                    )
                    FirebaseLogger.logEvent("Solve_Reanswer_Click", logParams)
                    // Set before the hide event is posted, so onReAnswerVisibilityChanged keeps
                    // this model instead of deriving one from selectedModelIndex.
                    currentModelId = result.modelId
                    
                    // 多模型模式：使用插入逻辑
                    val modelIds = multiModelOptions.map { it.id }
                    val insertedAt = answersAdapter?.appendAttemptForModel(result.answerData, modelIds) ?: -1
                    
                    if (insertedAt >= 0) {
                        // 成功插入
                        mDatabind.answersPager.post {
                            // Posted so the pager has applied the adapter change before it moves
                            // to the new page.
                            mDatabind.answersPager.setCurrentItem(insertedAt, true)
                        }
                        LogUtils.debugInfo("v9Tag", "多模型答案已插入，位置: $insertedAt, 模型: ${result.modelId}")
                    } else {
                        // 插入失败，追加到末尾
                        answersAdapter?.appendAttempt(result.answerData)
                        val lastIndex = answersAdapter?.getAllData()?.lastIndex ?: 0
                        mDatabind.answersPager.setCurrentItem(lastIndex, true)
                        ToastUtils.showShort(R.string.try_again)
                        LogUtils.debugInfo("v9Tag", "多模型答案追加到末尾，位置: $lastIndex, 模型: ${result.modelId}")
                    }
                    
                    selectCurrentModel()
                    LiveEventBus.get("event_hide_re_answer", Boolean::class.java).post(false)
                    val continueImagePath = result.imagePath ?: currentImagePath
                    App.solveVMV3.reAnswerForMoreAI(
                        questionId = result.questionId,
                        answerId = result.answerId,
                        fromAnswerId = result.fromAnswerId,
                        modelId = result.modelId,
                        imagePath = continueImagePath,
                        problem = result.problem
                    )
                }
                is SolveDetailV9ViewModel.CreateAnswerResult.Error -> {
                    LogUtils.debugInfo("v9Tag", "重解失败: ${result.message}")
                    // The selector is re-synced to selectedModelIndex, so a failed re-answer
                    // leaves the visible selection unchanged.
                    selectCurrentModel()
                    showToast(StringUtils.getString(R.string.please_wait_the_answer))
                }
            }
        }
    }

    /**
     * Re-applies the option at selectedModelIndex to the navigation entry and the feedback
     * buttons; an out-of-range index does nothing. Refused switches call it so the visible
     * selection matches selectedModelIndex again.
     */
    fun selectCurrentModel() {
        multiModelOptions.getOrNull(selectedModelIndex)?.let { option ->
            applyModelOption(option)
        }
    }

    /**
     * Returns true when the switch is accepted, with the checks run in this order. An id that is
     * not in the options returns false. While parsing, only the model being parsed can be opened,
     * and only if its page exists. A locked third-party model shows its history page, or opens the
     * purchase page when it has none. Otherwise the model is selected and triggerModelRequest
     * decides whether to show, retry or create an answer.
     */
    fun switchToModel(
        modelOption: ModelOption,
        purchaseFrom: String,
        dismissReAnswerDialog: Boolean
    ): Boolean {
        val targetIndex = multiModelOptions.indexOfFirst { it.id == modelOption.id }
        if (targetIndex < 0) return false
        val items = answersAdapter?.getAllData() ?: emptyList()
        // Looked up by tag, so any branch that accepts the switch can close it when
        // dismissReAnswerDialog is set.
        val reAnswerDialog = supportFragmentManager.findFragmentByTag("ReAnswerDialog") as? ReAnswerDialog

        val hasHistory = items.any { item ->
            val displayModel = normalizeDisplayModel(item.answerDisplayModel)
            displayModel == modelOption.id
        }

        if (isParsing) {
            // currentModelId goes through the same normalization as the pager answers before the
            // two are compared.
            val normalizedCurrentModel = normalizeDisplayModel(currentModelId.orEmpty())
            val isParsingTarget = normalizedCurrentModel == modelOption.id
            if (isParsingTarget) {
                LogUtils.debugInfo("v9Tag", "切换到正在解析的模型: ${modelOption.id}")
                val targetPosition = items.indexOfFirst { item ->
                    normalizeDisplayModel(item.answerDisplayModel) == modelOption.id
                }
                if (targetPosition >= 0) {
                    mDatabind.answersPager.setCurrentItem(targetPosition, true)
                    setModelSelection(targetIndex, modelOption)
                    if (dismissReAnswerDialog) {
                        reAnswerDialog?.dismiss()
                    }
                    return true
                }
            }
            // Any other target is refused while parsing: a toast asks the user to wait and the
            // selector is reset.
            LogUtils.debugInfo("v9Tag", "解析中，禁止切换到其他模型: ${modelOption.id}")
            val questionId = mViewModel.questionId
            FirebaseLogger.logEvent(
                "Solution_WaitForAnswer_Toast_Show", mapOf(
                    "questionId" to (questionId ?: ""),
                    "modelName" to modelOption.id
                )
            )
            showToast(ContextCompat.getString(this, R.string.please_wait_the_answer))
            selectCurrentModel()
            return false
        }

        // 第三方模型被锁定时，检查是否有历史记录
        if (!isVip && modelOption.id != MoreAIType.Fennevan.value && !isPlusUser()) {
            // Fennevan is never locked. A third-party model is locked only when both the cached
            // isVip and the live plus flag are false.
            LogUtils.debugInfo("v9Tag", "第三方模型被锁定，处理模型切换: ${modelOption.id}")

            if (!hasHistory) {
                LogUtils.debugInfo("v9Tag", "非VIP用户点击无历史记录的模型，跳转购买页: ${modelOption.id}")
                // Remembered so that a later VIP event can complete the switch; the selector is
                // reset meanwhile.
                pendingModelOption = modelOption
                VipBuyMoreAIActivity.start(this, purchaseFrom, true)
                selectCurrentModel()
                return false
            }
            
            // 有历史记录就显示历史答案
            val historyIndex = items.indexOfFirst { item ->
                normalizeDisplayModel(item.answerDisplayModel) == modelOption.id
            }
            if (historyIndex >= 0) {
                mDatabind.answersPager.setCurrentItem(historyIndex, true)
                setModelSelection(targetIndex, modelOption)
                if (dismissReAnswerDialog) {
                    reAnswerDialog?.dismiss()
                }
                return true
            }
        }

        // The answer under the current page becomes the source if triggerModelRequest has to
        // create a new answer. The selection changes before that request resolves.
        val currentPosition = mDatabind.answersPager.currentItem

        val currentAnswerId = items.getOrNull(currentPosition)?.answerId.orEmpty()
        setModelSelection(targetIndex, modelOption)
        triggerModelRequest(currentAnswerId, modelOption.id)
        if (dismissReAnswerDialog) {
            reAnswerDialog?.dismiss()
        }
        return true
    }

    fun logMultiModelResultShown(answerData: AnswerFragmentDataV9) {
        // Only multi-model answers are reported, and each only once.
        if (!MoreAIType.isMultiModel(answerData.answerDisplayModel)) return
        if (!pendingAnswerIds.add(answerData.answerId)) return
        // The session id is the answer this one came from, or the answer itself when fromAnswerId
        // is null or blank. It is sent under both naming styles, together with the question and
        // answer ids.
        val sessionId = answerData.fromAnswerId.takeUnless { it.isNullOrBlank() }
            ?: answerData.answerId
        FirebaseLogger.logEvent("multimodel_result_show", mapOf(
            "session_id" to sessionId,
            "question_id" to answerData.questionId,
            "answer_id" to answerData.answerId,
            "sessionId" to sessionId,
            "questionId" to answerData.questionId,
            "answerId" to answerData.answerId,
            "answerPosition" to answerData.attemptNo
        ))
    }

    /**
     * Returns null for a single photo. multiPhotoCount includes the main photo, so a count of 3
     * needs exactly 2 local paths that all exist on disk. Failing that, any non-empty list of CDN
     * URLs is used, whatever its length. With neither, the method returns null.
     */
    fun collectMultiPhotoPaths(problem: SolvedProblem?): List<String>? {
        if (problem == null) return null
        val totalCount = problem.multiPhotoCount ?: 1
        if (totalCount <= 1) return null
        val mainPath = problem.imagePath ?: return null
        // 优先用本地路径
        val localPaths = parseMultiPhotoUrls(problem.multiPhotoLocalPaths)
        if (localPaths.size == totalCount - 1 && localPaths.all { File(it).exists() }) {
            return listOf(mainPath) + localPaths
        }
        // 降级用 CDN URL
        val cdnUrls = parseMultiPhotoUrls(problem.multiPhotoImageUrls)
        if (cdnUrls.isNotEmpty()) {
            return listOf(mainPath) + cdnUrls
        }
        return null
    }

    /**
     * An activity-scoped instance from viewModels(), separate from the App-held view model read
     * through getViewModelV3.
     */
    val appResolveViewModel by lazy { viewModels<AppResolveDetailViewModelV3>().value }

    /**
     * Despite its name, it holds a "yyyy-MM-dd" date string in the US locale. lockFreeSolveQuota
     * writes it, and onResume compares it with today's date to detect a change of calendar day.
     */
    @Volatile
    var cachedAnswerId: String? = null

    /**
     * Built by loadModelOptions once the attempts load. Only showModelSelector checks
     * isInitialized; the other model methods read it directly and need that load to have
     * completed.
     */
    lateinit var multiModelOptions: List<ModelOption>

    var modelRetryCount: Int = 0

    /**
     * Runs on the IO dispatcher. For a successful answer it returns the result of settling the
     * quota. For a failed answer it returns whether the quota should lock, and false otherwise.
     * Callers show the overlay when it returns true.
     */
    suspend fun lockFreeSolveQuota(isAnswerSuccess: Boolean): Boolean = withContext(Dispatchers.IO) {
        val answerId = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        cachedAnswerId = answerId
        val quotaId = mViewModel.questionId
        if (isAnswerSuccess) {
            return@withContext FreeSolveQuotaManager.settleSuccess(quotaId)
        } else {
            if (FreeSolveQuotaManager.shouldLock(quotaId)) {
                return@withContext true
            }
        }
        return@withContext false
    }

    // ===================== ViewPager Adapter =====================

    var answersAdapter: AnswersPagerAdapterV9? = null

    // ===================== 触摸控制 =====================

    var touchStartX = 0f

    /**
     * The down position and drag flag that dispatchTouchEvent uses to tell a tap from a drag.
     */
    var touchStartY = 0f

    var scrolling = false

    /**
     * 6 dp in pixels. dispatchTouchEvent uses it as the distance a touch must move before it
     * counts as a drag.
     */
    val answerPaddingPx = SizeUtils.dp2px(6f)

    private val binding: ActivitySolveyStreamDetailV9Binding

        get() = mDatabind as ActivitySolveyStreamDetailV9Binding

    /**
     * 根据答案状态锁定 Free 解题次数
     *
     * @param answerId 答案ID
     */
    suspend fun resolveQuotaLockForAnswer(answerId: String): Boolean {
        // 锁定 Free 次数
        val answerStatus = mViewModel.checkAnswerStatus(answerId) is SolveDetailV9ViewModel.AnswerStatusResult.Success
        // Only a Success status counts as answered. NotFound, NotSuccess and Error all go down the
        // failure path.
        return lockFreeSolveQuota(isAnswerSuccess = answerStatus)
    }

    /**
     * 等待 AppBarLayout 展开到顶部后再执行 onReady，450ms 后超时兜底。
     */
    fun setupAppBarListener(onReady: () -> Unit) {
        if (isFinishing || isDestroyed) return
        val appBarLayout = binding.appBarLayout
        val called = Ref.BooleanRef()

        // 先清理旧的临时回调（避免重复注册）
        detachAppBarListener(this, appBarLayout)

        // 若已经在顶部，直接执行
        if (getAppBarTopOffset() == 0 && appBarLayout.height > 0) {
            // An unmeasured bar also reports offset 0, so the shortcut also needs a positive
            // height. Otherwise the wait is registered.
            runOnceAppBarAtTop(called, this, appBarLayout, onReady)
            return
        }

        offsetChangedListener = AppBarLayout.OnOffsetChangedListener { layout, verticalOffset ->
            onAppBarOffsetChanged(called, this, appBarLayout, onReady, layout, verticalOffset)
        }
        // setExpanded then animates the bar toward the top, which should report offset 0 through
        // this listener. The timeout covers the case where it never does.
        appBarLayout.addOnOffsetChangedListener(offsetChangedListener)

        // 轻微触发一次，帮助触发 onOffsetChanged
        appBarLayout.setExpanded(true, true)

        pendingRunnable2 = Runnable {
            onAppBarScrollTimeout(called, this, appBarLayout, onReady)
        }
        // The 450 ms timeout shares the flag with the listener, so only the first path to fire
        // runs the callback.
        mBaseHandler.postDelayed(pendingRunnable2!!, 450)

    }

    /**
     * 为 layoutTop 重新注册布局变化监听（先移除旧的监听）。
     */
    @SuppressLint("ClickableViewAccessibility")
    fun bindLayoutChangeListener(logEvent: Boolean) {
        layoutChangeListener?.let { binding.layoutTop.removeOnLayoutChangeListener(it) }
        // logEvent reaches toggleAnswerOcclusion as isLocked, and decides whether the page-show
        // event is logged.
        val listener = View.OnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            onLayoutChanged(
                this,
                logEvent,
                view,
                left,
                top,
                right,
                bottom,
                oldLeft,
                oldTop,
                oldRight,
                oldBottom,
            )
        }

        binding.layoutTop.addOnLayoutChangeListener(listener)
        layoutChangeListener = listener
    }

    /**
     * 根据弹窗展开状态切换模型选择箭头图标
     */
    fun setModelArrow(isExpanded: Boolean) {
        val res = if (isExpanded) R.mipmap.ic_solve_model_arrow_up else R.mipmap.ic_solve_model_arrow_down
        binding.navModelSelectorEntry.ivNavModelArrow.setImageResource(res)
    }

    /**
     * 绑定答案列表到ViewPager
     */
    fun bindAnswers(attemptDataList: List<AnswerFragmentDataV9>) {
        // 根据第一条答案的 displayModel 确定初始索引
        val displayModelIndex = attemptDataList.firstOrNull()?.answerDisplayModel?.let { displayModel ->
            val options = multiModelOptions
            // The first answer's raw display model is compared with the option ids without
            // normalization. No match, or an empty list, gives index 0. With options [Fennevan,
            // GPT] and a first answer of GPT, the index is 1.
            val index = options.indexOfFirst { it.id == displayModel }
            if (index >= 0) index else 0
        } ?: 0
        selectedModelIndex = displayModelIndex
        selectCurrentModel()

        // Posted so the height check runs after the container has been laid out.
        binding.multiModelContainer.post {
            calculateHeightIfNoImage(this)
        }
        val questionId = mViewModel.questionId ?: ""

        // A new adapter is built each time, from a copy of the list.
        answersAdapter = AnswersPagerAdapterV9(this, questionId, attemptDataList.toMutableList())
        binding.answersPager.adapter = null // 清除旧适配器
        binding.answersPager.adapter = answersAdapter

        if (attemptDataList.isNotEmpty()) {
            // currentAnswerId is set before the thinking model is bound and the render session is
            // activated, so their current-answer checks accept the first answer.
            binding.answersPager.setCurrentItem(0, false)
            // 更新 ThinkingView 的回调 answerId
            val firstAnswerId = attemptDataList[0].answerId
            currentAnswerId = firstAnswerId
            bindThinkingModel(firstAnswerId)
            logMultiModelResultShown(attemptDataList[0])

            // 激活第一条答案的渲染会话
            activateRenderSession(attemptDataList[0])
        }

        // 注册页面切换监听
        registerPageChangeListener()
    }

    /**
     * 初始化 View
     */
    fun setupViews() {
        bindViewImageClick()
        setupThinkingView()
    }

    /**
     * 初始化点击监听
     */
    fun setupClicks() = binding.run {
        // The back button and system back both go through showBackInterstitialOrFinish. The back
        // callback is always enabled, so system back never closes the page directly.
        btnBack.clickNoRepeat { onBackClick(this@SolveyStreamDetailActivityV9, it) }
        // 物理返回键拦截
        onBackPressedDispatcher.addCallback(this@SolveyStreamDetailActivityV9, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showBackInterstitialOrFinish()
            }
        })

        initLanguageSwitchButton()
        navModelSelectorEntry.navModelSelectorEntryRoot.clickNoRepeat { onSwitchModesClick(this@SolveyStreamDetailActivityV9, it) }

        btnStartVip.clickNoRepeat { onOcclusionClick(this@SolveyStreamDetailActivityV9, it) }
    }

    /**
     * 初始化ThinkingView设置
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setupThinkingView() = binding.run {
        // 设置滑动控制回调
        thinkingView.setOnScrollEnabledChangeListener(object : ThinkingView.OnScrollEnabledChangeListener {
            override fun onScrollEnabledChanged(enabled: Boolean) {
                // While scrolling is disabled, the root consumes every touch. Re-enabling is
                // skipped while the overlay is visible, so the overlay keeps blocking scrolls.
                if (enabled) {
                    // 允许滑动 - 取消根布局的触摸拦截
                    // 检查遮罩是否可见，如果可见则不允许滑动
                    if (layoutAnswerOcclusion.visibility != View.VISIBLE) {
                        solveRootView.setOnTouchListener(null)
                        LogUtils.debugInfo("v9Tag", "ThinkingView 滑动控制: 允许滑动")
                    }
                } else {
                    // 禁止滑动 - 拦截根布局的触摸事件
                    solveRootView.setOnTouchListener { _, _ -> true }
                    LogUtils.debugInfo("v9Tag", "ThinkingView 滑动控制: 禁止滑动")
                }
            }
        })

        // 设置展开状态变化回调（处理输入框显示/隐藏）
        thinkingView.setOnExpandStateChangeListener(object : ThinkingView.OnExpandStateChangeListener {
            override fun onExpandStateChanged(isExpanded: Boolean) {
                // Expanding hides a visible ask area and remembers that in askPending. The maximum
                // height is recomputed on the next frame if the panel is still expanded.
                if (isExpanded) {
                    if (layoutSendAsk.visibility == View.VISIBLE) {
                        askPending = true
                        layoutSendAsk.visibility = View.GONE
                        LogUtils.debugInfo("v9Tag", "ThinkingView展开，隐藏layoutSendAsk")
                    }
                    layoutSendAsk.post {
                        if (isFinishing || isDestroyed) return@post
                        if (thinkingView.isExpanded()) {
                            refreshThinkingViewMaxHeight(this@SolveyStreamDetailActivityV9)
                        }
                    }
                } else {
                    // Collapsing drops any pending AppBar wait. The ask area returns only if
                    // expanding hid it or a show was requested in the meantime.
                    releaseScrollCallbacks()
                    if (askPending) {
                        syncBottomAskVisibility(true)
                        LogUtils.debugInfo("v9Tag", "ThinkingView收起，恢复显示layoutSendAsk")
                    }
                }
            }
        })
    }

    /**
     * 禁用底部输入框
     */
    override fun disableBottomAsk() {
        // Disables typing and hides the feedback buttons; showBottomAsk enables typing again.
        binding.fennevanInputView.editTextView.isEnabled = false
        binding.answerFeedbackButtons.visibility = View.GONE
    }

    /**
     * 获取答案数量
     */
    override fun getAttemptCount(): Int = answersAdapter?.itemCount ?: 0

    /**
     * 滚动到底部监听：本页面为空实现
     */
    override fun addScrollBottomListener(listener: () -> Unit) {
    }

    /**
     * 追加Thinking内容到ThinkingView
     * @param answerId 目标答案ID
     * @param content 推理内容
     */
    fun appendThinkingContent(answerId: String, content: String) {
        // Streaming chunks for other answers are dropped. The model is rebound on every chunk, so
        // the panel shows the right model even if the page changed since the last chunk.
        if (isFinishing || isDestroyed) return
        // 只处理当前页面答案的ThinkingView
        if (answerId != currentAnswerId) {
            LogUtils.debugInfo("v9Tag", "忽略非当前答案的Thinking事件: answerId=$answerId, current=$currentAnswerId")
            return
        }

        // 绑定 ThinkingView 到当前答案
        bindThinkingModel(answerId)
        binding.thinkingView.appendContent(content)
        LogUtils.debugInfo("v9Tag", "追加Thinking内容: answerId=$answerId, contentLength=${content.length}")
    }

    /**
     * 绑定题目图片点击
     */
    fun bindViewImageClick() {
        binding.viewImage.setOnClickListener { onQuestionImageClick(this, it) }
    }

    /**
     * ThinkingView 展开时将其收起
     */
    fun collapseThinkingIfExpanded() {
        if (binding.thinkingView.isExpanded()) {
            binding.thinkingView.onUserCollapseRequest()
            LogUtils.debugInfo("v9Tag", "collapseThinkingIfExpanded: 已收起 ThinkingView")
        }
    }

    override fun createObserver() {}

    /**
     * Tells a tap from a drag across the whole screen. A move farther than answerPaddingPx from
     * the down point marks a drag. With 6 dp at 3 px per dp that limit is 18 px, so a wobble of 3
     * px by 4 px, which is 5 px, stays a tap. On up, only a tap is passed to the input view's
     * outside-touch handling, and every event still continues to super.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = ev.rawX
                touchStartY = ev.rawY
                scrolling = false
            }
            MotionEvent.ACTION_MOVE -> {
                val deltaX = Math.abs(ev.rawX - touchStartX)
                val deltaY = Math.abs(ev.rawY - touchStartY)
                val distance = Math.sqrt((deltaX * deltaX + deltaY * deltaY).toDouble()).toFloat()
                if (distance > answerPaddingPx) {
                    scrolling = true
                }
            }
            MotionEvent.ACTION_UP -> {
                if (!scrolling) {
                    binding.fennevanInputView.handleOutsideTouch(ev)
                }
                scrolling = false
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 激活对应答案的渲染会话，会话发生变化时由当前 Fragment 上报渲染状态。
     */
    fun activateRenderSession(answer: AnswerFragmentDataV9) {
        // Only a change of session triggers a report. The report comes from the fragment under the
        // current pager item, if there is one.
        val changed = renderMonitor.activateSession(
            questionId = answer.questionId,
            answerId = answer.answerId,
            status = answer.status,
            renderProtocol = answer.renderProtocol,
            answerModel = answer.answerDisplayModel,
            isMultipleQuestion = App.getSolveVMV3().getIsMultipleMode(),
        )
        if (changed) {
            findCurrentFragment()?.reportCurrentRenderStateForMonitoring()
        }
    }

    /**
     * 让遮罩顶部与多模型横条对齐（更新 topMargin）。
     */
    fun updateOcclusionTopMargin() {
        // 计算多模型横条在 layoutSolveRoot 坐标系中的顶部位置
        val parentLocation = IntArray(2)
        // Both views are measured in window coordinates and subtracted. A strip at y 900 inside a
        // root at y 80 gives a margin of 820.
        binding.layoutSolveRoot.getLocationInWindow(parentLocation)
        val childLocation = IntArray(2)
        binding.multiModelContainer.getLocationInWindow(childLocation)
        val multiModelTop = childLocation[1] - parentLocation[1]
        val layoutParams = binding.layoutAnswerOcclusion.layoutParams
        if (layoutParams !is ConstraintLayout.LayoutParams) return
        // The layout params are rewritten only when the margin has changed. This method also runs
        // from a layout-change listener, so an unconditional write would request another layout
        // every time.
        if (layoutParams.topMargin == multiModelTop) return
        layoutParams.topMargin = multiModelTop
        binding.layoutAnswerOcclusion.layoutParams = layoutParams
    }

    /**
     * true marks the no-ads overlay and asks to show it. false hides it only when this activity
     * had shown the no-ads overlay, and also clears answerOcclusionVisible so
     * isNeedShowAnswerOcclusion no longer sees thumbnail mode. Otherwise false does nothing.
     */
    fun updateAnswerOcclusionLock(shouldLock: Boolean) {
        if (isFinishing || isDestroyed) return
        if (shouldLock) {
            occlusionNoAdsShown = true
            setLayoutAnswerOcclusion(true)
        } else if (occlusionNoAdsShown) {
            occlusionNoAdsShown = false
            answerOcclusionVisible = false
            setLayoutAnswerOcclusion(false)
        }
    }

    /**
     * Rebuilds multiModelOptions from the config, in the config's order. That order fixes the
     * pager positions through filterAnswersByModelOrder and appendAttemptForModel.
     */
    fun loadModelOptions(renderProtocol: String?) {
        val enableMultiModel = SolveAIModelConfig.shouldEnableMultiModelForRenderProtocol(renderProtocol)
        val models = SolveAIModelConfig.availableModelTypes(enableMultiModel)
        multiModelOptions = models.map { model ->
            ModelOption(
                id = model.value,
                title = getModelName(model),
                aiLabel = getModelDescription(model),
                iconResId = getModelIconResId(model),
                isProFeature = SolveAIModelConfig.isProModel(model.value)
            )
        }
    }

    /** 显示/隐藏模型选择弹窗（PopupWindow 支持透明背景） */
    fun showModelSelector() {
        // Works as a toggle, so a second tap while the popup shows closes it. Nothing opens before
        // multiModelOptions exists.
        if (!::multiModelOptions.isInitialized) return
        if (modelSelectorPopup?.isShowing == true) {
            modelSelectorPopup?.dismiss()
            return
        }
        modelSelectorPopup?.dismiss()
        FirebaseLogger.logEvent("Switch_Model_Solve_Show", mapOf("state" to if (isVip) "Subscribed" else "Unsubscribed", "isTryModel" to isPlusUser()))
        // The popup receives the selected id, falling back to Fennevan, and the models that
        // already have answers. It also gets the parsing state and model, and the lock and trial
        // flags computed the same way as in updateSelectorVipState.
        modelSelectorPopup = SolveModelSelectorPopup(
            this,
            multiModelOptions,
            multiModelOptions.getOrNull(selectedModelIndex)?.id ?: MoreAIType.Fennevan.value,
            collectDisplayModels(),
            isParsing,
            currentModelId,
            !isVip && !isPlusUser(),
            qsViewModel.isTrialPeriod == true,
            { onSwitchModelClick(this, it) },
            { onModelSelectorDismissed(this) }
        )
        setModelArrow(true)
        modelSelectorPopup?.showPoPTo(binding.navModelSelectorEntry.navModelSelectorEntryRoot)
    }

    private var vipBuyObserver: Observer<Boolean>? = null

    // thinking 展开期间被推迟展示的 ask 区域
    private var askPending = false

    // 是否由保存的实例状态恢复了遮罩显示
    private var needsInitialExpand = false

    // 是否启用答案遮罩
    private val isOcclusionEnabled = true

    /**
     * Returned by isAutoScrollEnabled; nothing in this class sets it to true.
     */
    private var autoScrollEnabled = false

    /**
     * 根据导航栏实际高度动态设置底部背景色
     */
    fun applyNavBarBackground(navBottomPx: Int) {
        // Paints the root with the page colour and, when the navigation bar has a height, adds a
        // bottom strip of card colour exactly that tall. With 48 px, the last 48 px use the card
        // colour. A height of 0 or less gives a single plain colour.
        val bgColor = ContextCompat.getColor(this, R.color.color_bg_secondary)
        val cardColor = ContextCompat.getColor(this, R.color.color_card_bg)
        if (navBottomPx <= 0) {
            mDatabind.layoutSolveRoot.setBackgroundColor(bgColor)
        } else {
            val layerDrawable = LayerDrawable(arrayOf(
                ColorDrawable(bgColor),
                ColorDrawable(cardColor)
            ))
            // Layer 1 is the card layer. Gravity and height apply to it only, so layer 0 still
            // fills the root.
            layerDrawable.setLayerGravity(1, Gravity.BOTTOM)
            layerDrawable.setLayerHeight(1, navBottomPx)
            mDatabind.layoutSolveRoot.background = layerDrawable
        }
    }

    /**
     * The answer id is not used. The call always asks to show the overlay, which
     * isNeedShowAnswerOcclusion may still refuse.
     */
    fun handleQuestionTypeEventInternal(answerId: String) {
        setLayoutAnswerOcclusion(true)
    }

    /**
     * 真正执行隐藏批注入口的逻辑
     */
    fun hideAnnotationEntry(answerId: String?) {
        // A null id hides the entry whatever answer is current. A non-matching id is ignored.
        if (answerId != null && answerId != currentAnswerId) return
        mDatabind.annotationEntryView.visibility = View.GONE
        mDatabind.annotationEntryView.setEntryClickListener(null)
    }

    /**
     * 隐藏 thinkingView 并清空内容
     *
     * @param answerId answer ID，用于判断 answerId 是否匹配当前答案
     *                 - 如果 answerId 为 null，忽略 answerId 判断，直接隐藏
     *                 - 如果 answerId 不为 null 且与 currentAnswerId 不匹配，则忽略本次隐藏
     */
    fun hideThinkingView(answerId: String?) {
        // 检查 Activity 状态，避免在销毁过程中操作 View
        if (isFinishing || isDestroyed) return

        // 如果传入了 answerId，需要检查是否匹配当前 answerId
        if (answerId != null && answerId != currentAnswerId) {
            LogUtils.debugInfo("v9Tag", "忽略非当前答案的hideThinkingView: answerId=$answerId, current=$currentAnswerId")
            return
        }
        mDatabind.thinkingView.clearContent()
        mDatabind.thinkingView.visibility = View.GONE
    }

    private val prerenderingAnswers = mutableSetOf<String>()

    // 模型选择弹窗
    private var modelSelectorPopup: SolveModelSelectorPopup? = null

    // 答案遮罩是否已显示
    private var answerOcclusionVisible = false

    // Fragment 布局监听器及其对应位置
    private var fragmentLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * The pager position whose fragment view holds fragmentLayoutListener, or -1 for none.
     * removeFragmentLayoutListener resets it together with pendingScrollPosition.
     */
    private var fragmentLayoutPosition: Int = -1

    private var pendingScrollPosition: Int = -1

    // ViewPager 页面切换回调
    private var pageChangeCallback: androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback? = null

    /**
     * 旧版单模型数据只展示第一个答案；否则按模型顺序过滤，过滤结果为空时退回第一个答案
     */
    fun selectDisplayAnswers(
        attemptDataList: List<AnswerFragmentDataV9>,
        isLegacySingleModelData: Boolean
    ): List<AnswerFragmentDataV9> {
        if (isLegacySingleModelData) {
            return attemptDataList.firstOrNull()?.let { mutableListOf(it) } ?: ArrayList()
        }
        // For example, options [Fennevan, GPT] with answers whose models are not among them give
        // an empty filtered list, so only the first answer is shown.
        val filtered = filterAnswersByModelOrder(attemptDataList)
        if (filtered.isNotEmpty()) {
            return filtered
        }
        return attemptDataList.firstOrNull()?.let { mutableListOf(it) } ?: ArrayList()
    }

    /**
     * The intent extras go into the view model first, because everything later reads
     * mViewModel.questionId. Without a question id the page closes before any view setup. The
     * photo comes from the extra, from the database for history entries, or is hidden. Views,
     * clicks, input, the AppBar wait, logging and bus observers are then set up before the
     * attempts load.
     */
    override fun initView(savedInstanceState: Bundle?) {
        // 绑定 Loading 状态
        addLoadingObserve(viewModelV3)

        // 从 Intent 获取参数并保存到 ViewModel
        val questionId = intent.getStringExtra("questionId")
        val answerId = intent.getStringExtra("answerId")
        val imagePath = intent.getStringExtra("imagePath")
        val fromScan = intent.getBooleanExtra("fromScan", false)
        // 使用 has 检测显式传入的多解模式标志
        val isMultipleMode = if (intent.hasExtra("isMultipleMode")) {
            // hasExtra tells an absent flag, which leaves the view model's multiple mode
            // untouched, apart from an explicit false.
            intent.getBooleanExtra("isMultipleMode", false)
        } else null
        // 从历史记录进入
        val fromHistory = intent.getStringExtra("from") == "history"

        // 初始化 ViewModel 参数
        mViewModel.initArgs(questionId, answerId, imagePath, fromScan, fromHistory)
        viewModelV3.fromScan = fromScan
        isMultipleMode?.let { viewModelV3.setIsMultipleMode(it) }

        LogUtils.debugInfo("v9Tag", "初始化: questionId=${mViewModel.questionId}, answerId=${mViewModel.answerId}, imagePath=$imagePath, fromScan=$fromScan, isMultipleMode=$isMultipleMode")

        val qId = mViewModel.questionId
        // Both a null id and an empty id close the page.
        if (qId.isNullOrEmpty()) {
            finish()
            return
        }

        initStatusBar()

        // The thinking panel starts hidden; showThinkingView or updateThinkingContent reveals it
        // for the current answer.
        mDatabind.thinkingView.visibility = View.GONE

        val finalImagePath = mViewModel.imagePath
        if (!TextUtils.isEmpty(finalImagePath)) {
            currentImagePath = finalImagePath
            loadMultiPhotoImages(finalImagePath!!)
        } else if (fromHistory) {
            // 来自历史记录：从数据库查询题目图片
            if (!mViewModel.questionId.isNullOrEmpty()) {
                // The database is read on the IO dispatcher and the views are updated on the main
                // dispatcher. A failure hides the photo area.
                lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        val repository =
                            SolveyRepository(AppDatabase.getDatabase().solvedProblemDao())
                        val queryId = mViewModel.questionId ?: return@launch
                        val problemDb = repository.getByQuestionId(queryId)
                        val loadedPath = problemDb?.imagePath
                        withContext(Dispatchers.Main) {
                            if (!TextUtils.isEmpty(loadedPath)) {
                                currentImagePath = loadedPath
                                loadMultiPhotoImages(loadedPath!!)
                            } else {
                                mDatabind.layoutImage.visibility = View.GONE
                            }
                        }
                    } catch (e: Exception) {
                        LogUtils.debugInfo("v9Tag", "加载图片失败: ${e.message}")
                        withContext(Dispatchers.Main) {
                            mDatabind.layoutImage.visibility = View.GONE
                        }
                    }
                }
            } else {
                // imagePath 和 questionId 都为空，无法获取图片，隐藏图片区域
                mDatabind.layoutImage.visibility = View.GONE
            }
        } else {
            // 非历史记录来源且 imagePath 为空，隐藏图片区域
            mDatabind.layoutImage.visibility = View.GONE
        }

        initGlSurface()
        setupViews()
        setupClicks()
        setupInput()
        bindAnswerFeedbackButtons()
        initTouchInteraction()

        // 埋点记录
        recordLog()

        // 注册应用前后台切换监听
        AppUtils.registerAppStatusChangedListener(appBackListener)

        // 监听 VIP 购买事件
        registerEventLiveEventBus()

        // 记录当前答案 ID
        val finalAnswerId = mViewModel.answerId
        // currentAnswerId is set only here, after setupClicks has run, so the language button's
        // first state came from the intent id through getCurrentAnswerId.
        if (finalAnswerId != null) {
            currentAnswerId = finalAnswerId
        }

        // 标记已读
        mViewModel.updateUnreadStatus()

        // 同步题目状态
        mViewModel.synchronizeQuestionStatus()

        loadAttemptsAndSetupMultiModel()

        // 恢复遮罩显示状态
        if (savedInstanceState != null && savedInstanceState.getBoolean("key_answer_occlusion_visible", false)) {
            // Both flags are read by loadAttemptsAndSetupMultiModel after its suspending load
            // returns. In the no-ads experiment that path clears needsInitialExpand before using
            // it.
            answerOcclusionVisible = true
            needsInitialExpand = true
        }
    }

    fun isAnnotationBlockedByQuota(): Boolean {
        // True only in the no-ads experiment, for a non-VIP user, after this activity has shown
        // the no-ads overlay.
        return AdGate.isNoAdsExperiment() && !isVip && occlusionNoAdsShown
    }

    override fun isAutoScrollEnabled(): Boolean = autoScrollEnabled

    override fun isNeedShowAnswerOcclusion(): Boolean {
        // The quota-based lock applies only inside the no-ads experiment, and the older
        // count-based lock only outside it, so at most one of the two can be true.
        val isNoAdsExperiment = AdGate.isNoAdsExperiment()
        return AnswerOcclusionPolicy.shouldShow(
            isVip = isVip,
            isThumbnailMode = answerOcclusionVisible,
            isNoAdsExperiment = isNoAdsExperiment,
            hasNoAdsFreeQuota = isNoAdsExperiment &&
                (occlusionNoAdsShown || FreeSolveQuotaManager.shouldLock(mViewModel.questionId)),
            isOcclusionEnabled = isOcclusionEnabled,
            isOldOcclusionLocked = !isNoAdsExperiment && shouldShowAnswerOcclusion,
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    fun initTouchInteraction() {
        if (!isFinishing && !isDestroyed) {
            // Once the AppBar reaches the top, or after 450 ms, the ThinkingView's maximum height
            // is measured.
            setupAppBarListener { refreshThinkingViewMaxHeight(this) }
        }
    }

    fun emptyHook() {}

    // ======================== 布局稳定性检测 ========================

    /**
     * 监听根布局变化以判断布局是否稳定，2 秒后执行超时处理
     */
    fun scheduleLayoutListener() {
        // Only one stability check runs at a time, so a call while one is pending is ignored. The
        // listener needs the same root height on two consecutive layouts, and a 2-second timeout
        // measures anyway.
        if (layoutListenerPending) return

        layoutListener?.let { oldListener ->
            val observer = mDatabind.solveRootView.viewTreeObserver
            observer.removeOnGlobalLayoutListener(oldListener)
        }

        layoutListenerPending = true

        // Starting at -1 means the first layout never counts as stable.
        val lastMeasured = Ref.IntRef()
        lastMeasured.element = -1
        val stableCount = Ref.IntRef()

        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            checkLayoutStable(this, lastMeasured, stableCount, 2)
        }
        layoutListener = listener
        mDatabind.solveRootView.viewTreeObserver.addOnGlobalLayoutListener(listener)

        val runnable = Runnable { onLayoutStableTimeout(this) }
        pendingRunnable = runnable
        mBaseHandler.postDelayed(runnable, 2000L)
    }

    // ========== ViewPager 相关方法 ==========

    /**
     * 注册 ViewPager 页面切换回调
     */
    fun registerPageChangeListener() {

        mDatabind.answersPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Out-of-range positions are ignored. currentAnswerId is updated before the render
            // session, the language button, the annotation entry and the thinking panel are
            // synced, so their current-answer checks accept the new page.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val adapter = answersAdapter ?: return
                val allData = adapter.getAllData()
                if (allData != null && position >= 0 && position < allData.size) {
                    // 获取对应页面的answerId和数据
                    val answerId = allData[position].answerId
                    val pagerAnswerData = allData[position]

                    logMultiModelResultShown(pagerAnswerData)

                    // 更新当前answerId
                    currentAnswerId = answerId

                    activateRenderSession(pagerAnswerData)
                    updateLanguageSwitchButton(answerId)

                    LogUtils.debugInfo("v9Height", "onPageSelected: position=$position, answerId=$answerId")

                    refreshAnnotationEntry()

                    // 同步 ThinkingView 的 UI 状态
                    syncThinkingViewForAnswer(answerId)

                    updateOcclusionTopMargin()
                }
            }
        })
    }

    /**
     * 检查是否有答案为空
     * todo 是否给一个空提示呢？
     */
    fun allAnswersEmpty(attemptDataList: List<AnswerFragmentDataV9>): Boolean {
        // Returns true as soon as one answer has an empty display model, not only when all of them
        // do; an empty list gives false. loadAttemptsAndSetupMultiModel then treats the whole list
        // as legacy single-model data.
        return attemptDataList.any { answer ->
            answer.answerDisplayModel.isEmpty()
        }
    }

    // ========== UI 相关方法 ==========

    override fun navigationBarContrastEnforced(): Boolean = false

    /**
     * 移除 Fragment 布局监听器
     */
    fun removeFragmentLayoutListener() {
        // Does nothing without a listener. The listener is removed from the fragment at the stored
        // position if that fragment still has a view.
        fragmentLayoutListener?.let { listener ->
            val position = fragmentLayoutPosition
            if (position >= 0) {
                findFragmentAt(position)?.view?.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
            }
            fragmentLayoutListener = null
            fragmentLayoutPosition = -1
            pendingScrollPosition = -1
        }
    }

    // ======================== 底部 Ask 区域统一调度 ========================

    /**
     * 统一调度底部 ask 区域的显示/隐藏
     * - thinking 展开时：记录待展示标志（ask 可见或 requestShow=true），并隐藏 ask
     * - thinking 未展开时：requestShow=true 或存在待展示标志则展示 ask
     */
    fun syncBottomAskVisibility(requestShow: Boolean) {
        // thinking 完成后才显示 ask 区域
        if (mDatabind.thinkingView.isExpanded()) {
            if (mDatabind.layoutSendAsk.isVisible || requestShow) {
                askPending = true
            }
            // thinking 进行中，强制隐藏 ask
            if (mDatabind.layoutSendAsk.isVisible) {
                mDatabind.layoutSendAsk.visibility = View.GONE
                LogUtils.debugInfo("v9Tag", "syncBottomAsk: Thinking 展开中，隐藏 layoutSendAsk")
            }
        } else {
            // With the panel collapsed, an explicit request or an earlier deferred request shows
            // the ask area and clears the flag. For example, if the panel hid the ask area while
            // expanded and then collapsed with requestShow false, askPending is true, so the area
            // comes back.
            if (requestShow || askPending) {
                mDatabind.layoutSendAsk.visibility = View.VISIBLE
                askPending = false
                updateFeedbackButtons()
                updateSendAskState()
            }
        }
    }

    /**
     * These three methods forward a single answer's WebView render signals to renderMonitor
     * unchanged.
     */
    fun onCompatH5Analytics(answerId: String, payload: JSONObject) {
        renderMonitor.onH5Analytics(answerId, payload)
    }

    fun onCompatRealPayloadDispatched(answerId: String) {
        renderMonitor.onRealPayloadDispatched(answerId)
    }

    fun onCompatWebViewRenderProcessGone(answerId: String, didCrash: Boolean) {
        renderMonitor.onWebViewRenderProcessGone(answerId, didCrash)
    }

    override fun onDestroy() {
        // Callbacks and listeners are removed before super.onDestroy, and the stay time is
        // uploaded last, just before that call.
        releaseScrollCallbacks()
        // 取消注册应用前后台切换监听
        AppUtils.unregisterAppStatusChangedListener(appBackListener)

        // 移除 Fragment 布局监听器
        removeFragmentLayoutListener()

        // 清除下滑监听
        detachAppBarListener(this, mDatabind.appBarLayout)
        // 关闭模型选择弹窗
        modelSelectorPopup?.dismiss()
        modelSelectorPopup = null

        layoutListener?.let { listener ->
            if (mDatabind.solveRootView.isAttachedToWindow) {
                mDatabind.solveRootView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
            }
            layoutListener = null
        }
        pendingRunnable?.let { runnable ->
            mBaseHandler.removeCallbacks(runnable)
            pendingRunnable = null
        }
        layoutListenerPending = false

        // 清理 VIP 购买状态观察者
        vipBuyObserver?.let { observer ->
            LiveEventBus.get("vip_buy_status", Boolean::class.java).removeObserver(observer)
            vipBuyObserver = null
        }

        hideReAnswerObserver?.let { observer ->
            LiveEventBus.get("event_hide_re_answer", Boolean::class.java).removeObserver(observer)
            hideReAnswerObserver = null
        }

        // 清理 Glide 请求
        try {
            if (!isFinishing && !isDestroyed) {
                Glide.with(this).clear(mDatabind.viewImage)
            }
        } catch (e: Exception) {
            LogUtils.debugInfo("v9Tag", "清理 Glide 请求失败: ${e.message}")
        }

        // 清理 layoutTop 布局监听
        layoutChangeListener?.let { mDatabind.layoutTop.removeOnLayoutChangeListener(it) }
        layoutChangeListener = null

        // 取消注册 ViewPager2 页面切换回调
        pageChangeCallback?.let { callback ->
            mDatabind.vpMultiPhoto.unregisterOnPageChangeCallback(callback)
        }
        pageChangeCallback = null

        mDatabind.fennevanInputView.release()

        // 清理 ViewModel V3
        viewModelV3.cleanup()

        // finish 时清理所有静态 Map
        if (isFinishing) {
            // Shared trackers and caches are cleared, and render sessions closed, only when the
            // page is truly finishing.
            com.jalvofen.panda.app.service.VisualAnnotationAutoTriggerTracker.clearAllWaiting()
            renderMonitor.closeAllSessions()
            com.jalvofen.panda.app.util.TeXViewPreloader.clearAll()
        }

        uploadStayTime()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Only the no-ads experiment re-checks the quota on resume.
        if (!AdGate.isNoAdsExperiment) return
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        val last = cachedAnswerId
        cachedAnswerId = today
        // A null value means the first resume; re-check only when the calendar day changed since the last resume.
        if (last != null && last != today) {
            // The current answer's status decides the lock, and the overlay is updated from the
            // result.
            lifecycleScope.launch {
                val answerId = currentAnswerId ?: return@launch
                val isAnswerSuccess = resolveQuotaLockForAnswer(answerId)
                updateAnswerOcclusionLock(isAnswerSuccess)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved from the overlay's actual visibility. initView restores it as
        // answerOcclusionVisible and needsInitialExpand.
        outState.putBoolean("key_answer_occlusion_visible", mDatabind.layoutAnswerOcclusion.isVisible)
    }

    /** 当前显示的答案 ID */
    internal var currentAnswerId: String? = null

    /**
     * Logs the tab, then collapses the thinking panel and the AppBar. The call is ignored once the
     * activity is closing.
     */
    fun onSectionTabClickFromH5(tabKey: String?, tabTitle: String?) {
        if (!isFinishing && !isDestroyed) {
            LogUtils.debugInfo("v9Tag", "H5 section tab click: key=$tabKey, title=$tabTitle")
            logSectionTabClick(tabKey, tabTitle)
            collapseThinkingAndAppBar()
        }
    }

    fun onSolvingCompleteEvent(answerId: String) {
        if (isFinishing || isDestroyed) return
        if (answerId != currentAnswerId) {
            LogUtils.debugInfo("v9Tag", "忽略非当前答案的SolvingComplete事件: answerId=$answerId, current=$currentAnswerId")
            return
        }
        bindThinkingModel(answerId)
        // The thinking view returns the elapsed thinking time, which is logged here in seconds and
        // stored for this answer.
        val thinkingTime = mDatabind.thinkingView.onSolvingCompleteEvent()
        App.solveVMV3.saveThinkingTime(answerId, thinkingTime)
        LogUtils.debugInfo("v9Tag", "Thinking完成: answerId=$answerId, thinkingTime=${thinkingTime}秒")
    }

    /**
     * The same cleanup as detachAppBarListener, but it reads the AppBar from the binding instead
     * of taking it as a parameter.
     */
    private fun releaseScrollCallbacks() {
        offsetChangedListener?.let { mDatabind.appBarLayout.removeOnOffsetChangedListener(it) }
        offsetChangedListener = null
        pendingRunnable2?.let { mBaseHandler.removeCallbacks(it) }
        pendingRunnable2 = null
    }

    /**
     * Without a current fragment the entry is hidden; otherwise the fragment decides through
     * syncAnnotationEntry.
     */
    private fun refreshAnnotationEntry() {
        val fragment = findCurrentFragment()
        if (fragment == null) {
            hideAnnotationEntry(null)
        } else {
            fragment.syncAnnotationEntry()
        }
    }

    override fun performReAnswer(
        attemptNo: Int, fromAnswerId: String, selectedTags: List<String>,
        userInput: String, imageUris: List<Uri>, isHaveSubmit: Boolean
    ) {
        LogUtils.debugInfo("v9Tag", "重解功能暂不支持")
    }

    private fun collapseThinkingAndAppBar() {
        // Dropping a pending AppBar wait first keeps its callback from running after the bar
        // collapses.
        releaseScrollCallbacks()
        collapseThinkingIfExpanded()
        mDatabind.appBarLayout.setExpanded(false, true)
    }

    private fun syncQuotaLockAfterRetryStarted() {
        // Runs only in the no-ads experiment and only once the overlay has shown. A started retry
        // is settled as a failure, which may keep the lock or set it.
        if (AdGate.isNoAdsExperiment && occlusionNoAdsShown) {
            lifecycleScope.launch {
                val locked = lockFreeSolveQuota(isAnswerSuccess = false)
                updateAnswerOcclusionLock(locked)
            }
        }
    }

    /**
     * 获取当前 AppBarLayout 的瞬时偏移 (topAndBottomOffset)
     */
    private fun getAppBarTopOffset(): Int {
        // A behavior other than AppBarLayout.Behavior is treated as offset 0, the same as fully
        // expanded.
        val layoutParams = mDatabind.appBarLayout.layoutParams
        if (layoutParams is CoordinatorLayout.LayoutParams) {
            val behavior = layoutParams.behavior
            if (behavior is AppBarLayout.Behavior) {
                return behavior.topAndBottomOffset
            }
        }
        return 0
    }

    /**
     * The normalized id of the model whose answer is being parsed. Loads and re-answers set it,
     * and it is cleared when the hide-re-answer event reports the button visible again.
     */
    private var currentModelId: String? = null

    private var lastTopOffset: Int = 0

    /**
     * The index and the option are set together, so selectedModelIndex and the navigation entry
     * stay in step.
     */
    private fun setModelSelection(index: Int, option: ModelOption) {
        selectedModelIndex = index
        applyModelOption(option)
    }

    override fun resetPagerHeightForFragment(answerId: String) {
    }

    /** 重解答案 */
    fun retryAnswer(fromAnswerId: String, answerDisplayModel: String) {
        lifecycleScope.launch {
            // Reuses the existing page instead of adding one. The pager moves to that page if it
            // is still in the adapter, and the hide event marks parsing as started. The re-solve
            // stream then starts with the result's image path or the current one.
            when (val result = mViewModel.buildRetryAnswerRequest(fromAnswerId, answerDisplayModel)) {
                is SolveDetailV9ViewModel.RetryAnswerResult.Success -> {
                    FirebaseLogger.logEvent(
                        "Solve_Reanswer_Click",
                        mapOf(
                            "questionId" to result.questionId,
                            "answerId" to result.answerId,
                            "answerPosition" to result.attemptNo,
                            "fromAnswerId" to result.fromAnswerId,
                            "answerDisplayModel" to result.modelId
                        )
                    )

                    currentModelId = result.modelId

                    val allData = answersAdapter?.getAllData() ?: emptyList()
                    val position = allData.indexOfFirst { it.answerId == fromAnswerId }
                    if (position >= 0) {
                        mDatabind.answersPager.setCurrentItem(position, true)
                        LogUtils.debugInfo("v9Tag", "重试答案，复用现有Fragment: answerId=$fromAnswerId, position=$position")
                    }

                    selectCurrentModel()

                    LiveEventBus.get("event_hide_re_answer", Boolean::class.java).post(false)
                    App.solveVMV3.streamReSolveV9Data(
                        result.imagePath ?: currentImagePath,
                        result.problem?.questionText,
                        result.requestBean,
                        result.fromAnswerId
                    )
                    syncQuotaLockAfterRetryStarted()
                    LogUtils.debugInfo(
                        "v9Tag",
                        "重试答案，调用重解接口: answerId=$fromAnswerId, fromAnswerId=${result.fromAnswerId}, answerDisplayModel=$answerDisplayModel"
                    )
                }

                is SolveDetailV9ViewModel.RetryAnswerResult.Error -> {
                    LogUtils.debugInfo("v9Tag", "重试答案失败: ${result.message}")
                    selectCurrentModel()
                    showToast(StringUtils.getString(R.string.please_wait_the_answer))
                }
            }
        }
    }

    fun retryFirstSolve(answerId: String, answerDisplayModel: String) {
        lifecycleScope.launch {
            // Restarts the first solve for an answer. On error, only a log line is written and the
            // UI is left unchanged.
            when (val result = mViewModel.buildRetryFirstSolveRequest(answerId, answerDisplayModel)) {
                is SolveDetailV9ViewModel.RetryFirstSolveResult.Success -> {
                    App.solveVMV3.streamSolveV9Data(
                        result.imagePath ?: currentImagePath,
                        result.questionText,
                        result.requestBean
                    )
                    syncQuotaLockAfterRetryStarted()
                    LogUtils.debugInfo(
                        "v9Tag",
                        "首解重试: questionId=${mViewModel.questionId}, answerId=$answerId, answerDisplayModel=$answerDisplayModel"
                    )
                }

                is SolveDetailV9ViewModel.RetryFirstSolveResult.Error -> {
                    LogUtils.debugInfo("v9Tag", "首解重试失败: ${result.message}")
                }
            }
        }
    }

    // 多图展示时的图片路径列表
    private var displayedImagePaths: List<String>? = null

    // 多图 ViewPager2 的页面监听（用于切页时更新指示 / 上报）
    private var multiPhotoPageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    /**
     * Null until setPageShowFinalTime runs. Each call overwrites it, so the content stay time
     * counts from the last call.
     */
    private var pageShowFinalTime: Long? = null


    // 遮罩的 layoutListener 引用（用于在遮罩消失时 remove，避免泄漏）
    private var layoutChangeListener: View.OnLayoutChangeListener? = null

    private val deferredFirst = lazy { mutableSetOf<String>() }

    // 加载和展示图片
    fun displayImage(imagePath: String?) {
        // Every outcome schedules the layout stability check, so the ThinkingView height is
        // measured with the final photo area. No path, a local file that does not exist, a load
        // failure and a thrown error all hide the area first.
        if (imagePath.isNullOrEmpty()) {
            mDatabind.layoutImage.visibility = View.GONE
            scheduleLayoutListener()
            return
        }

        mDatabind.layoutImage.visibility = View.VISIBLE

        try {
            // 以 http:// 或 https:// 开头的走网络加载，其余按本地文件路径处理
            val isHttp = imagePath.startsWith("http://") || imagePath.startsWith("https://")
            var requestBuilder = if (isHttp) {
                Glide.with(this)
                    .load(imagePath)
            } else {
                val answerFile = File(imagePath)
                if (!answerFile.exists()) {
                    LogUtils.debugInfo(TAG, "图片文件不存在: $imagePath")
                    mDatabind.layoutImage.visibility = View.GONE
                    scheduleLayoutListener()
                    return
                }
                Glide.with(this).load(answerFile)
            }

            requestBuilder = requestBuilder.listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?, model: Any?,
                    target: Target<Drawable>, isFirstResource: Boolean,
                ): Boolean {
                    LogUtils.debugInfo(TAG, "图片加载失败: $imagePath, error: ${e?.message}")
                    mDatabind.layoutImage.visibility = View.GONE
                    scheduleLayoutListener()
                    // Returning true tells Glide the failure is handled, so Glide does not pass it
                    // on to the target.
                    return true
                }

                override fun onResourceReady(
                    resource: Drawable, model: Any,
                    target: Target<Drawable>?, dataSource: DataSource,
                    isFirstResource: Boolean,
                ): Boolean {
                    LogUtils.debugInfo(TAG, "图片加载成功: $imagePath")
                    // While the thinking panel is visible, the photo area's current visibility is
                    // left untouched.
                    val thinkingVisible = mDatabind.thinkingView.visibility == View.VISIBLE
                    if (!thinkingVisible) {
                        mDatabind.layoutImage.visibility = View.VISIBLE
                    } else {
                        LogUtils.debugInfo(TAG, "onResourceReady: thinkingView 展示中，跳过 visibility 设置")
                    }
                    scheduleLayoutListener()
                    // Returning false lets Glide set the drawable on the view as usual.
                    return false
                }
            })
            requestBuilder.into(mDatabind.viewImage)
        } catch (e: Exception) {
            val message = "加载图片失败: $imagePath, error: ${e.message}"
            LogUtils.debugInfo(TAG, message)
            mDatabind.layoutImage.visibility = View.GONE
            scheduleLayoutListener()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun setLayoutAnswerOcclusion(visible: Boolean) {
        // The show path does not make the overlay visible itself. It expands the AppBar without
        // animation, pins layoutTop, records the flags and binds the layout listener, and
        // toggleAnswerOcclusion then shows the overlay on the next layout change. When
        // isNeedShowAnswerOcclusion refuses, nothing changes.
        if (visible) {
            if (isNeedShowAnswerOcclusion()) {
                answerOcclusionVisible = true
                if (AdGate.isNoAdsExperiment) {
                    occlusionNoAdsShown = true
                }
                mDatabind.appBarLayout.setExpanded(true, false)

                // 遮罩期间 toolbar 不随内容滚动：scrollFlags 置 0
                (mDatabind.layoutTop.layoutParams as? AppBarLayout.LayoutParams)?.let { lp ->
                    lp.scrollFlags = 0
                    mDatabind.layoutTop.layoutParams = lp
                }

                // 非无广告实验组记录遮罩已展示
                if (!AdGate.isNoAdsExperiment) {
                    // Only the non-experiment group persists this flag. The no-ads group tracks it
                    // in memory through occlusionNoAdsShown.
                    solvePreferences.putBoolean("isShowAnswerOcclusion", true)
                }

                bindLayoutChangeListener(true)
            }
        } else {
            // 关闭 blurOcclusion 模糊效果
            mDatabind.blurOcclusion.setBlurEnabled(false)
            // 隐藏遮罩本身
            mDatabind.layoutAnswerOcclusion.visibility = View.GONE
            // 清理 layoutListener
            layoutChangeListener?.let { mDatabind.layoutTop.removeOnLayoutChangeListener(it) }
            layoutChangeListener = null
            // 恢复 toolbar 的可滚动行为
            (mDatabind.layoutTop.layoutParams as? AppBarLayout.LayoutParams)?.let { lp ->
                lp.scrollFlags =
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                mDatabind.layoutTop.layoutParams = lp
            }

            // Input clicks that toggleAnswerOcclusion turned off are restored here, completing the
            // undo of the show path.
            mDatabind.fennevanInputView.editTextView.isClickable = true
        }
        // 无广告实验下：额度受限时隐藏批注入口，遮罩关闭时刷新入口
        if (AdGate.isNoAdsExperiment) {
            // In the no-ads experiment, a quota block always hides the annotation entry.
            // Otherwise, hiding the overlay lets the current fragment show the entry again.
            if (isAnnotationBlockedByQuota()) {
                hideAnnotationEntry(null)
            } else if (!visible) {
                refreshAnnotationEntry()
            }
        }
    }

    fun setPageShowFinalTime() {
        pageShowFinalTime = System.currentTimeMillis()
    }

    override fun setPagerHeightWrap(position: Int, modelType: String?) {
    }

    override fun scrollOuterToBottom() {
    }

    override fun setFeedback(feedBack: String) {
        LogUtils.debugInfo(TAG, "设置反馈: $feedBack")
    }

    override fun showBottomAsk() {
        //底部提问框
        mDatabind.fennevanInputView.editTextView.isEnabled = true
        // Typing is enabled first. The area itself may still stay hidden through askPending while
        // the thinking panel is expanded.
        syncBottomAskVisibility(requestShow = true)

    }

    fun syncThinkingViewForAnswer(answerId: String) {
        if (isFinishing || isDestroyed) return
        if (answerId != currentAnswerId) {
            LogUtils.debugInfo(TAG, "syncThinkingViewForAnswer: 忽略非当前答案: answerId=$answerId, current=$currentAnswerId")
            return
        }
        // The work switches straight back to the main dispatcher, so the binding runs as a
        // dispatched task rather than within the current call.
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) { bindThinkingModel(answerId) }
        }
    }

    /**
     * 额度锁：服务端失败后标记失败并同步锁定状态（仅无广告实验组）。
     */
    suspend fun syncQuotaLockAfterServerFailure() {
        // Runs only in the no-ads experiment. The server failure is recorded on IO, then the quota
        // is checked as a failure. A lock shows the overlay, and no result here hides it.
        if (!AdGate.isNoAdsExperiment) return
        withContext(Dispatchers.IO) {
            FreeSolveQuotaManager.markServerFailed(mViewModel.questionId)
        }
        val isLocked = lockFreeSolveQuota(false)
        withContext(Dispatchers.Main) {
            if (isLocked) setLayoutAnswerOcclusion(true)
        }
    }

    /**
     * 额度锁：成功渲染答案前同步锁定状态（仅无广告实验组）。
     */
    suspend fun syncQuotaLockBeforeSuccessRender() {
        if (!AdGate.isNoAdsExperiment) return
        // Settles the successful answer before it renders. A lock shows the overlay, and an
        // unlocked result changes nothing.
        val isLocked = lockFreeSolveQuota(true)
        withContext(Dispatchers.Main) {
            if (isLocked) setLayoutAnswerOcclusion(true)
        }
    }

    /**
     * 绑定 AnswerDisplayModel 到 thinkingView，找不到时使用 Fennevan。
     */
    private fun bindThinkingModel(answerId: String) {
        // Falls back to Fennevan when there is no adapter, no answer with this id, or no display
        // model.
        val displayModel = answersAdapter?.getAllData()
            ?.firstOrNull { it.answerId == answerId }?.answerDisplayModel
            ?.let { normalizeDisplayModel(it) }
            ?: MoreAIType.Fennevan.value
        mDatabind.thinkingView.setAnswerDisplayModel(displayModel)
    }

    /**
     * 显示 thinkingView；非当前答案的请求会被忽略。
     */
    fun showThinkingView(answerId: String) {
        if (isFinishing || isDestroyed) return
        if (answerId != currentAnswerId) {
            LogUtils.debugInfo(TAG, "忽略非当前答案的showThinkingView: answerId=$answerId, current=$currentAnswerId")
            return
        }
        // The model is bound before the panel is shown in its waiting state.
        bindThinkingModel(answerId)
        mDatabind.thinkingView.visibility = View.VISIBLE
        mDatabind.thinkingView.showWaitState()

    }

    /**
     * 多图展示：一张走单图逻辑，多张用 ViewPager2 + 页码指示
     *
     * @param imagePaths 图片路径列表（可以是本地路径或 URL）
     */
    internal fun displayMultiImages(imagePaths: List<String>) {
        // An empty list hides the photo area, and a single path goes to displayImage. Two or more
        // paths use the photo pager.
        if (imagePaths.isEmpty()) {
            mDatabind.layoutImage.visibility = View.GONE
            scheduleLayoutListener()
            return
        }

        // 单张时走单图展示逻辑
        if (imagePaths.size == 1) {
            displayImage(imagePaths[0])
            return
        }

        // 多张：ViewPager2
        displayedImagePaths = imagePaths

        // The single image view is hidden, and the pager and page label are shown.
        // displayedImagePaths, set just before, is the list that showPhotoViewer opens.
        mDatabind.layoutImage.visibility = View.VISIBLE
        mDatabind.viewImage.visibility = View.GONE
        mDatabind.vpMultiPhoto.visibility = View.VISIBLE
        mDatabind.tvPhotoIndicator.visibility = View.VISIBLE

        val adapter = MultiPhotoImageAdapter(imagePaths) { position ->
            showPhotoViewer(position)
        }
        mDatabind.vpMultiPhoto.adapter = adapter

        // 更新页码指示
        updatePhotoIndicator(0, imagePaths.size)

        // 避免重复注册
        multiPhotoPageChangeCallback?.let { mDatabind.vpMultiPhoto.unregisterOnPageChangeCallback(it) }

        // 切页时更新指示并上报
        multiPhotoPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updatePhotoIndicator(position, imagePaths.size)
                FirebaseLogger.logEvent(
                    "Solve_Question_Swipe",
                    mapOf(
                        "questionId" to (mViewModel.questionId ?: ""),
                        "position" to position,
                        "total" to imagePaths.size
                    )
                )
            }
        }
        multiPhotoPageChangeCallback?.let {
            mDatabind.vpMultiPhoto.registerOnPageChangeCallback(it)
        }

        // The stability check is scheduled at once here, unlike the single-photo path, which waits
        // for Glide.
        scheduleLayoutListener()
    }

        /**
         * Observer of vip_buy_status, kept so that registerEventLiveEventBus can remove it before
         * adding a new one.
         */
        private var vipLiveEventObserver: Observer<Boolean>? = null

    private var hideReAnswerObserver: Observer<Boolean>? = null

    private var pendingLockRefresh = false

    /**
     * True from the event_hide_re_answer false event until its true event, and also set directly
     * when the first solve is still running at load. switchToModel, the feedback buttons and the
     * language button all read it.
     */
    private var isParsing = false

    /**
     * 调用注册事件的LiveEventBus总线
     */
    private fun registerEventLiveEventBus() {
        // Removes the previous observers before adding new ones. Calls from both initView and
        // loadAttemptsAndSetupMultiModel therefore leave one observer per event.
        vipLiveEventObserver?.let {
            LiveEventBus.get("vip_buy_status", Boolean::class.java).removeObserver(it)
        }
        hideReAnswerObserver?.let {
            LiveEventBus.get("event_hide_re_answer", Boolean::class.java).removeObserver(it)
        }
        vipLiveEventObserver = Observer { isVip ->
            onVipStateChanged(this, isVip)
        }
        vipLiveEventObserver?.let {
            LiveEventBus.get("vip_buy_status", Boolean::class.java).observe(this, it)
        }
        
        // 监听隐藏重答按钮事件
        hideReAnswerObserver = Observer { hide ->
            onReAnswerVisibilityChanged(this, hide)
        }
        hideReAnswerObserver?.let {
            LiveEventBus.get("event_hide_re_answer", Boolean::class.java).observe(this, it)
        }
    }

    /**
     * 加载答案列表的入口，之后根据情况分为单/多模型
     */
    fun loadAttemptsAndSetupMultiModel() {
        lifecycleScope.launch {
            // An empty result leaves the pager unbound and only writes a log line.
            when (val result = mViewModel.loadAttempts()) {
                is SolveDetailV9ViewModel.LoadAttemptsResult.Empty -> {
                    LogUtils.debugInfo("v9Tag", "加载答案数据为空")
                    return@launch
                }

                is SolveDetailV9ViewModel.LoadAttemptsResult.Success -> {
                    loadModelOptions(result.questionRenderProtocol)
                    // One answer with an empty display model makes the whole list legacy data,
                    // which shows only its first answer.
                    val isLegacySingleModelData = allAnswersEmpty(result.attemptDataList)
                    val attemptDataListToUse = selectDisplayAnswers(
                        attemptDataList = result.attemptDataList,
                        isLegacySingleModelData = isLegacySingleModelData
                    )
                    // In the no-ads experiment, the first answer's quota lock is settled before
                    // the answers are bound, and the restored-state expansion is cancelled.
                    if (attemptDataListToUse.isNotEmpty() && AdGate.isNoAdsExperiment()) {
                        needsInitialExpand = false
                        pendingLockRefresh = false
                        updateAnswerOcclusionLock(resolveQuotaLockForAnswer(attemptDataListToUse.first().answerId))
                    }
                    showMultiModelAnswers(attemptDataListToUse)
                    
                    // Restores an overlay saved in instance state. The listener is bound without
                    // logging, the AppBar is expanded without animation, and layoutTop is pinned.
                    if (needsInitialExpand) {
                        needsInitialExpand = false
                        bindLayoutChangeListener(false)
                        // 展开 AppBarLayout
                        mDatabind.appBarLayout.setExpanded(true, false)
                        // 禁用 layoutTop 的滑动标志位
                        (mDatabind.layoutTop.layoutParams as? AppBarLayout.LayoutParams)?.let { layoutParams ->
                            layoutParams.scrollFlags = 0
                            mDatabind.layoutTop.layoutParams = layoutParams
                        }
                    }

                    val firstAttempt = attemptDataListToUse.firstOrNull() ?: return@launch
                    // When the first answer is still being solved, its model becomes the parsing
                    // model, so switchToModel allows only that model. The language button is
                    // updated as well.
                    val isFirstSolving = mViewModel.checkFirstAnswerSolving(firstAttempt.answerId)
                    if (isFirstSolving) {
                        currentModelId = normalizeDisplayModel(firstAttempt.answerDisplayModel)
                        isParsing = true
                        LogUtils.debugInfo("v9Tag", "首解正在解答中，设置currentSolvingModel: $currentModelId")
                        selectCurrentModel()
                        syncLanguageButtonEnabled()
                    }
                }
            }
        }
        // Called when this method returns, without waiting for the load to finish.
        registerEventLiveEventBus()
    }

    /**
     * 更新 EntryView 的状态显示
     * @param answerId 答案ID，不匹配当前答案时忽略
     */
    fun updateAnnotationEntry(answerId: String, status: String, onClick: (String) -> Unit) {
        // 只处理当前答案的状态
        if (answerId != currentAnswerId) return
        // 添加安全限制：只在条件允许时显示
        val shouldShow = !isAnnotationBlockedByQuota() &&
                mDatabind.layoutImage.isVisible // 必须在图片页面
                && !mDatabind.vpMultiPhoto.isVisible // 不在多图模式
        // The entry shows only for the current answer, when the quota does not block it, a single
        // photo area is visible, and the photo pager is not.
        if (!shouldShow) {
            hideAnnotationEntry(answerId)
            return
        }
        mDatabind.annotationEntryView.apply {
            setEntryClickListener(onClick)
            updateStatus(status)
        }
    }

    /**
     * 更新语言切换按钮的状态文本（指定语言）
     * @param solveLanguage 语言ID
     * @param answerId 当前正在处理更新语言的 answerId（可选，如果提供则验证是否与当前答案匹配）
     */
    fun updateLanguageSwitchButtonWithLanguage(solveLanguage: String?, answerId: String? = null) {
        // 如果提供了 answerId，验证是否与当前答案匹配
        if (answerId != null && answerId != currentAnswerId) {
            LogUtils.debugInfo("v9Tag", "忽略非当前答案的updateLanguageSwitchButtonWithLanguage: answerId=$answerId, current=$currentAnswerId")
            return
        }
        
        // 独立更新当前语言的状态显示
        mViewModel.updateLanguageButtonStateWithLanguage(solveLanguage)
    }

    /**
     * 更新语言切换按钮的状态
     */
    fun updateLanguageSwitchButton(buttonState: SolveDetailV9ViewModel.LanguageButtonState) {
        // 添加安全检查，确保在Activity有效时执行
        if (isFinishing || isDestroyed) return
        
        val languageLayout = mDatabind.layoutLanguageSwitch
        languageLayout.root.visibility = if (buttonState.isVisible) View.VISIBLE else View.GONE
        languageLayout.tvLanguageText.text = buttonState.displayText ?: ""
        // A disabled button is dimmed to 30 percent and stops taking clicks. A null display text
        // clears the label.
        languageLayout.root.alpha = if (buttonState.isEnabled) 1.0f else 0.3f
        languageLayout.root.isEnabled = buttonState.isEnabled
        languageLayout.root.isClickable = buttonState.isEnabled
    }

    override fun updatePagerHeightForCurrentPage(
        isSave: Boolean,
        position: Int,
        modelType: String?
    ) {
    }

    /**
     * 获取指定位置的答案Fragment
     */
    fun findFragmentAt(position: Int): AnswerAttemptFragmentV9? {
        return answersAdapter?.getFragmentAt(position)
    }

    /**
     * 加载题目的多图，没有题目ID时直接显示首图
     */
    fun loadMultiPhotoImages(firstImagePath: String) {
        val questionId = mViewModel.questionId
        // With a question id, the suspending overload runs on the IO dispatcher. Otherwise only
        // the given path is displayed.
        if (!questionId.isNullOrEmpty()) {
            lifecycleScope.launch(Dispatchers.IO) {
                loadMultiPhotoImages(questionId, firstImagePath)
            }
            return
        }
        displayImage(firstImagePath)
    }

    /**
     * 应用选中的模型，并同步反馈按钮
     */
    fun applyModelOption(modelOption: ModelOption) {
        bindModelSelectorEntry(modelOption)
        // The feedback buttons are updated only while visible; updateFeedbackButtons applies the
        // model when they are shown.
        if (mDatabind.answerFeedbackButtons.isVisible) {
            mDatabind.answerFeedbackButtons.updateButtonVisibility(modelOption.id)
        }
    }

    /**
     * 获取当前页的答案Fragment
     */
    fun findCurrentFragment(): AnswerAttemptFragmentV9? {
        return findFragmentAt(mDatabind.answersPager.currentItem)
    }

    /**
     * 上报解答分区Tab点击事件，标题为空时使用tabKey
     */
    fun logSectionTabClick(tabKey: String?, tabTitle: String?) {
        val questionId = mViewModel.questionId ?: ""
        val answerId = getCurrentAnswerId() ?: ""
        // A blank title falls back to the key. A title of "  " with the key "practice" gives
        // "practice" and also sends click_tab_practice. When both are null, the name is "".
        val tabName = tabTitle?.takeIf { !it.isBlank() } ?: tabKey ?: ""
        FirebaseLogger.logEvent(
            "Solution_SectionTab_Click",
            mapOf("tabName" to tabName, "questionId" to questionId, "answerId" to answerId)
        )
        if (tabKey == "practice") {
            FirebaseLogger.logEvent(
                "click_tab_practice",
                mapOf("question_id" to questionId, "answer_id" to answerId)
            )
        }
    }

    /**
     * 收集所有显示模型
     */
    fun collectDisplayModels(): Set<String> {
        // The normalized set of models that already have answers in the pager. It is empty before
        // the adapter exists.
        return answersAdapter?.getAllData()
            ?.map { normalizeDisplayModel(it.answerDisplayModel) }
            ?.toSet()
            ?: emptySet()
    }

    /**
     * 更新Thinking内容
     * @param answerId 答案ID
     * @param content Thinking 内容
     */
    fun updateThinkingContent(answerId: String, content: String) {
        // 只处理当前答案的Thinking状态
        if (isFinishing || isDestroyed || answerId != currentAnswerId) return
        
        // Empty content hides and clears the panel. Non-empty content shows the panel and replaces
        // its text.
        if (content.isNotEmpty()) {
            mDatabind.thinkingView.isVisible = true
            bindThinkingModel(answerId)
            mDatabind.thinkingView.updateContent(content, true, true)
            LogUtils.debugInfo("v9Tag", "更新Thinking内容（历史记录）: contentLength=${content.length}")
        } else {
            mDatabind.thinkingView.isVisible = false
            mDatabind.thinkingView.clearContent()
            LogUtils.debugInfo("v9Tag", "清空Thinking内容")
        }
    }

    /**
     * 计算ThinkingView的最大高度
     */
    fun updateThinkingViewMaxHeight() {
        // Max height = root height - the ThinkingView's top within the root - a bottom reserve.
        // With a 2000 px root, the panel 400 px below the root top, 48 px of padding and a 48 px
        // navigation inset, the result is 2000 - 400 - 48 = 1552. A negative result clamps to 0.
        if (isFinishing || isDestroyed) return
        try {
            // ThinkingView计算最大高度前先收起
            if (mDatabind.thinkingView.isExpanded()) {
                // When the panel is expanded, a visible ask area is hidden and marked pending. The
                // panel itself is not collapsed here.
                syncBottomAskVisibility(false)
            }
            val rootH = mDatabind.layoutSolveRoot.height  // ✅ 父容器总高度
            // A root that is not yet measured retries on the next frame through reloadAnswers,
            // which calls back into this method, until the height is positive.
            if (rootH <= 0) {
                LogUtils.debugInfo("v9Tag", "parentView高度无效，延迟计算")
                mDatabind.thinkingView.post {
                    reloadAnswers(this)
                }
                return
            }
            // ThinkingView左上角在window中的位置
            val screenLoc = IntArray(2)
            mDatabind.thinkingView.getLocationInWindow(screenLoc)
            // ThinkingView左上角相对parent顶部的距离
            val parentLoc = IntArray(2)
            mDatabind.layoutSolveRoot.getLocationInWindow(parentLoc)
            val parentTopY = screenLoc[1] - parentLoc[1]
            // The reserve is the larger of two values: the root's bottom padding, which
            // applyWindowInsets sets to the navigation bar or keyboard height, and the navigation
            // inset alone.
            val bottomInset = maxOf(
                mDatabind.layoutSolveRoot.paddingBottom,
                minBottomInset
            )
            // ✅ 最大高度 = 父容器总高度 - ThinkingView到parent顶部的距离 - 底部保留高度
            val maxH = (rootH - parentTopY - bottomInset).coerceAtLeast(0)

            mDatabind.thinkingView.initThinkData(maxH)
            LogUtils.debugInfo("v9Tag", "计算ThinkingView最大高度: rootH=$rootH, thinkingStartY=$parentTopY, bottomInset=$bottomInset, maxHeight=$maxH")
        } catch (e: Exception) {
            LogUtils.debugInfo("v9Tag", "计算ThinkingView最大Height失败: ${e.message}")
        }
    }

    companion object {
        const val V9_HEIGHT_TAG = "v9Height"
        const val V9_TAG = "v9Tag"

        /** 停留时长仅对扫描进入的页面上报 */
        fun checkFeatureEnabled(activity: SolveyStreamDetailActivityV9): Boolean = activity.mViewModel.fromScan

        @JvmField
        val HEIGHT_THRESHOLD = 600.dp

        fun createRenderMonitor(activity: SolveyStreamDetailActivityV9): SolveRenderMonitoringCoordinator {
            // Scoped to the activity's ViewModelStore, so repeated calls return the same
            // coordinator.
            return ViewModelProvider(activity).get(SolveRenderMonitoringCoordinator::class.java)
        }

        /**
         * The preference store named by this id; it backs solvePreferences.
         */
        fun createSolvePreferences(): MMKVGlobalPreferences {
            return Preferences.getPreference(MMKVGlobalPreferences::class.java, "mmkvSolveId")
        }

        /**
         * The result code is ignored, and the live plus flag decides. If this activity showed the
         * no-ads overlay, a plus user is unlocked and everyone else stays locked. Otherwise the
         * overlay is hidden for everyone, and a non-plus user outside the no-ads experiment gets
         * the watch-ad dialog.
         */
        fun handleActivityResult(
            activity: SolveyStreamDetailActivityV9,
            result: ActivityResult
        ) {
            val isVip = CacheUtil.isPlusUser()

            if (activity.occlusionNoAdsShown) {
                if (isVip) {
                    // VIP：直接解锁
                    activity.occlusionNoAdsShown = false
                    activity.setLayoutAnswerOcclusion(false)
                }
                // 非VIP：不移除遮罩
                return
            }

            activity.setLayoutAnswerOcclusion(false)

            // 非VIP且非无广告实验时，展示看广告弹窗
            if (!isVip && !AdGate.isNoAdsExperiment()) {
                activity.showFreeUserWatchAdDialog()
            }
        }

        /**
         * Used by updateThinkingViewMaxHeight for its next-frame retry.
         */
        fun reloadAnswers(activity: SolveyStreamDetailActivityV9) = activity.refreshThinkingViewMaxHeight(activity)
        fun onVipStateChanged(activity: SolveyStreamDetailActivityV9, vip: Boolean) = activity.onVipStateChanged(vip)
        fun showPhotoViewerAt(activity: SolveyStreamDetailActivityV9, index: Int) = activity.showPhotoViewer(index)
        /**
         * visible false means parsing has started, and true means it has ended. On start, an
         * already set currentModelId is kept; otherwise it is taken from selectedModelIndex when
         * that is in range. For example, index 1 with options [Fennevan, GPT] gives GPT. On end,
         * currentModelId is cleared. The selection and the language button are then re-synced.
         */
        fun onReAnswerVisibilityChanged(activity: SolveyStreamDetailActivityV9, visible: Boolean) {
            if (activity.isFinishing || activity.isDestroyed) return
            LogUtils.debugInfo("v9Tag", "收到 HIDE_RE_ANSWER 事件：visible=$visible")
            activity.isParsing = !visible
            if (!visible) {
                if (activity.currentModelId == null) {
                    val multiModelOptions = activity.multiModelOptions
                    if (activity.selectedModelIndex < multiModelOptions.size) {
                        activity.currentModelId = activity.multiModelOptions[activity.selectedModelIndex].id
                        LogUtils.debugInfo("v9Tag", "解析开始，设置currentSolvingModel: ${activity.currentModelId}")
                    }
                }
            } else {
                activity.currentModelId = null
            }
            activity.selectCurrentModel()
            activity.syncLanguageButtonEnabled()
            // The feedback buttons are refreshed only while the ask area is visible.
            if (activity.mDatabind.layoutSendAsk.visibility == View.VISIBLE) {
                activity.updateFeedbackButtons()
            }
        }

        private const val TAG = "v9Tag"

        /**
         * 启动解答详情页（V9多答案 - ViewPager2版本）
         * @param context 上下文
         * @param questionId 题目ID
         * @param answerId 答案ID
         * @param imagePath 图片路径（可选）
         * @param fromScan 是否从扫码页跳转过来（默认为 false）
         * @param isMultipleMode 是否为多题模式（可选）
         */
        fun launch(
            context: Context, 
            questionId: String, 
            answerId: String, 
            imagePath: String? = null, 
            fromScan: Boolean = false,
            isMultipleMode: Boolean? = null
        ) {
            // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this page. A null imagePath
            // or isMultipleMode is left out, so initView treats it as absent rather than as empty
            // or false.
            val intent = Intent(context, SolveyStreamDetailActivityV9::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("questionId", questionId)
                putExtra("answerId", answerId)
                imagePath?.let { putExtra("imagePath", it) }
                putExtra("fromScan", fromScan)
                isMultipleMode?.let { 
                    putExtra("isMultipleMode", it)
                }
            }
            context.startActivity(intent)
        }
        
        /**
         * 从history入口打开解答详情页（V9多答案 - ViewPager2版本）
         * @param context 上下文
         * @param questionId 题目ID
         */
        fun launchFromHistory(context: Context, questionId: String) {
            // No answer id or image path is passed, so initView sees from=history and looks the
            // photo up in the database.
            val intent = Intent(context, SolveyStreamDetailActivityV9::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("questionId", questionId)
                putExtra("from", "history")
            }
            context.startActivity(intent)
        }

    }
}
