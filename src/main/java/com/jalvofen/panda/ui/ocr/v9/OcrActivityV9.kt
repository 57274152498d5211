/*
 * Turns a captured photo into a streamed answer. Launch extras are loaded into the view model and
 * the crop confirmation view is shown at once. A confirmed crop goes to the view model together
 * with a shared streaming solve view model. The view model replies through a UI event flow, which
 * this activity maps to a toast, a retry dialog, a fuzzy-text editor, a supplement sheet or the
 * success path. On success, non-plus users may see an upgrade popup and then an interstitial ad
 * before the detail screen opens, while plus users go straight to it. Flags for popup visibility,
 * VIP purchase and ad-solve taps are shared by the popup callbacks, the event-bus observer and
 * onResume.
 */
package com.jalvofen.panda.ui.ocr.v9

import android.content.Context
import android.content.Intent
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onCancel
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.ad.ADShowRejectReason
import com.jalvofen.panda.app.ad.AdPosition
import com.jalvofen.panda.app.ad.AdType
import com.jalvofen.panda.app.ad.OcrAdExperimentHelper
import com.jalvofen.panda.app.ad.SolveBackAdHelper
import com.jalvofen.panda.app.ad.cloudx.bid.BidSession
import com.jalvofen.panda.app.ad.manager.AdCallbacks
import com.jalvofen.panda.app.manager.LoginInFrom
import com.jalvofen.panda.app.manager.LoginManager
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.TeXViewPreloader
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.databinding.ActivityOcrBinding
import com.jalvofen.panda.ui.detail.v9.AppResolveDetailViewModelV3
import com.jalvofen.panda.ui.detail.v9.SolveyStreamDetailActivityV9
import com.jalvofen.panda.ui.multiphoto.MultiPhotoActivity
import com.jalvofen.panda.ui.ocr.OcrFailDialog
import com.jalvofen.panda.ui.view.MultiPhotoOcrUCropView
import com.jalvofen.panda.ui.vip.UpgradePopupManager
import com.jalvofen.panda.ui.vip.VipBuyMoreAIActivity
import com.jalvofen.panda.user.manager.UserManager
import kotlinx.coroutines.flow.collectLatest
import java.io.File
import java.util.UUID

/**
 * V9 OCR 页面：裁剪确认后走流式回答链路。
 */
class OcrActivityV9 : BaseActivity<OcrActivityV9ViewModel, ActivityOcrBinding>() {

    /**
     * The solve view model is taken from the application object on first use. The crop confirm,
     * fuzzy retry, supplement resume and network retry therefore all pass the same instance.
     * initView touches it through addLoadingObserve before any request, so its loading state
     * drives this screen's loading UI.
     */
    private val solveViewModelLazy: Lazy<AppResolveDetailViewModelV3> = lazy { createSolveViewModel() }
    private val solveViewModel get() = solveViewModelLazy.value

    /**
     * Set by the "vip_buy_status" event-bus observer. When true, the popup dismissal skips the ad
     * path. Together with isUpgradePopupShowing, it makes onResume open the detail screen.
     */
    private var isVipPurchased = false
    /**
     * True only between the popup's show and dismiss callbacks. onResume reads it to tell a return
     * from the purchase page opened by the popup apart from other resumes.
     */
    private var isUpgradePopupShowing = false
    // 用户在弹窗中是否点击了 Ad_Solve 按钮（影响关闭时是否上报 Close 点击）
    private var isAdSolveClicked = false

    companion object {
        /**
         * Starts the screen only when user info exists; otherwise it opens the login page and the
         * screen is not started. cPath and isMultipleMode are put only when non-null, so initView
         * can detect their absence.
         */
        fun launch(
            context: Context,
            oPath: String,
            cPath: String? = null,
            fromScan: Boolean = false,
            cropRect: RectF? = null,
            isMultipleMode: Boolean? = null
        ) {
            if (UserManager.userInfo == null) {
                LoginManager.jumpToLoginPage(
                    tabIndex = 0,
                    from = LoginInFrom.HOME
                )
            } else {
                LogUtils.debugInfo("OcrActivityV9", "启动: oPath=$oPath, cPath=$cPath, fromScan=$fromScan, isMultipleMode=$isMultipleMode")
                context.startActivity(Intent(context, OcrActivityV9::class.java).apply {
                    putExtra("oPath", oPath)
                    if (cPath != null) putExtra("cPath", cPath)
                    putExtra("fromScan", fromScan)
                    if (isMultipleMode != null) putExtra("isMultipleMode", isMultipleMode)
                    if (cropRect != null) {
                        // The rectangle travels as four floats in left, top, right, bottom order.
                        // For example, RectF(10, 20, 110, 220) becomes [10, 20, 110, 220], and
                        // initView rebuilds the same rectangle only when the array has exactly
                        // four values.
                        putExtra("cropRect", floatArrayOf(
                            cropRect.left, cropRect.top,
                            cropRect.right, cropRect.bottom
                        ))
                    }
                })
            }
        }
    }

    override fun createObserver() {
        // Collection is tied to the started lifecycle state, so events are handled only while the
        // activity is at least started. collectLatest would cancel an unfinished handler when a
        // newer event arrives.
        lifecycleScope.launchWhenStarted {
            mViewModel.uiEvent.collectLatest { event ->
                when (event) {
                    is OcrActivityV9ViewModel.UiEvent.ShowToast -> {
                        ToastUtils.showShort(event.resId)
                    }

                    is OcrActivityV9ViewModel.UiEvent.OcrSuccess -> {
                        onOcrSuccess()
                    }

                    is OcrActivityV9ViewModel.UiEvent.OcrError -> {
                        // A plain OCR error only closes the loading indicator, so the user stays
                        // on the crop page with no dialog.
                        dismissLoading()
                    }

                    is OcrActivityV9ViewModel.UiEvent.ShowOcrFailDialog -> {
                        // Each dialog-producing event first closes the loading shown by a confirm
                        // or retry, so the dialog is not left under a spinner.
                        dismissLoading()
                        showOcrFailDialog()
                    }

                    is OcrActivityV9ViewModel.UiEvent.ShowOcrFuzzyEditor -> {
                        dismissLoading()
                        showFuzzyEditor(event.questionText, event.suggestions)
                    }

                    is OcrActivityV9ViewModel.UiEvent.ShowOcrSupplementSheet -> {
                        dismissLoading()
                        showSupplementSheet()
                    }

                    is OcrActivityV9ViewModel.UiEvent.ShowNetworkErrorDialog -> {
                        dismissLoading()
                        showNetworkErrorDialog()
                    }
                }
            }
        }
    }

    /**
     * OCR 成功后的回调。
     *
     * 处理 plus 用户、升级弹窗、广告展示或直接跳转。
     */
    private fun onOcrSuccess() {
        LogUtils.debugInfo("OcrActivityV9", "OCR成功")
        dismissLoading()

        // One fresh id per success ties the scan-finished, request, load, show and close events of
        // this single ad attempt together.
        val sessionId = UUID.randomUUID().toString()

        // 非 plus 用户：展示升级弹窗或直接走广告流程
        if (!CacheUtil.isPlusUser()) {
            // The region is queried only when the popup manager allows a popup. For example,
            // shouldShowPopup true and isUS true gives isUsRegion true, so the condition fails and
            // the user goes straight to the ad path.
            val shouldShowPopup = UpgradePopupManager.shouldShowUpgradePopup()
            val isUsRegion = if (shouldShowPopup) App.qsViewModel.isUS() else false

            if (shouldShowPopup && !isUsRegion) {
                LogUtils.debugInfo("OcrActivityV9", "显示升级弹窗")
                // The popup's dismiss callback is where the flow continues. Unless a purchase was
                // reported, it logs scan-finished, tries the interstitial, and opens the detail
                // screen itself if no ad was ready. The close-click event is logged only when the
                // ad-solve button was not tapped before dismissal.
                UpgradePopupManager.showUpgradePopup(
                    context = this,
                    onUnlockClick = {
                        VipBuyMoreAIActivity.start(this, "ocr")
                        FirebaseLogger.logEvent("OCR_Plus_Entry_Click")
                    },
                    onWatchAdClick = {
                        isAdSolveClicked = true
                        FirebaseLogger.logEvent("OCR_Plus_Entry_Ad_Solve_Click")
                    },
                    onDismissListener = {
                        if (!isVipPurchased) {
                            FirebaseLogger.logEvent("ads_int_scan_finished")
                            FirebaseLogger.logEvent("Intmode_Int_Scan_Finished", mapOf("session_id" to sessionId))
                            if (!tryShowInterstitialAd(sessionId)) {
                                openSolveDetail()
                            }
                            if (!isAdSolveClicked) {
                                FirebaseLogger.logEvent("OCR_Plus_Entry_Close_Click")
                            }
                        }
                        isUpgradePopupShowing = false
                    },
                    onShowListener = {
                        isUpgradePopupShowing = true
                    }
                )
                FirebaseLogger.logEvent("OCR_Plus_Entry_Show")
                // 预加载广告
                SolveBackAdHelper.loadAds()
                // Returning here defers the ad attempt and navigation to the popup's dismiss
                // callback; only the back-ad preload happens now.
                return
            }

            // 不展示弹窗 → 直接走广告流程
            FirebaseLogger.logEvent("ads_int_scan_finished")
            FirebaseLogger.logEvent("Intmode_Int_Scan_Finished", mapOf("session_id" to sessionId))
            // When an ad is shown, navigation is left to the ad callbacks. When none is ready, the
            // detail screen opens now and a new experiment ad is requested for the next success.
            // The back-ad preload below runs in both cases.
            if (!tryShowInterstitialAd(sessionId)) {
                openSolveDetail()
                OcrAdExperimentHelper.loadAds()
            }
            // 预加载广告
            SolveBackAdHelper.loadAds()
        } else {
            // plus 用户直接跳转
            openSolveDetail()
        }
    }

    /**
     * 跳转到 V9 流式回答详情页。
     */
    private fun openSolveDetail() {
        // 空检查：防止数据不完整时崩溃
        val qid = mViewModel.activeQuestionId ?: return
        // If either id is missing, the method returns without navigating and without finishing, so
        // this screen stays open.
        val aid = mViewModel.activeAnswerId ?: return

        // finish after launching removes this screen from the back stack, so leaving the detail
        // screen does not return to the crop page.
        SolveyStreamDetailActivityV9.launch(
            context = this,
            questionId = qid,
            answerId = aid,
            imagePath = mViewModel.croppedPath,
            fromScan = mViewModel.fromScan,
            isMultipleMode = mViewModel.isMultipleMode
            )
        finish()
    }

    /**
     * 展示 OCR 实验广告（通过 OcrAdExperimentHelper）。
     * @return true 表示广告可以展示，false 表示无可展示广告
     */
    private fun tryShowInterstitialAd(sessionId: String): Boolean {
        // This one mutable map is shared by every event and callback of this attempt, so keys set
        // in one callback, such as Ad_Id or errorMsg, also appear in later events.
        // BidSession.decorate adds to it before the first event is logged.
        val extraMap = mutableMapOf<String, Any?>(
            "session_id" to sessionId,
            "Ad_Position" to AdPosition.Ocr.value,
            "Ad_Format" to AdType.INTERSTITIAL.typeName
        )
        BidSession.decorate(extraMap)
        LogUtils.debugInfo("InterstitialAd", "showInterstitialAd :${OcrAdExperimentHelper.isReadyToShowAd()}")
        FirebaseLogger.logEvent("Intmode_Int_Request_Sent", extraMap)
        // The return value tells the caller who navigates. true means a close, show-failure or
        // reject callback will call openSolveDetail. false means the caller must call it.
        if (OcrAdExperimentHelper.isReadyToShowAd()) {
            // SDK 可展示广告事件
            var showTime = 0L
            extraMap["Ad_Id"] = OcrAdExperimentHelper.getReadyAdId()
            FirebaseLogger.logEvent("Intmode_Int_Load_Success", extraMap)
            LogUtils.debugInfo("InterstitialAd", "showInterstitialAd 可以显示广告")
            // The close callback logs the duration on a copy of extraMap, so the "time" key never
            // enters the shared map. It then opens the detail screen and requests a new ad. Show
            // failure and rejection open the detail screen without reloading, and rejection always
            // reports the Freq_30s reason.
            OcrAdExperimentHelper.showAd(this, AdCallbacks(
                onAdShowSuccess = { adUid ->
                    extraMap["Ad_Id"] = adUid
                    FirebaseLogger.logEvent("Intmode_Int_Show_Success", extraMap)
                    showTime = System.currentTimeMillis()
                },
                onAdClosed = { adUid ->
                    FirebaseLogger.logEvent("Intmode_Int_Closed", extraMap)
                    val closeTimeMap = mutableMapOf<String, Any?>().apply { putAll(extraMap) }
                    closeTimeMap["time"] = System.currentTimeMillis() - showTime
                    closeTimeMap["Ad_Id"] = adUid
                    FirebaseLogger.logEvent("Intmode_Int_show_to_close_time", closeTimeMap)
                    LogUtils.debugInfo("InterstitialAd", "onAdClosed 广告关闭")
                    openSolveDetail()
                    OcrAdExperimentHelper.loadAds()
                },
                onAdClick = { adUid ->
                    extraMap["Ad_Id"] = adUid
                    FirebaseLogger.logEvent("Intmode_Int_Clicked", extraMap)
                },
                onAdFailedToShow = { errorMsg, adUid ->
                    extraMap["errorMsg"] = errorMsg
                    extraMap["Ad_Id"] = adUid
                    extraMap["Ad_Error"] = errorMsg
                    FirebaseLogger.logEvent("Intmode_Int_Show_Fail", extraMap)
                    LogUtils.debugInfo("InterstitialAd", "onAdFailedToShow 广告异常")
                    openSolveDetail()
                },
                onAdFailedOfReject = {
                    extraMap["Reject_Reason"] = ADShowRejectReason.Freq_30s.value
                    FirebaseLogger.logEvent("Intmode_Int_Show_Reject", extraMap)
                    LogUtils.debugInfo("InterstitialAd", "历史记录 onAdFailedOfReject 广告被拒绝")
                    openSolveDetail()
                }
            ))
            return true
        } else {
            // Reached when the helper has no ready ad; nothing is shown and the caller navigates.
            FirebaseLogger.logEvent("Intmode_Int_Load_Fail", extraMap)
            return false
        }
    }

    /** 显示 OCR 失败弹窗 */
    private fun showOcrFailDialog() {
        // A null question id is logged as an empty string via orEmpty.
        FirebaseLogger.logEvent("OCR_fail_pop", mapOf("questionId" to mViewModel.activeQuestionId.orEmpty()))
        // The retake button only logs events. Every exit runs the dismiss callback, because an
        // Android dialog cancel also dismisses it, so the current OCR data is deleted and the
        // screen finishes. Binding the lifecycle owner ties the dialog to this activity's
        // lifecycle.
        val dialog = MaterialDialog(this).apply {
            message(R.string.no_valid_content)
            positiveButton(R.string.retake_photo) {
                FirebaseLogger.logEvent("OCR_fail_pop_up_retake_click", mapOf("questionId" to mViewModel.activeQuestionId.orEmpty()))
                FirebaseLogger.logEvent("Photograph_OCR_Fail_Retake")
            }
            onDismiss {
                mViewModel.deleteCurrentOcrData(mViewModel.activeQuestionId, mViewModel.activeAnswerId)
                finish()
            }
            onCancel {
                finish()
            }
            lifecycleOwner(this@OcrActivityV9)
        }
        dialog.show()
    }

    /** 展示 OCR 模糊编辑器弹窗 */
    private fun showFuzzyEditor(questionText: String?, suggestions: List<String>) {
        // The dialog starts from the recognized text and suggestions. Its solve action shows the
        // analyzing loading and sends the edited text with the shared solve view model, and the
        // outcome comes back as another uiEvent.
        val dialog = OcrFuzzyEditorDialog.newInstance(questionText, suggestions)
        dialog.onSolveClick = { editedText ->
            showLoading(StringUtils.getString(R.string.analyzing), false)
            mViewModel.retryWithFuzzyQuestion(
                solveViewModel = solveViewModel,
                editedText = editedText
            )
        }
        dialog.show(supportFragmentManager, "ocrFuzzyEditor")
    }

    /** 展示补充要求弹窗 */
    private fun showSupplementSheet() {
        FirebaseLogger.logEvent("incomplete_popup_show", mapOf("questionId" to mViewModel.activeQuestionId.orEmpty()))
        // Solve and skip both resume the same request through resumeWithInstructions; skip passes
        // null instructions. has_instruction is false for null or blank input, so "  " is logged
        // as false.
        val sheet = OcrSupplementSheetFragment.newInstance()
        sheet.onSolve = { instructions ->
            FirebaseLogger.logEvent("incomplete_solve_click",
                mapOf("questionId" to mViewModel.activeQuestionId.orEmpty(),
                    "has_instruction" to !instructions.isNullOrBlank()))
            showLoading(StringUtils.getString(R.string.analyzing), false)
            mViewModel.resumeWithInstructions(
                solveViewModel = solveViewModel,
                instructions = instructions
            )
        }
        sheet.onSkip = {
            FirebaseLogger.logEvent("incomplete_skip_click", mapOf("questionId" to mViewModel.activeQuestionId.orEmpty()))
            showLoading(StringUtils.getString(R.string.analyzing), false)
            mViewModel.resumeWithInstructions(
                solveViewModel = solveViewModel,
                instructions = null
            )
        }
        sheet.show(supportFragmentManager, "ocrSupplementSheet")
    }

    /**
     * 获取 V3 流式 ViewModel。
     */
    private fun createSolveViewModel(): AppResolveDetailViewModelV3 {
        // Returns the app-wide instance rather than creating one, so requests started here share
        // state with the detail screen that reads it.
        return App.getSolveVMV3()
    }

    /** 裁剪确认页：解锁多图 */
    fun unlockMultiplePhoto() {
        // Clears the crop view's multi-photo lock; showCropPage calls this each time the crop page
        // is set up.
        mDatabind.multiPhotoOcrCropView.isMultiplePhotoLocked = false
    }

    /** 裁剪确认页：继续添加更多图片 */
    fun addMorePhoto() {
        FirebaseLogger.logEvent("Photograph_Add_More_Click")
        // Without an original path nothing happens. The crop rectangle and guide-text state are
        // read before the asynchronous crop, so the multi-photo screen can restore the same
        // framing for the first image.
        val originalPath = mViewModel.originalPath ?: return
        // 保存当前裁剪状态
        val currentCropRect = mDatabind.multiPhotoOcrCropView.getCropRectInImage()
        val currentGuideTextHidden = mDatabind.multiPhotoOcrCropView.isGuideTextHidden()

        // 截取当前裁剪结果
        mDatabind.multiPhotoOcrCropView.cropForAddMore { resultPath ->
            if (resultPath != null) {
                // 跳转到 MultiPhotoActivity，传递裁剪状态
                val mvm = mViewModel
                val intent = MultiPhotoActivity.createIntent(
                    context = this,
                    originalPath = originalPath,
                    firstCropPath = resultPath,
                    fromScan = mvm.fromScan,
                    isMultipleMode = mvm.isMultipleMode,
                    firstCropRect = currentCropRect,
                    firstGuideTextHidden = currentGuideTextHidden
                )
                // Launched through resultLauncher, so a result code of 100 from the multi-photo
                // screen closes this one too.
                resultLauncher.launch(intent)
            } else {
                // A null result path means the crop did not produce a file; the user stays on the
                // crop page and can try again.
                ToastUtils.showShort(R.string.try_again)
            }
        }
    }

    /** 切换到裁剪确认页 */
    fun showCropPage() {
        mDatabind.groupOldOcr.visibility = View.GONE

        // A missing rectangle becomes a zero-size RectF before it reaches setupCropView.
        val cropRect = mViewModel.cropRect ?: RectF(0f, 0f, 0f, 0f) // 默认空区域
        val originalPath = mViewModel.originalPath ?: run {
            ToastUtils.showShort(R.string.fennevan_fail)
            finish()
            return
        }

        val sourceFile = File(originalPath)
        val inputUri = Uri.fromFile(sourceFile)
        // The output file sits beside the source with a fixed suffix and extension; for example,
        // /a/b/photo.png gives /a/b/photo_crop.jpg.
        val outputUri = Uri.fromFile(File(sourceFile.parent, "${sourceFile.nameWithoutExtension}_crop.jpg"))

        // Runs before unlockMultiplePhoto, which sets the lock flag on the crop view shown here.
        setupCropView(inputUri, outputUri, cropRect)
        unlockMultiplePhoto()

        FirebaseLogger.logEvent("Photo_crop_confirm_page")
    }

    /**
     * 设置裁剪确认视图，连接回调。
     */
    fun setupCropView(inputUri: Uri, outputUri: Uri, cropRect: RectF?) {
        mDatabind.multiPhotoOcrCropView.visibility = View.VISIBLE
        mDatabind.multiPhotoOcrCropView.setViewData(
            inputUri = inputUri,
            outputUri = outputUri,
            rect = cropRect ?: RectF()
        )

        // A confirmed crop path, possibly null, goes to the view model with the shared solve view
        // model, and the result comes back through uiEvent. A crop failure only shows a toast and
        // logs, leaving the crop view usable. Cancel closes the screen.
        mDatabind.multiPhotoOcrCropView.callback = (object : MultiPhotoOcrUCropView.Callback {
            override fun onConfirmCrop(cropPath: String?) {
                mViewModel.onCropConfirmed(
                    cropPath = cropPath,
                    solveViewModel = solveViewModel
                )
            }

            override fun onConfirmCropFail(t: Throwable) {
                ToastUtils.showShort(R.string.fennevan_fail)
                LogUtils.debugInfo("OcrActivityV9", "裁剪失败: ${t.message}")
            }

            override fun onCancel() {
                finish()
            }

            override fun onAddMoreClick() {
                addMorePhoto()
            }
        })

        // AI 列表选中回调：试用期外选择非 Fennevan 模型或升级按钮时，启动 VIP 购买页
        mDatabind.multiPhotoOcrCropView.setOnAISelectCallback { isTrialPeriod, aiType ->
            if (!isTrialPeriod && aiType != MoreAIType.Fennevan.value) {
                // The purchase page opens only outside the trial period and only when the chosen
                // type differs from MoreAIType.Fennevan.value.
                VipBuyMoreAIActivity.start(this@OcrActivityV9, "model_list")
            }
        }

        // 多图上传锁定点击回调 - 跳转 VIP 页面
        mDatabind.multiPhotoOcrCropView.setOnLockedClickCallback {
            VipBuyMoreAIActivity.start(this@OcrActivityV9, "ocr_multiple_limit", true)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // 预热 TeXView（V4、V3）
        TeXViewPreloader.preload(applicationContext, TeXViewPreloader.TeXViewType.V4)
        TeXViewPreloader.preload(applicationContext, TeXViewPreloader.TeXViewType.V3)

        // 从 Intent 提取参数并初始化 ViewModel
        val cropRectArray = intent.getFloatArrayExtra("cropRect")
        // Any array that is absent or not exactly four long yields null, so the view model gets no
        // rectangle and showCropPage later falls back to a zero-size one.
        val cropRect = if (cropRectArray != null && cropRectArray.size == 4) {
            RectF(cropRectArray[0], cropRectArray[1], cropRectArray[2], cropRectArray[3])
        } else null
        // hasExtra keeps the launch-time distinction: an absent extra stays null instead of
        // becoming false.
        val isMultipleMode = if (intent.hasExtra("isMultipleMode")) {
            intent.getBooleanExtra("isMultipleMode", false)
        } else null

        // Must run before the original-path check and showCropPage, because both read the paths
        // and rectangle stored here.
        mViewModel.initArgs(
            oPath = intent.getStringExtra("oPath"),
            cPath = intent.getStringExtra("cPath"),
            fromScan = intent.getBooleanExtra("fromScan", false),
            cropRect = cropRect,
            isMultipleMode = isMultipleMode
        )

        // 注册 loading 观察
        addLoadingObserve(solveViewModel)

        // Covers both a missing oPath extra and an empty string; the screen closes before any crop
        // view is set up.
        if (mViewModel.originalPath.isNullOrEmpty()) {
            ToastUtils.showShort(R.string.fennevan_fail)
            finish()
            return
        }

        // 进入页面直接显示裁剪页
        showCropPage()

        mDatabind.back.setOnClickListener {
            FirebaseLogger.logEvent("Photograph_TakePhoto_Quit")
            finish()
        }

        // 监听 VIP 购买成功
        LiveEventBus.get("vip_buy_status", Boolean::class.java)
            .observe(this) { status ->
                isVipPurchased = status
                // Besides updating the crop view, the status feeds the flag that the popup
                // dismissal and onResume check.
                mDatabind.multiPhotoOcrCropView.setBuyStatus(status)
            }
    }

    override fun onResume() {
        super.onResume()
        // 从 VIP 购买页返回后，检查是否需要跳转到详情页
        if (isUpgradePopupShowing && isVipPurchased) {
            openSolveDetail()
        }
    }

    /** 显示网络错误弹窗 */
    fun showNetworkErrorDialog() {
        // The next button shows the analyzing loading and retries the OCR request with the shared
        // solve view model. The back button only dismisses the dialog and leaves this activity
        // open.
        val dialog = OcrFailDialog()
        val errorTitle = StringUtils.getString(R.string.disconnected)
        val errorMessage = StringUtils.getString(R.string.you_are_currently_offline)
        val tryAgain = StringUtils.getString(R.string.try_again)
        dialog.initData(errorTitle, errorMessage, tryAgain, true)

        dialog.nextClick = {
            showLoading(StringUtils.getString(R.string.analyzing), false)
            mViewModel.retryOcrRequest(solveViewModel)
            dialog.dismiss()
        }

        dialog.backClick = {
            dialog.dismiss()
        }

        dialog.show(supportFragmentManager, "ocrNetFailDialog")
    }

    // ========================================
    // MultiPhotoActivity 结果回调
    // ========================================

    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        // 结果码为 100 时关闭当前页面，其他结果保持当前状态
        if (result.resultCode == 100) {
            finish()
        }
    }

    override fun navigationBarContrastEnforced(): Boolean = false
}
