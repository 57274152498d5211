/*
 * Shows two prices side by side on a capsule background split by a slanted line, and switches each
 * side's logo-and-price row between horizontal and vertical when the content would not fit. The
 * constructor inflates the binding, reads default sizes and colors, and installs a
 * DiagonalCapsuleDrawable; every style setter changes one field and then rebuilds that drawable.
 * Setting a price posts updateOrientation, which compares each side's measured content width with
 * its area's available width. It hands a single flag to applyOrientation, which rewrites layout
 * params, requests layout and notifies the listener. The drawable builds each half by intersecting
 * a rounded rectangle with a polygon on one side of the diagonal.
 */
package com.jalvofen.panda.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.jalvofen.libbase.ext.util.dp2px
import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.ViewVipPriceContrastBinding
import kotlin.math.tan

class PriceContrastView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with attachToRoot true in init, so the layout's views become children of this
     * ConstraintLayout; all child access goes through this binding.
     */
    private val binding: ViewVipPriceContrastBinding
    /**
     * Optional; applyOrientation reports every decision to it, vertical or not, even when the
     * orientation did not actually change.
     */
    private var orientationListener: OnLayoutOrientationChangedListener? = null

    // 配置属性
    private var cornerRadius: Float
    /**
     * Sizes are held in pixels: the setters take dp and convert with dpToPx before storing. The
     * angle is kept in degrees.
     */
    private var strokeWidth: Float
    private var diagonalAngle: Float
    private var leftFillColor: Int
    private var rightFillColor: Int
    private var leftStrokeColor: Int
    private var rightStrokeColor: Int

    /**
     * Every field must be assigned before updateBackground runs, since it reads them all to build
     * the drawable.
     */
    init {

        // 初始化 ViewBinding
        binding = ViewVipPriceContrastBinding.inflate(LayoutInflater.from(context), this, true)

        // 初始化属性
        cornerRadius = dpToPx(context, 30f)
        strokeWidth = dpToPx(context, 2f)
        // Degrees from vertical; tan(15°) ≈ 0.268, so the diagonal's top end sits about 0.27 ×
        // height to the right of its bottom end.
        diagonalAngle = 15f
        leftFillColor = ContextCompat.getColor(context, R.color.color_price_contrast_left)
        rightFillColor = ContextCompat.getColor(context, R.color.color_price_contrast_right)
        leftStrokeColor = ContextCompat.getColor(context, R.color.color_price_contrast_left_stroke)
        rightStrokeColor = ContextCompat.getColor(context, R.color.color_price_contrast_right_stroke)

        // 设置背景 Drawable
        updateBackground()
    }

    /**
     * Replaces the whole background with a new drawable built from the current fields; the
     * drawable keeps its own copies of these values, so a field change shows only after this runs.
     */
    fun updateBackground() {
        background = DiagonalCapsuleDrawable(
            leftColor = leftFillColor,
            rightColor = rightFillColor,
            leftStrokeColor = leftStrokeColor,
            rightStrokeColor = rightStrokeColor,
            cornerRadius = cornerRadius,
            strokeWidth = strokeWidth,
            diagonalAngle = diagonalAngle
        )
    }

    // region Public API
    fun setLeftPrice(price: String) {
        binding.leftPrice.text = price
        // Posted to the view's message queue so the check runs after this call returns, giving the
        // pending layout a chance to measure the areas first.
        post { updateOrientation() }
    }

    fun setRightPrice(price: String) {
        binding.rightPrice.text = price
        // Same deferred check as setLeftPrice, since either side alone can force the vertical
        // layout.
        post { updateOrientation() }
    }

    /**
     * Only sets the image; it does not re-run the orientation check.
     */
    fun setRightLogo(logoResId: Int) {
        binding.rightLogoLayout.setImageResource(logoResId)
    }

    fun setLeftLogos(logoResIds: List<Int>) {
        // Clears earlier logos so repeated calls replace the row instead of appending to it; an
        // empty list leaves the row empty.
        binding.leftLogos.removeAllViews()
        logoResIds.forEachIndexed { index, resId ->
            val logoView = AppCompatImageView(context).apply {
                setImageResource(resId)
                layoutParams = LinearLayout.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.logo_size),
                    resources.getDimensionPixelSize(R.dimen.logo_size)
                ).apply {
                    // Every logo after the first gets a negative start margin, so each overlaps
                    // the one before it by logo_margin; the first keeps its normal position.
                    if (index > 0) {
                        marginStart = -resources.getDimensionPixelSize(R.dimen.logo_margin)
                    }
                }
            }
            binding.leftLogos.addView(logoView)
        }
    }

    fun setCornerRadius(radiusDp: Float) {
        // Stored in pixels: at density 3, a radius of 30dp becomes 90px.
        cornerRadius = dpToPx(context, radiusDp)
        updateBackground()
    }

    fun setStrokeWidth(widthDp: Float) {
        strokeWidth = dpToPx(context, widthDp)
        updateBackground()
    }

    /**
     * Angle in degrees, passed unchanged to the drawable's tan; 0 gives a vertical split line.
     */
    fun setDiagonalAngle(angle: Float) {
        diagonalAngle = angle
        updateBackground()
    }

    /**
     * Replaces fill and stroke for one half together and redraws right away.
     */
    fun setLeftColors(fillColor: Int, strokeColor: Int) {
        leftFillColor = fillColor
        leftStrokeColor = strokeColor
        updateBackground()
    }

    fun setRightColors(fillColor: Int, strokeColor: Int) {
        rightFillColor = fillColor
        rightStrokeColor = strokeColor
        updateBackground()
    }

    fun setOnLayoutOrientationChangedListener(listener: OnLayoutOrientationChangedListener) {
        this.orientationListener = listener
    }

    /**
     * Chooses vertical when either side's content is wider than its area. Both sides switch
     * together, since applyOrientation takes a single flag. Worked: left content of 520px against
     * 455px available gives vertical even if the right side fits.
     */
    fun updateOrientation() {
        val leftRequiredWidth = measureLeftWidth()
        val leftAvailableWidth = getLeftAreaAvailableWidth()
        val rightRequiredWidth = measureRightWidth()
        val rightAvailableWidth = getRightAreaAvailableWidth()

        val shouldBeVertical =
            leftRequiredWidth > leftAvailableWidth || rightRequiredWidth > rightAvailableWidth
        applyOrientation(shouldBeVertical)
    }

    /**
     * Public entry to the same deferred check the price setters use, for callers that change
     * content in other ways.
     */
    fun checkLayout() {
        post {
            updateOrientation()
        }
    }

    /**
     * Uses the area's measured width once a measure pass has happened; otherwise it takes half of
     * this view's width after 30dp is reserved for the split. Worked: width 1080px at density 3
     * gives (1080 − 90) / 2 = 495px, and 20px padding on each side leaves 455px. The result never
     * drops below 100px, so before the first layout (width 0) it still returns 100.
     */
    private fun getLeftAreaAvailableWidth(): Int {
        // 优先使用实际测量宽度，未测量时使用估算值
        val leftAreaWidth = if (binding.leftArea.measuredWidth > 0) {
            binding.leftArea.measuredWidth
        } else {
            // 回退：估算左侧区域宽度
            val totalWidth = this@PriceContrastView.width
            val availableWidth = totalWidth - dpToPx(context, 30f) // 减去中间分割空间
            availableWidth / 2
        }
        val padding = binding.leftArea.paddingLeft + binding.leftArea.paddingRight
        // The if mixes an Int branch and a Float branch, so toInt() truncates the estimate before
        // the padding is subtracted.
        return (leftAreaWidth.toInt() - padding).coerceAtLeast(100) // 至少保留100px
    }

    /**
     * Mirrors getLeftAreaAvailableWidth for the right area, with the same estimate and the same
     * 100px floor.
     */
    private fun getRightAreaAvailableWidth(): Int {
        val rightAreaWidth = if (binding.rightArea.measuredWidth > 0) {
            binding.rightArea.measuredWidth
        } else {
            val totalWidth = this@PriceContrastView.width
            val availableWidth = totalWidth - dpToPx(context, 30f)
            availableWidth / 2
        }
        val padding = binding.rightArea.paddingLeft + binding.rightArea.paddingRight
        return (rightAreaWidth.toInt() - padding).coerceAtLeast(100)
    }

    /**
     * Rewrites orientation, gravity and logo layout params for both sides on each call, then
     * requests layout and always calls the listener.
     */
    fun applyOrientation(isVertical: Boolean) {
        if (isVertical) {
            // 设置为垂直布局
            binding.leftArea.orientation = LinearLayout.VERTICAL
            binding.rightArea.orientation = LinearLayout.VERTICAL

            // 垂直布局时左侧居左、右侧居右对齐
            binding.leftArea.gravity = Gravity.START
            binding.rightAreaParent.gravity = Gravity.END
            // In vertical mode the right price keeps at least 100dp of width.
            binding.rightPrice.minWidth = dpToPx(context, 100f).toInt()
            // 调整 Logo 与文本的间距
            binding.leftLogos.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomMargin = dpToPx(context, 4f).toInt()
            }
            // Uses the same logo_size as the left logos, with the same 4dp gap below.
            binding.rightLogoLayout.layoutParams =
                LinearLayout.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.logo_size),
                    resources.getDimensionPixelSize(R.dimen.logo_size)
                ).apply {
                    bottomMargin = dpToPx(context, 4f).toInt()
                }
        } else {
            // 恢复为水平布局
            binding.leftArea.orientation = LinearLayout.HORIZONTAL
            binding.rightArea.orientation = LinearLayout.HORIZONTAL

            // 水平布局时垂直居中
            binding.leftArea.gravity = Gravity.CENTER_VERTICAL
            binding.rightArea.gravity = Gravity.CENTER_VERTICAL
            // Horizontal mode rebuilds the same params with the bottom margin cleared, undoing the
            // vertical spacing.
            binding.leftLogos.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomMargin = 0
            }
            binding.rightLogoLayout.layoutParams =
                LinearLayout.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.logo_size),
                    resources.getDimensionPixelSize(R.dimen.logo_size)
                ).apply {
                    bottomMargin = 0
                }
        }

        // 触发重新布局
        requestLayout()
        orientationListener?.onLayoutOrientationChanged(isVertical)
    }

    /**
     * Measures the logo row with UNSPECIFIED specs so it reports its full natural width, whatever
     * the area currently allows.
     */
    fun measureLeftWidth(): Int {
        // 测量 Logo 宽度
        binding.leftLogos.measure(
            MeasureSpec.UNSPECIFIED,
            MeasureSpec.UNSPECIFIED
        )
        val logoWidth = binding.leftLogos.measuredWidth

        // 测量文本宽度
        val textWidth = measureTextWidth(binding.leftPrice)

        // 返回总宽度（Logo 宽度 + 间距 + 文本宽度）
        return logoWidth + textWidth + dp2px(8)
    }

    /**
     * An invisible or gone logo adds nothing; a visible one adds its natural width plus 8dp of
     * spacing. The text width and the trailing dp2px(8) follow the same rule as on the left side.
     */
    fun measureRightWidth(): Int {
        // 测量 Logo 宽度
        val logoWidth = if (binding.rightLogoLayout.visibility == View.VISIBLE) {
            binding.rightLogoLayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            binding.rightLogoLayout.measuredWidth + dpToPx(context, 8f).toInt()
        } else {
            0
        }

        // 测量文本宽度
        val textWidth = measureTextWidth(binding.rightPrice)

        return logoWidth + textWidth + dp2px(8)
    }

    /**
     * Measures the whole string as a single line with a scratch Paint that copies only the view's
     * text size and typeface, then adds horizontal padding. Null or empty text returns 0, with no
     * padding added. Worked: text measuring 180.6px with 10px padding on each side returns 200.
     */
    fun measureTextWidth(textView: TextView): Int {
        val text = textView.text?.toString() ?: ""
        if (text.isEmpty()) return 0

        val paint = Paint().apply {
            textSize = textView.textSize
            typeface = textView.typeface
            isAntiAlias = true
        }

        return (paint.measureText(text) + textView.paddingLeft + textView.paddingRight).toInt()
    }

    /**
     * Multiplies by display density and returns a Float; callers that need an Int truncate with
     * toInt(), so 8dp at density 2.75 gives 22.
     */
    fun dpToPx(context: Context, dp: Float): Float {
        return dp * context.resources.displayMetrics.density
    }
    // endregion

    // 自定义 Drawable 实现带描边的斜分割胶囊
    class DiagonalCapsuleDrawable(
        private val leftColor: Int,
        private val rightColor: Int,
        private val leftStrokeColor: Int,
        private val rightStrokeColor: Int,
        private val cornerRadius: Float,
        private val strokeWidth: Float,
        private val diagonalAngle: Float
    ) : Drawable() {

        // 四个画笔：左右填充、左右描边
        private val leftFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = leftColor
        }

        private val rightFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = rightColor
        }

        /**
         * Stroke paints use round joins and caps, so the corners where the diagonal meets the
         * capsule outline come out rounded.
         */
        private val leftStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = this@DiagonalCapsuleDrawable.strokeWidth
            color = leftStrokeColor
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
        }

        private val rightStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = this@DiagonalCapsuleDrawable.strokeWidth
            color = rightStrokeColor
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
        }

        /**
         * Paths are built in local coordinates from (0, 0) and use only the size of bounds. Fills
         * are drawn first and strokes last, so the strokes sit on top of both fills.
         */
        override fun draw(canvas: Canvas) {
            val width = bounds.width().toFloat()
            val height = bounds.height().toFloat()
            // Empty bounds draw nothing; this also keeps centerX and edge positive below.
            if (width <= 0 || height <= 0) return

            // 1. 计算分割线两端点（已带圆角限制）
            val slope = tan(Math.toRadians(diagonalAngle.toDouble())).toFloat()
            // Horizontal shift between the diagonal's two ends. Worked: angle 15° and height 150
            // give 0.268 × 150 ≈ 40.2px; with width 600, topX ≈ 320.1 and bottomX ≈ 279.9, both
            // inside [90, 510] for a 90px radius.
            val diagonalOffset = slope * height
            val centerX = width / 2f
            // The clamp keeps the diagonal's ends inside the straight middle part, out of the
            // rounded ends. When width is less than 2 * cornerRadius, both ends sit at the center.
            val edge = minOf(cornerRadius, centerX)
            val topX = (centerX + diagonalOffset / 2f).coerceIn(
                edge,
                width - edge
            )
            val bottomX = (centerX - diagonalOffset / 2f).coerceIn(
                edge,
                width - edge
            )

            // 2. 绘制填充区域
            // 左区域填充路径
            val leftFillPath = leftClipPath(width, height, topX, bottomX)
            // The left fill is drawn before the right, so where the anti-aliased edges meet on the
            // diagonal, the right fill paints over the left.
            canvas.drawPath(leftFillPath, leftFillPaint)

            // 右区域填充路径
            val rightFillPath = rightClipPath(width, height, topX, bottomX)
            canvas.drawPath(rightFillPath, rightFillPaint)

            // 3. 绘制左右描边
            drawOutlines(
                canvas,
                width,
                height
            )

        }

        /**
         * Intersects the full rounded rectangle with the polygon left of the line from (topX, 0)
         * to (bottomX, height). The left half keeps the rounded left end and gets a straight
         * slanted right edge. The polygon fully covers the corners, so the rounding comes only
         * from the capsule.
         */
        fun leftClipPath(width: Float, height: Float, topX: Float, bottomX: Float): Path {
            val leftFillPath = Path().apply {
                addRoundRect(
                    0f,
                    0f,
                    width,
                    height,
                    cornerRadius,
                    cornerRadius,
                    Path.Direction.CW
                )
                val leftRegion = Path().apply {
                    moveTo(topX, 0f)
                    lineTo(bottomX, height)
                    lineTo(0f, height)
                    lineTo(0f, 0f)
                    close()
                }
                op(leftRegion, Path.Op.INTERSECT)
            }
            return leftFillPath
        }

        /**
         * Uses the complementary polygon to the right of the same line; together with leftClipPath
         * the two halves cover the capsule with no gap and share only the diagonal.
         */
        fun rightClipPath(width: Float, height: Float, topX: Float, bottomX: Float): Path {
            val rightFillPath = Path().apply {
                addRoundRect(
                    0f,
                    0f,
                    width,
                    height,
                    cornerRadius,
                    cornerRadius,
                    Path.Direction.CW
                )
                val rightRegion = Path().apply {
                    moveTo(topX, 0f)
                    lineTo(width, 0f)
                    lineTo(width, height)
                    lineTo(bottomX, height)
                    lineTo(topX, 0f)
                    close()
                }
                op(rightRegion, Path.Op.INTERSECT)
            }
            return rightFillPath
        }

        /**
         * Recomputes topX and bottomX with the same formula as draw, so the outlines line up with
         * the fills only while both copies stay identical. Each stroke path is the closed outline
         * of one half, so both strokes also run along the diagonal. The right stroke is drawn last
         * and covers the left one there.
         */
        fun drawOutlines(
            canvas: Canvas,
            width: Float,
            height: Float
        ) {
            // 计算分割线两端点
            val slope = tan(Math.toRadians(diagonalAngle.toDouble())).toFloat()
            val diagonalOffset = slope * height
            val centerX = width / 2f
            val edge = minOf(cornerRadius, centerX)
            val topX = (centerX + diagonalOffset / 2f).coerceIn(
                edge,
                width - edge
            )
            val bottomX = (centerX - diagonalOffset / 2f).coerceIn(
                edge,
                width - edge
            )

            // 左侧描边路径
            val leftStrokePath = Path().apply {
                addRoundRect(
                    0f,
                    0f,
                    width,
                    height,
                    cornerRadius,
                    cornerRadius,
                    Path.Direction.CW
                )
                val leftRegion = Path().apply {
                    moveTo(topX, 0f)
                    lineTo(bottomX, height)
                    lineTo(0f, height)
                    lineTo(0f, 0f)
                    close()
                }
                op(leftRegion, Path.Op.INTERSECT)
            }

            // 右侧描边路径
            val rightStrokePath = Path().apply {
                addRoundRect(
                    0f,
                    0f,
                    width,
                    height,
                    cornerRadius,
                    cornerRadius,
                    Path.Direction.CW
                )
                val rightRegion = Path().apply {
                    moveTo(topX, 0f)
                    lineTo(width, 0f)
                    lineTo(width, height)
                    lineTo(bottomX, height)
                    lineTo(topX, 0f)
                    close()
                }
                op(rightRegion, Path.Op.INTERSECT)
            }

            // 绘制左右描边
            canvas.drawPath(leftStrokePath, leftStrokePaint)
            canvas.drawPath(rightStrokePath, rightStrokePaint)
        }

        /**
         * Alpha and the color filter go to all four paints, so fills and strokes fade and tint
         * together.
         */
        override fun setAlpha(alpha: Int) {
            leftFillPaint.alpha = alpha
            rightFillPaint.alpha = alpha
            leftStrokePaint.alpha = alpha
            rightStrokePaint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            leftFillPaint.colorFilter = colorFilter
            rightFillPaint.colorFilter = colorFilter
            leftStrokePaint.colorFilter = colorFilter
            rightStrokePaint.colorFilter = colorFilter
        }

        /**
         * Reported as translucent because the area outside the capsule's rounded ends is left
         * undrawn.
         */
        override fun getOpacity(): Int = android.graphics.PixelFormat.TRANSLUCENT
    }
}
