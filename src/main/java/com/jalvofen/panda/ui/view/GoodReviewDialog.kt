/*
 * Builds a bottom-anchored rating prompt whose title, content, image, action button and bottom
 * text are each set by a chained setter, where a null argument hides that view. The action button
 * and bottom text mark the prompt answered, log a yes or no event and dismiss; the dismiss
 * override logs a back event for every other dismissal. Assigning a show listener logs a viewed
 * event and stores the current time through CacheUtil.
 */
package com.jalvofen.panda.ui.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.util.CacheUtil

/**
 * 好评提示框组件
 * 
 * 特点：
 * 1. 从屏幕底部弹出
 * 2. 支持可配置的标题、内容、按钮和图片
 */
class GoodReviewDialog(context: Context) : Dialog(context) {

    private val closeButton: View
    private val titleView: TextView
    private val contentView: TextView
    private val imageView: ImageView
    private val actionButtonView: AppCompatTextView
    private val bottomTextView: AppCompatTextView

    private var onDismissCallback: (() -> Unit)? = null
    /**
     * Once set true it stays true, so later dismissals of this instance log no back event.
     */
    private var actionTaken = false

    init {
        // 设置布局
        setContentView(R.layout.dialog_custom)
        
        // 设置窗口属性：透明，挂在底部，宽度铺满
        window?.apply {
            // Bottom gravity with full width and wrapped height keeps the dialog as a sheet along
            // the bottom edge, and the transparent background leaves the layout's own shape
            // visible.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.BOTTOM)
            setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
        }
        
        // 初始化视图
        closeButton = findViewById(R.id.closeButton)
        titleView = findViewById(R.id.dialogTitle)
        contentView = findViewById(R.id.dialogContent)
        imageView = findViewById(R.id.introImage)
        actionButtonView = findViewById(R.id.actionButton)
        bottomTextView = findViewById(R.id.bottomText)
        
        // 设置关闭按钮
        closeButton.setOnClickListener {
            // Only the close button runs onDismissCallback; other dismissals skip it.
            onDismissCallback?.invoke()  // 调用关闭回调
            dismiss()
        }
    }

    /**
     * 设置标题
     * @param title 标题文本
     * @param onClick 点击回调（可选）
     */
    fun setTitle(title: String?, onClick: (() -> Unit)? = null): GoodReviewDialog {
        // A non-null title also replaces any earlier click listener, and a null onClick leaves a
        // listener that does nothing; the other setters follow the same pattern.
        if (title != null) {
            titleView.text = title
            titleView.visibility = View.VISIBLE
            titleView.setOnClickListener { onClick?.invoke() }
        } else {
            titleView.visibility = View.GONE
        }
        return this
    }

    /**
     * 设置内容
     * @param content 内容文本
     * @param onClick 点击回调（可选）
     */
    fun setContent(content: String?, onClick: (() -> Unit)? = null): GoodReviewDialog {
        if (content != null) {
            contentView.text = content
            contentView.visibility = View.VISIBLE
            contentView.setOnClickListener { onClick?.invoke() }
        } else {
            contentView.visibility = View.GONE
        }
        return this
    }

    /**
     * 设置图片
     * @param imageResId 图片资源ID
     * @param onClick 点击回调（可选）
     */
    fun setImage(imageResId: Int?, onClick: (() -> Unit)? = null): GoodReviewDialog {
        if (imageResId != null) {
            imageView.setImageResource(imageResId)
            imageView.visibility = View.VISIBLE
            imageView.setOnClickListener { onClick?.invoke() }
        } else {
            imageView.visibility = View.GONE
        }
        return this
    }

    /**
     * 设置执行按钮
     * @param text 按钮文本（可选）
     * @param onClick 点击回调（可选）
     */
    fun setActionButton(text: String?, onClick: (() -> Unit)? = null): GoodReviewDialog {
        if (text != null) {
            actionButtonView.text = text
            actionButtonView.visibility = View.VISIBLE
            actionButtonView.setOnClickListener {
                // Marked answered before dismiss() so the override skips the back event.
                actionTaken = true
                onClick?.invoke()
                FirebaseLogger.logEvent("Rate_Popup_Yes")
                dismiss()
            }
        } else {
            actionButtonView.visibility = View.GONE
        }
        return this
    }

    /**
     * 设置底部文本
     * @param text 底部文本（可选）
     * @param onClick 点击回调（可选）
     */
    fun setBottomText(text: String?, onClick: (() -> Unit)? = null): GoodReviewDialog {
        if (text != null) {
            bottomTextView.text = text
            bottomTextView.visibility = View.VISIBLE
            bottomTextView.setOnClickListener {
                actionTaken = true
                onClick?.invoke()
                FirebaseLogger.logEvent("Rate_Popup_No")
                dismiss()
            }
        } else {
            bottomTextView.visibility = View.GONE
        }
        return this
    }

    /**
     * 设置关闭回调
     */
    fun setOnDismissListener(onDismiss: (() -> Unit)?): GoodReviewDialog {
        // An overload taking a Kotlin function, separate from Dialog's listener-based
        // setOnDismissListener.
        onDismissCallback = onDismiss
        return this
    }

    /**
     * The viewed event and timestamp are recorded when a listener is assigned, once per call, not
     * when the dialog appears; showing without assigning one records neither.
     */
    override fun setOnShowListener(listener: DialogInterface.OnShowListener?) {
        super.setOnShowListener(listener)
        FirebaseLogger.logEvent("Rate_Popup_Viewed")
        CacheUtil.setLastShowGoodeReviewTime(System.currentTimeMillis())
    }

    override fun dismiss() {
        // Closing through the close button, or any cancel that ends in dismiss(), reaches here
        // unanswered and is logged as a back event.
        if (!actionTaken) {
            FirebaseLogger.logEvent("Rate_Popup_back")
            actionTaken = false
        }
        super.dismiss()
    }

}
