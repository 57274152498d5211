/*
 * A list row that inflates its layout into itself. At construction it fills the icon, the circular
 * icon background, the middle text and the divider from XML attributes. Public setters change
 * these later. The right-side text is only ever set from code.
 */
package com.jalvofen.panda.ui.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.ViewMeMoreItemBinding

/**
 * me更多布局自定义view
 */
class MeMoreItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Declared before init so the binding exists when init calls the setters, because Kotlin runs
     * initializers in declaration order.
     */
    private val binding: ViewMeMoreItemBinding = ViewMeMoreItemBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    init {
        // Attributes are read by raw index, so the indices must follow the declaration order of
        // MeMoreItemView's styleable. Index 3 is not read.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MeMoreItemView)
        try {
            // 属性下标：0 文字，1 图标，2 图标背景色，4 是否显示分割线
            typedArray.getResourceId(1, 0)
                .takeIf { it != 0 }?.let {
                    setIcon(it)
                }
            // An unset color yields 0 (transparent), so the oval background is always replaced.
            typedArray.getColor(2, 0).let {
                setIconBackgroundColor(it)
            }
            typedArray.getString(0)?.takeIf { it.isNotEmpty() }
                ?.let {
                    setText(it)
                }

            typedArray.getBoolean(4, false).let {
                setShowDivider(it)
            }

        } finally {
            // The finally block returns the TypedArray even if a setter throws.
            typedArray.recycle()
        }
    }

    // 设置图标
    fun setIcon(iconRes: Int) {
        binding.ivIcon.setImageResource(iconRes)
    }

    // 设置图标背景颜色
    fun setIconBackgroundColor(color: Int) {
        // Each call builds a new oval drawable that is stretched to the view's bounds.
        binding.ivIcon.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color)
        }
    }

    // 设置右侧文字
    fun setRightText(text: String) {
        binding.tvRightText.text = text
    }

    fun setShowDivider(show: Boolean) {
        binding.divider.isVisible = show
    }

    // 设置中间文字
    fun setText(text: String) {
        binding.tvText.text = text
    }
}
