/*
 * Draws a resizable frame with a shaded mask over everything outside it, four corner marks, a
 * button mark and a hint label above it. The outer layout takes the touches and asks the inner
 * SelectView which quadrant was pressed. On each move it resizes the frame through its layout
 * params. After every resize the same three steps follow in order: the mask gets the new
 * rectangle, the corner images are placed around it, and the hint is placed above the top-left
 * mark. The first run of those steps is posted, so it happens after construction rather than
 * during it.
 */
package com.jalvofen.panda.ui.main.scan

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.jalvofen.libbaseimpl.ext.getDp
import com.jalvofen.panda.R
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Children are stacked in the order they are added. The mask sits lowest, then the frame, the hint
 * and the corner images on top.
 */
class MaskedSelectView constructor(context: Context, attrs: AttributeSet? = null, ) :
    FrameLayout(context, attrs) {

    private val leftTopCorner: ImageView = ImageView(context)
    private val rightTopCorner: ImageView = ImageView(context)
    private val leftBottomCorner: ImageView = ImageView(context)
    private val rightBottomCorner: ImageView = ImageView(context)
    private val rightBottomButton: ImageView = ImageView(context)

    private val hintText: TextView = TextView(context).apply {
        text = context.getText(R.string.take_a_picture)
        textSize = 16f
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER_HORIZONTAL
        setTypeface(typeface, Typeface.BOLD)
    }

    /**
     * Last pointer position in this layout's coordinates; every MOVE measures its delta from here
     * and then overwrites it.
     */
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    /**
     * True only when the last DOWN landed in a corner zone; MOVE events resize nothing while it is
     * false.
     */
    private var dragging = false

    private val maskView: MaskView
    private val selectView: SelectView

    enum class Corner {
        LEFT_TOP,
        RIGHT_TOP,
        LEFT_BOTTOM,
        RIGHT_BOTTOM,
        NONE
    }

    /**
     * Quadrant picked on the last qualifying DOWN; MOVE passes it to updateSize to decide which
     * sign each delta gets.
     */
    var touchedCorner = Corner.NONE


    /**
     * Full-size overlay that shades everything outside selectedRect, which is held in the parent
     * layout's coordinates.
     */
    class MaskView @JvmOverloads constructor(context: Context) :
        View(context) {

        private val selectedRect: RectF = RectF()
        private val maskPaint: Paint = Paint().apply {
            color = Color.parseColor("#55000000")
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)

            // The top and bottom bands span the full width, while the side bands cover only the
            // rows between top and bottom, so the four rectangles never overlap and no area is
            // shaded twice.
            val width = width.toFloat()
            val height = height.toFloat()

            // 绘制选中区域外的遮罩层
            canvas.drawRect(0f, 0f, width, selectedRect.top, maskPaint) // 顶部
            canvas.drawRect(0f, selectedRect.bottom, width, height, maskPaint) // 底部
            canvas.drawRect(
                0f,
                selectedRect.top,
                selectedRect.left,
                selectedRect.bottom,
                maskPaint
            ) // 左侧
            canvas.drawRect(
                selectedRect.right,
                selectedRect.top,
                width,
                selectedRect.bottom,
                maskPaint
            ) // 右侧
        }

        /**
         * Copies the values, so later changes to the caller's RectF do not move the mask until
         * this is called again.
         */
        fun setSelectedRect(rect: RectF) {
            selectedRect.set(rect)
            invalidate() // 请求重绘
        }

    }

    /**
     * The visible frame: its size lives in its layout params, and its position comes from the
     * parent's centering gravity.
     */
    class SelectView @JvmOverloads constructor(context: Context) :
        FrameLayout(context) {
        /**
         * Pixel bounds that updateSize clamps to; the starting size set by the parent is not
         * clamped until the first drag.
         */
        private val minWidth = 200
        private val minHeight = 200
        private val maxWidth = 1000
        private val maxHeight = 1300

        init {
            setBackgroundColor(Color.TRANSPARENT) // 设置背景为透明
        }

        /**
         * Builds the bounds from the frame's current position and size in the parent, the same
         * space as the parent's touch coordinates.
         */
        fun getSelectedRect(): RectF {
            return RectF(
                x,
                y,
                x + width,
                y + height
            )
        }

        /**
         * Each test allows half the width and half the height around one corner, so the zones
         * split the frame into quadrants and the first match wins. Example: for a 200 by 200 frame
         * at (100,100), the exact center (200,200) gives LEFT_TOP and (290,290) gives
         * RIGHT_BOTTOM. A touch up to half the size outside an edge still counts; farther out
         * gives NONE.
         */
        fun pointInViewCorner(x: Float, y: Float): Corner {
            if (
                abs(x - this.x) <= this.width / 2 &&
                abs(y - this.y) <= this.height / 2
            ) return Corner.LEFT_TOP
            if (
                abs(x - (this.x + this.width)) <= this.width / 2 &&
                abs(y - this.y) <= this.height / 2
            ) return Corner.RIGHT_TOP
            if (
                abs(x - this.x) <= this.width / 2 &&
                abs(y - (this.y + this.height)) <= this.height / 2
            ) return Corner.LEFT_BOTTOM
            if (
                abs(x - (this.x + this.width)) <= this.width / 2 &&
                abs(y - (this.y + this.height)) <= this.height / 2
            ) return Corner.RIGHT_BOTTOM
            return Corner.NONE
        }

        /**
         * Left and top corners subtract the delta, because dragging them outward moves toward
         * smaller coordinates. The frame stays centered, so a width change is split between both
         * sides: dragging the bottom-right mark 20 px right widens it by 20 and moves each edge 10
         * px. NONE keeps the size but still clamps it.
         */
        fun updateSize(dx: Float, dy: Float, corner: Corner) {
            var newWidth = this.layoutParams.width
            var newHeight = this.layoutParams.height
            when (corner) {
                Corner.LEFT_TOP -> {
                    newWidth -= dx.toInt()
                    newHeight -= dy.toInt()
                }

                Corner.RIGHT_TOP -> {
                    newWidth += dx.toInt()
                    newHeight -= dy.toInt()
                }

                Corner.LEFT_BOTTOM -> {
                    newWidth -= dx.toInt()
                    newHeight += dy.toInt()
                }

                Corner.RIGHT_BOTTOM -> {
                    newWidth += dx.toInt()
                    newHeight += dy.toInt()
                }

                else -> {

                }
            }
            // Example: a width of 1100 becomes 1000, and a height of 150 becomes 200.
            newWidth = min(maxWidth, newWidth)
            newWidth = max(minWidth, newWidth)
            newHeight = min(maxHeight, newHeight)
            newHeight = max(minHeight, newHeight)
            this.layoutParams.width = newWidth
            this.layoutParams.height = newHeight
            this.requestLayout() // 重新布局
        }
    }

    init {
        // The frame starts 70 px in from each screen side, for example 940 px wide on a 1080 px
        // screen, centered in this layout.
        val screenWidth = context.resources.displayMetrics.widthPixels
        maskView = MaskView(context).apply { }
        // -1 is MATCH_PARENT, so the mask covers the whole layout.
        this.addView(maskView, -1, -1)
        selectView = SelectView(context).apply {
            layoutParams = LayoutParams(
                screenWidth - 140,
                184.getDp(),
                Gravity.CENTER
            )
        }

        this.addView(selectView)
        // -2 is WRAP_CONTENT. The final place comes from layoutHintText setting x and y directly.
        this.addView(hintText, LayoutParams(-2, -2).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        })

        leftTopCorner.setImageResource(R.mipmap.corner_left_top)
        rightTopCorner.setImageResource(R.mipmap.corner_right_top)
        leftBottomCorner.setImageResource(R.mipmap.corner_left_bottom)
        rightBottomCorner.setImageResource(R.mipmap.corner_right_bottom)
        rightBottomButton.setImageResource(R.mipmap.corner_right_bottom_btn)

        this.addView(leftTopCorner, LayoutParams(-2, -2))
        this.addView(rightTopCorner, LayoutParams(-2, -2))
        this.addView(leftBottomCorner, LayoutParams(-2, -2))
        this.addView(rightBottomCorner, LayoutParams(-2, -2))
        this.addView(rightBottomButton, LayoutParams(-2, -2))
        // Posted because during construction nothing has been measured yet, so the frame's width
        // and position would still read as zero.
        this.post(PostLayoutTask(this))
    }

    companion object {
        const val defaultValue = 0
    }

    /**
     * Runs the same mask, corner and hint steps that each drag move runs, using the owning
     * layout's private members.
     */
    private class PostLayoutTask constructor(val pOwer: MaskedSelectView) : Runnable {
        override fun run() {
            pOwer.maskView.setSelectedRect(pOwer.selectView.getSelectedRect())
            pOwer.layoutCorners()
            pOwer.layoutHintText()
        }
    }

    private fun layoutCorners() {
        val selectedRect = selectView.getSelectedRect()
        // The padding is negative, so subtracting it moves each mark inward to overlap the frame
        // by 42 px. Example: left edge 70 and a 60 px wide mark give x = 70 - 60 + 42 = 52, so the
        // mark spans 52 to 112.
        val padding = -42f
        leftTopCorner.x = selectedRect.left - leftTopCorner.width - padding
        leftTopCorner.y = selectedRect.top - leftTopCorner.height - padding

        rightTopCorner.x = selectedRect.right + padding
        rightTopCorner.y = selectedRect.top - rightTopCorner.height - padding

        leftBottomCorner.x = selectedRect.left - leftBottomCorner.width - padding
        leftBottomCorner.y = selectedRect.bottom + padding

        rightBottomCorner.x = selectedRect.right + padding
        rightBottomCorner.y = selectedRect.bottom + padding

        // The button's bottom-right point touches the top-left point of the bottom-right mark.
        rightBottomButton.x = rightBottomCorner.x - rightBottomButton.width
        rightBottomButton.y = rightBottomCorner.y - rightBottomButton.height

    }

    private fun layoutHintText() {
        val selectRect = selectView.getSelectedRect()
        // Measuring with 0 in both directions means unspecified, which gives the label's natural
        // size without waiting for a layout pass.
        hintText.measure(0, 0)

        // Position the hint text centered above the top-left corner mark
        hintText.x = selectRect.left + selectRect.width() / 2 - hintText.measuredWidth / 2
        // Clamped at 0 so a frame near the top cannot push the label above the layout's top edge.
        hintText.y = max(0f, leftTopCorner.y - hintText.measuredHeight - 50) // 50 is for some padding
    }

    /**
     * The frame's bounds in this layout's coordinates, for callers that need the chosen area.
     */
    fun getSelectedRect(): RectF {
        return selectView.getSelectedRect()
    }

    /**
     * Always returns true so this layout keeps receiving the rest of each gesture, including the
     * MOVE events that follow a DOWN that missed every corner.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // UP and CANCEL are not handled; dragging keeps its value until the next DOWN sets it
        // again.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = event.x
                lastTouchY = event.y
                if (selectView.pointInViewCorner(lastTouchX, lastTouchY) != Corner.NONE) {
                    dragging = true
                    touchedCorner = selectView.pointInViewCorner(lastTouchX, lastTouchY)
                } else {
                    dragging = false
                }
            }

            MotionEvent.ACTION_MOVE -> {
                val newTouchX = event.x
                val newTouchY = event.y
                if (dragging) {
                    // The deltas come from the previous event, not from the DOWN point, so each
                    // MOVE applies only the step since the last one.
                    selectView.updateSize(newTouchX - lastTouchX, newTouchY - lastTouchY, touchedCorner)
                    maskView.setSelectedRect(selectView.getSelectedRect())
                    layoutCorners()
                    layoutHintText()
                }
                lastTouchX = newTouchX
                lastTouchY = newTouchY
            }
        }
        return true
    }

}
