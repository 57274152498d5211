/*
 * Runs a multi-photo capture screen. The camera preview adds photos, a thumbnail strip selects
 * them, and a crop view edits the selected one. MultiPhotoViewModel owns the photo list, the
 * selected index and the edit-mode flag; user actions go to it, and it answers through uiEvent,
 * which createObserver turns into view changes. Crops finish asynchronously, so pendingCropCount
 * and pendingSolveAction hold a solve request until every counted background crop has reported
 * back. A NavigateToDetail event is parked in pendingNavigation, and the screen then goes through
 * an upgrade popup or an interstitial ad before navigateToDetail consumes it and finishes with
 * RESULT_SOLVE_STARTED.
 */
package com.jalvofen.panda.ui.multiphoto

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.libbase.ext.view.applySystemBarsInsets
import com.jalvofen.libbase.ext.view.setAppearanceLightStatusBars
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
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.compress.ImageCompressManager
import com.jalvofen.panda.databinding.ActivityMultiPhotoBinding
import com.jalvofen.panda.ui.detail.v9.SolveyStreamDetailActivityV9
import com.jalvofen.panda.ui.main.MainActivity
import com.jalvofen.panda.ui.main.scan.CameraManager
import com.jalvofen.panda.ui.main.scan.PhotoProcessor
import com.jalvofen.panda.ui.ocr.v9.OcrFuzzyEditorDialog
import com.jalvofen.panda.ui.ocr.v9.OcrSupplementSheetFragment
import com.jalvofen.panda.ui.vip.UpgradePopupManager
import com.jalvofen.panda.ui.vip.VipBuyMoreAIActivity
import com.yalantis.ucrop.callback.BitmapCropCallback
import com.yalantis.ucrop.view.OverlayView
import com.yalantis.ucrop.view.TransformImageView
import com.yalantis.ucrop.view.UCropView
import java.io.File
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

/**
 * Photo index 0 is always drawn in its own container (firstPhotoContainer), and the RecyclerView
 * lists only the photos after it. Every adapter position is therefore the absolute index minus
 * one. Tapping adapter position 0 selects photo 1, and selected photo 3 is highlighted at adapter
 * position 2.
 */
class MultiPhotoActivity : BaseActivity<MultiPhotoViewModel, ActivityMultiPhotoBinding>() {

    /**
     * Assigned in initView only after the original-path check passes. bindClickListeners runs
     * after this assignment, so the flash and shutter handlers find it initialised.
     */
    private lateinit var cameraManager: CameraManager
    /**
     * Stays null until setupThumbnailList runs; refreshThumbnails returns early while it is null.
     */
    private var thumbnailAdapter: PhotoThumbnailAdapter? = null
    /**
     * Used only for the first photo, and only while that photo has no saved CropState, once its
     * image has loaded in the crop view.
     */
    private var firstCropRect: android.graphics.RectF? = null  // 首张裁剪框，从Intent传入
    /**
     * Decides whether the first photo's guide text starts hidden, but only until a CropState is
     * saved for that photo; after that the saved flag wins.
     */
    private var firstGuideTextHidden: Boolean = false
    // OCR成功后待跳转的详情页事件
    private var pendingNavigation: MultiPhotoViewModel.UiEvent.NavigateToDetail? = null
    // 后台裁剪完成后待执行的Solve操作
    private var pendingSolveAction: (() -> Unit)? = null
    // VIP购买状态
    private var vipPurchased = false
    // 升级弹窗是否已显示（关闭后重置）
    private var upgradePopupShown = false
    /**
     * Set when the popup's watch-ad button is clicked. Its only effect in this class is to
     * suppress the close-click log in onUpgradePopupDismissed.
     */
    private var upgradeAdSolveClicked = false

    override fun navigationBarContrastEnforced(): Boolean = false

    /**
     * 每张照片独立的裁剪状态：photoId -> CropState
     * 用于编辑模式下切换缩略图时保存/恢复裁剪框位置
     */
    private val cropStates = mutableMapOf<String, UCropView.CropState>()

    /** 主线程Handler，用于UI操作 */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** 待完成的后台裁剪数量，全部完成后才提交给后端 */
    private val pendingCropCount = AtomicInteger(0)

    /** 从相册选择图片 */
    private val pickImageLauncher: ActivityResultLauncher<PickVisualMediaRequest> =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            uri?.let { handlePickedImage(it) }
        }

    /**
     * RESULT_SOLVE_STARTED (100) differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the
     * caller can tell that a solve began from a plain cancel.
     */
    companion object {
        /** 结果码：已跳转到解题详情页 */
        const val RESULT_SOLVE_STARTED = 100

        /**
         * The extra keys written here must match the ones initView reads. originalPath is
         * required: without it the activity finishes at once. firstCropRect and
         * firstGuideTextHidden only affect how the first photo opens in edit mode.
         */
        fun createIntent(
            context: Context,
            originalPath: String,
            firstCropPath: String,
            fromScan: Boolean = false,
            isMultipleMode: Boolean? = null,
            firstCropRect: android.graphics.RectF? = null,
            firstGuideTextHidden: Boolean = false
        ): Intent {
            return Intent(context, MultiPhotoActivity::class.java).apply {
                putExtra("original_path", originalPath)
                putExtra("first_crop_path", firstCropPath)
                putExtra("from_scan", fromScan)
                // Written only when non-null, so initView's hasExtra check can pass null to the
                // view model instead of a default false.
                isMultipleMode?.let { putExtra("is_multiple_mode", it) }
                // RectF is Parcelable, and initView reads it back with getParcelableExtra under
                // the same key.
                firstCropRect?.let { putExtra("first_crop_rect", it) }
                putExtra("first_guide_text_hidden", firstGuideTextHidden)
            }
        }
    }

    /**
     * A recreated instance finishes at once. cropStates, pending actions and the crop callbacks
     * live only in this object's fields, so a restored screen would otherwise run without them.
     */
    override fun initView(savedInstanceState: Bundle?) {
        // 系统恢复重建时直接结束
        if (savedInstanceState != null) {
            finish()
            return
        }
        // 状态栏使用浅色图标
        setAppearanceLightStatusBars(false)

        // 底部工具栏避开系统栏
        mDatabind.bottomRow.applySystemBarsInsets(false, false, false, true)

        val originalPath = intent.getStringExtra("original_path")
        val firstCropPath = intent.getStringExtra("first_crop_path")
        val fromScan = intent.getBooleanExtra("from_scan", false)
        // 从Intent获取模式，没有extra时传null
        val isMultipleMode = if (intent.hasExtra("is_multiple_mode")) {
            intent.getBooleanExtra("is_multiple_mode", false)
        } else null

        // 接收原始裁剪框和引导文案隐藏状态，供编辑模式恢复
        firstCropRect = intent.getParcelableExtra("first_crop_rect")
        firstGuideTextHidden = intent.getBooleanExtra("first_guide_text_hidden", false)

        // Called before the null check below, so the view model receives the arguments even when
        // the activity is about to finish.
        mViewModel.initArgs(originalPath, firstCropPath, fromScan, isMultipleMode)

        // The camera and listeners are never set up on this path. The isFinishing guard in
        // createObserver keeps the event collector from starting as well.
        if (originalPath == null) {
            finish()
            return
        }

        // The setup order matters: setupThumbnailList creates the adapter before any refresh can
        // run, the camera starts, and only then are click listeners attached.
        cameraManager = CameraManager(this, this, mDatabind.previewView)

        setupThumbnailList()
        cameraManager.startCamera()
        bindClickListeners()

        // 全局观察VIP购买状态（LiveEventBus）
        LiveEventBus.get("vip_buy_status", Boolean::class.java).observe(this) { success ->
            vipPurchased = success
        }
    }

    /**
     * Returns immediately when initView has already called finish. Photos the view model already
     * holds are drawn at once, so the strip does not wait for a RefreshThumbnails event.
     */
    override fun createObserver() {
        if (isFinishing) return
        // 已有照片时立即刷新缩略图
        if (mViewModel.photoList.isNotEmpty()) {
            refreshThumbnails()
        }

        // 收集ViewModel的UI事件
        lifecycleScope.launch {
            // Collection pauses while the activity is below STARTED and resumes when it returns,
            // so view changes are applied only while the screen is visible.
            repeatOnLifecycle(androidx.lifecycle.Lifecycle.State.STARTED) {
                mViewModel.uiEvent.collectLatest { event ->
                    when (event) {
                        is MultiPhotoViewModel.UiEvent.RefreshThumbnails -> {
                            refreshThumbnails()
                            // 新增照片后自动滚到列表末尾
                            if (event.scrollToEnd) {
                                // Worked example with 4 photos: lastIdx is 3, and the strip holds
                                // photos 1–3 at adapter positions 0–2, so the scroll goes to
                                // position 2. With only the first photo (lastIdx 0) the strip is
                                // empty and nothing scrolls.
                                val lastIdx = mViewModel.photoList.size - 1
                                if (lastIdx > 0) {
                                    // Posting defers the scroll until after the list update that
                                    // refreshThumbnails has just submitted.
                                    mDatabind.rvThumbnails.post {
                                        mDatabind.rvThumbnails.scrollToPosition(lastIdx - 1) // -1 因为第一张在外面
                                    }
                                }
                            }
                        }
                        is MultiPhotoViewModel.UiEvent.EnterEditMode -> {
                            showEditMode(event.index, event.item)
                        }
                        is MultiPhotoViewModel.UiEvent.ExitEditMode -> {
                            showCaptureMode()
                        }
                        is MultiPhotoViewModel.UiEvent.NavigateToDetail -> {
                            // Stored before onOcrSucceeded runs, because the popup, ad and
                            // onResume paths all reach navigateToDetail later and read it from
                            // this field.
                            pendingNavigation = event
                            onOcrSucceeded()
                        }
                        is MultiPhotoViewModel.UiEvent.SolveFailed -> {
                            com.blankj.utilcode.util.ToastUtils.showShort(R.string.fennevan_fail)
                        }
                        is MultiPhotoViewModel.UiEvent.ShowExitDialog -> {
                            showExitDialog()
                        }
                        is MultiPhotoViewModel.UiEvent.FinishCanceled -> {
                            setResult(RESULT_CANCELED)
                            finish()
                        }
                        is MultiPhotoViewModel.UiEvent.PhotoLimitReached -> {
                            com.blankj.utilcode.util.ToastUtils.showShort(R.string.photo_limit_toast)
                        }
                        is MultiPhotoViewModel.UiEvent.ShowOcrFailDialog -> {
                            showOcrFailDialog()
                        }
                        is MultiPhotoViewModel.UiEvent.ShowNetworkErrorDialog -> {
                            com.blankj.utilcode.util.ToastUtils.showShort(R.string.fennevan_fail)
                        }
                        is MultiPhotoViewModel.UiEvent.ShowOcrFuzzyEditor -> {
                            showOcrFuzzyEditor(event.questionText, event.suggestions)
                        }
                        is MultiPhotoViewModel.UiEvent.ShowOcrSupplementSheet -> {
                            showOcrSupplementSheet()
                        }
                    }
                }
            }
        }
    }

    /**
     * Covers a VIP purchase made from the upgrade popup's buy page. If no navigation is pending,
     * navigateToDetail returns without doing anything.
     */
    override fun onResume() {
        super.onResume()
        // 升级弹窗期间购买了VIP，回到页面后直接跳转
        if (upgradePopupShown && vipPurchased) {
            navigateToDetail()
        }
    }

    private fun setupThumbnailList() {
        // onItemClick calls cropSelectedForSave before selectPhoto. The crop of the photo being
        // left is then taken while the crop view still shows it and selectedIndex still points at
        // it. onDeleteClick removes the deleted photo's CropState by id, so saved states stay
        // attached to the right photos after the indices shift.
        thumbnailAdapter = PhotoThumbnailAdapter(
            onItemClick = { index ->
                // 从RecyclerView点击的index需要+1，因为第一张在FrameLayout里
                FirebaseLogger.logEvent("Photograph_Add_More_Select")
                cropSelectedForSave()
                mViewModel.selectPhoto(index + 1)
            },
            onDeleteClick = { index ->
                FirebaseLogger.logEvent("Photograph_Add_More_Delete")
                // RecyclerView中的位置+1为绝对索引
                val deletedItem = mViewModel.deletePhoto(index + 1)
                deletedItem?.let { cropStates.remove(it.id) }
            }
        )
        // The horizontal strip sits beside the separate first-photo container.
        mDatabind.rvThumbnails.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mDatabind.rvThumbnails.adapter = thumbnailAdapter
    }

    /** 切换回拍照模式 */
    private fun showCaptureMode() {
        // 收起：取消第一张选中状态
        setFirstThumbnailSelected(false)
        // -1 means no adapter position is highlighted; the first container's border was cleared
        // just above.
        thumbnailAdapter?.selectedIndex = -1
        mDatabind.previewView.visibility = android.view.View.VISIBLE
        mDatabind.editCropView.visibility = android.view.View.GONE
        mDatabind.btnFlash.visibility = android.view.View.VISIBLE
        mDatabind.btnRotate.visibility = android.view.View.GONE
        mDatabind.btnEditDelete.visibility = android.view.View.GONE
        mDatabind.btnShutterCrop.visibility = android.view.View.GONE
        // 添加照片按钮：满5张时隐藏且不可点击
        val isFull = mViewModel.photoList.size >= 5
        // INVISIBLE rather than GONE keeps the button's space in the bottom row, so the other
        // controls do not move when the limit of 5 is reached.
        mDatabind.btnPhotos.visibility = if (isFull) android.view.View.INVISIBLE else android.view.View.VISIBLE
        mDatabind.btnPhotos.isClickable = !isFull
        // 不滚动，保持当前位置
    }

    /** 进入编辑模式 */
    private fun showEditMode(index: Int, item: MultiPhotoItem) {
        // 编辑模式：第一张的白框
        if (index == 0) {
            // Example: index 0 draws the white border on the first container and clears the
            // adapter highlight; index 3 clears that border and highlights adapter position 2.
            setFirstThumbnailSelected(true)
            thumbnailAdapter?.selectedIndex = -1
        } else {
            setFirstThumbnailSelected(false)
            thumbnailAdapter?.selectedIndex = index - 1
        }
        mDatabind.previewView.visibility = android.view.View.GONE
        mDatabind.editCropView.visibility = android.view.View.VISIBLE
        mDatabind.btnFlash.visibility = android.view.View.GONE
        mDatabind.btnRotate.visibility = android.view.View.VISIBLE
        // 第一张不显示删除按钮
        mDatabind.btnEditDelete.visibility = if (!item.isFirstPhoto) android.view.View.VISIBLE else android.view.View.GONE
        mDatabind.btnShutterCrop.visibility = android.view.View.VISIBLE
        // 编辑模式：添加照片按钮始终不可见、不可点击（最多5张时也保持此状态）
        mDatabind.btnPhotos.visibility = android.view.View.INVISIBLE
        mDatabind.btnPhotos.isClickable = false

        // ===== 初始化 UCropView =====
        val sourceUri = Uri.fromFile(File(item.originalPath))
        // The output file name comes from the photo id, so cropping the same photo again
        // overwrites the same cache file instead of adding a new one.
        val destUri = Uri.fromFile(File(PhotoProcessor.getCacheDir(), "crop_${item.id}.jpg"))

        // 重置比例
        mDatabind.editCropView.cropImageView.resetTargetAspectRatio()

        // 在设置图片之前恢复提示文字状态
        // 条件1：保存的状态中已隐藏 → 恢复隐藏
        // 条件2：第一张照片在没有保存状态时，跟随首次拍照的提示文字状态
        val shouldHideText = (cropStates[item.id]?.isGuideTextHidden == true) ||
                (item.isFirstPhoto && cropStates[item.id] == null && firstGuideTextHidden)
        // The text is only set up here. Its position and visibility are synced in onLoadComplete,
        // after the image bounds are known.
        if (!shouldHideText) {
            val guideText = getString(R.string.make_sure_the_full_question)
            mDatabind.editCropView.setGuideText(guideText, guideText, 1, true)
        }

        // 设置图片 URI
        mDatabind.editCropView.cropImageView.setImageUri(sourceUri, destUri)
        // Pinch scaling stays on while gesture rotation is off; btnRotate rotates in 90-degree
        // steps instead.
        mDatabind.editCropView.cropImageView.setScaleEnabled(true)
        mDatabind.editCropView.cropImageView.setRotateEnabled(false)

        // 设置裁剪框可拖动
        mDatabind.editCropView.overlayView.isCenterDragEnabled = true
        mDatabind.editCropView.overlayView.setShowCropGrid(false) // 隐藏网格线，简化视觉
        mDatabind.editCropView.overlayView.setDimmedColor(0x80111111.toInt()) // 遮罩颜色

        // 裁剪框拖动结束时打点
        mDatabind.editCropView.overlayView.cropRectMoveListener = object : OverlayView.CropRectMoveListener {
            override fun onCropRectMovingStart() {}
            override fun onCropRectMoving(cropRect: android.graphics.RectF) {}
            // Only the end of a drag is logged, so one adjustment produces one event.
            override fun onCropRectMovingEnd() { FirebaseLogger.logEvent("Photograph_Add_More_CropFrame_Adjust") }
        }

        // 限制最大位图尺寸
        mDatabind.editCropView.cropImageView.setMaxBitmapSize(1024)

        // 图片加载完成后恢复裁剪框状态
        mDatabind.editCropView.cropImageView.setTransformImageListener(object : TransformImageView.TransformImageListener {
            override fun onRotate(currentAngle: Float) {}
            override fun onScale(currentScale: Float) {}
            // The crop rect is restored only after the image has loaded, because saved rects and
            // firstCropRect depend on the image's on-screen bounds. The work is posted through
            // mainHandler, and onDestroy clears that handler, so the restore does not run once the
            // activity is destroyed.
            override fun onLoadComplete() {
                mainHandler.post {
                    // 启用自由裁剪模式
                    mDatabind.editCropView.overlayView.setFreestyleCropMode(1)
                    // A saved CropState takes precedence over firstCropRect. The original rect
                    // therefore applies only the first time the first photo is edited.
                    val cropState = cropStates[item.id]
                    if (cropState != null) {
                        mDatabind.editCropView.restoreCropState(cropState)
                    } else if (item.isFirstPhoto && firstCropRect != null) {
                        // 图片首次加载完成后设置原始裁剪框
                        mDatabind.editCropView.setExactCropRect(firstCropRect!!)
                    }
                    // 提示文字未隐藏时，同步文字位置并显示
                    if (!shouldHideText) {
                        // The text position is recomputed against the loaded image before the text
                        // is shown.
                        mDatabind.editCropView.updateTextViewPosition()
                        mDatabind.editCropView.setGuideTextVisible(true)
                    }
                }
            }
            override fun onLoadFailure(e: Exception) {}
        })
    }

    /** 保存当前相机照片 */
    private fun takePhoto() {
        // The file name uses the current time in milliseconds; PhotoProcessor produces the final
        // file.
        val file = File(PhotoProcessor.getCacheDir(), "multi_${System.currentTimeMillis()}.jpg")
        
        // 快门瞬间闪烁预览（隐藏50ms）
        mDatabind.previewView.postDelayed({
            // Hiding the preview for 50 ms gives a visible shutter flash; the outer post with
            // delay 0 only queues this on the view.
            mDatabind.previewView.alpha = 0f
            mDatabind.previewView.postDelayed({
                mDatabind.previewView.alpha = 1f
            }, 50)
        }, 0)
        
        // The save callback hands off to lifecycleScope. Resizing and orientation fixing run on
        // the IO dispatcher, and addPhoto then runs back on the main thread. If the activity is
        // destroyed mid-processing, the coroutine is cancelled and the photo is not added.
        cameraManager.takePhoto(
            outputFile = file,
            onImageSaved = { path ->
                lifecycleScope.launch {
                    val processor = PhotoProcessor(this@MultiPhotoActivity)
                    val processed = withContext(Dispatchers.IO) {
                        val resized = processor.processAndResizeImage(path)
                        processor.ensurePortraitOrientation(resized, false)
                    }
                    mViewModel.addPhoto(processed)
                }
            },
            onError = { e ->
                com.blankj.utilcode.util.ToastUtils.showShort(R.string.try_again)
            }
        )
    }

    /** 后台裁剪当前选中的照片并保存到缓存文件 */
    private fun cropSelectedForSave() {
        // Does nothing outside edit mode, because there is then no crop view content to save.
        if (!mViewModel.isEditMode || mViewModel.selectedIndex < 0) return
        // 先保存当前裁剪状态
        saveCurrentCropState()
        // The index is captured now, so the result goes to the photo that was being edited even
        // after selectPhoto changes the selection.
        val index = mViewModel.selectedIndex
        // Incremented before the crop starts, so a Solve tap that arrives in the meantime sees the
        // crop as pending.
        pendingCropCount.incrementAndGet() // 标记一个裁剪任务开始
        mDatabind.editCropView.cropImageView.cropAndSaveImage(
            Bitmap.CompressFormat.JPEG, 90,
            object : BitmapCropCallback {
                override fun onBitmapCropped(resultUri: Uri, offsetX: Int, offsetY: Int, imageWidth: Int, imageHeight: Int) {
                    // Worked example: two background crops are pending and Solve is tapped, so the
                    // solve is stored in pendingSolveAction. The first callback drops the counter
                    // from 2 to 1 and nothing runs; the second drops it from 1 to 0 and runs
                    // startSolve.
                    mViewModel.updateCroppedPath(index, resultUri.path)
                    // 递减计数，如果全部完成则执行待处理的Solve
                    if (pendingCropCount.decrementAndGet() <= 0) {
                        // The action is run and cleared in one posted block, so it fires only
                        // once. It runs on the main thread whichever thread delivered the
                        // callback.
                        mainHandler.post { pendingSolveAction?.invoke(); pendingSolveAction = null }
                    }
                }
                // The photo keeps its previous cropped path; only the counter moves.
                override fun onCropFailure(t: Throwable) {
                    LogUtils.debugInfo("MultiPhoto", "后台裁剪失败: $t")
                    // 失败也递减计数，避免永久卡住
                    if (pendingCropCount.decrementAndGet() <= 0) {
                        mainHandler.post { pendingSolveAction?.invoke(); pendingSolveAction = null }
                    }
                }
            }
        )
    }

    /** 编辑模式下先保存状态并裁剪当前照片，完成后Solve */
    private fun cropAndSolve() {
        // 如果在编辑模式，先保存当前裁剪状态再裁剪，然后在回调中Solve
        if (mViewModel.isEditMode && mViewModel.selectedIndex >= 0) {
            // 保存当前裁剪状态
            saveCurrentCropState()
            // This crop is not added to pendingCropCount. Its callback calls solveWhenCropsReady
            // directly, which then waits for any background crops that are still counted.
            val index = mViewModel.selectedIndex
            mDatabind.editCropView.cropImageView.cropAndSaveImage(
                Bitmap.CompressFormat.JPEG, 90,
                object : BitmapCropCallback {
                    override fun onBitmapCropped(resultUri: Uri, offsetX: Int, offsetY: Int, imageWidth: Int, imageHeight: Int) {
                        mViewModel.updateCroppedPath(index, resultUri.path)
                        solveWhenCropsReady()
                    }
                    // The solve still goes ahead, using the photo's last stored cropped path.
                    override fun onCropFailure(t: Throwable) {
                        LogUtils.debugInfo("MultiPhoto", "Solve前裁剪失败: $t")
                        solveWhenCropsReady()
                    }
                }
            )
        } else {
            // 不在编辑模式，直接等待已有裁剪任务完成后Solve
            solveWhenCropsReady()
        }
    }

    /** 等待所有裁剪任务完成后执行Solve，如果已全部完成则立即执行 */
    private fun solveWhenCropsReady() {
        // Zero means no counted crop is outstanding, so the solve starts at once.
        if (pendingCropCount.get() <= 0) {
            mViewModel.startSolve()
        } else {
            // Deferred: the crop callback that brings the counter to zero invokes this.
            pendingSolveAction = { mViewModel.startSolve() }
        }
    }

    /** 设置/取消第一张缩略图的白框选中态 */
    private fun setFirstThumbnailSelected(selected: Boolean) {
        // Worked example at density 3.0: corner radius 36 px and stroke (6 + 0.5).toInt() = 6 px.
        // The unselected state keeps the same stroke width but makes it transparent, so the
        // thumbnail does not shift when selection changes.
        val dp2 = resources.displayMetrics.density
        val bg = GradientDrawable().apply {
            cornerRadius = 12 * dp2
            setStroke((2 * dp2 + 0.5f).toInt(), if (selected) 0xFFFFFFFF.toInt() else 0x00000000)
        }
        mDatabind.layoutFirstThumbnail.background = bg
    }

    private fun showExitDialog() {
        // An already attached dialog is reused by tag, so repeated ShowExitDialog events do not
        // stack copies. The exit callback is reassigned on every call, including on a reused
        // dialog.
        val dialog = (supportFragmentManager.findFragmentByTag("exit_multi_photo") as? ExitMultiPhotoDialog)
            ?: ExitMultiPhotoDialog()
        dialog.onExitClick = {
            setResult(RESULT_CANCELED)
            finish()
        }
        // The show log fires only when the dialog is actually added.
        if (!dialog.isAdded) {
            dialog.show(supportFragmentManager, "exit_multi_photo")
            FirebaseLogger.logEvent("Photograph_Add_More_Exit_Dialog_Show")
        }
    }

    /**
     * The close button and the system Back callback both end here. In edit mode, the first press
     * only confirms the crop and returns to capture mode.
     */
    private fun handleClose() {
        // 编辑模式先保存裁剪并退出编辑，否则交给ViewModel处理
        if (mViewModel.isEditMode) { saveCropAndExitEditMode(); return }
        // Outside edit mode, the view model decides whether to emit ShowExitDialog or
        // FinishCanceled.
        mViewModel.handleClose()
    }

    /**
     * The shutter is only dimmed, not disabled: its click handler checks canAddMore and shows the
     * limit toast instead.
     */
    private fun updateAddPhotoButton() {
        val isFull = mViewModel.photoList.size >= 5
        mDatabind.btnShutter.alpha = if (isFull) 0.4f else 1.0f
        // 满5张时快门变灰；拍照模式下满5张时隐藏添加照片按钮且不可点击
        if (!mViewModel.isEditMode) {
            mDatabind.btnPhotos.visibility = if (isFull) android.view.View.INVISIBLE else android.view.View.VISIBLE
            mDatabind.btnPhotos.isClickable = !isFull
        }
    }

    /** 显示OCR失败弹窗 */
    private fun showOcrFailDialog() {
        // A missing question id is logged as an empty string, both here and in the other OCR
        // dialogs.
        FirebaseLogger.logEvent("OCR_fail_pop", mapOf("questionId" to (mViewModel.activeQuestionId ?: "")))
        MaterialDialog(this).show {
            message(R.string.no_valid_content)
            positiveButton(R.string.retake_photo) {
                FirebaseLogger.logEvent("OCR_fail_pop_up_retake_click", mapOf("questionId" to (mViewModel.activeQuestionId ?: "")))
                FirebaseLogger.logEvent("Photograph_OCR_Fail_Retake")
                // The current OCR records are removed before the main screen opens on tab 0; this
                // activity is not finished here.
                mViewModel.deleteCurrentOcrData(mViewModel.activeQuestionId, mViewModel.activeAnswerId)
                MainActivity.start(this@MultiPhotoActivity, 0)
            }
            // Binds the dialog to this activity's lifecycle.
            lifecycleOwner(this@MultiPhotoActivity)
        }
    }

    /**
     * The edited text goes to the view model's retry through App.solveVMV3. dismissLoading is
     * called in onOcrSucceeded.
     */
    private fun showOcrFuzzyEditor(questionText: String?, suggestions: List<String>) {
        OcrFuzzyEditorDialog.newInstance(questionText, suggestions).apply {
            onSolveClick = { editedText ->
                showLoading(StringUtils.getString(R.string.analyzing), false)
                mViewModel.retryWithFuzzyQuestion(App.solveVMV3, editedText)
            }
        }.show(supportFragmentManager, "ocrFuzzyEditor")
    }

    /**
     * Solve passes the user's instructions, which may be blank, and has_instruction records
     * whether they were non-blank. Skip resumes with null instructions.
     */
    private fun showOcrSupplementSheet() {
        FirebaseLogger.logEvent("incomplete_popup_show", mapOf("questionId" to (mViewModel.activeQuestionId ?: "")))
        OcrSupplementSheetFragment.newInstance().apply {
            onSolve = { instructions ->
                FirebaseLogger.logEvent("incomplete_solve_click", mapOf("questionId" to (mViewModel.activeQuestionId ?: ""), "has_instruction" to !instructions.isNullOrBlank()))
                showLoading(StringUtils.getString(R.string.analyzing), false)
                mViewModel.resumeWithInstructions(App.solveVMV3, instructions)
            }
            onSkip = {
                FirebaseLogger.logEvent("incomplete_skip_click", mapOf("questionId" to (mViewModel.activeQuestionId ?: "")))
                showLoading(StringUtils.getString(R.string.analyzing), false)
                mViewModel.resumeWithInstructions(App.solveVMV3, null)
            }
        }.show(supportFragmentManager, "ocrSupplementSheet")
    }

    /**
     * Compression runs on the IO dispatcher. A null result, an empty list and a thrown exception
     * all end in the same retry toast. A successful file is added and opened in edit mode.
     */
    private fun handlePickedImage(uri: Uri) {
        lifecycleScope.launch {
            try {
                val compressedFiles = withContext(Dispatchers.IO) {
                    ImageCompressManager.compressUris(this@MultiPhotoActivity, listOf(uri))
                }
                compressedFiles?.getOrNull(0)?.let { file ->
                    mViewModel.addPhotoAndEdit(file.absolutePath)
                } ?: com.blankj.utilcode.util.ToastUtils.showShort(R.string.try_again)
            } catch (e: Exception) {
                com.blankj.utilcode.util.ToastUtils.showShort(R.string.try_again)
            }
        }
    }

    private fun bindClickListeners() {
        mDatabind.btnClose.setOnClickListener { handleClose() }
        mDatabind.btnFlash.setOnClickListener {
            // toggleFlashlight returns the new torch state, and the icon is switched to match it.
            val isOn = cameraManager.toggleFlashlight()
            mDatabind.btnFlash.setImageResource(if (isOn) R.mipmap.ic_home_s_open else R.mipmap.ic_home_s)
        }
        mDatabind.btnRotate.setOnClickListener {
            // Each press rotates the loaded image a further 90 degrees.
            mDatabind.editCropView.cropImageView.rotateImage(90f)
        }
        mDatabind.btnEditDelete.setOnClickListener {
            // selectedIndex is already absolute here, so unlike the strip's delete callback it
            // needs no +1.
            if (mViewModel.isEditMode && mViewModel.selectedIndex >= 0) {
                FirebaseLogger.logEvent("Photograph_Add_More_Select_Delete")
                val deletedItem = mViewModel.deletePhoto(mViewModel.selectedIndex)
                deletedItem?.let { cropStates.remove(it.id) }
            }
        }
        mDatabind.btnPhotos.setOnClickListener {
            // The limit is checked again here because the button can still receive a click before
            // a refresh hides it.
            if (!mViewModel.canAddMore()) {
                com.blankj.utilcode.util.ToastUtils.showShort(R.string.photo_limit_toast)
                return@setOnClickListener
            }
            FirebaseLogger.logEvent("Photograph_Add_More_Click_Photos")
            // The system photo picker is restricted to images; the result arrives in
            // pickImageLauncher's callback.
            pickImageLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
        mDatabind.btnShutter.setOnClickListener {
            // In edit mode the shutter acts as confirm: it saves the crop and returns to the
            // camera instead of taking a photo.
            if (mViewModel.isEditMode) {
                saveCropAndExitEditMode()
            } else {
                if (!mViewModel.canAddMore()) {
                    com.blankj.utilcode.util.ToastUtils.showShort(R.string.photo_limit_toast)
                    return@setOnClickListener
                }
                FirebaseLogger.logEvent("Photograph_TakePhoto_Click")
                takePhoto()
            }
        }
        mDatabind.btnShutterCrop.setOnClickListener {
            saveCropAndExitEditMode()
        }
        // picCount is sent as a string of the current photo count.
        mDatabind.btnSolve.setOnClickListener {
            FirebaseLogger.logEvent("Photograph_Add_More_Solve_Click", mapOf("picCount" to mViewModel.photoList.size.toString()))
            cropAndSolve()
        }
        // 第一张照片点击：选中第一张
        mDatabind.firstPhotoContainer.setOnClickListener {
            // Same order as a strip tap: the crop of the photo being left is saved first, then
            // photo 0 is selected.
            FirebaseLogger.logEvent("Photograph_Add_More_Select")
            cropSelectedForSave()
            mViewModel.selectPhoto(0)
        }
        // This callback is always enabled, so Back always goes through handleClose.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // Enabled from the start, so Back never falls through to the default finish.
            override fun handleOnBackPressed() {
                handleClose()
            }
        })
    }

    /**
     * Capture mode returns only from the crop callback. The editor therefore stays visible until
     * the crop is written, and a failed crop still leaves edit mode.
     */
    private fun saveCropAndExitEditMode() {
        if (mViewModel.isEditMode && mViewModel.selectedIndex >= 0) {
            // 保存当前裁剪状态
            saveCurrentCropState()
            val index = mViewModel.selectedIndex
            // 裁剪当前选中照片
            mDatabind.editCropView.cropImageView.cropAndSaveImage(
                Bitmap.CompressFormat.JPEG, 90,
                object : BitmapCropCallback {
                    override fun onBitmapCropped(resultUri: Uri, offsetX: Int, offsetY: Int, imageWidth: Int, imageHeight: Int) {
                        // 记录裁剪完成
                        LogUtils.debugInfo("OCR识别", "裁剪完成:"+resultUri.path)
                        // The index is captured when the crop starts, so a later selection
                        // change does not redirect the result.
                        mViewModel.updateCroppedPath(index, resultUri.path)
                        // The view model leaves edit mode only after the new cropped path is
                        // stored.
                        mViewModel.exitEditMode()
                    }
                    override fun onCropFailure(t: Throwable) {
                        mViewModel.exitEditMode() // 仍然退出编辑模式
                    }
                }
            )
        } else {
            mViewModel.exitEditMode()
        }
    }

    /** 保存当前选中照片的裁剪状态 */
    private fun saveCurrentCropState() {
        // Same guard as the crop methods; outside edit mode the crop view holds nothing worth
        // saving.
        if (!mViewModel.isEditMode || mViewModel.selectedIndex < 0) return
        val currentIndex = mViewModel.selectedIndex
        // getOrNull returns here when selectedIndex no longer points into the list, for example
        // right after a deletion.
        val currentPhoto = mViewModel.photoList.getOrNull(currentIndex) ?: return
        // A null state leaves any earlier saved state for this photo unchanged.
        val state = mDatabind.editCropView.saveCropState()
        if (state != null) {
            cropStates[currentPhoto.id] = state
        }
    }

    /** 清理缓存 */
    override fun onDestroy() {
        // Drops queued posts such as the crop-rect restore and a pending solve, so they do not
        // touch views after destruction; cropStates is cleared with them.
        mainHandler.removeCallbacksAndMessages(null)
        cropStates.clear()
        super.onDestroy()
    }

    // ========== OCR成功后跳转 ==========

    /**
     * OCR成功后流程：
     * 1. 升级弹窗 / 插页广告 / 跳转
     */
    private fun onOcrSucceeded() {
        // Reached only from the NavigateToDetail event, after pendingNavigation has been set.
        LogUtils.debugInfo("MultiPhotoActivity", "OCR成功")

        // 关闭 loading
        dismissLoading()

        // One random id per success ties together the popup, request, show and close events of
        // this flow.
        val sessionId = UUID.randomUUID().toString()

        // Plus users skip both the popup and the ad, and also the ad preloading at the end.
        if (CacheUtil.isPlusUser) {
            // 已购用户直接跳转
            navigateToDetail()
            return
        }

        // 检查是否显示升级弹窗（美国用户不显示）
        val shouldShowUpgrade = UpgradePopupManager.shouldShowUpgradePopup()
        // The US check is read only when the popup would otherwise show; if either test fails, the
        // ad branch runs.
        val isUSAfterCheck = if (shouldShowUpgrade) App.qsViewModel.isUS else false
        if (shouldShowUpgrade && !isUSAfterCheck) {
            // 显示升级弹窗：不关闭，弹窗关闭后再跳转
            LogUtils.debugInfo("MultiPhotoActivity", "显示升级弹窗")
            // The popup is left to close itself. Its dismiss callback then decides between an ad
            // and direct navigation, and its show callback sets upgradePopupShown for onResume.
            UpgradePopupManager.showUpgradePopup(
                context = this,
                onUnlockClick = { openVipFromUpgradePopup() },
                onWatchAdClick = { onUpgradeAdSolveClick() },
                onDismissListener = { onUpgradePopupDismissed(sessionId) },
                onShowListener = { onUpgradePopupShown() }
            )
            FirebaseLogger.logEvent("OCR_Plus_Entry_Show")
        } else {
            // 显示插页广告，关闭后跳转
            FirebaseLogger.logEvent("ads_int_scan_finished")
            FirebaseLogger.logEvent("Intmode_Int_Scan_Finished", mapOf("session_id" to sessionId))
            // false means no ad was ready: navigation happens now and ads are reloaded for the
            // next time.
            if (!showInterstitialAd(sessionId)) {
                navigateToDetail()
                OcrAdExperimentHelper.loadAds()
            }
        }
        // Runs for every non-plus user on both branches, after the popup or ad has been started.
        SolveBackAdHelper.loadAds()
    }

    /** 从升级弹窗打开VIP购买页 */
    private fun openVipFromUpgradePopup() {
        // "ocr" is passed as the entry source for the purchase screen.
        VipBuyMoreAIActivity.start(this, "ocr")
        FirebaseLogger.logEvent("OCR_Plus_Entry_Click")
    }

    /** 升级弹窗内点击看广告解题时设置标志 */
    private fun onUpgradeAdSolveClick() {
        upgradeAdSolveClicked = true
        FirebaseLogger.logEvent("OCR_Plus_Entry_Ad_Solve_Click")
    }

    /** 升级弹窗关闭回调：未购买VIP时展示插页广告，无广告则直接跳转 */
    private fun onUpgradePopupDismissed(sessionId: String) {
        // When VIP was bought, this skips both the ad and navigation, and leaves navigation to
        // onResume. onResume reads upgradePopupShown, which is reset just below.
        if (!vipPurchased) {
            FirebaseLogger.logEvent("ads_int_scan_finished")
            FirebaseLogger.logEvent("Intmode_Int_Scan_Finished", mapOf("session_id" to sessionId))
            if (!showInterstitialAd(sessionId)) {
                navigateToDetail()
            }
            if (!upgradeAdSolveClicked) {
                FirebaseLogger.logEvent("OCR_Plus_Entry_Close_Click")
            }
        }
        // Reset whether or not VIP was bought, so later onResume calls no longer navigate because
        // of this popup.
        upgradePopupShown = false
    }
    /** 升级弹窗已显示，onResume中据此判断购买VIP后的跳转 */
    private fun onUpgradePopupShown() {
        // Together with vipPurchased, this lets onResume navigate after a purchase made while the
        // popup was open.
        upgradePopupShown = true
    }



    /** 显示插页广告，返回是否已发起展示 */
    private fun showInterstitialAd(sessionId: String): Boolean {
        // One mutable map is shared by every callback below. Fields written by earlier callbacks,
        // such as Ad_Id, are carried in later events of the same ad.
        val debugMap = mutableMapOf<String, Any?>("session_id" to sessionId, "Ad_Position" to AdPosition.Ocr.value, "Ad_Format" to AdType.INTERSTITIAL.typeName)
        LogUtils.debugInfo("InterstitialAd", "showInterstitialAd :"+ OcrAdExperimentHelper.isReadyToShowAd)
        // The map is passed to BidSession.decorate before the request event is logged.
        BidSession.decorate(debugMap)
        FirebaseLogger.logEvent("Intmode_Int_Request_Sent", debugMap)

        // If no ad is ready, the load-fail event is logged and false tells the caller to navigate
        // itself.
        if (OcrAdExperimentHelper.isReadyToShowAd) {
            debugMap["Ad_Id"] = OcrAdExperimentHelper.readyAdId
            FirebaseLogger.logEvent("Intmode_Int_Load_Success", debugMap)
            // Captured by both callbacks: set when the ad shows and read when it closes, to log
            // the show-to-close time in milliseconds.
            var interstitialShownTime = 0L
            // Close, show failure and frequency rejection each end in navigateToDetail.
            // pendingNavigation ensures that only the first call opens the detail screen.
            OcrAdExperimentHelper.showAd(this, AdCallbacks(
                onAdShowSuccess = { adUid ->
                    debugMap["Ad_Id"] = adUid
                    FirebaseLogger.logEvent("Intmode_Int_Show_Success", debugMap)
                    // 记录展示成功的时间 用于计算间隔
                    interstitialShownTime = System.currentTimeMillis()
                },
                onAdClosed = { adUid ->
                    FirebaseLogger.logEvent("Intmode_Int_Closed", debugMap)
                    // 展示到关闭广告的时间
                    val debugShowTimeMap = mutableMapOf<String, Any?>()
                    debugShowTimeMap.putAll(debugMap)
                    debugShowTimeMap["time"] = System.currentTimeMillis() - interstitialShownTime
                    debugShowTimeMap["Ad_Id"] = adUid
                    FirebaseLogger.logEvent("Intmode_Int_show_to_close_time", debugShowTimeMap)
                    // 插页广告关闭后触发跳转
                    navigateToDetail()
                    OcrAdExperimentHelper.loadAds()
                },
                onAdClick = { adUid ->
                    debugMap["Ad_Id"] = adUid
                    FirebaseLogger.logEvent("Intmode_Int_Clicked", debugMap)
                },
                onAdFailedToShow = { error, adUid ->
                    debugMap["errorMsg"] = error
                    debugMap["Ad_Id"] = adUid
                    debugMap["Ad_Error"] = error
                    FirebaseLogger.logEvent("Intmode_Int_Show_Fail", debugMap)
                    // 广告显示失败 直接跳转
                    navigateToDetail()
                },
                onAdFailedOfReject = {
                    debugMap["Reject_Reason"] = ADShowRejectReason.Freq_30s.value
                    FirebaseLogger.logEvent("Intmode_Int_Show_Reject", debugMap)
                    // 广告显示被拒绝 直接跳转
                    navigateToDetail()
                }
            ))
            // true hands navigation over to the ad callbacks above.
            return true
        }
        FirebaseLogger.logEvent("Intmode_Int_Load_Fail", debugMap)
        return false
    }

    /** 跳转到详情页 */
    private fun navigateToDetail() {
        // Returns if nothing is pending, which makes repeated calls from the ad, popup and
        // onResume paths harmless.
        val event = pendingNavigation ?: return
        pendingNavigation = null

        // All detail arguments come from the stored event, not from the current photo list.
        SolveyStreamDetailActivityV9.launch(
            context = this,
            questionId = event.questionId,
            answerId = event.answerId,
            imagePath = event.cropPath,
            fromScan = event.fromScan,
            isMultipleMode = event.isMultipleMode
        )
        // 通知调用方已跳转详情页
        setResult(RESULT_SOLVE_STARTED)
        // The result is set before finish so the caller receives RESULT_SOLVE_STARTED.
        finish()
    }

    /**
     * Returns while the adapter does not exist yet. The first container is refreshed separately
     * because photo 0 is never part of the adapter's list.
     */
    private fun refreshThumbnails() {
        thumbnailAdapter ?: return
        // 第一张始终在 FrameLayout 中，单独更新
        refreshFirstThumbnail()
        // RecyclerView 只显示第二张及之后的照片
        val secondAndAfter = if (mViewModel.photoList.size > 1)
            // toList copies the subList view, so the adapter never holds a window onto the view
            // model's own list.
            mViewModel.photoList.subList(1, mViewModel.photoList.size).toList()
        else emptyList()
        // 选中索引也需要 -1 转换
        val selIdx = mViewModel.selectedIndex
        // Worked example: selIdx 0 gives -1, because the first container shows that highlight;
        // selIdx 2 gives adapter position 1; -1 stays -1.
        thumbnailAdapter?.selectedIndex = if (selIdx > 0) selIdx - 1 else -1
        thumbnailAdapter?.submitList(secondAndAfter.toMutableList())
        // The shutter and add-photo button states follow every list change.
        updateAddPhotoButton()
    }

    /** 刷新第一张缩略图（FrameLayout中的ImageView） */
    private fun refreshFirstThumbnail() {
        // With no photos, the first container is hidden entirely.
        if (mViewModel.photoList.isEmpty()) {
            mDatabind.firstPhotoContainer.visibility = android.view.View.GONE
            return
        }
        mDatabind.firstPhotoContainer.visibility = android.view.View.VISIBLE
        val firstItem = mViewModel.photoList[0]
        // Loads the photo's display path, which may be its cropped file, centre-cropped to fill
        // the square thumbnail.
        Glide.with(mDatabind.ivFirstThumbnail)
            .load(File(firstItem.getDisplayPath()))
            .centerCrop()
            .into(mDatabind.ivFirstThumbnail)
        // 只有有第二张及之后的照片时才显示分隔线
        mDatabind.viewFirstSeparator.visibility = if (mViewModel.photoList.size > 1)
            android.view.View.VISIBLE else android.view.View.GONE
    }
}
