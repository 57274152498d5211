/*
 * Draws a translucent grid over the area above a 56 dp bottom inset and turns touches into either
 * camera zoom or a mode switch. onTouchEvent sorts events by pointer count: a second finger sets a
 * flag that sends events to the injected ScaleGestureDetector and blocks swiping until every
 * finger lifts. With one finger and a listener set, a horizontal drag past 60 dp reports at most
 * one switch per gesture, and only for right-to-left drags.
 */
package com.jalvofen.panda.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import com.jalvofen.libbase.util.LogUtils
import kotlin.math.abs

class GridOverlayView @JvmOverloads constructor(
    context: Context, 
    attrs: AttributeSet? = null, 
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val gridPaint: Paint = Paint().apply {
        color = Color.parseColor("#4DFFFFFF") // 半透明白色
        strokeWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics
        )
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    /**
     * Four rows and three columns give three horizontal and two vertical lines.
     */
    private var rowCount = 4
    private var columnCount = 3

    // 网格顶部偏移（px）
    private var gridTop = 0f

    // 底部偏移 (56dp)
    private val bottomInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56f, resources.displayMetrics)

    // 滑动切换相关属性
    private var touchStartX = 0f
    private var swipeTriggered = false
    private val swipeThreshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, resources.displayMetrics)
    private var modeSwitchListener: OnModeSwitchListener? = null
    
    // 相机缩放支持
    private var scaleGestureDetector: ScaleGestureDetector? = null
    /**
     * Cleared only by ACTION_UP or ACTION_CANCEL, so the last finger of a pinch cannot start a
     * swipe.
     */
    private var multiTouch = false  // 多点操作标志

    fun setCameraScaleGestureDetector(detector: ScaleGestureDetector?) {
        scaleGestureDetector = detector
        LogUtils.debugInfo("GridOverlayView", "设置相机缩放检测器: ${detector != null}")
    }

    // 模式切换监听接口
    interface OnModeSwitchListener {
        fun onModeSwitch(toMultiple: Boolean, source: String)
    }

    fun setOnModeSwitchListener(listener: OnModeSwitchListener?) {
        this.modeSwitchListener = listener
    }

    /**
     * A count of 1 or less draws no lines in that direction.
     */
    fun setGridSize(rows: Int, cols: Int) {
        rowCount = rows
        columnCount = cols
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val w = width.toFloat()
        val h = height.toFloat()
        // 计算可用绘制高度：从网格顶部到底部去除 bottomInset
        val drawTop = gridTop
        // Example: a height of 1000 px at density 2 gives a 112 px inset, so with gridTop 0 the
        // drawn height is 888 px and 4 rows are 222 px apart.
        val drawHeight = h - bottomInset - drawTop
        val drawBottom = drawTop + drawHeight

        // 横向线
        val rowSpacing = drawHeight / rowCount
        // Starting at 1 skips the edges, giving lines at 222, 444 and 666 px in that example.
        for (i in 1 until rowCount) {
            val y = drawTop + i * rowSpacing
            canvas.drawLine(0f, y, w, y, gridPaint)
        }

        // 纵向线
        val colSpacing = w / columnCount
        // A width of 900 px with 3 columns puts lines at x = 300 and 600.
        for (j in 1 until columnCount) {
            val x = j * colSpacing
            canvas.drawLine(x, drawTop, x, drawBottom, gridPaint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val actionMasked = event.actionMasked
        
        // 1. 检测多指按下事件 - 取消单指模式，切换到多指模式
        if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            // A second finger cancels any pending swipe before the detector sees the event.
            LogUtils.debugInfo("GridOverlayView", "检测到第二个手指按下，取消当前操作，切换到缩放模式")
            multiTouch = true
            swipeTriggered = false
            touchStartX = 0f
            
            // 将事件传递给相机缩放处理
            scaleGestureDetector?.onTouchEvent(event)
            return true
        }
        
        // 2. 处理多指操作
        if (event.pointerCount > 1) {
            // With two or more pointers, other than a new finger landing, events go only to the
            // detector and its result is returned, including when a finger lifts.
            LogUtils.debugInfo("GridOverlayView", "多指操作中，传递给相机缩放: ${event.pointerCount}")
            multiTouch = true
            
            // 传递给相机缩放处理
            val scaleHandled = scaleGestureDetector?.onTouchEvent(event) ?: false
            
            // 3. 检测多指抬起 - 只有当完全抬起所有手指时才恢复单指模式
            if (actionMasked == MotionEvent.ACTION_POINTER_UP) {
                // 如果只剩下一个手指，继续保持多指状态，但准备恢复单指
                LogUtils.debugInfo("GridOverlayView", "多指操作中一个手指抬起，pointerCount: ${event.pointerCount}")
            }
            
            return scaleHandled
        }
        
        // 4. 检测完全抬起 - 恢复单指模式
        if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
            // Only a full lift or cancel clears the flag; the end event is still passed to the
            // detector.
            if (multiTouch) {
                LogUtils.debugInfo("GridOverlayView", "多指操作完全结束，恢复单指模式")
                multiTouch = false
                swipeTriggered = false
                touchStartX = 0f
            }
            
            // 传递给相机缩放处理
            scaleGestureDetector?.onTouchEvent(event)
            return true
        }
        
        // 5. 单指操作处理（只有在非多指模式下才处理）
        if (modeSwitchListener != null && event.pointerCount == 1 && !multiTouch) {
            when (actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // 将事件传递给相机缩放处理
                    scaleGestureDetector?.onTouchEvent(event)
                    
                    swipeTriggered = false
                    touchStartX = event.x
                    return true
                }
                MotionEvent.ACTION_MOVE -> {
                    // 将事件传递给相机缩放处理
                    scaleGestureDetector?.onTouchEvent(event)
                    
                    // 如果检测到多指，取消滑动操作
                    if (multiTouch) {
                        return true
                    }
                    
                    // At density 3 the threshold is 180 px: a down at x = 500 and a move to 300
                    // give dx = -200, so single mode is requested once; a rightward drag sets the
                    // trigger but reports nothing.
                    if (!swipeTriggered) {
                        val dx = event.x - touchStartX
                        if (abs(dx) > swipeThreshold) {
                            swipeTriggered = true
                            if (dx < 0) {
                                // 从右往左滑动：切换到单张模式
                                modeSwitchListener?.onModeSwitch(false, "swipe")
                            }
                            // 从左往右滑动：不处理
                        }
                    }
                    return true
                }
            }
        }
        
        // 6. 处理多指操作的移动事件
        if (event.pointerCount == 1 && actionMasked == MotionEvent.ACTION_MOVE && multiTouch) {
            // 这是多指操作中的单指移动，传递给相机缩放
            scaleGestureDetector?.onTouchEvent(event)
            // With one finger left after a pinch, its moves feed the detector and never count
            // toward a swipe.
            return true
        }
        
        return super.onTouchEvent(event)
    }

    companion object

}
