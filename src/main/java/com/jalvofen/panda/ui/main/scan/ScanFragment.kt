/*
 * Runs the camera scan screen. It sets up the preview, pinch zoom, capture and gallery buttons,
 * single/multiple question mode and toolbar insets, then turns a captured or picked image into a
 * launch of OcrActivityV9. A capture goes from onSaveClick through CameraManager.takePhoto to
 * onPhotoCaptured and processPhoto, which reads the crop rectangle on the main thread and hands
 * the work to handlerPhotoV1 on Dispatchers.Default. Later, dispatchJump or startAICrop stops the
 * loading spinner and opens the OCR screen. Camera permission is rechecked in every onResume,
 * which sets cameraGranted and starts the camera. multipleMode is shared by the mode UI, the
 * capture event and the OCR launch.
 */
package com.jalvofen.panda.ui.main.scan

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.permissions.XXPermissions
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseFragment
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseEvent
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.ad.AppOpenAdHotStartHandler
import com.jalvofen.panda.app.network.SolveStreamHelper
import com.jalvofen.panda.app.qsViewModel
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.databinding.FragmentScanBinding
import com.jalvofen.panda.ui.calculator.CalculatorActivity
import com.jalvofen.panda.ui.gift.FlashDealViewModel
import com.jalvofen.panda.ui.main.MainActivity
import com.jalvofen.panda.ui.main.home.HomeHistoryChatActivity
import com.jalvofen.panda.ui.ocr.v9.OcrActivityV9
import com.jalvofen.panda.ui.view.GridOverlayView
import com.jalvofen.panda.ui.view.SelectView
import com.jalvofen.panda.ui.vip.VipBuyMoreAIActivity
import com.jalvofen.panda.ui.welcome.HelpActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 扫描页
 */
class ScanFragment : BaseFragment<ScanViewModel, FragmentScanBinding>() {
    
    /**
     * Taken from the activity's ViewModelProvider in initView, so every fragment of that activity
     * asking for it gets the same instance.
     */
    private lateinit var flashDealViewModel: FlashDealViewModel
    private lateinit var previewView: PreviewView
    private lateinit var photoProcessor: PhotoProcessor
    private lateinit var cameraManager: CameraManager
    
    /**
     * Created once by setupZoomGesture and stays null until the fragment has a context; the same
     * instance is handed to whichever view receives zoom touches.
     */
    private var scaleGestureDetector: ScaleGestureDetector? = null
    /**
     * Written only by checkCameraPermission on each onResume; while it is false, the capture
     * button opens the permission dialog instead of shooting.
     */
    private var cameraGranted = false
    /**
     * Built lazily by startSaveLoading and reused across captures; onDestroyView cancels it and
     * drops it.
     */
    private var saveLoadingAnimator: ValueAnimator? = null
    /**
     * Set by launchOcrActivity; once it is true, every later onResume resets the crop box to its
     * original size.
     */
    private var ocrLaunched = false  // OCR是否已启动过
    /**
     * Selects the branch in updateOcrModeView; nothing in this class reassigns it, so it stays 0
     * and the else branch applies.
     */
    private var ocrModelType = 0  // OCR模型类型
    /**
     * Logged with each capture and, for camera shots only, passed to the OCR screen by
     * dispatchJump; false means single-question mode.
     */
    internal var multipleMode = false  // 是否为多题模式
    
    private val logTag: String = "ScanFragment"

    /** Fragment 已添加且视图未销毁 */
    private val isActive: Boolean
        get() = isAdded && view != null
    
    /**
     * 初始化View
     */
    override fun initView(savedInstanceState: Bundle?) {
        flashDealViewModel = ViewModelProvider(requireActivity()).get(FlashDealViewModel::class.java)
        
        previewView = mDatabind.previewView
        
        FirebaseLogger.logEvent("Photograph_CropFrame_Show")
        val userStatus = qsViewModel.getUserStatus()
        // A null user status is logged as the unsubscribed constant.
        FirebaseLogger.logEvent("photograph_show", mapOf("status" to (userStatus ?: FirebaseEvent.Plus_Status_Unsubscribed)))
        
        photoProcessor = PhotoProcessor(requireContext())
        // The camera is not started here; checkCameraPermission starts it from onResume once
        // permission is held.
        cameraManager = CameraManager(requireContext(), this@ScanFragment, previewView)
        
        // 绑定拍照按钮
        mDatabind.btnSave.clickNoRepeat(2400) {
            onSaveClick(it)
        }

        // 绑定相册按钮
        mDatabind.btnPhoto.clickNoRepeat(1500) {
            onUploadClick(it)
        }

        // The help and old calculator buttons are hidden, and the toolbar with close, history,
        // chat and calculator actions is shown in their place.
        mDatabind.btnQ.visibility = View.GONE
        mDatabind.btnS.visibility = View.GONE
        mDatabind.btnCalculator.visibility = View.VISIBLE
        mDatabind.solveToolbar.visibility = View.VISIBLE
        mDatabind.solveClose.clickNoRepeat {
            onSolveCloseClick(it)
        }
        mDatabind.solveHistory.clickNoRepeat {
            onSolveHistoryClick(it)
        }
        mDatabind.solveChat.clickNoRepeat {
            onSolveChatClick(it)
        }
        mDatabind.solveCalculator.clickNoRepeat {
            onSolveCalculatorClick(it)
        }
        // Both margins follow the status bar or cutout top inset. For example, with a 24 px inset
        // and density 3, the toolbar top margin becomes 24 + 12 = 36 and the VIP entry top margin
        // becomes 24 + 168 = 192.
        ViewCompat.setOnApplyWindowInsetsListener(mDatabind.solveToolbar) { _, insets ->
            val statusTop = insets.getInsets(
                WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout()
            ).top
            val toolbarLp = mDatabind.solveToolbar.layoutParams as ConstraintLayout.LayoutParams
            toolbarLp.topMargin = statusTop + (4 * resources.displayMetrics.density).toInt()
            mDatabind.solveToolbar.layoutParams = toolbarLp
            val vipLp = mDatabind.tvVip.layoutParams as FrameLayout.LayoutParams
            vipLp.topMargin = statusTop + (56 * resources.displayMetrics.density).toInt()
            mDatabind.tvVip.layoutParams = vipLp
            insets
        }
        // Asks for a fresh insets pass, so the listener runs even if insets were already
        // dispatched before it was attached.
        ViewCompat.requestApplyInsets(mDatabind.solveToolbar)
        // The insets it receives are ignored. The margin comes from MainActivity's
        // bottomNavigationHeight, and under any other activity nothing changes.
        ViewCompat.setOnApplyWindowInsetsListener(mDatabind.lyBottomButton) { _, insets ->
            val mainActivity = activity as? MainActivity
            if (mainActivity != null) {
                val navBarHeight = mainActivity.bottomNavigationHeight
                updateBottomMargin(navBarHeight)
            }
            insets
        }
        ViewCompat.requestApplyInsets(mDatabind.lyBottomButton)
        
        mDatabind.btnQ.setOnClickListener {
            onHelpClick(it)
        }
        mDatabind.maskedNewSelectView.setOnSelectClickListener(object : SelectView.OnSelectClickListener {
            override fun onSelectClick() {
            }

        })
        mDatabind.btnS.clickNoRepeat(3000) {
            onCalculatorButtonClick(it)
        }
        // btnCalculator is wired to the flashlight toggle.
        mDatabind.btnCalculator.clickNoRepeat {
            onFlashlightClick(it)
        }

        handlerVipStatus()
        // This must run before updateOcrModeView and setupModeSwitch, because both hand
        // scaleGestureDetector to the overlay views and would pass null otherwise.
        setupZoomGesture()
        // 初始化OCR模型
        updateOcrModeView()
        // Runs after updateOcrModeView and, through updateModeUi, sets the overlay visibility
        // again, leaving single mode active.
        setupModeSwitch()
    }

    fun onHelpClick(view: View) {
        FirebaseLogger.logEvent("home_scan_help_click")
        startActivity(Intent(requireActivity(), HelpActivity::class.java))
    }

    fun onCalculatorButtonClick(view: View?) {
        openCalculator()
    }

    fun onFlashlightClick(view: View?) {
        // toggleFlashlight returns the new torch state; the icon is tinted c_fec300 when it is on
        // and white when it is off, and onResume resets it to white.
        val toggleFlashlight = cameraManager.toggleFlashlight()
        if (toggleFlashlight) mDatabind.icBottomRight.setColorFilter(ColorUtils.getColor(R.color.c_fec300))
        else mDatabind.icBottomRight.setColorFilter(ColorUtils.getColor(R.color.white))
    }

    fun onSaveClick(view: View?) {
        // 显示拍照加载动画
        if (cameraGranted) {
            // The spinner starts only on the granted path; onPhotoCaptureError or dispatchJump
            // hides it again.
            startSaveLoading()
            FirebaseLogger.logEvent("Photograph_TakePhoto_Click", mapOf("QNumber" to if (multipleMode) "Multiple" else "Single", "isTryMultiplePhoto" to true, "FreeLimit" to ""))
            capturePhoto()
        } else {
            // Guards against a click that arrives after detach, when activity is null.
            if (!isAdded || activity == null) return
            if (activity is MainActivity) (activity as MainActivity).showRequestPermissionDialog()
        }
    }

    fun onUploadClick(view: View?) {
        FirebaseLogger.logEvent("Photograph_Upload_Click")
        launchPhotoPicker()
    }

    fun onSolveCloseClick(view: View?) {
        (activity as? MainActivity)?.closeSolvePage()
    }

    fun onSolveHistoryClick(view: View?) {
        // The integer argument chooses what HomeHistoryChatActivity opens: 1 for history here, 2
        // for the chat button.
        HomeHistoryChatActivity.start(requireContext(), 1)
    }

    fun onSolveChatClick(view: View?) {
        HomeHistoryChatActivity.start(requireContext(), 2)
    }

    fun onSolveCalculatorClick(view: View?) {
        openCalculator()
    }

    /**
     * The event payload is ignored. Each event re-reads CacheUtil.isPlusUser, and the direct call
     * after registering sets the initial state. Observing with viewLifecycleOwner stops delivery
     * once the view is destroyed.
     */
    private fun handlerVipStatus() {
        
        // 监听购买产品完成事件
        LiveEventBus.get("vip_buy_status", Boolean::class.java)
            .observe(viewLifecycleOwner) { value ->
                LogUtils.debugInfo("收到购买产品完成的消息")
                updateVipVisibility()
            }

        updateVipVisibility()
    }

    /**
     * 检查相机权限并启动
     */
    private fun checkCameraPermission() {
        // With no context the check is skipped and cameraGranted keeps its last value; the camera
        // starts only while the CAMERA permission is held.
        context?.let { ctx ->
            cameraGranted = XXPermissions.isGranted(ctx, android.Manifest.permission.CAMERA)
            if (cameraGranted) {
                startCamera()
            }
        }
    }
    
    /**
     * 检查Fragment是否激活且View未被销毁
     */
    private fun isFragmentActive(): Boolean {
        return isActive
    }

    /**
     * 启动相机
     */
    fun startCamera() {
        // Returns early once the view is gone, so the camera is not started without a preview to
        // render into.
        if (!isFragmentActive()) return

        cameraManager.startCamera()

        // 相机启动后设置缩放手势
        setupZoomGesture()
    }


    private fun capturePhoto() {
        // The current view lifecycle owner is captured so the callbacks can tell whether the view
        // they were started for still exists.
        val fragmentRef = viewLifecycleOwner
        val imageFile = photoProcessor.createPhotoFile()
        val startPhotoTime = System.currentTimeMillis()
        cameraManager.takePhoto(
            imageFile,
            onImageSaved = { savedUri ->
                onPhotoCaptured(fragmentRef, startPhotoTime, savedUri)
            },
            onError = { exception ->
                onPhotoCaptureError(fragmentRef, exception)
            }
        )
    }

    /**
     * 释放拍照加载动画
     */
    override fun onDestroyView() {
        // Cancelled before super so no update listener sets rotation after the view is gone;
        // nulling it makes the next view build a new animator.
        saveLoadingAnimator?.cancel()
        saveLoadingAnimator?.removeAllUpdateListeners()
        saveLoadingAnimator = null
        super.onDestroyView()
    }

    /**
     * Fragment恢复时重新初始化相机和相关配置
     */
    override fun onResume() {
        super.onResume()
        LogUtils.debugInfo("ScanFragment onResume")
        checkCameraPermission()
        mDatabind.icBottomRight.setColorFilter(ColorUtils.getColor(R.color.white))

        // A return from the OCR screen puts the crop box back to its original size.
        if (ocrLaunched) {
            resetCropRect()
        }
        (activity as? MainActivity)?.syncBottomOverlayHeights("scanResume")
        // Posting runs the sync a second time on a later main-thread turn, after the immediate
        // call above.
        view?.post {
            syncOverlayHeightsAfterResume()
        }
    }

    private fun syncOverlayHeightsAfterResume() {
        (activity as? MainActivity)?.syncBottomOverlayHeights("scanPost")
    }

    private fun onPhotoCaptured(fragmentRef: LifecycleOwner, startPhotoTime: Long, uri: String) {
        // The result is dropped if the view was destroyed or replaced since capture: the current
        // viewLifecycleOwner must be the very instance captured in capturePhoto (identity
        // compare).
        if (!isActive || viewLifecycleOwnerLiveData.value !== fragmentRef) return
        try {
            val takePhotoTime = System.currentTimeMillis() - startPhotoTime
            LogUtils.debugInfo("OCR识别", "拍照耗时：${takePhotoTime}")
            processPhoto(uri, startPhotoTime)
        } catch (e: Exception) {
            ToastUtils.showShort(R.string.try_again)
        }
    }
    
    private fun onPhotoCaptureError(fragmentRef: LifecycleOwner, exception: Exception) {
        if (!isActive || viewLifecycleOwnerLiveData.value !== fragmentRef) return
        // The spinner is hidden only for the same view that started the capture, per the check
        // above.
        hideSaveLoading()
        ToastUtils.showShort(R.string.try_again)
        Log.e(logTag, "拍照失败", exception)
    }

    private fun processPhoto(uri: String, startPhotoTime: Long) {
        if (!isActive) return

        // Preview size and crop rectangle are read here on the main thread, since the work below
        // runs on Dispatchers.Default, where views must not be touched.
        val cropW = previewView.width
        val cropH = previewView.height
        val selectedRect = getSelectedCropRect()
        val startProcessTime = System.currentTimeMillis()

        // The coroutine belongs to the view lifecycle scope, so it is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            handlerPhotoV1(photoProcessor, uri, cropW, cropH, startProcessTime, selectedRect, startPhotoTime)
        }
    }

    private fun getSelectedCropRect(): RectF {
        return mDatabind.maskedNewSelectView.getSelectedRect()
    }
    private fun hideVipEntry () {
        mDatabind.tvVip.visibility = View.GONE
    }
    
    /**
     * 隐藏拍照加载动画
     */
    fun hideSaveLoading() {
        // Restores the capture button; the animator is cancelled but kept, so startSaveLoading can
        // restart it.
        mDatabind.btnSave.visibility = View.VISIBLE
        mDatabind.btnSaveLoading.visibility = View.GONE

        // 停止动画
        if (saveLoadingAnimator?.isRunning == true) {
            saveLoadingAnimator?.cancel()
        }
    }
    
    /**
     * 分发跳转
     */
    fun dispatchJump(oPath: String, cPath: String, isPhoto: Boolean, cropRect: RectF? = null) {
        // Ignored once the view is gone, so a late background result launches nothing.
        if (!isActive) return
        
        LogUtils.debugInfo("dispatchJump")
        // The spinner is cleared before leaving, so the capture button is back when the user
        // returns.
        hideSaveLoading()
        // 启动OCR Activity
        launchOcrActivity(oPath, cPath, cropRect, if (isPhoto) multipleMode else null)
    }

    /**
     * 在主线程分发跳转，不带原图路径
     */
    suspend fun startAICrop(path: String, isScan: Boolean) {
        // Switches to the main thread because dispatchJump touches views; cPath is passed empty
        // and no crop rectangle is given.
        withContext(Dispatchers.Main) {
            dispatchJump(path, "", isScan)
        }
    }

    /**
     * 设置模式切换（Single/Multiple），切换为单题/多题模式
     */
    private fun setupModeSwitch() {
        // Every setup starts in single mode, whatever multipleMode held before.
        mDatabind.layoutModeSwitch.visibility = View.VISIBLE
        // 默认单题模式
        multipleMode = false
        updateModeUi()

        // 选择框切换模式
        mDatabind.maskedNewSelectView.setOnModeSwitchListener(object : SelectView.OnModeSwitchListener {
            override fun onModeSwitch(toMultiple: Boolean, source: String) {
                // Applies only a real change, so choosing the current mode again neither redraws
                // nor logs.
                if (multipleMode != toMultiple) {
                    multipleMode = toMultiple
                    updateModeUi()
                    FirebaseLogger.logEvent("Photo_PhotoType_Click", mapOf("photoType" to if (toMultiple) "multiple" else "single", "source" to source))
                }
            }
        })

        // 网格遮罩切换模式
        mDatabind.gridOverlayView.setOnModeSwitchListener(object : GridOverlayView.OnModeSwitchListener {
            // Same rule as the select view listener; the source string reported by the grid
            // overlay goes into the event.
            override fun onModeSwitch(toMultiple: Boolean, source: String) {
                if (multipleMode != toMultiple) {
                    multipleMode = toMultiple
                    updateModeUi()
                    FirebaseLogger.logEvent("Photo_PhotoType_Click", mapOf("photoType" to if (toMultiple) "multiple" else "single", "source" to source))
                }
            }
        })

        // 点击按钮切换模式
        mDatabind.tvModeMultiple.clickNoRepeat {
            // Button taps log the event without a source key.
            if (!multipleMode) {
                multipleMode = true
                updateModeUi()
                FirebaseLogger.logEvent("Photo_PhotoType_Click", mapOf("photoType" to "multiple"))
            }
        }
        mDatabind.tvModeSingle.clickNoRepeat {
            if (multipleMode) {
                multipleMode = false
                updateModeUi()
                FirebaseLogger.logEvent("Photo_PhotoType_Click", mapOf("photoType" to "single"))
            }
        }
        enableSelectGestures()
    }

    private fun enableSelectGestures() {
        mDatabind.maskedNewSelectView.setGestureEnabled(true)
        mDatabind.maskedNewSelectView.setCornerAndEdgeLinesVisible(true)
    }

    private fun updateModeUi() {
        val fontSelected = 0xFF111111.toInt()
        val solidSelected = 0xE6FFFFFF.toInt()
        val fontUnselected = 0x99FFFFFF.toInt()
        val solidUnselected = Color.TRANSPARENT
        // The stroke is half a density unit truncated: density 3 gives 1 px, and density 1.5 gives
        // 0, so no stroke is drawn.
        val strokeSize = (0.5f * resources.displayMetrics.density).toInt()

        if (multipleMode) {
            mDatabind.tvModeMultiple.setTextColor(fontSelected)
            mDatabind.tvModeMultiple.shapeDrawableBuilder
                .setSolidColor(solidSelected)
                .setStrokeColor(Color.WHITE)
                .setStrokeSize(strokeSize)
                .intoBackground()
            mDatabind.tvModeMultiple.typeface = Typeface.DEFAULT_BOLD

            mDatabind.tvModeSingle.setTextColor(fontUnselected)
            mDatabind.tvModeSingle.shapeDrawableBuilder
                .setSolidColor(solidUnselected)
                .setStrokeSize(0)
                .intoBackground()
            mDatabind.tvModeSingle.typeface = Typeface.DEFAULT

            // Multiple mode swaps the crop box for the clickable grid overlay, shows the TFLite
            // view and hands the shared zoom detector to the grid.
            mDatabind.maskedNewSelectView.visibility = View.GONE
            mDatabind.gridOverlayView.visibility = View.VISIBLE
            mDatabind.ocrTensorFlow.visibility = View.VISIBLE
            mDatabind.tvPhotoHint.text = getString(R.string.auto_solve_all_questions)
            mDatabind.gridOverlayView.isClickable = true
            mDatabind.gridOverlayView.isFocusable = true
            // 为网格遮罩设置缩放手势
            mDatabind.gridOverlayView.setCameraScaleGestureDetector(scaleGestureDetector)
            // 清除预览视图的触摸监听
            mDatabind.previewView.setOnTouchListener(null)
        } else {
            mDatabind.tvModeSingle.setTextColor(fontSelected)
            mDatabind.tvModeSingle.shapeDrawableBuilder
                .setSolidColor(solidSelected)
                .setStrokeColor(Color.WHITE)
                .setStrokeSize(strokeSize)
                .intoBackground()
            mDatabind.tvModeSingle.typeface = Typeface.DEFAULT_BOLD

            mDatabind.tvModeMultiple.setTextColor(fontUnselected)
            mDatabind.tvModeMultiple.shapeDrawableBuilder
                .setSolidColor(solidUnselected)
                .setStrokeSize(0)
                .intoBackground()
            mDatabind.tvModeMultiple.typeface = Typeface.DEFAULT

            // Single mode brings back the crop box with gestures and edge lines on; the detector
            // goes to the crop box instead.
            mDatabind.maskedNewSelectView.visibility = View.VISIBLE
            mDatabind.gridOverlayView.visibility = View.GONE
            // 单题模式隐藏 TFLite 视图
            mDatabind.ocrTensorFlow.visibility = View.GONE
            enableSelectGestures()
            mDatabind.maskedNewSelectView.setCameraScaleGestureDetector(scaleGestureDetector)
            // 清除预览视图的触摸监听
            mDatabind.previewView.setOnTouchListener(null)
        }
    }

    /**
     * When the fragment is detached, activity is null and nothing is logged or launched.
     */
    private fun onVipEntryClick(view: View?) {
        activity?.let {
            FirebaseLogger.logEvent("Home_Plus_Entry_Click", mapOf("isMarketingOffer" to false))
            VipBuyMoreAIActivity.start(it, "home", false)
        }
    }

    /**
     * Registers the click again and logs a show event on every call, including each vip_buy_status
     * event for a non-plus user.
     */
    private fun showVipEntry () {
        mDatabind.tvVip.visibility = View.VISIBLE
        mDatabind.tvVip.clickNoRepeat { onVipEntryClick(it) }
        FirebaseLogger.logEvent("Home_Plus_Entry_Show", mapOf("isMarketingOffer" to false))
    }

    /**
     * 根据OCR模型类型更新选择框与预览视图的显示和触摸处理
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun updateOcrModeView() {
        LogUtils.debugInfo("OCR识别", "初始化ocr识别模型:${ocrModelType}")
        
        // 统一设置选择框位置为页面中部偏下
        mDatabind.maskedNewSelectView.setVerticalPositionRatio(0.45f)
        
        // 1 shows a fixed crop box with no gestures or edge lines; 3 hides the box and routes
        // preview touches to the zoom detector; any other value shows a gesture-enabled box.
        when(ocrModelType){
            1-> {
                mDatabind.ocrTensorFlow.visibility = View.GONE
                mDatabind.maskedNewSelectView.visibility = View.VISIBLE
                mDatabind.maskedNewSelectView.setGestureEnabled(false)
                mDatabind.maskedNewSelectView.setCornerAndEdgeLinesVisible(false)
                mDatabind.maskedNewSelectView.setCameraScaleGestureDetector(scaleGestureDetector)
                mDatabind.previewView.setOnTouchListener(null)
            }
            3-> {
                // TensorFlowLite多题模式
                mDatabind.ocrTensorFlow.visibility = View.VISIBLE
                mDatabind.maskedNewSelectView.visibility = View.GONE
                // 设置预览视图接收外部触摸事件分发，处理蒙版层之外的缩放
                mDatabind.previewView.setOnTouchListener { _, event ->
                    onPreviewTouch(event)
                    true // 返回true表示事件已处理
                }
            }
            else->{
                mDatabind.ocrTensorFlow.visibility = View.GONE
                mDatabind.maskedNewSelectView.visibility = View.VISIBLE
                mDatabind.maskedNewSelectView.setGestureEnabled(true)
                mDatabind.maskedNewSelectView.setCameraScaleGestureDetector(scaleGestureDetector)
                mDatabind.previewView.setOnTouchListener(null)
            }
        }
    }


    /**
     * 处理预览触摸事件
     */
    private fun onPreviewTouch(event: MotionEvent): Boolean {
        // Feeds every preview touch to the shared detector and consumes it; while the detector is
        // null, touches do nothing.
        scaleGestureDetector?.onTouchEvent(event)
        return true
    }

    /**
     * 设置缩放手势监听
     * 通过 CameraManager 应用缩放比例
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupZoomGesture() {
        // 如果手势检测器已经创建过，不再重复创建
        if (scaleGestureDetector != null) return
        
        // 获取 context，如果 fragment 还未 attached 则跳过
        val ctx = context ?: return

        // 使用 ScaleGestureDetector 来检测缩放手势
        scaleGestureDetector = ScaleGestureDetector(ctx, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            // Zoom multiplies the current ratio by the pinch factor and clamps it to the camera's
            // range. For example, 2.0 × 1.1 = 2.2 is kept if the maximum is above it, and becomes
            // the maximum otherwise.
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                val scaleFactor = detector.scaleFactor
                val currentZoom = cameraManager.getCurrentZoomRatio()
                val minZoom = cameraManager.getMinZoomRatio()
                val maxZoom = cameraManager.getMaxZoomRatio()
                val newZoom = (currentZoom * scaleFactor).coerceIn(minZoom, maxZoom)
                cameraManager.setZoomRatio(newZoom)
                return true
            }
        })
    }

    private fun updateVipVisibility() {
        if(!CacheUtil.isPlusUser()) {
            showVipEntry()
        } else {
            hideVipEntry()
        }
    }
    
    // 相册选择图片回调
    private val photoPickerLauncher: ActivityResultLauncher<PickVisualMediaRequest> = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        onPhotoPicked(uri)
    }
    private fun launchPhotoPicker() {
        // When the system photo picker is unavailable, the request is served by another app; the
        // next app-open ad is marked to be skipped, with a reason string.
        if(!ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(appContext))
            AppOpenAdHotStartHandler.setSkipNextShow("去相册选取照片，回来不用展示")
        try {
            val request = PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
                .build()
            // A failure to launch the picker shows a retry toast.
            photoPickerLauncher.launch(request)
        } catch (e: Exception) {
            ToastUtils.showShort(R.string.try_again)
        }
    }

    private fun onPhotoPicked(uri: Uri?) {
        // A null uri means the picker closed with no image chosen, so nothing happens.
        if (uri != null) {
            FirebaseLogger.logEvent("Question_PhotoSubmit")
            processPickedUri(uri)
        }
    }
    private fun processPickedUri(uri: Uri) {
        if (!isActive) return

        val startPhotoTime = System.currentTimeMillis()
        // Picked images go to startProgressUri on Dispatchers.IO within the view lifecycle scope,
        // so the work is cancelled if the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            startProgressUri(uri)
        }
    }
    
    fun openCalculator() {
        startActivity(Intent(requireActivity(), CalculatorActivity::class.java))
        FirebaseLogger.logEvent("Home_Caculator")
    }

    /**
     * 启动 OCR Activity
     */
    fun launchOcrActivity(oPath: String, cPath: String, cropRect: RectF?, isMultipleMode: Boolean?) {
        // Does nothing while detached. Otherwise it starts OcrActivityV9 with camera flag true,
        // sets ocrLaunched and calls SolveStreamHelper.preRequestHost.
        activity?.let { act ->
            OcrActivityV9.launch(act, oPath, cPath, true, cropRect, isMultipleMode)
            FirebaseLogger.logEvent("V9_OCR_Launch")
            // 标记OCR已启动
            ocrLaunched = true
            SolveStreamHelper.preRequestHost()
        }
    }

    /**
     * 将图片以 JPEG 保存到缓存目录并返回路径
     */
    @Throws(IOException::class)
    fun saveBitmapToInternalStorage(bitmap: Bitmap): String {
        val cacheDir = PhotoProcessor.getCacheDir()
        // The file is named by the current time in milliseconds and written as JPEG at quality 90
        // into PhotoProcessor's cache directory.
        val fileName = "${System.currentTimeMillis()}.jpg"
        val file = File(cacheDir, fileName)
        val stream = FileOutputStream(file)
        // use closes the stream even when compress or flush throws; the IOException then reaches
        // the caller.
        stream.use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
            it.flush()
        }
        return file.path
    }

    /**
     * 更新底部按钮区域的 bottomMargin
     */
    fun updateBottomMargin(bottomNavHeight: Int) {
        // Called from the insets listener, which can fire while the view is gone; it returns
        // without changes then.
        if (!isAdded || view == null || activity == null) {
            LogUtils.debugInfo(logTag, "Fragment 未 attached，延迟更新")
            return
        }

        // bottomNavHeight < 0 时跳过
        if (bottomNavHeight < 0) {
            return
        }

        // A height of 0 means no bottom navigation is counted, so the system navigation bar or
        // cutout inset is used. With density 2.75 and a 48 px inset, the height becomes 357 + 48 =
        // 405, with 48 bottom padding and margin 0. A positive height such as 160 gives inset 0,
        // margin 160 and height 357.
        val navBottomInset = if (bottomNavHeight == 0) {
            ViewCompat.getRootWindowInsets(mDatabind.root)
                ?.getInsets(WindowInsetsCompat.Type.navigationBars() or WindowInsetsCompat.Type.displayCutout())
                ?.bottom
                ?: 0
        } else {
            0
        }
        val targetHeight = (130 * resources.displayMetrics.density).toInt() + navBottomInset

        val bottom = mDatabind.lyBottomButton
        val layoutParams = bottom.layoutParams

        // 使用 ConstraintLayout 的布局参数
        if (layoutParams is ConstraintLayout.LayoutParams) {
            // 检查是否需要更新
            if (layoutParams.bottomMargin == bottomNavHeight &&
                layoutParams.height == targetHeight &&
                bottom.paddingBottom == navBottomInset) {
                // Skipping unchanged values avoids a needless layout pass when the insets listener
                // delivers the same numbers again.
                return // 值未变化，无需更新
            }

            LogUtils.debugInfo(logTag, "更新 ly_bottom_button margin: $bottomNavHeight")

            // 直接设置 bottomMargin
            layoutParams.bottomMargin = bottomNavHeight
            layoutParams.height = targetHeight
            bottom.setPadding(
                bottom.paddingLeft,
                bottom.paddingTop,
                bottom.paddingRight,
                navBottomInset
            )

            // Layout params that are not ConstraintLayout ones are left untouched; reassigning
            // them here makes the view take the new margin and height.
            bottom.layoutParams = layoutParams
        }
    }
    

    /**
     * 重置裁剪框位置
     */
    private fun resetCropRect() {
        // Called from onResume after an OCR launch, so the user comes back to an unmoved, unscaled
        // box.
        mDatabind.maskedNewSelectView.resetToOriginalSize()
    }
    
    /**
     * 开始拍照加载动画
     */
    fun startSaveLoading() {
        // 隐藏btnSave，显示btnSaveLoading
        mDatabind.btnSave.visibility = View.GONE
        mDatabind.btnSaveLoading.visibility = View.VISIBLE
        
        // 如果动画器还没有创建，创建它
        if (saveLoadingAnimator == null) {
            // One full turn from 0 to 360 degrees every 1000 ms, linear and repeating until it is
            // cancelled.
            saveLoadingAnimator = ValueAnimator.ofFloat(0f, 360f).apply {
                duration = 1000 // 1秒转一圈
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                addUpdateListener { animation ->
                    val rotation = animation.animatedValue as Float
                    mDatabind.btnSaveLoading.rotation = rotation
                }
            }
        }
        
        // 如果动画没有在运行，启动它
        if (saveLoadingAnimator?.isRunning != true) {
            // The isRunning check keeps a second call during a capture from restarting the
            // rotation at 0.
            saveLoadingAnimator?.start()
        }
    }
}
