/*
 * Shows a crop screen for one photo in a multi-photo flow. setViewData loads an image into the
 * embedded crop view and applies a starting crop rectangle once loading completes; the confirm
 * button crops, saves a JPEG and passes its path to Callback, while cropForAddMore crops the same
 * way but returns the path to its caller. A model row shows the chosen AI type, opens
 * MoreVipSelectDialog and saves accepted choices under "userSelectMoreAIType".
 * isMultiplePhotoLocked switches the bottom bar into a locked state where confirm calls the
 * locked-click callback instead of cropping.
 */
package com.jalvofen.panda.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ColorUtils
import com.jalvofen.libbase.ext.view.applySystemBarsInsets
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.SolveAIModelConfig
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.databinding.OcrUcropMultiPhotoViewBinding
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.ui.dialog.MoreVipSelectDialog
import com.yalantis.ucrop.callback.BitmapCropCallback
import com.yalantis.ucrop.view.TransformImageView
import kotlin.jvm.JvmOverloads

/**
 * 多图拼接裁剪视图
 */
class MultiPhotoOcrUCropView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Inflated with attachToParent true, so the layout becomes this FrameLayout's child; it is
     * declared above init because every setup step reads it.
     */
    private val binding: OcrUcropMultiPhotoViewBinding =
        OcrUcropMultiPhotoViewBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Total button rotation in degrees, kept in 0..270: each rotateCrop adds 90 and wraps, so 270
     * + 90 gives 0.
     */
    private var rotationAngle = 0f
    /**
     * Latches on the first crop-rectangle change, so the crop event is logged at most once per
     * view instance.
     */
    private var cropTouched = false

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Read once at construction and reused for normalizing the remembered model and for
     * configuring the dialog.
     */
    private val multiModelEnabled = SolveAIModelConfig.shouldEnableMultiModelForNewSolve()
    /**
     * The stored model is normalized against multiModelEnabled, and Fennevan is the default when
     * nothing is stored.
     */
    private var selectedAIType: String = SolveAIModelConfig.normalizeRememberedModel(
        Preferences.global.getString(
            "userSelectMoreAIType",
            MoreAIType.Fennevan.value
        ),
        multiModelEnabled
    )

    /**
     * Snapshot taken at construction, used for the initial label and show event;
     * showVipSelectDialog reads the live status again instead.
     */
    private var plusUser = CacheUtil.isPlusUser()
    /**
     * Receives every dialog selection, including ones that are neither persisted nor allowed to
     * close the dialog.
     */
    private var onAISelect: ((isVip: Boolean, type: String) -> Unit)? = null

    interface Callback {
        fun onConfirmCrop(cropPath: String?)
        fun onConfirmCropFail(t: Throwable)
        fun onCancel()
        fun onAddMoreClick()
    }

    var callback: Callback? = null

    /**
     * Runs in place of cropping when confirm is tapped while locked; if it is unset, a locked tap
     * does nothing beyond logging.
     */
    private var onLockedClick: (() -> Unit)? = null

    /**
     * The setter reapplies the whole bar on every assignment, even when the value has not changed.
     * True hides add-more and the model row and recolours confirm as an unlock button; false
     * restores the solve state.
     */
    var isMultiplePhotoLocked: Boolean = false
        set(value) {
            field = value
            LogUtils.debugInfo(TAG, "设置整页拍限制状态: locked=$value")

            if(value){
               binding.tvLimitTip.visibility=VISIBLE
                // The tip hides itself after 3000 ms; this runnable is posted on the TextView, not
                // on mainHandler, so onDetachedFromWindow does not remove it.
                binding.tvLimitTip.postDelayed(
                    {
                        binding.tvLimitTip.visibility = GONE
                    },
                    3000
                )
                binding.layoutMoreAI.visibility=GONE
                binding.btnConfirm.text=context.getString(R.string.unlock_unlimited)
                binding.layoutConfirm.shapeDrawableBuilder
                    .setSolidColor(
                        ContextCompat.getColor(
                            context,
                            R.color.c_FFCE4F
                        )
                    )
                    .intoBackground()
                binding.btnAddMore.visibility=GONE
                binding.btnConfirm.setTextColor(ContextCompat.getColor(context, R.color.c_111111))
            }else{
                binding.btnAddMore.visibility=VISIBLE
                binding.tvLimitTip.visibility=GONE
                binding.layoutMoreAI.visibility=VISIBLE
                binding.btnConfirm.text=context.getString(R.string.solve)
                binding.layoutConfirm.shapeDrawableBuilder
                    .setSolidColor(
                        ContextCompat.getColor(
                            context,
                            R.color.c_007aff
                        )
                    )
                    .intoBackground()
                binding.btnConfirm.setTextColor(ContextCompat.getColor(context, android.R.color.white))

            }
        }
    /**
     * Property initializers and init blocks run in source order, so everything setup reads
     * (binding, multiModelEnabled, selectedAIType, plusUser) must stay declared above this block.
     */
    init {
        setupListeners()
        setupAIModelSection()
    }

    /**
     * Add-more forwards straight to the callback without cropping; cropping for that path happens
     * separately through cropForAddMore.
     */
    private fun setupListeners() {
        binding.btnClose.clickNoRepeat { onCancelCrop() }
        binding.btnRotate.clickNoRepeat { rotateCrop() }
        binding.btnConfirm.clickNoRepeat { onConfirmCropClick() }
        binding.btnAddMore.clickNoRepeat { callback?.onAddMoreClick() }


        // 底部按钮栏适配底部安全区
        binding.bottomBar.applySystemBarsInsets(
            left = false, top = false, right = false, bottom = true
        )
    }

    /**
     * Writes the normalized value back, so the stored preference matches what was loaded even if
     * normalization changed it.
     */
    private fun setupAIModelSection() {
        // 回显用户上次在裁剪页选择的模型
        Preferences.global.putString(
            "userSelectMoreAIType",
            selectedAIType ?: MoreAIType.Fennevan.value
        )

        // 所有用户始终显示模型切换入口
        binding.layoutMoreAI.visibility = VISIBLE
        // The subscription state logged here comes from the construction-time snapshot.
        FirebaseLogger.logEvent(
            eventName = "Crop_Page_model_Switch_Show",
            params = mapOf("state" to if (plusUser) "Subscribed" else "Unsubscribed")
        )
        binding.layoutMoreAI.clickNoRepeat { showVipSelectDialog() }
        // Uses the construction-time plusUser as the VIP flag, so a non-plus user sees the
        // fast-answer label whatever model is stored.
        updateAITypeView(plusUser, selectedAIType ?: MoreAIType.Fennevan.value)
    }

    /**
     * Reads plus status fresh and captures it, so the selection and show events log the status
     * from when the dialog opened.
     */
    private fun showVipSelectDialog() {
        val userIsPlusUser = CacheUtil.isPlusUser()
        FirebaseLogger.logEvent(
            eventName = "Crop_Page_model_Switch_Click",
            params = mapOf("state" to if (userIsPlusUser) "Subscribed" else "Unsubscribed")
        )
        val aiType = selectedAIType ?: MoreAIType.Fennevan.value
        vipSelectDialog = MoreVipSelectDialog.newInstance(
            selectType = aiType,
            enableMultiModel = multiModelEnabled,
            onSelectClick = { isVip, type ->
                onAIModelSelected(userIsPlusUser, isVip, type)
            },
            onDismiss = { onVipDialogDismiss() },
            onShowListener = { logModelListShow(userIsPlusUser) }
        )
        // The dialog is shown only when the context is an AppCompatActivity; otherwise the field
        // still holds the new instance, which is never shown.
        if (context is AppCompatActivity) {
            vipSelectDialog?.show((context as AppCompatActivity).supportFragmentManager, "vipSelectDialog")
        }
    }

    /**
     * Declared after init, so its null initializer runs after init; this is harmless because setup
     * never touches it.
     */
    private var vipSelectDialog: MoreVipSelectDialog? = null

    /**
     * The plusUser parameter shadows the field and is used only for logging; isVIP and type drive
     * the label, persistence and the listener.
     */
    private fun onAIModelSelected(plusUser: Boolean, isVIP: Boolean, type: String) {
        FirebaseLogger.logEvent(
            eventName = "Model_List_Select_Click",
            params = mapOf(
                "state" to if (plusUser) "Subscribed" else "Unsubscribed",
                "modelName" to type
            )
        )
        updateAITypeView(isVIP, type)
        // Only a VIP-flagged choice or the Fennevan value is persisted and closes the dialog. Any
        // other choice updates the label but leaves selectedAIType and the stored preference
        // unchanged.
        if (isVIP || type == MoreAIType.Fennevan.value) {
            selectedAIType = type
            Preferences.global.putString("userSelectMoreAIType", type)
            // The dialog closes 500 ms later. Posted to mainHandler, so onDetachedFromWindow
            // cancels it.
            mainHandler.postDelayed({ dismissVipDialog() }, 500)
        }
        // Runs after the label update, for every selection, whether or not it was persisted.
        onAISelect?.invoke(isVIP, type)
    }

    /**
     * Clearing the reference stops setBuyStatus from forwarding status changes to a closed dialog.
     */
    private fun dismissVipDialog() {
        vipSelectDialog?.dismiss()
        vipSelectDialog = null
    }

    private fun onVipDialogDismiss() {
    }

    private fun logModelListShow(plusUser: Boolean) {
        FirebaseLogger.logEvent(
            eventName = "Model_List_Select_Show",
            params = mapOf("state" to if (plusUser) "Subscribed" else "Unsubscribed")
        )
    }


    /**
     * When isVIP is true, the type picks one of five icon and label pairs and the Pro badge is
     * hidden; an unmatched type leaves the previous icon and text. When it is false, the
     * fast-answer label with the Pro badge is always shown, so (false, GPT value) still displays
     * fast answer.
     */
    private fun updateAITypeView(isVIP: Boolean, type: String) {
        if (isVIP) {
            binding.layoutPro.visibility = GONE
            when (type) {
                MoreAIType.MultiModel.value -> {
                    binding.ivAIType.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.mipmap.ic_solve_model_multi_model
                        )
                    )
                    binding.tvAIType.text = ContextCompat.getString(context, R.string.mode_name_2)
                }
                MoreAIType.Fennevan.value -> {
                    binding.ivAIType.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.mipmap.ic_more_ai_solve
                        )
                    )
                    binding.tvAIType.text = ContextCompat.getString(context, R.string.fast_answer)
                }
                MoreAIType.Google.value -> {
                    binding.ivAIType.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.mipmap.ic_google
                        )
                    )
                    binding.tvAIType.text = ContextCompat.getString(context, R.string.gemini_pro)
                }
                MoreAIType.GPT.value -> {
                    binding.ivAIType.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.mipmap.ic_gpt_white
                        )
                    )
                    binding.tvAIType.text = ContextCompat.getString(context, R.string.gpt_5_pro)
                }
                MoreAIType.Claude.value -> {
                    binding.ivAIType.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.mipmap.ic_claude
                        )
                    )
                    binding.tvAIType.text = ContextCompat.getString(context, R.string.claude_max)
                }
            }
        } else {
            binding.layoutPro.visibility = VISIBLE
            binding.ivAIType.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.mipmap.ic_more_ai_solve
                )
            )
            binding.tvAIType.text = ContextCompat.getString(context, R.string.fast_answer)
        }
    }

    /**
     * Null or false changes nothing. True always unlocks the bar; it hides the Pro badge and
     * updates the dialog only while a dialog reference exists and selectedAIType is non-empty.
     */
    fun setBuyStatus(isBuy: Boolean?) {
        if (isBuy == true && vipSelectDialog != null && !TextUtils.isEmpty(selectedAIType)) {
            binding.layoutPro.visibility = GONE
            vipSelectDialog?.updateUserVipStatus(isBuy, selectedAIType)
        }
        if (isBuy == true) {
            isMultiplePhotoLocked = false
        }
    }


    /**
     * The rectangle itself is ignored; only the first change produces an event.
     */
    private fun onCropRectChanged(cropRect: RectF) {
        if (!cropTouched) {
            cropTouched = true
            FirebaseLogger.logEvent("Photo_crop_confirm_click_crop")
        }
    }

    fun setAddMoreVisible(visible: Boolean) {
        binding.btnAddMore.visibility = if (visible) VISIBLE else GONE
    }

    fun setOnAISelectCallback(callback: ((isVip: Boolean, type: String) -> Unit)?) {
        onAISelect = callback
    }

    fun setOnLockedClickCallback(callback: () -> Unit) {
        onLockedClick = callback
    }

    /**
     * Must run before either crop method, because outputUri is where cropAndSaveImage writes.
     * Pinch scaling is on and rotation gestures are off, so rotation happens only through the
     * button in 90° steps.
     */
    fun setViewData(inputUri: Uri, outputUri: Uri, rect: RectF) {
        binding.cropView.cropImageView.setImageUri(inputUri, outputUri)
        binding.cropView.cropImageView.isScaleEnabled = true
        binding.cropView.cropImageView.isRotateEnabled = false
        binding.cropView.overlayView.setCenterDragEnabled(true)
        binding.cropView.overlayView.setShowCropGrid(false)
        binding.cropView.overlayView.setDimmedColor(ColorUtils.getColor(R.color.c_80111111))
        // Limits the size of the bitmap decoded for cropping to 1024.
        binding.cropView.cropImageView.maxBitmapSize = 1024
        val guideText = context.getString(R.string.make_sure_the_full_question)
        binding.cropView.setGuideText(guideText, guideText, 1, true)
        binding.cropView.setOnCropChangeListener { cropRect ->
            onCropRectChanged(cropRect)
        }

        binding.cropView.cropImageView.setTransformImageListener(object : TransformImageView.TransformImageListener {
            override fun onRotate(currentAngle: Float) {}
            override fun onScale(currentScale: Float) {}
            override fun onLoadComplete() {
                // Posted to mainHandler so the rectangle is applied on the main thread after this
                // listener returns, and is dropped if the view detaches first.
                mainHandler.post {
                    applyInitialCropRect(rect)
                }
            }

            override fun onLoadFailure(e: Exception) {
                LogUtils.debugInfo("OCR识别", "加载失败:" + e)
            }
        })
    }

    /**
     * Intrinsic sizes are read only for the log line. A rect with right == 0f, such as an empty
     * RectF(), selects freestyle crop mode; any other rect is applied exactly. The guide text is
     * shown in both cases.
     */
    private fun applyInitialCropRect(rect: RectF) {
        val imageWidth = binding.cropView.cropImageView.drawable.intrinsicWidth
        val imageHeight = binding.cropView.cropImageView.drawable.intrinsicHeight
        LogUtils.debugInfo(
            "OCR识别",
            "viewWidth=${binding.cropView.cropImageView.width}, viewHeight=${binding.cropView.cropImageView.height},imageWidth=${imageWidth}, imageHeight=${imageHeight}, rect=$rect"
        )
        if (rect.right == 0f) {
            binding.cropView.overlayView.setFreestyleCropMode(1)
        } else {
            binding.cropView.setExactCropRect(rect)
        }
        binding.cropView.setGuideTextVisible(true)
    }

    /**
     * Passes the crop view's value through unchanged, including null.
     */
    fun getCropRectInImage(): RectF? {
        return binding.cropView.cropRectInImage
    }

    fun isGuideTextHidden(): Boolean {
        return binding.cropView.isGuideTextHidden
    }

    /**
     * Turns the image by 90° per tap and keeps rotationAngle in step with the view.
     */
    private fun rotateCrop() {
        FirebaseLogger.logEvent("Photo_crop_confirm_rotate")
        binding.cropView.rotateImage(90f)
        rotationAngle = (rotationAngle + 90) % 360
    }

    /**
     * 仅执行裁剪，不触发 onConfirmCrop 回调。
     * @param onCropped 裁剪完成后的输出路径回调，失败时返回 null
     */
    fun cropForAddMore(onCropped: (outputPath: String?) -> Unit) {
        // Writes a quality-90 JPEG to the outputUri from setViewData and reports the file path of
        // the result; failure reports null, so callers must handle a null path.
        binding.cropView.cropImageView.cropAndSaveImage(
            Bitmap.CompressFormat.JPEG,
            90,
            object : BitmapCropCallback {
                override fun onBitmapCropped(
                    resultUri: Uri,
                    offsetX: Int,
                    offsetY: Int,
                    imageWidth: Int,
                    imageHeight: Int
                ) {
                    onCropped(resultUri.getPath())
                    LogUtils.debugInfo("OCR识别", "裁剪完成:" + resultUri.getPath())
                }

                override fun onCropFailure(t: Throwable) {
                    LogUtils.debugInfo("OCR识别", "cropForAddMore裁剪失败:$t")
                    onCropped(null)
                }
            })
    }

    /**
     * Uses the same crop settings as cropForAddMore but reports success and failure through
     * Callback; with no callback set, the result is dropped after logging.
     */
    private fun confirmCrop() {
        binding.cropView.cropImageView.cropAndSaveImage(
            Bitmap.CompressFormat.JPEG,
            90,
            object : BitmapCropCallback {
                override fun onBitmapCropped(
                    resultUri: Uri,
                    offsetX: Int,
                    offsetY: Int,
                    imageWidth: Int,
                    imageHeight: Int
                ) {
                    callback?.onConfirmCrop(resultUri.path)
                    LogUtils.debugInfo("OCR识别", "裁剪完成:" + resultUri.path)
                }

                override fun onCropFailure(t: Throwable) {
                    callback?.onConfirmCropFail(t)
                    LogUtils.debugInfo("OCR识别", "裁剪失败:$t")
                }
            })
    }

    private fun onCancelCrop() {
        FirebaseLogger.logEvent("Photo_crop_confirm_cancel")
        callback?.onCancel()
    }

    /**
     * The event logs the inverse of the lock state before branching, so a locked tap is counted
     * with isTryMultiplePhoto false.
     */
    private fun onConfirmCropClick() {
        FirebaseLogger.logEvent(
            "Photo_crop_confirm_click",
            mapOf("isTryMultiplePhoto" to !isMultiplePhotoLocked)
        )
        if (isMultiplePhotoLocked) {
            // 多图拼接识题受限：交给锁定点击回调处理
            onLockedClick?.invoke()
            return
        }
        confirmCrop()
    }

    /**
     * Drops pending mainHandler work, such as the delayed dialog dismiss and the initial crop-rect
     * post, before detaching.
     */
    override fun onDetachedFromWindow() {
        mainHandler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    companion object {
        private const val TAG = "MultiPhotoOcrUCropView"
    }
}
