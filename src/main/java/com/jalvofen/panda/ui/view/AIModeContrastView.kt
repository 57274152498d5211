/*
 * Renders a text row whose first character is replaced by an app icon drawn at a fixed dp size and
 * centered vertically on the text. On construction the view inflates its layout into itself. It
 * then builds a SpannableString from a leading space plus a string resource, puts a CustomIconSpan
 * over that space, and sets the result as the text of binding.ivSpecializedAI. The span's getSize
 * reserves the icon width plus a margin, and draw paints the drawable into that reserved slot.
 */
package com.jalvofen.panda.ui.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ReplacementSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.StringUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.AiModeContrastBinding

/**
 * AI Mode 对比显示组件
 */
class AIModeContrastView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Declared before the init block, so it is already inflated when updateSpecializedText runs.
     * With attachToRoot true, the layout is added as children of this view.
     */
    val binding = AiModeContrastBinding.inflate(LayoutInflater.from(context), this, true)
    // 自定义ReplacementSpan，支持设置图标大小和文本间距
    class CustomIconSpan(
        private val context: Context,
        @DrawableRes private val iconResId: Int,
        private val iconSizeDp: Float,
        private val marginEndDp: Float
    ) : ReplacementSpan() {
        
        // The dp values are converted to px once per span; for example, 20dp at density 2.0 gives
        // 40px.
        private val iconSizePx = iconSizeDp * context.resources.displayMetrics.density
        private val marginEndPx = marginEndDp * context.resources.displayMetrics.density
        
        override fun draw(
            canvas: android.graphics.Canvas,
            text: CharSequence?,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: android.graphics.Paint
        ) {
            // The drawable is fetched on each draw. If the resource resolves to null, nothing is
            // drawn, but the width from getSize stays reserved.
            val drawable = ContextCompat.getDrawable(context, iconResId) ?: return
            
            // 计算文本垂直中心位置
            val textMetrics = paint.fontMetricsInt
            // This is the midpoint between the text's ascent and descent lines. With y=100,
            // ascent=-40 and descent=10 it gives 100+10-25 = 85, the same as (60+110)/2. Integer
            // division drops a half pixel when the text height is odd.
            val baseline = y + textMetrics.descent - (textMetrics.descent - textMetrics.ascent) / 2
            
            // 设置drawable的绘制区域
            val drawableTop = baseline - iconSizePx / 2
            val drawableBottom = baseline + iconSizePx / 2
            val drawableLeft = x
            // Continuing the example with a 40px icon, the bounds are top 65, bottom 105, left x
            // and right x+40. The Float edges are truncated by toInt.
            val drawableRight = x + iconSizePx
            
            drawable.setBounds(
                drawableLeft.toInt(),
                drawableTop.toInt(),
                drawableRight.toInt(),
                drawableBottom.toInt()
            )
            
            // 绘制图标
            canvas.save()
            canvas.translate(0f, 0f)
            drawable.draw(canvas)
            canvas.restore()
        }
        
        // fm is left unchanged, so line height comes from the text alone. The returned width for
        // 20dp plus 8dp at density 3.0 is 60+24 = 84px, truncated to Int.
        override fun getSize(
            paint: android.graphics.Paint,
            text: CharSequence?,
            start: Int,
            end: Int,
            fm: android.graphics.Paint.FontMetricsInt?
        ): Int {
            // 返回图标宽度 + 右边距
            return (iconSizePx + marginEndPx).toInt()
        }
    }

    init {
        updateSpecializedText()
    }

    private fun updateSpecializedText() {
        // The leading space is the character that the icon span replaces.
        val fullText = " ${StringUtils.getString(R.string.specialized_fennevan_ai_problem_solving)}"
        val spannableString = SpannableString(fullText)
        
        // 设置图标Span到第一个字符（空格位置）
        spannableString.setSpan(
            CustomIconSpan(
                context = context,
                iconResId = R.mipmap.ic_launcher_round,
                iconSizeDp = 20f,  // 可以通过参数调整图标大小
                marginEndDp = 8f   // 图标和文本之间的间距
            ),
            0, // 开始位置
            1, // 结束位置（只替换第一个字符）
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        
        binding.ivSpecializedAI.text = spannableString
    }

}
