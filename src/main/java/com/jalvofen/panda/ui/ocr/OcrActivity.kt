/*
 * Runs the photo-question flow. It takes an original image path and a crop path, then either shows
 * the given crop or lets the user crop in OcrUCropView. The crop is sent through a chain of
 * view-model requests, and createObserver handles each LiveData result: scan, then completeness
 * check, then an optional class pick, then the answer. initView must store oPath, cPath, fromScan
 * and isMultipleMode on mViewModel before any request, because every later step reads them there.
 * A main-thread handler holds a timeout and a finish runnable, and buyStatus and upgradePopupShown
 * carry purchase state between the upgrade popup callbacks and onResume. Each path through the
 * flow ends in openSolveDetail or finish.
 */
package com.jalvofen.panda.ui.ocr

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.callbacks.onCancel
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.callbacks.onShow
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.libbase.ext.view.gone
import com.jalvofen.libbase.ext.view.visibleOrGone
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.analytics.SNAnalytics
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.ad.ADShowRejectReason
import com.jalvofen.panda.app.ad.AdPosition
import com.jalvofen.panda.app.ad.AdType
import com.jalvofen.panda.app.ad.OcrAdExperimentHelper
import com.jalvofen.panda.app.ad.SolveBackAdHelper
import com.jalvofen.panda.app.ad.manager.AdCallbacks
import com.jalvofen.panda.app.manager.LoginInFrom
import com.jalvofen.panda.app.manager.LoginManager
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.CaptureBitmapUtil
import com.jalvofen.panda.app.util.LanguageUtil
import com.jalvofen.panda.app.util.MathJaxUtil
import com.jalvofen.panda.app.util.ThirdPartyModelUsageTracker
import com.jalvofen.panda.config.StreamConfig
import com.jalvofen.panda.data.model.bean.JPushMessageBean
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.databinding.ActivityOcrBinding
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.ui.detail.SolveyStreamDetailActivityV2
import com.jalvofen.panda.ui.ocr.OcrViewModel.CheckState
import com.jalvofen.panda.ui.ocr.OcrViewModel.Status
import com.jalvofen.panda.ui.view.OcrUCropView
import com.jalvofen.panda.ui.vip.UpgradePopupManager
import com.jalvofen.panda.ui.vip.VipBuyMoreAIActivity
import com.jalvofen.panda.user.manager.UserManager

import java.io.File
import java.util.LinkedHashMap
import java.util.UUID

/**
 * Holds the view references bound in initView and the animators that are cancelled when results
 * arrive and in onDestroy. It also holds the flags shared between the upgrade popup callbacks and
 * onResume.
 */
class OcrActivity : BaseActivity<OcrViewModel, ActivityOcrBinding>() {

    companion object {
        /**
         * Starts the page only for a signed-in user; with no user info it opens the login page and
         * returns without starting anything. cropRect is sent as a four-float array in left, top,
         * right, bottom order, so RectF(10, 20, 310, 220) becomes [10, 20, 310, 220], and initView
         * rebuilds it in scan mode.
         */
        fun launch(
            context: Context,
            oPath: String,
            cPath: String,
            scan: Boolean,
            cropRect: RectF? = null,
            isMultipleMode: Boolean? = null
        ) {
            if (UserManager.userInfo == null) {
                LoginManager.jumpToLoginPage(0, LoginInFrom.HOME)
                return
            }
            LogUtils.debugInfo("OcrActivity oPath:$oPath,cPath:$cPath,isMultipleMode:$isMultipleMode")
            val intent = Intent(context, OcrActivity::class.java)
            intent.putExtra("oPath", oPath)
            intent.putExtra("cPath", cPath)
            intent.putExtra("fromScan", scan)
            // 传递 isMultipleMode（如果提供了）
            isMultipleMode?.let {
                // Added only when non-null, so initView can tell an absent flag (hasExtra false,
                // restored as null) from an explicit false.
                intent.putExtra("isMultipleMode", it)
            }
            cropRect?.let { rect ->
                intent.putExtra(
                    "cropRect",
                    floatArrayOf(rect.left, rect.top, rect.right, rect.bottom)
                )
            }
            context.startActivity(intent)
        }
    }

    /**
     * Shows the crop image in the non-scan layout; its laid-out position and size set the scan
     * line's path and height.
     */
    lateinit var cImageView: ImageView
    /**
     * Kept so they can be cancelled when a result arrives and in onDestroy; startProgress creates
     * progressAnimator.
     */
    private var scanAnimator: ObjectAnimator? = null
    private var progressAnimator: ValueAnimator? = null
    private var textAnimator: ValueAnimator? = null

    /**
     * Set from the vip_buy_status event and read in two places: when the upgrade popup closes and
     * in onResume. Together these decide between trying an ad and opening the detail page
     * directly.
     */
    private var buyStatus: Boolean = false // 是否是 pro
    /**
     * True between the upgrade popup's show and dismiss callbacks, so onResume reacts only to a
     * purchase made while that popup was up.
     */
    private var upgradePopupShown: Boolean = false // 升级弹窗是否已显示过
    /**
     * Set by the popup's watch-ad button so the dismiss handler logs the close event only when the
     * user left without choosing it.
     */
    private var adSolveClicked: Boolean = false // 用户是否点击了 "Ad Solve" 按钮

    lateinit var oImageView: ImageView
    lateinit var scanView: ImageView

    // 记录开始时间
    private val startTime = System.currentTimeMillis()

    private val captureBitmapUtil by lazy { CaptureBitmapUtil() }
    /**
     * Main-thread handler that owns both delayed runnables, so cancelPendingCallbacks can remove
     * them together.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Built lazily once, so the instance posted by scheduleTimeout is the same one
     * cancelPendingCallbacks removes; removeCallbacks matches by identity. When it fires, it shows
     * the apology text and schedules finishRunnable 10 seconds later.
     */
    private val timeoutRunnable by lazy {
        Runnable {
            // 超时后显示提示信息
            val completeMsg = getString(R.string.i_m_sorry_it_seems_i_can_t)
            setTulinContext(completeMsg)

            // 10秒后自动finish
            handler.postDelayed(finishRunnable, 10000)
            val thinking = StringUtils.getString(R.string.analyzing)
            showLoading(thinking, false)
        }
    }

    /**
     * Held as a field so the same instance can be removed in cancelPendingCallbacks.
     */
    private val finishRunnable = Runnable { finish() }

    /**
     * 从图片文件中读取尺寸（避免 OOM）
     */
    private fun readImageSize(filePath: String): Pair<Int, Int> {
        // With inJustDecodeBounds, only the image header is parsed and no bitmap is returned;
        // outWidth and outHeight carry the pixel size. For example, a 1080x720 JPEG yields
        // Pair(1080, 720).
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true // 只读取图片尺寸，不加载到内存
        BitmapFactory.decodeFile(filePath, options)
        return Pair(options.outWidth, options.outHeight)
    }

    @JvmName("timeoutRunnable") // the lazy property's getter is getTimeoutRunnable on the JVM
    private fun getTimeoutRunnable(): Runnable {
        return timeoutRunnable
    }

    /**
     * Skips the request once the activity is finishing or when checkCPath rejects the current
     * cPath. Callers must therefore set mViewModel.cPath first, as onCropPathReady does.
     */
    private fun requestQuestionScan() {
        // 第二步: 验证 cPath 并发起 gt 请求
        if (!isFinishing && mViewModel.checkCPath()) {
            mViewModel.questionScan(mViewModel.cPath)
            // 显示 loading（仅 Android 扫描模式时显示）
            if (mViewModel.fromScan) {
                val thinking = StringUtils.getString(R.string.analyzing)
                showLoading(thinking, false)
            }
        }
    }


    /**
     * Wires the request chain. A successful scan triggers the completeness check; OK submits
     * directly, while FUZZY first loads a class list that opens the edit dialog, and a successful
     * answer state opens the loading panel. Each failure path stops the scan line and either shows
     * a dialog that finishes the page on close or, for INCOMPLETE and Error, leaves the page open.
     */
    override fun createObserver() {
        // 观察 gt 请求结果
        mViewModel.questionScanDataState.observe(this) { resultState ->
            if (resultState != null) {
                val oStatus = resultState.data
                // Any status other than SUCCESS, ORC_FAIL and ERROR falls to the generic failure
                // dialog.
                when (oStatus) {
                    Status.SUCCESS -> {
                        // 请求完整性检查
                        requestCompletenessCheck()
                        logSolveSuccess()
                    }
                    Status.ORC_FAIL -> {
                        dismissLoading()
                        scanAnimator?.cancel()
                        scanView.gone()
                        // Cancel and dismiss both finish the page, so closing this dialog in any
                        // way ends the activity; the positive button's own handler only logs an
                        // event.
                        val dialog = MaterialDialog(this@OcrActivity).apply {
                            message(R.string.no_valid_content)
                            positiveButton(R.string.retake_photo) {
                                FirebaseLogger.logEvent("Photograph_OCR_Fail_Retake")
                            }
                            onCancel {
                                finish()
                            }.onDismiss {
                                finish()
                            }
                            lifecycleOwner(this@OcrActivity)
                        }
                        dialog.show()
                        logPurchaseAttempt()
                    }
                    Status.ERROR -> {
                        dismissLoading()
                        // 网络异常
                        showNetworkFailDialog()
                    }
                    else -> {
                        // 识别失败
                        dismissLoading()
                        val dialog = MaterialDialog(this@OcrActivity).apply {
                            message(R.string.fennevan_fail)
                            onCancel {
                                finish()
                                finish()
                            }.onDismiss {
                                finish()
                                finish()
                            }
                            lifecycleOwner(this@OcrActivity)
                        }
                        dialog.show()
                    }
                }
            }
        }

        // 观察完整性检查结果
        mViewModel.checkCompleteResultState.observe(this) { checkState ->
            if (checkState != null) {
                when (checkState) {
                    CheckState.OK -> {
                        // 完整 -> 发起答案请求
                        FirebaseLogger.logEvent(
                            "QuestionComplete_CheckResult",
                            params = mapOf("status" to "complete")
                        )
                        submitQuestionAnswer(null)
                    }
                    // Fuzzy questions fetch a class list first. Its result arrives in
                    // moreQuestionFennevanClassState, which then opens the edit dialog.
                    CheckState.FUZZY -> {
                        // 题意模糊 -> 显示对话框
                        mViewModel.questionScanResult?.let {
                            mViewModel.moreQuestionFennevanClass(
                                it.questionText
                            )
                        }
                    }
                    // Stops the feedback but shows no dialog and does not finish, so the user
                    // stays on the page with no request pending.
                    CheckState.INCOMPLETE -> {
                        // 不完整
                        dismissLoading()
                        scanAnimator?.cancel()
                        scanView.gone()
                    }
                     // Unlike INCOMPLETE, this shows a retry toast; the page also stays open.
                     CheckState.Error -> {
                        // 网络异常
                        dismissLoading()
                        scanAnimator?.cancel()
                        scanView.gone()
                        ToastUtils.showShort(R.string.try_again)
                    }
                }
            }
        }

        // 观察 More Solvel Class 请求结果
        mViewModel.moreQuestionFennevanClassState.observe(this) { status ->
            dismissLoading()
            scanAnimator?.cancel()
            scanView.gone()
            // Only on success is the edit dialog shown; it reads questionScanResult and
            // moreQuestionFennevanClassArray. Any other status shows a failure dialog that closes
            // the page.
            if (status == Status.SUCCESS) {
                showEditDialog()
            } else {
                val dialog = MaterialDialog(this@OcrActivity).apply {
                    message(R.string.fennevan_fail)
                    onCancel {
                        finish()
                        finish()
                    }.onDismiss {
                        finish()
                        finish()
                    }
                    lifecycleOwner(this@OcrActivity)
                }
                dialog.show()
            }
        }

        // 观察 questionAnswer 逻辑
        mViewModel.questionAnwserState.observe(this) { qStatus ->
            dismissLoading()
            scanAnimator?.cancel()
            scanView.gone()
            // Success opens the in-page loading panel, with its progress bar and 300-second
            // timeout, rather than navigating away.
            if (qStatus == Status.SUCCESS) {
                showTulin()
            } else {
                val dialog = MaterialDialog(this@OcrActivity).apply {
                    message(R.string.fennevan_fail)
                    onCancel {
                        finish()
                        finish()
                    }.onDismiss {
                        finish()
                        finish()
                    }
                    lifecycleOwner(this@OcrActivity)
                }
                dialog.show()
            }
        }

        // 接收 push_tulin_key 消息，更新 tulin 内容
        LiveEventBus.get("push_tulin_key", JPushMessageBean::class.java)
            .observe(this) {
                // Each push replaces the panel text through the same animated setter used for the
                // welcome and timeout messages.
                setTulinContext(it.extras.content)
            }
        // 接收 push_solve_fail_key 消息，结束页面
        LiveEventBus.get("push_solve_fail_key", JPushMessageBean::class.java)
            .observe(this) {
                // Timers are cleared here only in non-stream mode before finishing; onDestroy
                // clears them again in either case.
                if (!StreamConfig.isUseStream) {
                    cancelPendingCallbacks()
                }
                finish()
            }

    }

    /**
     * Retry shows the loading dialog whatever fromScan is and resends the scan with the current
     * cPath, so the result comes back through questionScanDataState again. Back only closes this
     * dialog and leaves the page open.
     */
    fun showNetworkFailDialog() {
        val dialog = OcrFailDialog()
        val title = StringUtils.getString(R.string.disconnected)
        val msg = StringUtils.getString(R.string.you_are_currently_offline)
        val tip = StringUtils.getString(R.string.try_again)
        dialog.initData(
            title = title,
            content = msg,
            btnText = tip,
            showIcon = true
        )
        dialog.nextClick = {
            val thinking = StringUtils.getString(R.string.analyzing)
            showLoading(thinking, false)
            // 重新发起 ocr 请求
            mViewModel.questionScan(mViewModel.cPath)
            dialog.dismiss()
        }
        dialog.backClick = {
            dialog.dismiss()
        }
        dialog.show(supportFragmentManager, "ocrNetFailDialog")
    }

    /**
     * Shows the recognized question for confirmation: the bottom sheet renders questionText
     * through MathJaxUtil in a WebView and preselects the first class from the list. The user can
     * pick another class before submitting the chosen one to submitQuestionAnswer, and cancelling
     * the sheet finishes the page.
     */
    private fun showEditDialog() {
        scanAnimator?.cancel()
        scanView.gone()
        val scanResult = mViewModel.questionScanResult
        val mSolveyClassArray = mViewModel.moreQuestionFennevanClassArray
        val dialog = MaterialDialog(this@OcrActivity, BottomSheet(LayoutMode.WRAP_CONTENT)).apply {
            customView(R.layout.dialog_ocr_edit)
            onCancel {
                FirebaseLogger.logEvent("QuestionConfirm_Back")
                finish()
            }
            lifecycleOwner(this@OcrActivity)
        }
        dialog.show()
        // 自定义视图
        dialog.onShow {
            FirebaseLogger.logEvent("Question_ConfirmShow")
            val webView = it.getCustomView().findViewById<WebView>(R.id.webview)
            scanResult?.questionText?.let { questionText ->
                MathJaxUtil.loadHtmlToWebView(webView, this@OcrActivity, questionText)
            }

        }
        val customView = dialog.getCustomView()
        val textFuzzy = customView.findViewById<TextView>(R.id.text_fuzzy)
        // With a null or empty class list, the label keeps its layout text, and that text is what
        // btn_next submits.
        mSolveyClassArray?.run {
            if (mSolveyClassArray.isNotEmpty()) {
                textFuzzy.text = mSolveyClassArray[0]
            }
        }
        customView.findViewById<RelativeLayout>(R.id.btn_detail).setOnClickListener {
            FirebaseLogger.logEvent("QuestionConfirm_HowSolveClick")
            FirebaseLogger.logEvent("QuestionConfirm_QuestionClick")
            // The current label is passed as the selection so the list highlights it; picking a
            // row overwrites the label.
            showSolveyClassList(textFuzzy.text.toString()) {
                textFuzzy.text = it
            }
        }
        customView.findViewById<TextView>(R.id.btn_next).setOnClickListener {
            // Submit runs before dismiss; only cancel is wired to finish on this sheet, so
            // dismissing here keeps the page alive for the answer flow.
            submitQuestionAnswer(textFuzzy.text.toString())
            dialog.dismiss()
            FirebaseLogger.logEvent("Question_ConfirmSubmit")
            FirebaseLogger.logEvent("QuestionConfirm_Sumbit")
        }
    }

    /**
     * 校验裁剪文件存在后写入 mViewModel.cPath，并发起识别请求
     */
    private fun onCropPathReady(cropPath: String) {
        // A missing file shows a toast and returns, leaving the page open with no request sent.
        if (!FileUtils.isFileExists(cropPath)) {
            ToastUtils.showShort(R.string.fennevan_fail)
            return
        }
        mViewModel.cPath = cropPath
        // 发起 gt 请求（是否展示 loading 由 fromScan 决定）
        requestQuestionScan()
    }

    /**
     * Restores paths and flags from savedInstanceState first, then the intent, and stores them on
     * mViewModel before any request. Without oPath, the page finishes at once. fromScan picks the
     * layout: false shows the given crop and requests immediately, while true opens OcrUCropView
     * and requests only after the user confirms a crop.
     */
    override fun initView(savedInstanceState: Bundle?) {
        oImageView = mDatabind.bgView
        cImageView = mDatabind.cropView
        scanView = mDatabind.scanView

        // 数据初始化：优先从 savedInstanceState 恢复，否则从 intent 取值
        val oPathFromState = savedInstanceState?.getString("oPath")
        val oPathFromIntent = intent.getStringExtra("oPath")
        val oPath = oPathFromState ?: oPathFromIntent
        
        val cPathFromState = savedInstanceState?.getString("cPath")
        val cPathFromIntent = intent.getStringExtra("cPath")
        // A missing cPath becomes an empty string; in scan mode it is later replaced by the crop
        // output path.
        val cPath = cPathFromState ?: cPathFromIntent ?: ""
        // With a saved state present the intent value is ignored, and a state without the key
        // reads as false.
        val fromScan =
            savedInstanceState?.getBoolean("fromScan", false) ?: intent.getBooleanExtra("fromScan", false)
        // Three outcomes: the saved value, else the intent value, else null, which the later
        // checks compare with == true and so treat as not multiple.
        val isMultipleMode = if (savedInstanceState != null && savedInstanceState.containsKey("isMultipleMode")) {
            savedInstanceState.getBoolean("isMultipleMode")
        } else if (intent.hasExtra("isMultipleMode")) {
            intent.getBooleanExtra("isMultipleMode", false)
        } else {
            null
        }
        if (oPath.isNullOrEmpty()) {
            LogUtils.debugInfo("OcrActivity", "oPath is null or empty, finish activity")
            FirebaseLogger.logEvent("initNullError")
            finish()
            return
        } else {
            mViewModel.oPath = oPath
            mViewModel.cPath = cPath
            mViewModel.fromScan = fromScan
            mViewModel.isMultipleMode = isMultipleMode

            // 检查第1/N张限制
            checkMultiplePhotoLock()

            if (!mViewModel.fromScan) {
                // 不走裁剪：直接使用传入的裁剪图
                mDatabind.ocrCropView.isVisible = false
                mDatabind.groupOldOcr.isVisible = true
                // When both paths are equal, the crop is the original itself, so the background
                // load is skipped.
                if (mViewModel.oPath != mViewModel.cPath) {
                    Glide.with(this)
                        .load(File(mViewModel.oPath))
                        .into(oImageView)
                }
                // 加载裁剪图并按图片尺寸设置大小
                val (cropWidth, cropHeight) = readImageSize(mViewModel.cPath)
                // Sizes the view to the crop's raw pixel dimensions, so an 800x600 file makes the
                // ImageView 800 by 600 px regardless of screen density.
                cImageView.layoutParams.width = cropWidth
                cImageView.layoutParams.height = cropHeight
                Glide.with(this)
                    .load(File(mViewModel.cPath))
                    .into(cImageView)

                onCropPathReady(mViewModel.cPath)
            } else {
                // 走自定义裁剪：解析传入的 cropRect
                val cropArr = intent.getFloatArrayExtra("cropRect")
                // cropRect is read only from the intent. Anything other than exactly four floats
                // falls back to an empty rect at the origin.
                val cropRect = if (cropArr != null && cropArr.size == 4) {
                    RectF(cropArr[0], cropArr[1], cropArr[2], cropArr[3])
                } else {
                    RectF(0f, 0f, 0f, 0f)
                }

                // 打开自定义裁剪视图
                val originalFile = File(mViewModel.oPath)
                val originUri = Uri.fromFile(originalFile)
                // The cropped image is written beside the original, so dir/photo.png gives
                // dir/photo_crop.jpg.
                val cropOutputFile = File(originalFile.parent, "${originalFile.nameWithoutExtension}_crop.jpg")
                val outUri = Uri.fromFile(cropOutputFile)
                mDatabind.ocrCropView.setViewData(
                    inputUri = originUri,
                    outputUri = outUri,
                    rect = cropRect
                )
                mDatabind.ocrCropView.isVisible = true
                mDatabind.groupOldOcr.isVisible = false
                mDatabind.ocrCropView.callback = (object : OcrUCropView.Callback {
                    override fun onCancel() {
                        finish()
                    }

                    // Uses the output file set up above rather than the cropPath argument;
                    // onCropPathReady then checks that file exists before requesting.
                    override fun onConfirmCrop(cropPath: String?) {
                        onCropPathReady(cropOutputFile.absolutePath)
                    }

                    // A failed crop only shows a toast; it neither changes the views nor finishes
                    // the page.
                    override fun onConfirmCropFail(t: Throwable) {
                        ToastUtils.showShort(R.string.fennevan_fail)
                    }
                })
                // A failed model selection opens the membership page unless the model was
                // Fennevan.
                mDatabind.ocrCropView.setOnAISelectCallback { isSuccess, modelName ->
                    // 非 Fennevan 模型选择未成功时跳转会员页
                    if (!isSuccess && modelName != MoreAIType.Fennevan.value) {
                        VipBuyMoreAIActivity.start(this@OcrActivity, "model_list")
                    }
                }
                FirebaseLogger.logEvent("Photo_crop_confirm_page")
            }

            // 等待布局完成
            cImageView.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed first so the setup runs once, on the first layout pass.
                    cImageView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    // scanView 与 cImageView 等高
                    scanView.layoutParams.height = cImageView.height

                    // 开始 scanView 扫描线动画
                    scanAnimator = ObjectAnimator.ofPropertyValuesHolder(
                        scanView,
                        PropertyValuesHolder.ofFloat(
                            "translationX",
                            cImageView.x - scanView.width,  // cImageView 左边，减去 scanView 宽度
                            cImageView.x + cImageView.width  // cImageView 右边
                        ),
                        PropertyValuesHolder.ofFloat(
                            "scaleX",
                            0f, 1f, 0f
                        )
                    ).apply {
                        // Each 2-second cycle sweeps the line from just left of the image to its
                        // right edge while scaleX goes 0, 1, 0. For example, an image at x=40 with
                        // width 300 and a line width of 20 gives translationX from 20 to 340. The
                        // sweep then restarts from 20 until cancelled.
                        duration = 2000
                        repeatCount = ObjectAnimator.INFINITE
                        repeatMode = ObjectAnimator.RESTART
                        start()
                    }
                }
            })

            // 点击返回finish
            mDatabind.back.setOnClickListener {
                FirebaseLogger.logEvent("Photograph_TakePhoto_Quit")
                finish()
            }
            
            // 设置锁定 item 点击回调
            mDatabind.ocrCropView.setOnLockedClickCallback {
                // 跳转到会员订阅页面
                VipBuyMoreAIActivity.start(this@OcrActivity, "ocr_multiple_limit", true)
            }
            
            // 监听会员购买状态
            LiveEventBus.get("vip_buy_status", Boolean::class.java)
                .observe(this) {
                    // The same flag is read by onResume and by the popup's dismiss handler.
                    buyStatus = it
                    // 状态变更时更新锁定逻辑
                    mDatabind.ocrCropView.setBuyStatus(it)
                }
        }
    }

    override fun onDestroy() {
        // 记录页面关闭时间
        val endTime = System.currentTimeMillis()
        // startTime is set when the activity object is constructed, so this is the page's lifetime
        // in milliseconds, logged as a string.
        val duration = endTime - startTime
        FirebaseLogger.logEvent(
            "Photo_crop_confirm_time",
            mapOf("time" to duration.toString())
        )
        super.onDestroy()
        // Animators and both handler runnables are stopped so none of them touch views or call
        // finish after destruction.
        scanAnimator?.cancel()
        progressAnimator?.cancel()
        textAnimator?.cancel()
        cancelPendingCallbacks()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only logs; the back key keeps its default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FirebaseLogger.logEvent("Photo_crop_confirm_cancel")
        }
        return super.onKeyDown(keyCode, event)
    }


    override fun onResume() {
        super.onResume()

        // 如果升级弹窗已显示过，检查购买状态
        if (upgradePopupShown) {
            // upgradePopupShown is true only while the popup is up. A purchase made from its
            // unlock button and reported through vip_buy_status therefore opens the detail page on
            // return, skipping the ad.
            if (buyStatus) {
                // 购买成功，不调用 doQuestionAnwser，直接跳转到 SolveyStreamDetailActivity
                openSolveDetail()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // 状态保存机制
        outState.putString("oPath", mViewModel.oPath)
        outState.putString("cPath", mViewModel.cPath)
        outState.putBoolean("fromScan", mViewModel.fromScan)
        // Stored only when non-null, matching launch, so a restore keeps null distinct from false.
        mViewModel.isMultipleMode?.let {
            outState.putBoolean("isMultipleMode", it)
        }
    }

    /**
     * Removes the same runnable instances that were posted; calling it when nothing is pending has
     * no effect.
     */
    private fun cancelPendingCallbacks() {
        handler.removeCallbacks(getTimeoutRunnable())
        handler.removeCallbacks(finishRunnable)
    }

    /**
     * 提交问题答案
     */
    fun submitQuestionAnswer(solveItem: String?) {
        // An empty question id skips setup and the answer request but still runs the ad and
        // navigation steps below. openSolveDetail then decides based on questionScanResult.
        val qid = mViewModel.questionScanResult?.questionId ?: ""
        if (!TextUtils.isEmpty(mViewModel.questionScanResult?.questionId)) {
            // 初始化问题信息
            App.appResolveDetailViewModelV2.setInitData(qid, "ocr", mViewModel.questionScanResult!!,mViewModel.cPath)
            // 初始化 moreAIType：会员用户使用当前设置，非会员用户需要校验使用量限制
            var userSelectedMoreAIType = if (CacheUtil.isPlusUser == false) {
                // 非会员用户：通过 ThirdPartyModelUsageTracker 判断是否应该锁定第三方模型
                val shouldLock = ThirdPartyModelUsageTracker.shouldLockThirdPartyModels(qid)
                // Non-member model choice: if locked, Fennevan is forced. Otherwise the saved
                // choice is used, defaulting to Fennevan, and a saved non-Fennevan value records
                // one use against this qid before being sent.
                if (shouldLock) {
                    // 超过使用量限制，强制使用 Fennevan
                    MoreAIType.Fennevan.value
                } else {
                    // 未超过限制，使用当前选择的模型
                    val selectedModel = Preferences.global.getString(
                        "userSelectMoreAIType",
                        MoreAIType.Fennevan.value
                    ) ?: MoreAIType.Fennevan.value
                    // 如果选择的是第三方模型，记录使用
                    if (selectedModel != MoreAIType.Fennevan.value) {
                        ThirdPartyModelUsageTracker.recordUsage(
                            sessionId = qid,
                            modelName = selectedModel,
                            config = ThirdPartyModelUsageTracker.MORE_MODEL_TRY_CONFIG
                        )
                    }
                    selectedModel
                }
            } else {
                // 会员用户：使用当前设置（全局设置）
                val selectedModel = Preferences.global.getString(
                    "userSelectMoreAIType",
                    MoreAIType.Fennevan.value
                ) ?: MoreAIType.Fennevan.value
                selectedModel
            }
            // 非会员用户且 isMultipleMode == true 时，无论选择什么模型都记录一次 morePhoto
            val isPlusUser = CacheUtil.isPlusUser == true
            // Recorded per question id for non-members in multiple mode, whichever model was
            // chosen.
            if (!isPlusUser && mViewModel.isMultipleMode == true) {
                ThirdPartyModelUsageTracker.recordMorePhotoUsage(qid)
            }
            // 发起请求
            App.appResolveDetailViewModelV2.questionAnswer(
                questionId = qid,
                isReenter = false,
                curAnswerAIType = userSelectedMoreAIType,
            )
            // 记录语言统计事件
            val lang = mViewModel.questionScanResult?.language
            FirebaseLogger.logEvent(
                "Language_OCR_Result",
                params = mapOf("OcrLanguage" to (lang?:""))
            )
            // 记录语言统计事件
            if(!LanguageUtil.isLanguageSupported(lang)){
                // A second event is logged when LanguageUtil reports the OCR language as
                // unsupported.
                FirebaseLogger.logEvent(
                    "Language_OCRFail_Result",
                    params = mapOf("OcrLanguage" to (lang?:""))
                )
            }
        }
        // 本次会话唯一 ID
        val sessionId = UUID.randomUUID().toString()

        // sessionId ties together all ad events of this one submission.
        LogUtils.debugInfo("InterstitialAd", "doQuestionAnwser showInterstitialAd")
        dismissLoading()

        // 检查是否为 Plus 用户
        val isPlusUser = CacheUtil.isPlusUser == true

        // Members go straight to the detail page. Non-members see the upgrade popup first when
        // UpgradePopupManager allows it and App.qsViewModel.isUS is false; otherwise they go
        // directly to the interstitial attempt.
        if (isPlusUser) {
            openSolveDetail()
        } else {
            // Navigation after the popup happens in onDismissListener: without a purchase it tries
            // the ad, and with one onResume opens the detail page instead.
            if (UpgradePopupManager.shouldShowUpgradePopup() && !App.qsViewModel.isUS) {
                // 广告前弹窗样式
                LogUtils.debugInfo("UpgradePopupManager", "显示升级弹窗")
                UpgradePopupManager.showUpgradePopup(
                    context = this,
                    onUnlockClick = {
                        VipBuyMoreAIActivity.start(this@OcrActivity, "ocr")
                        FirebaseLogger.logEvent("OCR_Plus_Entry_Click")
                    },
                    onWatchAdClick = {
                        adSolveClicked = true
                        FirebaseLogger.logEvent("OCR_Plus_Entry_Ad_Solve_Click")
                    },
                    onDismissListener = {
                        // 未购买时展示插屏广告
                        if (!buyStatus) {
                            handleLoadAd(solveItem, sessionId)
                            if(!adSolveClicked){
                                FirebaseLogger.logEvent("OCR_Plus_Entry_Close_Click")
                            }
                        }
                        upgradePopupShown = false
                    },
                    onShowListener = {
                        upgradePopupShown = true
                    }
                )
                FirebaseLogger.logEvent("OCR_Plus_Entry_Show")
            } else {
                FirebaseLogger.logEvent("ads_int_scan_finished")
                FirebaseLogger.logEvent("Intmode_Int_Scan_Finished", mapOf("session_id" to sessionId))
                // 尝试展示插屏广告，未展示则直接进入详情页
                if (!showInterstitialAd(solveItem, true, sessionId)) {
                    // Reached only when no ad was ready; the preload prepares one for a later
                    // submission.
                    openSolveDetail()
                    // 预加载插屏广告
                    OcrAdExperimentHelper.loadAds()
                }
            }
            // Runs for every non-member submission, whichever branch was taken.
            SolveBackAdHelper.loadAds()
        }
    }

    /**
     * Matches the direct branch in submitQuestionAnswer without the extra preload; it runs after
     * the upgrade popup closes.
     */
    private fun handleLoadAd(solveItem: String?, sessionId: String) {
        // 关闭弹窗后展示插屏广告
        FirebaseLogger.logEvent("ads_int_scan_finished")
        FirebaseLogger.logEvent("Intmode_Int_Scan_Finished", mapOf("session_id" to sessionId))
        
        // 未展示插屏广告则直接进入详情页
        if (!showInterstitialAd(solveItem, isFirst = true, sessionId = sessionId)) {
            openSolveDetail()
        }
    }

    /**
     * 显示插页广告（OCR 专用）
     * request_type 仅在首次调用时为 preload，重试为 resent
     */
    private fun showInterstitialAd(solveItem: String?, isFirst: Boolean, sessionId: String): Boolean {
        // Returns true when an ad was ready and showAd was called. Navigation then happens in the
        // closed, failed-to-show or rejected callbacks, so the caller must not open the detail
        // page itself. Returns false when no ad was ready.
        var result = true
        // 基础公共埋点参数
        val baseParams = mutableMapOf(
            "request_type" to if (isFirst) "preload" else "resent",
            "session_id" to sessionId,
            "Ad_Position" to AdPosition.Ocr.value,
            "Ad_Format" to AdType.INTERSTITIAL.typeName,
        )
        LogUtils.debugInfo("InterstitialAd", "showInterstitialAd :${OcrAdExperimentHelper.isReadyToShowAd()}")

        FirebaseLogger.logEvent("Intmode_Int_Request_Sent", baseParams)

        if (OcrAdExperimentHelper.isReadyToShowAd()) {
            // 加载成功
            val readyAdUid = OcrAdExperimentHelper.getReadyAdId()
            var adShowTime = 0L
            // baseParams is mutable and shared by every callback, so ids and error fields set by
            // one callback appear in later events of the same session.
            baseParams["Ad_Id"] = readyAdUid
            FirebaseLogger.logEvent("Intmode_Int_Load_Success", baseParams)
            LogUtils.debugInfo("InterstitialAd", "showInterstitialAd 可以显示广告")
            OcrAdExperimentHelper.showAd(this, AdCallbacks(
                onAdShowSuccess = { uid ->
                    baseParams["Ad_Id"] = uid
                    FirebaseLogger.logEvent("Intmode_Int_Show_Success", baseParams)
                    adShowTime = System.currentTimeMillis()
                },
                onAdClosed = { uid ->
                    FirebaseLogger.logEvent("Intmode_Int_Closed", baseParams)
                    val showCloseTimeParams = LinkedHashMap<String, Any>()
                    showCloseTimeParams.putAll(baseParams)
                    val duration = (System.currentTimeMillis() - adShowTime)
                    showCloseTimeParams["time"] = duration
                    showCloseTimeParams["Ad_Id"] = uid
                    FirebaseLogger.logEvent("Intmode_Int_show_to_close_time", showCloseTimeParams)

                    LogUtils.debugInfo("InterstitialAd", "onAdClosed 广告关闭")
                    openSolveDetail()

                    // 广告显示+关闭都完成后，预加载插屏广告
                    OcrAdExperimentHelper.loadAds()
                },
                onAdClick = { uid ->
                    baseParams["Ad_Id"] = uid
                    FirebaseLogger.logEvent("Intmode_Int_Clicked", baseParams)
                },
                onAdFailedToShow = { msg, uid ->
                    baseParams["errorMsg"] = msg
                    baseParams["Ad_Id"] = uid
                    baseParams["Ad_Error"] = msg
                    FirebaseLogger.logEvent("Intmode_Int_Show_Fail", baseParams)
                    LogUtils.debugInfo("InterstitialAd", "onAdFailedToShow 广告异常")
                    openSolveDetail()
                },
                onAdFailedOfReject = {
                    baseParams["Reject_Reason"] = ADShowRejectReason.Freq_30s.value
                    FirebaseLogger.logEvent("Intmode_Int_Show_Reject", baseParams)
                    LogUtils.debugInfo("InterstitialAd", "历史记录 onAdFailedOfReject 广告被拒绝")
                    openSolveDetail()
                }
            ))
        } else {
            // The load failure is logged with the base params only.
            FirebaseLogger.logEvent("Intmode_Int_Load_Fail", baseParams)
            result = false
        }
        return result
    }

    fun setTulinContext(text: String) {
        mDatabind.tvResult.animateText(text)
    }

    // 显示本地结果提示（快速反馈）
    fun showTulin() {
        // Switches to the in-page loading panel: shows it, starts the 30-second progress bar, arms
        // the 300-second timeout and greets the user. The snap-another button finishes the page.
        FirebaseLogger.logEvent("Solve_Loading_Show", mapOf("from" to "defaultMode"))
        // 显示tulinh面板
        mDatabind.lyTulin.isVisible = true
        mDatabind.btnSnapAnother.setOnClickListener {
            FirebaseLogger.logEvent("Solve_Loading_SnapAnother", mapOf("from" to "defaultMode"))
            finish()
        }

        // 启动 progress 动画
        startProgress()

        // 启动超时计时器
        scheduleTimeout()

        // 初始化欢迎语
        val userName = UserManager.userInfo?.userName ?: ""
        val welcome = getString(R.string.hi_im_solvi, userName)
        setTulinContext(welcome)
    }

    private fun scheduleTimeout() {
        // 300000 ms is five minutes; when it fires, the timeout schedules finish 10 seconds later.
        handler.postDelayed(getTimeoutRunnable(), 300000) // 300秒
    }

    // 启动 progress 进度动画
    fun startProgress() {
        // 启动 progress 进度动画，最多到90%
        progressAnimator = ValueAnimator.ofInt(0, 90).apply {
            // Eases from 0 to 90 over 30 seconds and is scaled to a fraction, so the bar peaks at
            // 0.9 and never reaches full. For example, a value of 45 sets 0.45.
            duration = 30000
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animation ->
                val progress = animation.animatedValue as Int
                mDatabind.pbProgress.progress = progress / 100f
            }
            start()
        }
    }

    private fun openSolveDetail() {
        // The common exit for every route to the answer. With no scan result it only shows a toast
        // and stays; otherwise it hands the result, crop path and multiple-mode flag to the detail
        // page and finishes this one.
        dismissLoading()
        if (mViewModel.questionScanResult == null) {
            ToastUtils.showShort(R.string.try_again)
        }else{
            mViewModel.questionScanResult?.let {
                SolveyStreamDetailActivityV2.toSolveyStreamDetailActivity(this, it, "ocr",mViewModel.cPath,mViewModel.isMultipleMode)
                finish()
            }
        }
    }

    private fun logPurchaseAttempt() {
        FirebaseLogger.logEvent(
            "Purchase_TryToPurchase", params = mapOf(
                "trigger" to "Photograph",
                "PurchaseStatus" to "OcrFail",
            )
        )
    }

    private fun logSolveSuccess() {
        // Wrapped so any exception from these calls is printed instead of reaching the observer,
        // which has already called requestCompletenessCheck before this.
        try {
            FirebaseLogger.logEvent("Photograph_Picpro")
            FirebaseLogger.logEvent("Question_FigureProblem")
            FirebaseLogger.logEvent(
                "Solve_Success",
                params = mapOf(
                    "questionCategory" to (mViewModel.questionScanResult?.questionCategory
                        ?: ""),
                    "realSubject" to (mViewModel.questionScanResult?.realSubject ?: ""),
                    "subType" to (mViewModel.questionScanResult?.subType?.toString() ?: ""),
                )
            )
            FirebaseLogger.logEvent(
                "Purchase_TryToPurchase", params = mapOf(
                    "trigger" to "Photograph",
                    "PurchaseStatus" to "Success"
                )
            )
            SNAnalytics.increaseSolveySuccessCount()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun checkMultiplePhotoLock() {
        val isMorePhotoMode = mViewModel.isMultipleMode == true
        if (!isMorePhotoMode) return

        // 检查是否为付费用户
        val isStandardSubscribed = CacheUtil.isPlusUser

        // Runs only for non-plus users in multiple mode; plus users leave isMultiplePhotoLocked
        // unset here.
        if (!isStandardSubscribed) {
            // 免费用户：检查是否应该锁定第1/N张
            val shouldLock = ThirdPartyModelUsageTracker.shouldLockMorePhoto()

            // 设置锁定状态（只影响第1/N张的 item）
            mDatabind.ocrCropView.isMultiplePhotoLocked = shouldLock
            LogUtils.debugInfo(
                "OcrActivity",
                "整页拍限制检查: isMultipleMode=$isMorePhotoMode, isLocked=$shouldLock"
            )
        }
    }

    /**
     * 请求完整性检查
     */
    private fun requestCompletenessCheck() {
        // Without a scan result nothing is requested, so no completeness state arrives and the
        // loading state stays as it is.
        val result = mViewModel.questionScanResult ?: return
        LogUtils.debugInfo("发送检查完整性请求")
        // 发起完整性检查请求
        mViewModel.checkQuestionComplete(questionText = result.questionText)
    }

    /**
     * 显示 fennevan 类型列表
     */
    private fun showSolveyClassList(selectedItem: String, onClickItem: (String) -> Unit) {
        // Opened from the edit dialog's detail button. A row tap passes the chosen text back and
        // closes the list, while btn_more only logs.
        val dialog = MaterialDialog(this@OcrActivity, BottomSheet(LayoutMode.WRAP_CONTENT)).apply {
            customView(R.layout.dialog_fennevan_class_list)
            FirebaseLogger.logEvent("QuestionSpecifyList_Show")
            lifecycleOwner(this@OcrActivity)
        }
        dialog.show()
        val recyclerView = dialog.getCustomView().findViewById<RecyclerView>(R.id.recyclerview)
        val adapter = SolveyClassAdapter()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        adapter.selectedItem = selectedItem
        // The list is read from the view model each time, so it matches the array used to
        // preselect the edit dialog's label.
        adapter.submitList(mViewModel.moreQuestionFennevanClassArray)
        adapter.notifyDataSetChanged()
        adapter.setOnItemClickListener { _, _, position ->
            onClickItem(adapter.items[position])
            FirebaseLogger.logEvent("QuestionSpecifyList_Select")
            dialog.dismiss()
        }
        dialog.getCustomView().findViewById<TextView>(R.id.btn_more).setOnClickListener {
            FirebaseLogger.logEvent("QuestionSpecifyList_More")
        }
        dialog.getCustomView().findViewById<TextView>(R.id.btn_close).setOnClickListener {
            FirebaseLogger.logEvent("QuestionSpecifyList_Close")
            dialog.dismiss()
        }
    }


    /**
     * Each row's text is compared with selectedItem case-sensitively (ignoreCase false) to color
     * the match, and the divider is hidden on the last row. For example, with three items only
     * positions 0 and 1 show v_line.
     */
    class SolveyClassAdapter :
        BaseQuickAdapter<String, QuickViewHolder>() {
        var selectedItem: String = ""

        override fun onCreateViewHolder(
            context: Context,
            parent: ViewGroup,
            viewType: Int
        ): QuickViewHolder {
            return QuickViewHolder(R.layout.dialog_solvey_class_item, parent)
        }

        override fun onBindViewHolder(
            holder: QuickViewHolder,
            position: Int,
            item: String?
        ) {
            val textView = holder.itemView.findViewById<TextView>(R.id.tv)
            textView.text = item
            if (item.equals(selectedItem, false)) {
                textView.setTextColor(context.getColor(R.color.c_007aff))
            } else {
                textView.setTextColor(context.getColor(R.color.c_333333))
            }
            holder.getView<View>(R.id.v_line).visibleOrGone(position != items.size - 1)
        }
    }
}
