/*
 * Hosts a price comparison view and a save banner in one frame, and moves them whenever the price
 * view reports a layout orientation change. The orientation callback stores the flag, then posts a
 * runnable that runs updateLayout and forwards the flag to any outer listener. updateLayout has
 * two cases. With the flag set, it pins the banner beside the price view's right logo, using the
 * on-screen positions of both. Otherwise it puts the banner back at top-end gravity and pushes the
 * price view down by the banner's height.
 */
package com.jalvofen.panda.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.ViewAiContractBinding

class VipAIContrastView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with attachToParent true; updateLayout casts the price view's and the banner's
     * layout params to this frame's LayoutParams so it can set margins and gravity.
     */
    private val binding: ViewAiContractBinding =
        ViewAiContractBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * updateLayout reads this field, not the callback argument, so if several changes arrive
     * before a posted runnable runs, each run lays out by the latest value.
     */
    private var isVertical = false

    private var orientationListener: OnLayoutOrientationChangedListener? = null

    init {
        initViews()
        bindListeners()
    }

    private fun initViews() {
    }

    private fun bindListeners() {
        // 监听priceView的布局方向变化
        binding.priceContrastView.setOnLayoutOrientationChangedListener(object :
            OnLayoutOrientationChangedListener {
            override fun onLayoutOrientationChanged(isVertical: Boolean) {
                this@VipAIContrastView.isVertical = isVertical
                // 在下一帧更新saveBanner的位置，确保priceView已经完成布局
                post {
                    updateLayout()
                    // 转发布局方向改变事件给外部监听器
                    orientationListener?.onLayoutOrientationChanged(isVertical)
                }
            }
        })
    }

    fun getPriceView(): PriceContrastView {
        return binding.priceContrastView
    }

    fun hideSaveBanner() {
        binding.saveBanner.visibility = View.GONE
    }

    private fun updateLayout() {
        // With the flag set, margins place the banner next to the right logo. For example, a logo
        // at screen x 300, a container at x 20, a logo width of 60px and density 2 give leftMargin
        // 280 + 60 + 16 = 356.
        if (isVertical) {
            // 左右摆放时，将PriceContrastView上移
            val params = binding.priceContrastView.layoutParams as LayoutParams
            params.topMargin= 0
            val rightLogoLayout =
                binding.priceContrastView.findViewById<View>(R.id.rightLogoLayout)

            // 获取右侧图标在屏幕上的绝对位置
            val rightLogoLocation = IntArray(2)
            rightLogoLayout.getLocationOnScreen(rightLogoLocation)
            // 获取VipAIContrastView自身在屏幕上的绝对位置
            val containerLocation = IntArray(2)
            this.getLocationOnScreen(containerLocation)

            // 2. 计算垂直居中所需的调整
            val heightDiff = rightLogoLayout.measuredHeight - binding.saveBanner.measuredHeight
            // Half the height difference centers the banner on the logo. A 60px logo and a 40px
            // banner give adjustY 10; a taller banner gives a negative offset.
            val adjustY = heightDiff / 2

            // 关键一步:为了让 saveBanner 使用 leftMargin 和 topMargin 进行定位,
            // 必须移除它之前可能存在的 Gravity 设置
            val bannerParams = binding.saveBanner.layoutParams as LayoutParams

            // --- 3. 计算 leftMargin ---
            val horizontalMargin = 8f.dpToPx().toInt()
            val rightOffset = rightLogoLayout.width + horizontalMargin
            val finalLeft = rightLogoLocation[0] - containerLocation[0] + rightOffset

            // --- 4. 计算 topMargin ---
            val finalTop = rightLogoLocation[1] - containerLocation[1] + adjustY

            // --- 5. 一次性应用所有布局参数 ---
            bannerParams.leftMargin = finalLeft
            bannerParams.topMargin = finalTop
            bannerParams.gravity = Gravity.NO_GRAVITY // 同时也清除了 gravity

            // Assigning the params back, even though they are the same objects that were changed,
            // asks the children for a new layout pass.
            binding.priceContrastView.layoutParams = params
            binding.saveBanner.layoutParams = bannerParams

        } else {
            // 上下摆放时，恢复原始位置
            val priceViewContrastParams =
                binding.priceContrastView.layoutParams as LayoutParams

            // Example: a 40px banner at density 2 gives the price view a top margin of 40 − 16 =
            // 24px.
            val bannerHeight = binding.saveBanner.measuredHeight.toInt()
            val saveBannerParams =
                binding.saveBanner.layoutParams as LayoutParams
            val saveBannerTopMargin = 8f.dpToPx().toInt()
            priceViewContrastParams.topMargin = bannerHeight - saveBannerTopMargin

            // 恢复 saveBanner 的原始位置（右上角）
            saveBannerParams.apply {
                topMargin = 0  // 重置为0，然后使用gravity定位
                leftMargin = 0 // 重置为0，然后使用gravity定位
                gravity = Gravity.END or Gravity.TOP // 重新设置为右上角
                // 设置右边距为0
                setMargins(0, 0, 0, 0)
            }

            binding.priceContrastView.layoutParams = priceViewContrastParams
            binding.saveBanner.layoutParams = saveBannerParams
        }

        binding.priceContrastView.requestLayout()
        binding.saveBanner.requestLayout()
    }

    /**
     * Multiplies dp by the display density. Callers truncate with toInt, so 8dp at density 2.75
     * gives 22px.
     */
    private fun Float.dpToPx(): Float {
        return this * context.resources.displayMetrics.density
    }

    /**
     * 设置布局方向改变监听器
     */
    fun setOnLayoutOrientationChangedListener(listener: OnLayoutOrientationChangedListener) {
        orientationListener = listener
    }
}
