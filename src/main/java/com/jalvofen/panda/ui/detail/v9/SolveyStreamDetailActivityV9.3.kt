package com.jalvofen.panda.ui.detail.v9

import android.app.ActivityManager
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.graphics.toColorInt
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.libbaseimpl.ext.getDp
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.ad.ADShowRejectReason
import com.jalvofen.panda.app.util.AppearanceManager
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.NotchModeUtil
import com.jalvofen.panda.app.util.ThirdPartyModelUsageTracker
import com.jalvofen.panda.config.FirebaseConfigManager
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.databinding.ActivitySolveyStreamDetailV9Binding
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.ui.detail.SolveDetailHelper
import com.jalvofen.panda.ui.dialog.FreeUserWatchAdDialog
import com.jalvofen.panda.ui.dialog.ReAnswerDialog
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import kotlin.math.max
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class SolveyStreamDetailActivityV9 : BaseActivity<SolveDetailV9ViewModel, ActivitySolveyStreamDetailV9Binding>(), SolveDetailHelper {

    /** GLSurfaceView 用于检测最大支持的 Canvas 高度 */
    private var glSurfaceView: GLSurfaceView? = null

    private var watchAdDialog: FreeUserWatchAdDialog? = null

    /** 是否正在等待布局稳定 */
    private var layoutListenerPending = false

    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /** 布局稳定超时任务 */
    private var pendingRunnable: Runnable? = null

    /** 导航栏底部 inset */
    private var minBottomInset = 0

    // ==================== 图片相关 ====================
    private var currentImagePath: String? = null

    private var answerIds: List<String>? = null

    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    private lateinit var multiModelOptions: List<ModelOption>

    private var selectedModelIndex = 0

    private var modelSelectorPopup: SolveModelSelectorPopup? = null

    private var isVip = false

    /** 获取 Solve ViewModel V3（直接通过 App 访问） */
    private val solveViewModelV3 by lazy { App.solveVMV3 }

    /** 是否需要显示答案遮罩 */
    private val shouldShowAnswerOcclusion: Boolean by lazy {
        // This is evaluated once, on first access: at least 3 unique questions, and the occlusion
        // flag not yet set. Changes made later in the same screen are not seen.
        CacheUtil.getGlobalUniqueQuestionCount() >= 3 && !getPreferences().getBoolean("isShowAnswerOcclusion", false)
    }

    /**
     * 记录日志
     */
    private fun recordLog() {
        mViewModel.recordLog()
    }

    private fun onLanguageSwitchClick(v: SolveyStreamDetailActivityV9, view: View) {
        v.handleLanguageSwitchClick()
    }

    /**
     * 初始化语言切换按钮
     *
     * 订阅 ViewModel 的按钮状态流统一管理按钮状态
     */
    private fun initLanguageSwitchButton() {
        val layoutLanguageSwitch = mDatabind.layoutLanguageSwitch
        // 订阅 ViewModel 的按钮状态流
        lifecycleScope.launch {
            mViewModel.languageButtonState.collect { state ->
                updateLanguageButtonUI(this@SolveyStreamDetailActivityV9, state)
            }
        }

        // 点击事件
        layoutLanguageSwitch.root.setOnClickListener { view: View -> onLanguageSwitchClick(this, view) }

        // 初始化一次按钮状态
        mViewModel.initLanguageButtonState(getCurrentAnswerId())
    }

    /**
     * 更新语言切换按钮 UI - 根据状态自动切换显示
     *
     * @param state 当前按钮状态
     */
    private fun updateLanguageButtonUI(v: SolveyStreamDetailActivityV9, state: LanguageButtonState) {
        val layoutLanguageSwitch = v.mDatabind.layoutLanguageSwitch
        val root = layoutLanguageSwitch.root
        val btnText = layoutLanguageSwitch.tvLabel
        val ivArrow = layoutLanguageSwitch.ivArrow
        val loading = layoutLanguageSwitch.progressBar
        val ivLogo = layoutLanguageSwitch.ivLogo
        val minWidth = v.resources.getDimensionPixelSize(R.dimen.translation_button_min_width)
        // The minimum width only ever grows here, to at least the dimension value, and is never
        // reduced.
        root.minimumWidth = max(root.minimumWidth.toDouble(), minWidth.toDouble()).toInt()

        // Each branch sets only some child views. For example, Loading leaves the label text, the
        // text colour and ivLogo as the previous state left them, and Hidden touches only the
        // root.
        when (state) {
            is LanguageButtonState.Hidden -> {
                root.visibility = View.GONE
            }

            is LanguageButtonState.Loading -> {
                root.visibility = View.VISIBLE
                btnText.visibility = View.GONE
                ivArrow.visibility = View.GONE
                loading.visibility = View.VISIBLE
            }

            is LanguageButtonState.Error -> {
                root.visibility = View.VISIBLE
                btnText.visibility = View.VISIBLE
                ivArrow.visibility = View.VISIBLE
                loading.visibility = View.GONE
                btnText.text = state.message
                btnText.setTextColor("#FF4D4F".toColorInt())
            }

            is LanguageButtonState.ShowOriginal -> {
                root.visibility = View.VISIBLE
                btnText.visibility = View.VISIBLE
                ivArrow.visibility = View.VISIBLE
                loading.visibility = View.GONE
                ivLogo.visibility = View.GONE
                btnText.text = state.message
                btnText.setTextColor("#1677FF".toColorInt())
            }

            is LanguageButtonState.ShowImage -> {
                root.visibility = View.VISIBLE
                btnText.visibility = View.VISIBLE
                ivArrow.visibility = View.VISIBLE
                loading.visibility = View.GONE
                ivLogo.visibility = View.GONE
                btnText.text = state.message
                btnText.setTextColor("#1677FF".toColorInt())
            }

            is LanguageButtonState.ShowEnglish -> {
                root.visibility = View.VISIBLE
                btnText.visibility = View.VISIBLE
                ivArrow.visibility = View.VISIBLE
                loading.visibility = View.GONE
                ivLogo.visibility = View.GONE
                btnText.text = state.message
                btnText.setTextColor("#1677FF".toColorInt())
            }
        }
    }

    /** 插屏广告因频控被拒绝展示：上报后关闭页面 */
    fun onInterstitialShowRejected(params: MutableMap<String, Any>, v: SolveyStreamDetailActivityV9) {
        // The caller's map is changed in place before it is logged.
        params["Reject_Reason"] = ADShowRejectReason.Freq_30s.value
        FirebaseLogger.logEvent("Intmode_Int_Show_Reject", params)
        LogUtils.debugInfo("InterstitialAd", "解题返回 onAdFailedOfReject 广告被拒绝")
        v.finish()
    }

    private fun showFreeUserWatchAdDialog() {
        watchAdDialog = FreeUserWatchAdDialog.newInstance(onRecord = {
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
        // The remote switch is honoured only above Android 10; on Android 10 and below the probe
        // runs whatever the flag says.
        if (FirebaseConfigManager.getBoolean("isDisGLMaxHeight") && isEnableCheckGl) return

        // 获取失败时使用的默认值
        val maxSize = if (isEnableCheckGl) 16300 else 8100
        // -1 means no size stored yet. Once any value is stored, even a fallback, later calls skip
        // the probe entirely.
        if (Preferences.global.getInt("gl_max_size", -1) == -1) {
            try {
                val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
                val configurationInfo = activityManager.deviceConfigurationInfo
                // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is
                // OpenGL ES 2.0.
                val supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000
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
            val surfaceView = GLSurfaceView(this)
            surfaceView.setEGLContextClientVersion(2)

            surfaceView.setRenderer(object : GLSurfaceView.Renderer {
                override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
                    try {
                        val values = IntArray(1)
                        // GL queries need a current context, which exists only on the GL thread
                        // inside this callback. The result is then handed to the UI thread.
                        android.opengl.GLES20.glGetIntegerv(android.opengl.GLES20.GL_MAX_TEXTURE_SIZE, values, 0)
                        var maxHeight = values[0]
                        runOnUiThread {
                            // 未取到有效值时使用默认值
                            if (maxHeight <= 0) {
                                maxHeight = maxSize
                            }
                            Preferences.global.putInt("gl_max_size", maxHeight)
                            LogUtils.debugInfo("TeXView", "maxHeight:$maxHeight")

                            // The probe view has done its job after one reading, so it is detached
                            // and paused here.
                            glSurfaceView?.let { view ->
                                mDatabind.solveRootView.removeView(view)
                                view.onPause()
                                view.destroyDrawingCache()
                            }
                        }
                    } catch (e: Exception) {
                        // The fallback is stored here so that the probe is not retried on every
                        // launch after a failure.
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
            // The surface is created only once the view is attached. A 1x1 size keeps it
            // effectively invisible.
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
        val params = mapOf("state" to (if (v.isVip) "Subscribed" else "Unsubscribed"),
            "modelName" to modelOption.id,
            "isTryModel" to v.isPlusUser())

        FirebaseLogger.logEvent("Switch_Model_Solve_Click", params)
        // 切换成功后关闭弹窗
        if (v.switchToModel(modelOption, "switch_model", false)) {
            v.modelSelectorPopup?.dismiss()
        }
    }

    private fun onModelSelectorDismissed(v: SolveyStreamDetailActivityV9) {
        v.setModelSelectorExpanded(false)

        // 确保 popup 引用被清理
        v.modelSelectorPopup = null
    }

    // ==================== 状态栏适配 ====================
    private fun initStatusBar() {
        try {
            // Bottom padding takes the larger of the navigation bar and keyboard insets. With a 48
            // px bar and a 300 px keyboard it is 300. minBottomInset keeps only the bar inset. The
            // insets are returned unconsumed, so child views still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(mDatabind.layoutSolveRoot) { view, insets ->
                applyWindowInsets(this, view, insets)
            }
            // Without this request the listener would wait for the next inset change instead of
            // applying the current one.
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
        ReAnswerDialog.newInstance(selectedModelId = multiModelOptions.getOrNull(selectedModelIndex)?.id ?: MoreAIType.Fennevan.value,
            questionId = mViewModel.questionId ?: "",
            isMultiModelEnabled = multiModelOptions.any { it.id == MoreAIType.MultiModel.value },
            onModelSelected = { modelId: String ->
                onReAnswerModelSelected(modelId = modelId)
            }).show(supportFragmentManager, "ReAnswerDialog")
    }

    fun refreshThinkingViewMaxHeight(v: SolveyStreamDetailActivityV9) {
        v.updateThinkingViewMaxHeight()
    }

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
        val toast = ToastUtils()
        toast.setGravity(Gravity.CENTER, -1, -1)
        // The toast mode is the opposite of the app appearance, so it stands out against the
        // background.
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

        val currentRootHeight = v.mDatabind.solveRootView.height
        val imageHeight = if (v.mDatabind.layoutImage.isVisible) v.mDatabind.layoutImage.height else 0

        // The IntRefs keep their values between global-layout callbacks. Any height change, or a
        // height of zero or less, records the new height and restarts the count. For example, with
        // a threshold of 3 and heights 0, 800, 800, 800, 800, the first 800 only records the
        // height, and the final step runs on the fifth callback.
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
        // The count keeps rising while a visible image is still unmeasured. The step then fires on
        // the first callback after the image gets a positive height.
        if (stableCount.element < STABLE_THRESHOLD || !imageMeasuredOrDisabled || v.isFinishing || v.isDestroyed) {
            return
        }

        // 稳定达到阈值且布局已准备好：移除监听器和超时任务，执行最终计算
        v.layoutListener?.let {
            v.mDatabind.solveRootView.viewTreeObserver.removeOnGlobalLayoutListener(it)
        }
        v.pendingRunnable?.let {
            v.mBaseHandler.removeCallbacks(it)
        }
        v.layoutListener = null
        v.pendingRunnable = null
        v.layoutListenerPending = false
        v.showOcclusionWhenReady()
        LogUtils.debugInfo("v9Tag", "布局稳定，计算ThinkingView最大高度: rootHeight=$currentRootHeight, imageHeight=$imageHeight")
    }

    /** 检查是否从扫描进入解题结果页 */
    private fun isFromScan(): Boolean = mViewModel.fromScan

    /** 布局稳定超时兜底：无论是否达到稳定条件都执行最终计算 */
    fun onLayoutStableTimeout(v: SolveyStreamDetailActivityV9) {

        // The pending flag is cleared by the stable path, so a late timeout does nothing.
        // Otherwise the final step runs without reaching the threshold.
        if (!v.layoutListenerPending || v.isFinishing || v.isDestroyed) return
        v.layoutListener?.let {
            // A detached view does not hand back the observer the listener was added to, so
            // removal is tried only while attached.
            if (v.mDatabind.solveRootView.isAttachedToWindow) {
                v.mDatabind.solveRootView.viewTreeObserver.removeOnGlobalLayoutListener(it)
            }
        }
        v.layoutListener = null
        v.layoutListenerPending = false
        if (!v.isFinishing && !v.isDestroyed) {
            v.showOcclusionWhenReady()
        }
        LogUtils.debugInfo("v9Tag", "布局稳定超时，强制计算ThinkingView最大高度")
    }

    /** 按多模型展示顺序过滤答案数据 */
    private fun filterAnswersByModelOrder(attemptDataList: List<AnswerFragmentDataV9>): MutableList<AnswerFragmentDataV9> {
        val filtered: MutableList<AnswerFragmentDataV9> = ArrayList<AnswerFragmentDataV9>()
        // The result follows the order of multiModelOptions, not the order of the input. Answers
        // with no matching option are dropped, and only the first answer per model is kept.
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
}
