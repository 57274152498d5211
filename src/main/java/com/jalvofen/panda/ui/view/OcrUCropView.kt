/*
 * Wraps a UCropView in a crop screen with cancel, rotate and confirm buttons and a selector for an
 * AI model type. The host builds the view, sets callback, then calls setViewData with source and
 * output URIs and an optional question rectangle. Once the image loads, the crop frame is placed
 * on that rectangle or left free for the user to drag. Confirm either crops to JPEG and reports
 * the path through Callback or, while isMultiplePhotoLocked is true, runs the locked-click
 * callback instead. The chosen model is kept in selectedAIType, the "userSelectMoreAIType"
 * preference and MoreVipSelectDialog, and a pick in the dialog updates the label and the stored
 * value.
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
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.StringUtils
import com.hjq.shape.layout.ShapeFrameLayout
import com.jalvofen.libbase.ext.view.applySystemBarsInsets
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.SolveAIModelConfig
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.ui.dialog.MoreVipSelectDialog
import com.yalantis.ucrop.callback.BitmapCropCallback
import com.yalantis.ucrop.view.TransformImageView
import com.yalantis.ucrop.view.UCropView

class OcrUCropView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private var rotationAngle = 0f
    /**
     * Main-looper handler for the load-complete work and the delayed dialog dismiss;
     * onDetachedFromWindow clears it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Read once at construction, so a config change only affects views created afterwards.
     */
    private val multiModelEnabled: Boolean = SolveAIModelConfig.shouldEnableMultiModelForNewSolve()
    private var selectedAIType: String
    private var plusUser = false

    init {
        // A stored model is normalized against multiModelEnabled; with nothing stored it falls
        // back to Fennevan.
        selectedAIType = SolveAIModelConfig.normalizeRememberedModel(
            Preferences.global.getString(
                "userSelectMoreAIType",
                MoreAIType.Fennevan.value
            ),
            multiModelEnabled
        )
        // Cached for the first label and the show event; showVipSelectDialog reads the status
        // again each time it opens.
        plusUser = CacheUtil.isPlusUser()
        // Must come before the findViewById initializers below, because Kotlin runs init blocks
        // and property initializers in source order, and these non-null fields would fail on views
        // that are not yet inflated.
        inflate(context, R.layout.ocr_ucrop_view, this)
    }

    private val cropView: UCropView = findViewById(R.id.cropView)
    private val cancelButton: View = findViewById(R.id.btn_cancel)
    private val confirmButton: TextView = findViewById(R.id.btn_confirm)
    private val confirmLayout: ShapeFrameLayout = findViewById(R.id.layoutConfirm)
    private val rotateButton: View = findViewById(R.id.btn_rotate)
    private val moreAiLayout: View = findViewById(R.id.layoutMoreAI)
    private val aiTypeIcon: AppCompatImageView = findViewById(R.id.ivAIType)
    private val aiTypeText: TextView = findViewById(R.id.tvAIType)
    private val proLayout: View = findViewById(R.id.layoutPro)
    private val limitTipText: TextView = findViewById(R.id.tvLimitTip)
    var callback: Callback? = null
    private val bottomBar: View = findViewById(R.id.bottom_bar)
    /**
     * Kept after showing so setBuyStatus can push a new VIP status into the dialog;
     * dismissVipDialog clears it.
     */
    private var vipSelectDialog: MoreVipSelectDialog? = null

    private var onAISelectCallback: ((isVip: Boolean, newMoreAIType: String?) -> Unit)? = null
    private var onLockedClickCallback: (() -> Unit)? = null
    
    // 用于跟踪裁剪操作的状态
    private var cropConfirmed = false

    // 裁剪图片
    private fun saveCroppedImage() {
        // Writes a JPEG at quality 90 to the output URI passed to setViewData; exactly one of the
        // two methods below reports the outcome to callback.
        cropView.cropImageView.cropAndSaveImage(
            Bitmap.CompressFormat.JPEG, 90, object : BitmapCropCallback {

                override fun onBitmapCropped(
                    resultUri: Uri, offsetX: Int, offsetY: Int, imageWidth: Int, imageHeight: Int
                ) {
                    // The path is passed on as it is; for a URI without a path it is null, which
                    // the nullable cropPath parameter allows.
                    callback?.onConfirmCrop(resultUri.path)
                    LogUtils.debugInfo("OCR识别", "裁剪完成:${resultUri.path}")
                }

                override fun onCropFailure(t: Throwable) {
                    callback?.onConfirmCropFail(t)
                    LogUtils.debugInfo("OCR识别", "裁剪失败:$t")
                }
            })

    }

    interface Callback {
        fun onCancel()
        fun onConfirmCrop(cropPath: String?)
        fun onConfirmCropFail(t: Throwable)
    }

    /**
     * Declared after the fields, so every view reference is assigned by the time the listeners are
     * wired.
     */
    init {
        cancelButton.clickNoRepeat {
            cancelCrop()
        }

        confirmButton.clickNoRepeat {
            confirmCrop()
        }

        rotateButton.clickNoRepeat {
            rotateImage()
        }
        // Pads only the bottom bar by the system bar inset so the buttons stay clear of the
        // navigation bar.
        bottomBar.applySystemBarsInsets(left = false, top = false, right = false, bottom = true)
        initAIModelSelector()
    }

    override fun onDetachedFromWindow() {
        // Drops any pending load-complete layout or delayed dismiss so it cannot touch the view
        // after detach. The 3 s tip hide goes through limitTipText's own queue, not this handler.
        handler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    private fun cancelCrop() {
        FirebaseLogger.logEvent("Photo_crop_confirm_cancel")
        callback?.onCancel()
    }

    /**
     * The event records whether a real crop was attempted. When locked, nothing is cropped and
     * only the locked-click callback runs.
     */
    private fun confirmCrop() {
        FirebaseLogger.logEvent(
            "Photo_crop_confirm_click",
            mapOf("isTryMultiplePhoto" to !isMultiplePhotoLocked)
        )
        if (isMultiplePhotoLocked) {
            onLockedClickCallback?.invoke()
            return
        }
        //裁剪
        saveCroppedImage()
    }

    private fun initAIModelSelector() {
        // Writes the normalized value back so the preference matches what is shown, even when
        // normalization changed it.
        Preferences.global
            .putString("userSelectMoreAIType", selectedAIType)
        moreAiLayout.isVisible = true
        FirebaseLogger.logEvent(
            "Crop_Page_model_Switch_Show",
            mapOf("state" to if (plusUser) "Subscribed" else "Unsubscribed")
        )
        moreAiLayout.clickNoRepeat {
            showVipSelectDialog()
        }
        updateAITypeView(plusUser, selectedAIType)
    }

    fun rotateImage() {
        FirebaseLogger.logEvent("Photo_crop_confirm_rotate")
        cropView.rotateImage(90f)
        // Tracks the total turn modulo 360; for example, at 270 another press gives (270 + 90) %
        // 360 = 0.
        rotationAngle = (rotationAngle + 90f) % 360f
    }

    /**
     * The setter restyles the screen at once. Locked shows the unlock text on a yellow button,
     * hides the model selector and shows the limit tip for 3000 ms; unlocked restores the solve
     * text on a blue button.
     */
    var isMultiplePhotoLocked: Boolean = false
        set(locked) {
            field = locked
            LogUtils.debugInfo("OcrUCropView", "设置整页拍限制状态: locked=$locked")
            // 立即更新UI状态
            if (locked) {
                limitTipText.isVisible = true
                // This hide is not cancelled by a later unlock, but the unlocked branch hides the
                // tip right away anyway.
                limitTipText.postDelayed({
                    limitTipText.isVisible = false
                }, 3000L)
                moreAiLayout.isVisible = false
                confirmButton.setText(context.getString(R.string.unlock_unlimited))
                confirmLayout.shapeDrawableBuilder.setSolidColor(
                    ContextCompat.getColor(
                        context, R.color.c_FFCE4F
                    )
                ).intoBackground()
                confirmButton.setTextColor(ContextCompat.getColor(context, R.color.c_111111))
            } else {
                limitTipText.isVisible = false
                moreAiLayout.isVisible = true
                confirmButton.setText(context.getString(R.string.solve))
                confirmLayout.shapeDrawableBuilder.setSolidColor(
                    ContextCompat.getColor(
                        context, R.color.c_00c2ff
                    )
                ).intoBackground()
                confirmButton.setTextColor(ContextCompat.getColor(context, android.R.color.white))
            }
        }

    /**
     * Only true acts; null and false leave the lock and the dialog unchanged. The dialog is
     * updated only if one has been shown and a model is selected.
     */
    fun setBuyStatus(isBuy: Boolean?) {
        if (isBuy == true && vipSelectDialog != null && !TextUtils.isEmpty(selectedAIType)) {
            proLayout.isVisible = false
            vipSelectDialog?.updateUserVipStatus(
                isBuy == true,
                selectedAIType
            )
        }
        // 如果订阅成功，立即更新限制状态，确保裁剪阶段不再限制
        if (isBuy == true) {
            // Goes through the setter, so the confirm button switches back to solve mode right
            // away.
            isMultiplePhotoLocked = false
        }
    }

    /**
     * Call once after construction; the crop settings and listeners apply to the image set here.
     */
    @Throws(Exception::class)
    fun setViewData(inputUri: Uri, outputUri: Uri, rect: RectF) {
        //设置输入输出
        cropView.cropImageView.setImageUri(inputUri, outputUri)
        //设置是否缩放
        cropView.cropImageView.setScaleEnabled(true)
        //不允许旋转
        cropView.cropImageView.isRotateEnabled = false
        cropView.overlayView.setCenterDragEnabled(true)
        //隐藏切割线
        cropView.overlayView.setShowCropGrid(false)
        cropView.overlayView.setDimmedColor(ColorUtils.getColor(R.color.c_80111111))
        // Limits the decoded bitmap size to 1024 to bound memory for large photos.
        cropView.cropImageView.setMaxBitmapSize(1024)
        // Logs the first change to the crop frame only; cropConfirmed is never reset, so this
        // fires at most once per view.
        cropView.setOnCropChangeListener {
            if (!cropConfirmed) {
                cropConfirmed = true
                FirebaseLogger.logEvent("Photo_crop_confirm_click_crop")
            }
        }
        cropView.cropImageView.setTransformImageListener(object :
            TransformImageView.TransformImageListener {
            override fun onRotate(currentAngle: Float) {

            }

            override fun onScale(currentScale: Float) {

            }

            override fun onLoadComplete() {
                // Posted through the handler so onDetachedFromWindow can cancel it if the view
                // leaves the window first.
                handler.post {
                    val imageWidth = cropView.cropImageView.drawable.intrinsicWidth
                    val imageHeight = cropView.cropImageView.drawable.intrinsicHeight
                    LogUtils.debugInfo(
                        "OCR识别",
                        "viewWidth=${cropView.cropImageView.width}, viewWidth=${cropView.cropImageView.height},imageWidth=$imageWidth, imageHeight=$imageHeight, rect=${rect}"
                    )
                    // A rectangle whose right edge is 0, such as an empty RectF(), is taken to
                    // mean no question area was found.
                    if (rect.right == 0f) {
                        // 没有识别到题目区域，允许自由裁剪
                        cropView.overlayView.freestyleCropMode = 1

                    } else {
                        //直接把裁剪框移动到这个矩形的位置
                        cropView.setExactCropRect(rect)
                    }


                    cropView.setGuideTextVisible(true)
                    cropView.setGuideText(
                        StringUtils.getString(R.string.make_sure_the_full_question),
                        StringUtils.getString(R.string.make_sure_the_full_question),
                        true
                    )

                }
            }

            override fun onLoadFailure(e: Exception) {
                LogUtils.debugInfo("OCR识别", "加载失败:$e")
            }
        })
    }

    fun setOnAISelectCallback(callback: ((isVip: Boolean, newMoreAIType: String?) -> Unit)?) {
        this.onAISelectCallback = callback
    }

    /** 设置锁定状态下点击确认按钮的回调 */
    fun setOnLockedClickCallback(callback: () -> Unit) {
        this.onLockedClickCallback = callback
    }
    /**
     * Read fresh on each open, so analytics reflect a purchase made after construction.
     */
    private fun showVipSelectDialog() {
        val nowPlusUser = CacheUtil.isPlusUser()
        FirebaseLogger.logEvent(
            "Crop_Page_model_Switch_Click",
            mapOf(
                "state" to if (nowPlusUser) "Subscribed" else "Unsubscribed"
            )
        )
        // Passes the current model and the multi-model flag. The three lambdas handle a pick, a
        // dismiss and the dialog being shown.
        vipSelectDialog = MoreVipSelectDialog.newInstance(selectedAIType, multiModelEnabled, { isVip, type ->
            onModelSelected(nowPlusUser, isVip, type)
        }, {
            onVipDialogDismissed()
        }) {
            logModelSelectShow(nowPlusUser)
        }
        // When the context is not an AppCompatActivity, the dialog is created but never shown.
        if (context is AppCompatActivity) {
            vipSelectDialog?.show(
                (context as AppCompatActivity).supportFragmentManager, "vipSelectDialog"
            )
        }
    }

    /**
     * wasPlusUser feeds analytics only; isVip from the dialog decides the label and whether the
     * pick is saved.
     */
    private fun onModelSelected(wasPlusUser: Boolean, isVip: Boolean, type: String) {
        FirebaseLogger.logEvent(
            "Model_List_Select_Click", mapOf(
                "state" to if (wasPlusUser) "Subscribed" else "Unsubscribed",
                "modelName" to type
            )
        )
        // Runs for every pick. selectedAIType and the preference change only for VIP users or the
        // Fennevan model.
        updateAITypeView(isVip, type)
        if (isVip || type == MoreAIType.Fennevan.value) {
            selectedAIType = type
            Preferences.global
                .putString("userSelectMoreAIType", type)
            // 关闭弹窗
            handler.postDelayed({
                dismissVipDialog()
            }, 500)
        }
        // 不论用户点击，都回调到外部
        onAISelectCallback?.invoke(isVip, type)
    }

    /**
     * Non-VIP users always see the fast-answer icon and label plus the Pro badge, whatever type is
     * passed. For a VIP, a type that matches no branch leaves the current icon and text unchanged.
     */
    private fun updateAITypeView(isVip: Boolean, type: String) {
        if (isVip) {
            proLayout.isVisible = false
            if (type == MoreAIType.Fennevan.value) {
                aiTypeIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        context, R.mipmap.ic_more_ai_solve
                    )
                )
                aiTypeText.text = ContextCompat.getString(context, R.string.fast_answer)
            } else if (type == MoreAIType.MultiModel.value) {
                aiTypeIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        context, R.mipmap.ic_solve_model_multi_model
                    )
                )
                aiTypeText.text = ContextCompat.getString(context, R.string.mode_name_2)
            } else if (type == MoreAIType.Google.value) {
                aiTypeIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        context, R.mipmap.ic_google
                    )
                )
                aiTypeText.text = ContextCompat.getString(context, R.string.gemini_pro)
            } else if (type == MoreAIType.GPT.value) {
                aiTypeIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        context, R.mipmap.ic_gpt_white
                    )
                )
                aiTypeText.text = ContextCompat.getString(context, R.string.gpt_5_pro)
            } else if (type == MoreAIType.Claude.value) {
                aiTypeIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        context, R.mipmap.ic_claude
                    )
                )
                aiTypeText.text = ContextCompat.getString(context, R.string.claude_max)
            }
        } else {
            proLayout.isVisible = true
            aiTypeIcon.setImageDrawable(
                ContextCompat.getDrawable(
                    context, R.mipmap.ic_more_ai_solve
                )
            )
            aiTypeText.text = ContextCompat.getString(
                context, R.string.fast_answer
            )
        }
    }

    private fun dismissVipDialog() {
        // Nulling the field stops setBuyStatus from updating a dialog that has been closed this
        // way.
        vipSelectDialog?.dismiss()
        vipSelectDialog = null
    }
    
    private fun onVipDialogDismissed() {
    }

    /**
     * Logs the dialog being shown, using the subscription status captured when it was opened.
     */
    private fun logModelSelectShow(wasPlusUser: Boolean) {
        FirebaseLogger.logEvent(
            "Model_List_Select_Show",
            mapOf(
                "state" to if (wasPlusUser) "Subscribed" else "Unsubscribed"
            )
        )
    }

    companion object {
        //固定裁剪的名字
        const val CROP_LAST_NAME = "_crop.jpg"

    }
    

}
