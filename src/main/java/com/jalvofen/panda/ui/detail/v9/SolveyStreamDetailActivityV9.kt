package com.jalvofen.panda.ui.detail.v9

import android.app.Activity
import android.content.Intent
import android.opengl.GLSurfaceView
import android.view.View
import android.view.ViewTreeObserver
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.Utils
import com.google.android.material.appbar.AppBarLayout
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.libbaseimpl.ext.dp
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.ad.AdGate
import com.jalvofen.panda.app.service.SolvedProblemStatus
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.LanguageUtil
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.data.repository.local.AnswerAttemptRepository
import com.jalvofen.panda.data.repository.local.SolveyRepository
import com.jalvofen.panda.databinding.ActivitySolveyStreamDetailV9Binding
import com.jalvofen.panda.preference.MMKVGlobalPreferences
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.ui.detail.SolveDetailHelper
import com.jalvofen.panda.ui.detail.v9.monitor.SolveRenderMonitoringCoordinator
import com.jalvofen.panda.ui.dialog.FreeUserWatchAdDialog
import com.jalvofen.panda.ui.dialog.SolveLanguageDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SolveyStreamDetailActivityV9 :
    BaseActivity<SolveDetailV9ViewModel, ActivitySolveyStreamDetailV9Binding>(),
    SolveDetailHelper {
    private var pageShowFinalTime: Long? = null
    private var glSurfaceView: GLSurfaceView? = null
    private var freeUserWatchAdDialog: FreeUserWatchAdDialog? = null
    private var vipBuyObserver: Observer<Boolean>? = null
    private var vipStateObserver: Observer<Boolean>? = null
    private var layoutInitialized = false
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var pendingRunnable: Runnable? = null
    private var answersPagerAdapter: AnswersPagerAdapterV9? = null
    private var touchDownX = 0f
    private var touchDownY = 0f
    private var isTouchMoving = false
    private var appBarLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var lastVerticalOffset = 0
    private var offsetChangedListener: AppBarLayout.OnOffsetChangedListener? = null
    private var scrollRunnable: Runnable? = null
    private var initialAnswerId: String? = null

    private var answerIds: List<String>? = null
    private var pageChangeCallback: androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback? =
        null
    private var currentAnswerId: String? = null
    private var isMultiModelMode = false
    private lateinit var multiModelOptions: List<ModelOption>
    private var selectedModelIndex = 0
    private var currentModelId: String? = null
    private var isSwitchingModel = false
    private var modelSelectorPopup: SolveModelSelectorPopup? = null
    private var pendingModelOption: ModelOption? = null

    // ========== 答案遮屏（US版）==========
    private var answerOcclusionVisible = false
    // 遮屏广告是否已展示（用于判断用户从广告返回后应直接放行）
    private var occlusionNoAdsShown = false

    /**
     * Volatile so that a write from one thread is visible to reads on other threads.
     */
    @Volatile
    private var streamingAnswerId: String? = null
    private var isStreaming = false
    private var layoutChangeListener: View.OnLayoutChangeListener? = null
    private var backgroundTime = 0L
    private var foregroundTime = 0L

    private val viewModelV3 by lazy { getViewModelV3() }

    private val renderMonitor by lazy { createRenderMonitor(this) }

    /**
     * Captured once when the activity is constructed and not refreshed here.
     */
    private var isVip: Boolean = CacheUtil.isPlusUser()

    private val pendingAnswerIds = mutableSetOf<String>()

    private val isUS = App.qsViewModel.isUS()

    private val solvePreferences by lazy { createSolvePreferences() }

    private val isFeatureEnabled by lazy { checkFeatureEnabled(this) }

    /**
     * This is the start point for the total stay time in uploadStayTime.
     */
    private val createTime = System.currentTimeMillis()

    // 记录切到后台和回到前台的时间，用于扣除停留时长中的后台时间
    private val appBackListener = object : Utils.OnAppStatusChangedListener {
        override fun onBackground(activity: Activity) {
            backgroundTime = System.currentTimeMillis()
        }

        override fun onForeground(activity: Activity) {
            foregroundTime = System.currentTimeMillis()
        }
    }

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
        if (isStayTimeEnabled()) {
            val now = System.currentTimeMillis()
            // Only the most recent background/foreground pair is deducted. For example, background
            // at 10_000 and foreground at 25_000 removes 15_000 ms. If the app is still in the
            // background (backgroundTime > foregroundTime), the value clamps to 0 and nothing is
            // deducted.
            val backgroundDuration = (foregroundTime - backgroundTime).coerceAtLeast(0L)
            val stayTime = now - createTime - backgroundDuration
            val shownTime = pageShowFinalTime
            val contentStayTime = if (shownTime != null) {
                val foreground = foregroundTime
                // The offset is the time from content shown to the last return to foreground, and
                // it is 0 if the app never went to the background. With shown at 5_000, foreground
                // at 20_000 and now at 30_000, the result is 30_000 - 5_000 - 15_000 = 10_000. A
                // foreground time earlier than shownTime gives a negative offset, which is clamped
                // to 0.
                val offset = if (foreground != 0L) (foreground - shownTime).toInt() else 0
                now - shownTime - offset.coerceAtLeast(0)
            } else {
                -1L
            }
            getResolveDetailViewModel().uploadStayTime(stayTime, contentStayTime)
        }
    }

    private fun handleLanguageButtonClick() {
        val answerId = resolveCurrentAnswerId()
        // With no resolvable answer, no popups are dismissed and no dialog opens.
        if (answerId.isNullOrEmpty()) return
        dismissPopups()
        lifecycleScope.launch {
            val currentLanguage = mViewModel.getCurrentSolveLanguage(answerId)
            // The language lookup suspends, so the activity may have finished by now. Showing a
            // dialog then would fail.
            if (!isFinishing && !isDestroyed) {
                val dialog = SolveLanguageDialog.newInstance(currentLanguage)
                dialog.setOnLanguageSelectedListener { languageCode ->
                    handleLanguageSwitch(answerId, languageCode)
                }
                dialog.show(supportFragmentManager, "SolveLanguageDialog")
            }
        }
    }

    fun handleLanguageSwitch(currentAnswerId: String, newLanguageCode: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // With no questionId the switch ends silently, and nothing is logged or reported.
                val questionId = mViewModel.questionId ?: return@launch
                val dao = AppDatabase.getDatabase().answerAttemptDao()
                val attempt = dao.getByAnswerId(currentAnswerId)
                if (attempt == null) {
                    LogUtils.debugInfo("v9Tag", "切换语言失败：找不到当前答案 attempt")
                    return@launch
                }
                val attemptNo = attempt.attemptNo
                // 失败的答案沿用其来源答案
                val fromAnswerId = attempt.fromAnswerId
                val sourceAnswerId =
                    if (attempt.status != SolvedProblemStatus.SUCCESS.value && !fromAnswerId.isNullOrEmpty()) {
                        fromAnswerId
                    } else {
                        attempt.answerId
                    }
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
                // The preferred language is saved only when this value is exactly 3. The default
                // -2 covers a missing key.
                if (Preferences.global.getInt("localizationSolveTransTest", -2) == 3) {
                    LanguageUtil.savePreferredSolveLanguage(newLanguageCode)
                }
                try {
                    val repository = AnswerAttemptRepository(dao)
                    // The current attempt is deleted before the replacement is created with the
                    // same attemptNo, so the new language takes over that attempt slot instead of
                    // adding one.
                    repository.deleteByAnswerId(currentAnswerId)
                    val newAttempt = repository.createAttempt(
                        questionId, questionType, attemptNo, sourceAnswerId, displayModel, newLanguageCode
                    )
                    val problem = SolveyRepository(AppDatabase.getDatabase().solvedProblemDao())
                        .getByQuestionId(questionId)
                    // With no stored problem row, "legacy_v4" is used as the render protocol.
                    val renderProtocol = problem?.questionRenderProtocol ?: "legacy_v4"
                    // The database work stays on IO, and only the view update moves to the main
                    // thread.
                    withContext(Dispatchers.Main) {
                        onLanguageSwitched(
                            questionId, newAttempt, attemptNo, displayModel, renderProtocol,
                            sourceAnswerId, problem, newLanguageCode, currentAnswerId
                        )
                    }
                } catch (e: Exception) {
                    LogUtils.debugInfo("v9Tag", "切换语言失败: " + e.message)
                    e.printStackTrace()
                    // The rethrow sends the error to the outer catch, which logs it a second time
                    // and swallows it. A failed switch therefore never cancels lifecycleScope or
                    // crashes.
                    throw e
                }
            } catch (e: Exception) {
                LogUtils.debugInfo("v9Tag", "切换语言失败: " + e.message)
                e.printStackTrace()
            }
        }
    }

    companion object {
        const val V9_HEIGHT_TAG = "v9Height"
        const val V9_TAG = "v9Tag"

        @JvmField
        val HEIGHT_THRESHOLD = 600.dp

        fun createRenderMonitor(activity: SolveyStreamDetailActivityV9): SolveRenderMonitoringCoordinator {
            // The coordinator is scoped to this activity's ViewModelStore, so it survives
            // configuration changes.
            return ViewModelProvider(activity).get(SolveRenderMonitoringCoordinator::class.java)
        }

        fun createSolvePreferences(): MMKVGlobalPreferences {
            return Preferences.getPreference(MMKVGlobalPreferences::class.java, "mmkvSolveId")
        }

        fun handleActivityResult(
            activity: SolveyStreamDetailActivityV9,
            result: ActivityResult
        ) {
            // VIP state is read fresh here, because the activity's isVip field was captured at
            // construction and may be stale after a purchase.
            val isVip = CacheUtil.isPlusUser()

            // After the occlusion ad has been shown, the mask is removed only for VIP. The flag is
            // cleared only in that case, so a non-VIP user keeps hitting this branch on every
            // later result.
            if (activity.occlusionNoAdsShown) {
                if (isVip) {
                    // VIP：直接解锁
                    activity.occlusionNoAdsShown = false
                    activity.setLayoutAnswerOcclusion(false)
                }
                // 非VIP：不移除遮罩
                return
            }

            // Without a shown occlusion ad, the mask is always removed before the ad dialog check.
            activity.setLayoutAnswerOcclusion(false)

            // 非VIP且非无广告实验时，展示看广告弹窗
            if (!isVip && !AdGate.isNoAdsExperiment()) {
                activity.showFreeUserWatchAdDialog()
            }
        }
    }

}
