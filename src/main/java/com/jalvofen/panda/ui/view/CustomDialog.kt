/*
 * Builds a dialog from a fixed layout with an optional title, body text, image, action button and
 * bottom text, each shown only when its setter gets a non-null value. Every setter returns the
 * dialog so calls can be chained, and each can attach its own click callback through a small
 * wrapper listener. The close button calls dismiss, and dismissal runs whatever callback
 * setOnDismissListener last stored.
 */
package com.jalvofen.panda.ui.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.jalvofen.panda.R

class CustomDialog(
    context: Context,
) : Dialog(context) {

    // 内部保存的属性（私有）
    private val titleView: TextView
    private val contentView: TextView
    private val imageView: ImageView
    private val actionButton: SubmitButton
    private val bottomTextView: TextView

    /**
     * The platform listener installed in setOnDismissListener reads this field when the dialog
     * closes.
     */
    private var dismissListener: (() -> Unit)? = null

    init {
        // The platform requires the no-title feature to be requested before setContentView, or it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_custom)
        // Replaces the default window background so only the layout's own drawing shows.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // 初始化控件
        val closeButton = findViewById<TextView>(R.id.closeButton)
        titleView = findViewById<TextView>(R.id.dialogTitle)
        contentView = findViewById<TextView>(R.id.dialogContent)
        imageView = findViewById<ImageView>(R.id.introImage)
        actionButton = findViewById<SubmitButton>(R.id.actionButton)
        bottomTextView = findViewById<TextView>(R.id.bottomText)

        // 关闭按钮点击事件
        closeButton.setOnClickListener { dismiss() }
    }

    companion object {
        const val defaultValue = 0
    }

    /**
     * Adapts an optional lambda to a click listener; with null the view still gets a listener, and
     * a click does nothing.
     */
    private class ActionClickListener(val pLiener: (() -> Unit)?) : View.OnClickListener {
        override fun onClick(v: View?) {
            pLiener?.invoke()
        }
    }

    /**
     * Overloads the platform setter with a Kotlin lambda; passing null still installs a listener,
     * which then invokes nothing.
     */
    fun setOnDismissListener(onDismiss: (() -> Unit)?): CustomDialog {
        dismissListener = onDismiss
        super.setOnDismissListener(DialogInterface.OnDismissListener { dismissListener?.invoke() })
        return this
    }

    /**
     * A null title only hides the view, leaving its earlier text and listener in place; a non-null
     * one replaces both. The other setters follow the same rule.
     */
    fun setTitle(title: String?, onClick: (() -> Unit)? = null): CustomDialog {
        title?.let {
            titleView.text = it
            titleView.visibility = View.VISIBLE
            titleView.setOnClickListener(ActionClickListener(onClick))
        } ?: run {
            titleView.visibility = View.GONE
        }
        return this
    }

    fun setContent(content: String?, onClick: (() -> Unit)? = null): CustomDialog {
        content?.let {
            contentView.text = it
            contentView.visibility = View.VISIBLE
            contentView.setOnClickListener(ActionClickListener(onClick))
        } ?: run {
            contentView.visibility = View.GONE
        }
        return this
    }

    /**
     * Sizes are in dp and converted with the screen density: at density 2.0 the default 120
     * becomes 240 px. A null width or height becomes 0 px. A null imageResId only hides the view
     * and leaves its picture and size as they were.
     */
    fun setImage(imageResId: Int?, widthDp: Int? = 120, heightDp: Int? = 120, onClick: (() -> Unit)? = null): CustomDialog {
        imageResId?.let {
            imageView.setImageResource(it)
            imageView.visibility = View.VISIBLE
            imageView.setOnClickListener(ActionClickListener(onClick))

            // 计算宽高的 px
            val displayMetrics = context.resources.displayMetrics
            val widthPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                widthDp?.toFloat() ?: 0f,
                displayMetrics
            ).toInt()
            val heightPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                heightDp?.toFloat() ?: 0f,
                displayMetrics
            ).toInt()

            // 设置宽高
            val layoutParams = imageView.layoutParams
            layoutParams.width = widthPx
            layoutParams.height = heightPx
            // Assigning the params back makes the view lay out again at the new size.
            imageView.layoutParams = layoutParams

        } ?: run {
            imageView.visibility = View.GONE
        }
        return this
    }

    fun setActionButton(text: String?, onClick: (() -> Unit)? = null): CustomDialog {
        text?.let {
            actionButton.text = it
            actionButton.visibility = View.VISIBLE
            actionButton.setOnClickListener(ActionClickListener(onClick))
        } ?: run {
            actionButton.visibility = View.GONE
        }
        return this
    }

    fun setBottomText(text: String?, onClick: (() -> Unit)? = null): CustomDialog {
        text?.let {
            bottomTextView.text = it
            bottomTextView.visibility = View.VISIBLE
            bottomTextView.setOnClickListener(ActionClickListener(onClick))
        } ?: run {
            bottomTextView.visibility = View.GONE
        }
        return this
    }
}
