/*
 * Draws a horizontal progress bar for a fraction from 0 to 1 as a rounded track outline, a filled
 * rounded bar inside it and a percentage label near the right edge. onMeasure stores the chosen
 * size in viewWidth and viewHeight, and the three draw methods read those fields, so drawing
 * depends on a prior measure pass. onDraw paints the track, then the fill, then the text, so the
 * label sits on top. Every draw call shares one Paint and resets its color and style before use.
 */
package com.jalvofen.panda.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ConvertUtils
import com.jalvofen.panda.R
import net.lucode.hackware.magicindicator.buildins.UIUtil

@SuppressLint("CustomViewStyleable")
class CustomProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    companion object {
    }

    /**
     * Written only by onMeasure; the draw methods read them as the view's size.
     */
    var viewWidth = 0
    var viewHeight = 0

    /**
     * Created on the first draw and reused afterwards to avoid allocating during onDraw.
     */
    private var backgroundRect: RectF? = null
    private var progressRect: RectF? = null

    /**
     * Any assignment is clamped to the range 0 to 1 and triggers a redraw, so 1.7 becomes 1 and
     * -0.2 becomes 0.
     */
    var progress = 0F
        set(value) {
            field = when {
                value < 0 -> 0F
                value > 1 -> 1F
                else -> value
            }
            invalidate()
        }
    private var progressColor = ColorUtils.getColor(R.color.c_007aff)
    private var trackColor = ColorUtils.getColor(R.color.white)
    /**
     * Captured from the default track color before the styled attributes are read, so a custom
     * track color from XML does not carry over to the text.
     */
    private var textColor = trackColor

    private val paint = Paint()
    private var strokeWidth = 0F
    private var radius = 0F
    private var padding = 0

    init {
        // These are 2dp defaults. strokeWidth may be replaced from XML, and radius is recomputed
        // below so it stays half the stroke, but padding keeps its default.
        strokeWidth = UIUtil.dip2px(context, 2.0).toFloat()
        radius = strokeWidth / 2F
        padding = UIUtil.dip2px(context, 2.0)
        paint.isAntiAlias = true

        // The numbers passed to the getters are positional indices into the customProgress
        // styleable array.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.customProgress)
        progressColor = typedArray.getColor(2, progressColor)
        trackColor = typedArray.getColor(1, trackColor)
        textColor = typedArray.getColor(4, textColor)
        strokeWidth = typedArray.getDimension(0, strokeWidth)
        // Goes through the setter, so an XML value outside 0 to 1 is clamped as well.
        progress = typedArray.getFloat(3, 0.0F)
        radius = strokeWidth / 2F
        typedArray.recycle()
    }

    /**
     * 进度条
     */
    fun drawProgress(canvas: Canvas) {
        // At zero nothing is filled, and the rectangle would have zero width anyway because right
        // is raised to the margin.
        if (progress == 0F) {
            return
        }

        paint.color = progressColor
        paint.style = Paint.Style.FILL
        // All edges follow the current size on every draw; right never falls left of the margin.
        // With stroke 2, padding 2 and radius 1 the margin is 5, so width 255 at progress
        // 0.5 gives right = (255 - 5) * 0.5 = 125.
        val margin = strokeWidth + padding + radius
        // Progress near zero gives a zero-width rectangle instead of one whose right edge lies
        // left of its left edge; with a margin of 5, progress 0.01 at width 255 gives 2.5, which
        // is raised to 5.
        val right = ((viewWidth - margin) * progress).coerceAtLeast(margin)
        if (progressRect == null) {
            progressRect = RectF(margin, margin, right, viewHeight - margin)
        } else {
            progressRect!!.set(margin, margin, right, viewHeight - margin)
        }

        // With height 28, padding 2 and radius 1 this gives (28 - 6) / 2 = 11.
        val cornerRadius = (viewHeight - (padding + radius) * 2) / 2F
        canvas.drawRoundRect(progressRect!!, cornerRadius, cornerRadius, paint)
    }

    /**
     * 轨道
     */
    fun drawTrack(canvas: Canvas) {
        paint.color = trackColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth
        if (backgroundRect == null) {
            // Inset by half the stroke so the outline stays inside the view bounds. Updated
            // from the current size on every draw.
            backgroundRect = RectF(radius, radius, viewWidth - radius, viewHeight - radius)
        } else {
            backgroundRect!!.set(radius, radius, viewWidth - radius, viewHeight - radius)
        }
        // A corner radius of half the view height gives the outline fully rounded ends.
        canvas.drawRoundRect(backgroundRect!!, viewHeight / 2F, viewHeight / 2F, paint)
    }

    /**
     * 文字
     */
    fun drawText(canvas: Canvas) {
        // toInt truncates, so 0.999 shows as 99% and only exactly 1 shows 100%.
        val text = "${(progress * 100).toInt()}%"
        paint.color = textColor
        paint.style = Paint.Style.FILL
        paint.textSize = ConvertUtils.sp2px(16F).toFloat()

        // The text size is set first so measureText uses it; the label's right edge ends 10dp from
        // the view's right edge.
        val x = viewWidth - paint.measureText(text) - UIUtil.dip2px(context, 10.0)
        val metrics = paint.fontMetrics
        val bottomY = metrics.bottom
        // fontMetrics.top is negative and bottom is positive; with top -20 and bottom 5 the offset
        // is 25 / 2 - 5 = 7.5, putting the glyph box from 12.5 above to 12.5 below the vertical
        // center.
        val y = (bottomY - metrics.top) / 2 - bottomY

        canvas.drawText(text, x, viewHeight / 2F + y, paint)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawTrack(canvas)
        drawProgress(canvas)
        drawText(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val defaultWidth = UIUtil.dip2px(context, 255.0)
        val defaultHeight = UIUtil.dip2px(context, 28.0)


        // AT_MOST, as with wrap_content, uses the fixed 255dp default regardless of the size
        // offered; any other mode takes the spec size as it is.
        viewWidth = if (widthMode == MeasureSpec.AT_MOST) {
            defaultWidth
        } else {
            widthSize
        }


        // The same rule applies to height, with a 28dp default.
        viewHeight = if (heightMode == MeasureSpec.AT_MOST) {
            defaultHeight
        } else {
            heightSize
        }

        this.setMeasuredDimension(viewWidth, viewHeight)
    }
}
