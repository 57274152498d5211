/*
 * A banner with gradient-coloured upgrade text and a button. Whenever the text is set, a posted
 * call applies a horizontal two-colour shader sized to the text's measured width, so the gradient
 * spans the text. Visibility and button text are set directly.
 */
package com.jalvofen.panda.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.StringUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.app.ad.AdModeCopy
import com.jalvofen.panda.databinding.ViewUpgradeVipBinding

class UpgradeVipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val binding = ViewUpgradeVipBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Lazy, so the colours are resolved on the first gradient application, which happens inside a
     * posted runnable.
     */
    private val gradientColors: IntArray by lazy {
        loadGradientColors(context)
    }

    private fun loadGradientColors(context: Context): IntArray {
        return intArrayOf(
            ContextCompat.getColor(context, R.color.upgrade_start),
            ContextCompat.getColor(context, R.color.upgrade_end)
        )
    }

    private fun applyGradientText(textView: TextView) {
        val paint = textView.paint
        val width = paint.measureText(textView.text.toString())

        // The gradient runs from x 0 to the measured text width, and CLAMP repeats the end colour
        // past that width.
        val shader = LinearGradient(
            0f, 0f, width, 0f,
            gradientColors, null,
            Shader.TileMode.CLAMP
        )
        paint.shader = shader
        textView.invalidate()
    }

    @SuppressLint("SetTextI18n")
    fun updateUpgradeText(){
        // Appends a question mark to the string resource that AdModeCopy.solveUpgrade names.
        binding.tvUpgradeText.text = ("${StringUtils.getString(AdModeCopy.solveUpgrade)}?")

        binding.tvUpgradeText.post {
            applyGradientText(binding.tvUpgradeText)
        }
    }

    fun setBannerVisibility(visible: Boolean) {
        this.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setButtonText(text: String) {
        binding.btnUpgrade.text = text
    }

    fun setText(text: String) {
        binding.tvUpgradeText.text = text

        binding.tvUpgradeText.post {
            applyGradientText(binding.tvUpgradeText)
        }
    }

    /**
     * This block must stay after binding's declaration, since it reads binding and initializers
     * run in order.
     */
    init {
        updateUpgradeText()
    }

}
