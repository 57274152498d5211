/*
 * Draws a dimmed overlay with a clear rounded-rectangle window (cropRect), a white border, corner
 * arcs and mid-edge ticks, plus a hint text above the window, and lets one finger resize that
 * window by its corners and edges. onLayout seeds cropRect from the view size and verticalRatio;
 * every later edit copies cropRect, adjusts the copy, validates its size and writes it back, and
 * each write must be followed by updateCornerPoints so hit-testing sees the new corners.
 * onTouchEvent handles a gesture in stages: an optional rightward-swipe check outside the window,
 * then multi-finger forwarding to an externally supplied ScaleGestureDetector, then single-finger
 * dragging and tap detection. Taps and swipes are reported through the two listener interfaces.
 */
package com.jalvofen.panda.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.ext.dp
import com.jalvofen.panda.R
import kotlin.math.abs
import kotlin.math.hypot

class SelectView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "SelectView"
    }

    /**
     * Invoked from ACTION_UP when a touch that started on a handle or inside the box stayed within
     * tapSlop and lasted less than clickTimeout.
     */
    interface OnSelectClickListener {
        fun onSelectClick()
    }
    /**
     * Null means taps are detected but not reported.
     */
    private var selectClickListener: OnSelectClickListener? = null

    // 模式切换监听器
    interface OnModeSwitchListener {
        // source: 触发来源，如 "swipe"
        fun onModeSwitch(toMultiple: Boolean, source: String)
    }
    /**
     * While this is non-null, onTouchEvent first runs the swipe-detection block; with null that
     * block is skipped entirely and no swipe is ever recognised.
     */
    private var modeSwitchListener: OnModeSwitchListener? = null

    // 滑动相关成员变量
    private var touchDownX = 0f
    private var touchDownY = 0f
    /**
     * Latches true once a horizontal-dominant move passes the threshold, whether it went left or
     * right, so the callback fires at most once per gesture; reset on UP, CANCEL or a second
     * finger.
     */
    private var isSwiping = false
    // 过滤操作选择框内触摸
    private var touchOnCrop = false
    // 多指操作标志
    private var isMultiTouch = false

    // 点击检测
    private var isTapCandidate = false
    private var touchDownTime = 0L
    /**
     * Origin of the gesture for the tapSlop test; unlike lastTouchX/lastTouchY it does not advance
     * with each move.
     */
    private var startX = 0f
    private var startY = 0f

    // 多指操作检测
    private var scaleGestureDetector: ScaleGestureDetector? = null

    // 可用区域定义
    private var viewWidth = 0
    /**
     * Content size minus padding, set only in onLayout; it stays 0 before the first layout, which
     * makes updateCropBounds and resetToOriginalSize skip their work.
     */
    private var viewHeight = 0
    private var textY = 0f
    /**
     * Eight floats as x,y pairs in the order top-left, top-right, bottom-right, bottom-left,
     * matching handle indexes 0 to 3 in getTouchedHandle. Allocated on first use and refreshed
     * from cropRect.
     */
    private var cornerPoints: FloatArray? = null

    // 记录原始矩形框尺寸
    private var originalWidth = 0
    private var originalHeight = 0
    /**
     * Set by the first successful updateCropBounds; setVerticalPositionRatio only repositions the
     * box once this is true.
     */
    private var hasOriginalSize = false

    /**
     * The single source of the selection geometry: onDraw, hit-testing and getSelectedRect all
     * read it, and drags replace it only after the size check in moveCropHandle.
     */
    private val cropRect = RectF()
    /**
     * 0 to 3 are corners, 4 is the inside of the box, 5 to 8 are the top, right, bottom and left
     * edges, and -1 means no drag is active.
     */
    private var activeHandle = -1 // 当前正在拖动的点索引
    /**
     * Position of the previous event of the drag; moveCropHandle subtracts it to get per-event
     * deltas. -1 marks no active drag.
     */
    private var lastTouchX = -1f
    private var lastTouchY = -1f

    // 矩形框最小宽高 (px)
    private val minCropWidth = 200
    /**
     * Raw pixels, not dp; sizes are truncated with toInt before they are compared against these
     * limits.
     */
    private val minCropHeight = 200

    // 距离屏幕左右边的边距
    private val horizontalPadding = 70
    // 顶部边距 (122dp)
    private val topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 122f, resources.displayMetrics)
    // 底部边距 (186dp)
    private val bottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 186f, resources.displayMetrics)
    // 手机屏幕允许的最大宽度（延迟计算）
    private val maxWidthLazy = lazy {
        val screenWidth = context.resources.displayMetrics.widthPixels
        // Based on the screen width rather than the view width and computed once on first access.
        // Example: a 1080 px wide screen gives 1080 - 2 * 70 = 940 px.
        screenWidth - horizontalPadding * 2
    }
    private val maxWidth get() = maxWidthLazy.value

    // 边缘触摸检测容差距离
    private val edgeTouchTolerance = 20.dp
    // 刻度线的长度
    private val lineLength = 16.dp
    // 直角的长度
    private val cornerLength = lineLength
    // 绘制圆角的半径
    private val cornerRadius = 8.dp

    // 用于定义矩形框在剩余可用空间中的垂直位置比例
    private var verticalRatio = 0.5f

    // 遮罩层颜色和透明度
    private val maskPaint = Paint().apply {
        // Semi-transparent dark fill painted over the whole view before the window is cleared out
        // of it.
        color = Color.parseColor("#33111111")
    }

    // 1dp 换算为 px 的边框线宽
    private val hairlineWidth =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics)

    // 手柄绘制线宽 (px)
    private val handleStrokeWidth = (3 * hairlineWidth)
    /**
     * CLEAR writes transparent pixels where it draws; onDraw uses it inside a saveLayer so that
     * only the mask in that layer is erased.
     */
    private val clearPaint = Paint().apply {
        isAntiAlias = true
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = hairlineWidth
        isAntiAlias = true
    }
    /**
     * Used for the corner arcs, the corner straight segments and the edge ticks; the round caps
     * soften the ends of the short strokes.
     */
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = handleStrokeWidth
        isAntiAlias = true
        strokeCap = Paint.Cap.ROUND
    }

    // 滑动检测参数（单位为 px）
    private val swipeMinDistance = 60.dp.toFloat()
    /**
     * swipeMinY and swipeBottomOffset bound a vertical band tested against the current move
     * position, not the down position: a swipe only counts while y lies between swipeMinY and
     * height - swipeBottomOffset.
     */
    private val swipeMinY = 100.dp
    private val swipeBottomOffset = 120.dp

    // 触摸检测范围外扩（上下左右）：16dp
    private val touchOutset = 16.dp

    // 点击检测参数
    private val clickTimeout = 500L   // ms
    // 点击判定的移动阈值 (px)
    private val tapSlop = 10f

    private val sizeLimit = 100f

    // 默认选择框比例
    private val defaultRatio = 0.5f

    // 手势功能使能状态
    private var gestureEnabled = true

    // 四角与边缘线显示状态
    private var cornerLinesVisible = true

    // 绘制文字
    private val textPaint = Paint().apply {
        color = Color.WHITE
        textSize = 18.dp.toFloat()
        typeface = Typeface.DEFAULT_BOLD
        textAlign = Paint.Align.CENTER
        isAntiAlias = true
    }

    // 要显示的文本
    private var text: String = context.getText(R.string.take_a_clear_picture_of_your_question).toString()
    /**
     * Pixels between the box top and the text baseline, since drawText positions text by its
     * baseline.
     */
    private val textGap = 50  // 文字与选择框的间距
    // 缓存文字边界，避免onDraw重复计算
    private val textBounds = Rect()
    /**
     * Reused by drawRoundedCorners on every frame, which is why that method resets it first.
     */
    private val cornerPath = Path()

    /**
     * With empty text the old bounds are kept; that is harmless because onDraw skips drawing when
     * text is empty.
     */
    private fun updateTextBounds() {
        if (text.isNotEmpty()) {
            textPaint.getTextBounds(text, 0, text.length, textBounds)
            LogUtils.debugInfo(TAG, "更新文字位置: y=$textY")
        }
    }

    /**
     * 更新裁剪区域位置和大小。
     * 使用 verticalRatio 在可用空间内定位选择框，同时考虑 top/bottom margin。
     */
    private fun updateCropBounds() {
        // Guard if view dimensions are not yet valid
        if (viewWidth <= 0 || viewHeight <= 0) {
            LogUtils.debugInfo(TAG, "setupCropBounds: View 尺寸无效，跳过计算 (thisWidth=$viewWidth, thisHeight=$viewHeight)")
            return
        }
        // The default box is 184 dp tall and as wide as the view minus horizontalPadding on each
        // side, so it is centred horizontally with its left edge at horizontalPadding.
        val rectHeight = 184.dp
        val rectWidth = (viewWidth - horizontalPadding * 2)

        // 可用区域：从顶部 margin 到底部 margin 之间
        val availableHeight = viewHeight.toFloat() - topMargin - bottomMargin
        // maxTop is the free vertical space left for the box, and verticalRatio picks a point
        // within it. Example at density 3 with viewHeight 2000: margins are 366 and 558, available
        // height is 1076, the box is 552 tall, maxTop is 524, and ratio 0.5 gives top 366 + 262 =
        // 628. If the available height is smaller than the box, maxTop is negative and the box
        // starts above topMargin.
        val maxTop = availableHeight - rectHeight
        val actualTop = topMargin + maxTop * verticalRatio

        cropRect.set(
            ((viewWidth - rectWidth) / 2f),
            actualTop,
            ((viewWidth + rectWidth) / 2f),
            actualTop + rectHeight
        )

        // 首次设置时记录原始尺寸
        if (!hasOriginalSize) {
            originalWidth = rectWidth
            originalHeight = rectHeight
            hasOriginalSize = true
            LogUtils.debugInfo(TAG, "setupCropBounds: 记录原始尺寸 width=$rectWidth, height=$rectHeight")
        }

        LogUtils.debugInfo(TAG, "setupCropBounds: 计算完成 rect=$cropRect, ratio=$verticalRatio")
        // Keeps the corner hit-test points in step with the new cropRect.
        updateCornerPoints()
    }

    /**
     * 绘制刻度线
     * @param canvas Canvas对象
     * @param x 中心点x坐标
     * @param y 中心点y坐标
     * @param isHorizontal 是否为水平刻度线
     */
    private fun drawTick(canvas: Canvas, x: Float, y: Float, isHorizontal: Boolean) {
        // Draws a lineLength stroke centred on (x, y), horizontal for the top and bottom edges and
        // vertical for the left and right ones.
        if (isHorizontal) {
            canvas.drawLine(x - lineLength / 2, y, x + lineLength / 2, y, handlePaint)  // 水平线
        } else {
            canvas.drawLine(x, y - lineLength / 2, x, y + lineLength / 2, handlePaint)  // 垂直线
        }
    }

    /**
     * 绘制圆角矩形的边框（复用 Path）
     * @param canvas Canvas对象
     * @param left 左上角x坐标
     * @param top 左上角y坐标
     * @param right 右下角x坐标
     * @param bottom 右下角y坐标
     */
    private fun drawRoundedCorners(canvas: Canvas, left: Float, top: Float, right: Float, bottom: Float) {
        // Each corner is built from two moveTo/lineTo segments that run from the end of the arc
        // out to cornerLength along each edge, plus a 90 degree arc. The separate moveTo calls
        // keep the pieces as unconnected subpaths, so no stray line joins one corner to the next.
        cornerPath.reset()

        // 左上角：从上边到左边弧
        cornerPath.moveTo(left + cornerRadius, top)
        cornerPath.lineTo(left + cornerLength, top)
        cornerPath.moveTo(left, top + cornerRadius)
        cornerPath.lineTo(left, top + cornerLength)
        // The arc oval is a 2 * cornerRadius square placed in the corner, so the arc matches the
        // radius of the rounded border and the cleared window. Angles start at 3 o'clock and run
        // clockwise on screen: 180 to 270 for top-left, 270 to 360 for top-right, 0 to 90 for
        // bottom-right and 90 to 180 for bottom-left.
        cornerPath.addArc(RectF(left, top, left + 2 * cornerRadius, top + 2 * cornerRadius), 180f, 90f)

        // 右上角：从上边到右边弧
        cornerPath.moveTo(right - cornerRadius, top)
        cornerPath.lineTo(right - cornerLength, top)
        cornerPath.moveTo(right, top + cornerRadius)
        cornerPath.lineTo(right, top + cornerLength)
        cornerPath.addArc(RectF(right - 2 * cornerRadius, top, right, top + 2 * cornerRadius), 270f, 90f)

        // 右下角：从右边到下边弧
        cornerPath.moveTo(right - cornerRadius, bottom)
        cornerPath.lineTo(right - cornerLength, bottom)
        cornerPath.moveTo(right, bottom - cornerRadius)
        cornerPath.lineTo(right, bottom - cornerLength)
        cornerPath.addArc(RectF(right - 2 * cornerRadius, bottom - 2 * cornerRadius, right, bottom), 0f, 90f)

        // 左下角：从下边到左边弧
        cornerPath.moveTo(left + cornerRadius, bottom)
        cornerPath.lineTo(left + cornerLength, bottom)
        cornerPath.moveTo(left, bottom - cornerRadius)
        cornerPath.lineTo(left, bottom - cornerLength)
        cornerPath.addArc(RectF(left, bottom - 2 * cornerRadius, left + 2 * cornerRadius, bottom), 90f, 90f)

        // 绘制所有路径
        canvas.drawPath(cornerPath, handlePaint)
    }

    /**
     * 绘制手柄 - 四边刻度和圆角矩形边框
     * @param canvas Canvas对象
     */
    private fun drawHandles(canvas: Canvas) {
        // Returning here still leaves the border drawn by drawCropFrame.
        if (!cornerLinesVisible) return
        drawRoundedCorners(canvas, cropRect.left, cropRect.top, cropRect.right, cropRect.bottom)
        // 绘制上边中点刻度线
        drawTick(canvas, cropRect.centerX(), cropRect.top, true)
        // 绘制右边中点刻度线
        drawTick(canvas, cropRect.right, cropRect.centerY(), false)
        // 绘制下边中点刻度线
        drawTick(canvas, cropRect.centerX(), cropRect.bottom, true)
        // 绘制左边中点刻度线
        drawTick(canvas, cropRect.left, cropRect.centerY(), false)
    }

    /**
     * 绘制裁剪框边框和手柄
     * @param canvas Canvas对象
     */
    private fun drawCropFrame(canvas: Canvas) {
        // 绘制矩形
        canvas.drawRoundRect(cropRect, cornerRadius.toFloat(), cornerRadius.toFloat(), borderPaint)

        // 绘制手柄
        drawHandles(canvas)
    }

    /**
     * 获取裁剪框的坐标
     * @return 裁剪框的坐标（RectF）
     */
    fun getSelectedRect(): RectF = RectF(cropRect)


    /**
     * 检测触摸位置对应的操作句柄
     * @param x 触摸点x坐标
     * @param y 触摸点y坐标
     * @return 操作句柄索引（-1表示无操作）
     */
    private fun getTouchedHandle(x: Float, y: Float): Int {
        // 确保角点坐标已初始化
        if (cornerPoints == null) {
            // Before the first layout the points are filled from an all-zero cropRect.
            updateCornerPoints()
            LogUtils.debugInfo(TAG, "getCurrentTouchIndex - 初始化角点坐标")
        }
        // 角点检测额外加大灵敏度范围
        val cornerTolerance = edgeTouchTolerance.coerceAtLeast(150)
        // 边缘检测的灵敏度范围
        val edgeTolerance = edgeTouchTolerance.coerceAtLeast(300)

        // 检查触摸点是否在cropRect内部
        val isInsideRect = cropRect.contains(x, y)

        // 检测是否触摸到角点 - 使用更大的触摸容差
        cornerPoints?.let { corners ->
            val touchDistances = mutableListOf<Pair<Int, Float>>()
            // 左上角距离
            touchDistances.add(0 to hypot((x - corners[0]), (y - corners[1])))
            // 右上角距离
            touchDistances.add(1 to hypot((x - corners[2]), (y - corners[3])))
            // 右下角距离
            touchDistances.add(2 to hypot((x - corners[4]), (y - corners[5])))
            // 左下角距离
            touchDistances.add(3 to hypot((x - corners[6]), (y - corners[7])))

            // 找出距离最近的角点
            val nearestCorner = touchDistances.minByOrNull { it.second }
            // Corners take priority: the closest corner wins if it is strictly within
            // cornerTolerance, before any edge is considered.
            if (nearestCorner != null && nearestCorner.second < cornerTolerance) {
                LogUtils.debugInfo(TAG, "触摸检测 - 最近角: ${nearestCorner.first}, 距离: ${nearestCorner.second}")
                return nearestCorner.first
            }
        }

        // 检测是否触摸到边缘 - 使用边缘触摸容差
        // 避免在角落区域误判边缘，明确边缘范围
        val edgeDistances = mutableListOf<Pair<Int, Float>>()

        // 计算x和y到各边的距离
        // 上边
        val topDist = abs(y - cropRect.top)
        // 右边
        val rightDist = abs(x - cropRect.right)
        // 下边
        val bottomDist = abs(y - cropRect.bottom)
        // 左边
        val leftDist = abs(x - cropRect.left)

        // 检测上下边 - 确保不在左右角落区域
        if (x > cropRect.left + cornerTolerance && x < cropRect.right - cornerTolerance) {
            edgeDistances.add(5 to topDist)    // 上边
            edgeDistances.add(7 to bottomDist) // 下边
        }

        // 检测左右边 - 确保不在上下角落区域
        if (y > cropRect.top + cornerTolerance && y < cropRect.bottom - cornerTolerance) {
            edgeDistances.add(6 to rightDist)  // 右边
            edgeDistances.add(8 to leftDist)   // 左边
        }

        // 找出距离最近的边缘
        val nearestEdge = edgeDistances.minByOrNull { it.second }
        // The 300 px reach also covers much of the box interior. Example: box 70..1010 by
        // 628..1180 and a touch at (540, 700): every corner is over 150 px away, only top and
        // bottom qualify, and the top is 72 px away, so the result is 5, not 4.
        if (nearestEdge != null && nearestEdge.second < edgeTolerance) {
            LogUtils.debugInfo(TAG, "触摸检测 - 最近边: ${nearestEdge.first}, 距离: ${nearestEdge.second}")
            return nearestEdge.first
        }

        // 触摸点位于选择框内部
        if (isInsideRect) {
            LogUtils.debugInfo(TAG, "触摸检测 - 内部区域")
            return 4 // 内部区域
        }

        LogUtils.debugInfo(TAG, "触摸检测 - 无效区域")
        return -1 // 无效区域
    }

    /**
     * 调整裁剪框右边缘
     * @param rect 要调整的矩形
     * @param dx x方向的移动距离
     */
    private fun adjustRightEdge(rect: RectF, dx: Float) {
        // The width limits are checked first and win; the right bound (view width minus
        // horizontalPadding) is applied only when the new width lies within them. Example with
        // maxWidth 940: left 70, right 1010 and dx 20 give width 960, so right becomes 70 + 940 =
        // 1010.
        val newRight = rect.right + dx
        val newWidth = newRight - rect.left
        if (newWidth < minCropWidth) {
            rect.right = rect.left + minCropWidth
        } else if (newWidth > maxWidth) {
            rect.right = rect.left + maxWidth
        } else {
            // 检查右边是否超出边界
            if (newRight > width - horizontalPadding) {
                rect.right = width - horizontalPadding.toFloat()
            } else {
                rect.right = newRight
            }
        }
    }

    /**
     * 调整裁剪框底边，上边反向同步移动
     * @param rect 要调整的矩形
     * @param dy y方向的移动距离
     */
    private fun adjustBottomEdge(rect: RectF, dy: Float) {
        // Mirrors the move onto the top edge so the centre stays put and the height changes by
        // twice dy. The minimum check uses only the one-sided height, so moveCropHandle's final
        // size check is what rejects a mirrored shrink below minCropHeight. Example: top 628,
        // bottom 1180, dy 10 gives top 618, bottom 1190, height 572.
        val newBottom = rect.bottom + dy
        val newHeight = (newBottom - rect.top).toInt()
        if (newHeight < minCropHeight) return
        // At the lower limit only the bottom is pinned and the top does not move.
        if (newBottom > height - bottomMargin) {
            rect.bottom = height - bottomMargin
        } else if (rect.top - (newBottom - rect.bottom) < topMargin) {
            rect.bottom = newBottom
            rect.top = topMargin
        } else {
            rect.top -= (newBottom - rect.bottom)
            rect.bottom = newBottom
        }
    }

    /**
     * 拖动裁剪框四角调整大小
     * 未紧靠边界，或仅紧靠一条边界且向对角收缩时，保持中心点不变整体缩放；否则允许中心点移动
     */
    private fun adjustCornerDrag(rect: RectF, dx: Float, dy: Float, isRightHandle: Boolean, isBottomHandle: Boolean) {
        // Flags use <= and >=, so a side that sits on its bound or lies beyond it counts as
        // touching that bound.
        val isLeftEdge = rect.left <= horizontalPadding
        val isRightEdge = rect.right >= width - horizontalPadding
        val isTopEdge = rect.top <= topMargin
        val isBottomEdge = rect.bottom >= height - bottomMargin

        // 计算当前手势移动后的新矩形状态（不进行限制）
        val currentLeft = if (!isRightHandle) rect.left + dx else rect.left
        val currentRight = if (isRightHandle) rect.right + dx else rect.right
        val currentTop = if (!isBottomHandle) rect.top + dy else rect.top
        val currentBottom = if (isBottomHandle) rect.bottom + dy else rect.bottom

        // 根据触摸点判断移动方向
        val movingAway = when {
            isRightHandle && isBottomHandle -> dx < 0 && dy < 0  // 右下角：向左上角移动
            isRightHandle && !isBottomHandle -> dx < 0 && dy > 0 // 右上角：向左下角移动
            !isRightHandle && isBottomHandle -> dx > 0 && dy < 0 // 左下角：向右上角移动
            else -> dx > 0 && dy > 0 // 左上角：向右下角移动
        }

        val currentWidth = (rect.width()).toInt()
        val currentHeight = (rect.height()).toInt()
        val isMinWidth = currentWidth <= minCropWidth
        val isMinHeight = currentHeight <= minCropHeight

        // singleEdge is true when exactly one of the four bound flags is set.
        val noEdge = !isLeftEdge && !isRightEdge && !isTopEdge && !isBottomEdge
        val singleEdge = (isLeftEdge && !isRightEdge && !isTopEdge && !isBottomEdge) ||
                (isRightEdge && !isLeftEdge && !isTopEdge && !isBottomEdge) ||
                (isTopEdge && !isBottomEdge && !isLeftEdge && !isRightEdge) ||
                (isBottomEdge && !isTopEdge && !isLeftEdge && !isRightEdge)

        // 保持中心点不动的情况
        if (noEdge || (movingAway && singleEdge)) {
            val newWidth = currentRight - currentLeft
            val newHeight = currentBottom - currentTop

            // 检查是否碰到尺寸限制
            val isWidthValid = minCropWidth <= newWidth.toInt()
                    && newWidth.toInt() <= maxWidth
            val isHeightValid = newHeight.toInt() >= minCropHeight

            // 某一维度已处于最小值时，另一维度仍可变化
            if ((isWidthValid && isHeightValid) || (isWidthValid && isMinHeight) || (isHeightValid && isMinWidth)) {
                val targetWidth = if (isWidthValid) newWidth else rect.width()
                val targetHeight = if (isHeightValid) newHeight else rect.height()

                // 获取原中心点
                val centerX = rect.centerX()
                val centerY = rect.centerY()

                // 以中心点为基准计算新边界
                rect.left = centerX - targetWidth / 2
                rect.right = centerX + targetWidth / 2
                rect.top = centerY - targetHeight / 2
                rect.bottom = centerY + targetHeight / 2

                LogUtils.debugInfo(TAG, "角点拖动 - 保持中心点不变，整体缩放")
            }
            // Returns even when the size test failed, which leaves the rectangle unchanged for
            // this event.
            return
        }

        // 允许中心点移动的情况
        // 计算新的宽高
        val newWidth = currentRight - currentLeft
        val newHeight = currentBottom - currentTop

        // 检查新尺寸是否满足限制
        val isWidthValid = minCropWidth <= newWidth.toInt()
                && newWidth.toInt() <= maxWidth
        val isHeightValid = newHeight.toInt() >= minCropHeight

        // 只有尺寸有效时才更新
        if ((isWidthValid && isHeightValid) || (isWidthValid && isMinHeight) || (isHeightValid && isMinWidth)) {
            // 检查左边边界
            if (currentLeft >= horizontalPadding) {
                // 检查右边边界
                if (currentRight <= width - horizontalPadding) {
                    rect.left = currentLeft
                    rect.right = currentRight
                } else {
                    // 右边超出，右边贴紧边界
                    rect.right = (width - horizontalPadding).toFloat()
                    rect.left = rect.left
                }
            } else {
                // 左边超出，左边贴紧边界
                if (currentRight <= width - horizontalPadding) {
                    rect.left = horizontalPadding.toFloat()
                    rect.right = rect.right
                }
            }

            // 检查上下边界（类似逻辑）
            if (currentTop >= topMargin) {
                if (currentBottom <= height - bottomMargin) {
                    rect.top = currentTop
                    rect.bottom = currentBottom
                } else {
                    rect.bottom = height - bottomMargin
                    rect.top = rect.top
                }
            } else {
                if (currentBottom <= height - bottomMargin) {
                    rect.top = topMargin
                    rect.bottom = rect.bottom
                }
            }
            LogUtils.debugInfo(TAG, "角点拖动 - 允许中心点移动")
        }
    }

    /**
     * 调整裁剪框左边
     * @param rect 要调整的矩形
     * @param dx x方向的移动距离
     */
    private fun adjustLeftEdge(rect: RectF, dx: Float) {
        // Mirror of adjustRightEdge: width limits win, and only a width inside them is clamped so
        // the left side stays at or right of horizontalPadding.
        val newLeft = rect.left + dx
        val newWidth = rect.right - newLeft
        if (newWidth < minCropWidth) {
            rect.left = rect.right - minCropWidth
        } else if (newWidth > maxWidth) {
            rect.left = rect.right - maxWidth
        } else {
            if (newLeft < horizontalPadding) {
                rect.left = horizontalPadding.toFloat()
            } else {
                rect.left = newLeft
            }
        }
    }

    /**
     * 调整裁剪框上边，下边反向同步移动
     * @param rect 要调整的矩形
     * @param dy y方向的移动距离
     */
    private fun adjustTopEdge(rect: RectF, dy: Float) {
        // Like adjustBottomEdge, moving the top by delta moves the bottom by minus delta, so
        // dragging the top down 10 px shrinks the height by 20 px around a fixed centre.
        val newTop = rect.top + dy
        val newHeight = (rect.bottom - newTop).toInt()
        if (newHeight < minCropHeight) return
        // 上边距
        if (newTop < topMargin) {
            rect.top = topMargin
            return
        }
        // 下边边距
        if (rect.bottom - (newTop - rect.top) > height - bottomMargin) {
            rect.top = newTop
            rect.bottom = height - bottomMargin
        } else {
            val delta = newTop - rect.top
            rect.top = newTop
            rect.bottom -= delta
        }
    }

    /**
     * 移动操作句柄
     * @param x 目标x坐标
     * @param y 目标y坐标
     */
    private fun moveCropHandle(x: Float, y: Float) {
        // 计算偏移量
        val dx = x - lastTouchX
        val dy = y - lastTouchY

        // 更新矩形区域
        val updatedRect = RectF(cropRect)
        when (activeHandle) {
            0 -> adjustCornerDrag(updatedRect, dx, dy, false, false)
            1 -> adjustCornerDrag(updatedRect, dx, dy, true, false)
            2 -> adjustCornerDrag(updatedRect, dx, dy, true, true)
            3 -> adjustCornerDrag(updatedRect, dx, dy, false, true)
            5 -> adjustTopEdge(updatedRect, dy)
            6 -> adjustRightEdge(updatedRect, dx)
            7 -> adjustBottomEdge(updatedRect, dy)
            8 -> adjustLeftEdge(updatedRect, dx)
        }

        // 应用更新前再次确保符合尺寸限制
        val finalWidth = updatedRect.width().toInt()
        val finalHeight = updatedRect.height().toInt()

        // The final guard for every adjuster. Example: a result 190 px tall fails, so the box
        // keeps its previous frame; the caller still updates lastTouchX/lastTouchY, so that
        // rejected delta is dropped rather than carried into the next move.
        val isValidWidth = minCropWidth <= finalWidth && finalWidth <= maxWidth
        val isValidHeight = finalHeight >= minCropHeight

        // 只有在尺寸有效时才更新
        if (isValidWidth && isValidHeight) {
            // 更新裁剪框
            cropRect.set(updatedRect)
            updateCornerPoints()
            invalidate()
        }
    }

    /**
     * 更新裁剪框四角坐标
     */
    private fun updateCornerPoints() {
        // Allocated once and then overwritten in place.
        if (cornerPoints == null) {
            cornerPoints = FloatArray(8)
        }
        cornerPoints?.let {
            it[0] = cropRect.left   // 左上x
            it[1] = cropRect.top    // 左上y
            it[2] = cropRect.right  // 右上x
            it[3] = cropRect.top    // 右上y
            it[4] = cropRect.right  // 右下x
            it[5] = cropRect.bottom // 右下y
            it[6] = cropRect.left   // 左下x
            it[7] = cropRect.bottom // 左下y
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 0. 创建离屏缓冲区，用于处理叠加效果和透明区域
        val count = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)

        // 1. 绘制遮罩
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), maskPaint)
        // 2. 清除裁剪区域为透明
        canvas.drawRoundRect(cropRect, cornerRadius.toFloat(), cornerRadius.toFloat(), clearPaint)

        // 3. 绘制裁剪框（边框和直角）
        drawCropFrame(canvas)

        // 4. 恢复缓冲区
        canvas.restoreToCount(count)

        // 绘制文本（如有）
        if (text.isNotEmpty()) {
            // Covers text that was set through the constructor default rather than setText.
            if (textBounds.isEmpty) {
                textPaint.getTextBounds(text, 0, text.length, textBounds)
            }
            val textWidth = textBounds.width()
            val textHeight = textBounds.height()
            // 文本位于选择框上方居中
            var textX = cropRect.centerX()
            // textY is the baseline, placed textGap above the box top but never above textHeight.
            // Example: box top 628 gives a baseline at 578.
            var textY = textHeight.toFloat().coerceAtLeast(cropRect.top - textGap)
            val halfTextWidth = textWidth / 2
            // 左右距离屏幕边缘至少 20px
            if (textX - halfTextWidth < 20f) {
                textX = halfTextWidth + 20f
            } else if (textX + halfTextWidth > width - 20f) {
                textX = width - 20f - halfTextWidth
            }
            // 上下距离屏幕边缘至少 30px
            if (textY - textHeight < 30f) {
                textY = textHeight + 30f
            } else if (textY > height - 30f) {
                textY = height - 30f
            }
            canvas.drawText(text, textX, textY, textPaint)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Only a real size or position change recomputes the box, so layout passes with unchanged
        // bounds keep the user's edits, while a real resize resets the box to the default size.
        if (changed) {
            viewWidth = right - left - paddingLeft - paddingRight
            viewHeight = bottom - top - paddingTop - paddingBottom

            // 尺寸改变时，更新裁剪框
            updateCropBounds()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // 设置了模式切换监听时，处理单指在选择框外的横向滑动切换
        modeSwitchListener?.let {
            if (event.pointerCount == 1 && !isMultiTouch) {
                // When gestures are disabled this classification is skipped, so touchOnCrop keeps
                // its last value (false after any UP or CANCEL) and the touch is treated as a
                // possible swipe.
                if (event.actionMasked == MotionEvent.ACTION_DOWN && gestureEnabled) {
                    // 触摸点是否在外扩后的选择框范围内
                    val isOnCrop = event.x >= cropRect.left - touchOutset
                            && event.x <= cropRect.right + touchOutset
                            && event.y >= cropRect.top - touchOutset
                            && event.y <= cropRect.bottom + touchOutset
                    // Any handle result, including 4 for the inside, counts as being on the box.
                    // Given the 300 px edge reach, this usually covers far more than the
                    // touchOutset rectangle.
                    val touchIndex = if (getTouchedHandle(event.x, event.y) == -1) -1 else 1
                    // 判断初始触摸点是否在操作选择框内
                    touchOnCrop = isOnCrop || touchIndex == 1
                    if (!touchOnCrop) {
                        isSwiping = false
                        touchDownX = event.x
                        touchDownY = event.y
                    }
                }
                if (!touchOnCrop) {
                    // 初始触摸点在选择框外部时才处理滑动切换
                    when (event.actionMasked) {
                        MotionEvent.ACTION_DOWN -> {
                            isSwiping = false
                            touchDownX = event.x
                            touchDownY = event.y
                            // Forwarding DOWN lets the scale detector see the whole event stream
                            // once a second finger arrives.
                            scaleGestureDetector?.onTouchEvent(event)
                            return true
                        }
                        MotionEvent.ACTION_MOVE -> {
                            scaleGestureDetector?.onTouchEvent(event)
                            // isMultiTouch is set further down by earlier events of this gesture;
                            // once it is set, this gesture can no longer become a swipe.
                            if (isMultiTouch) return true
                            if (!isSwiping) {
                                // 触摸点需位于允许滑动的纵向区域内
                                val startZoneY = event.y >= swipeMinY && event.y <= height - swipeBottomOffset

                                val deltaX = event.x - touchDownX
                                val deltaY = event.y - touchDownY
                                val absX = abs(deltaX)
                                val absY = abs(deltaY)
                                // 水平主导滑动，避免竖直滚动误触发
                                val horizontalDominant = absX > swipeMinDistance && absX > absY
                                if (startZoneY && horizontalDominant) {
                                    isSwiping = true
                                    // 仅向右滑动时触发切换
                                    if (deltaX > 0f) {
                                        modeSwitchListener?.onModeSwitch(true, "swipe")
                                    }
                                }
                            }

                            return true
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            scaleGestureDetector?.onTouchEvent(event)
                            // A completed swipe consumes the UP; otherwise the event falls through
                            // so the stages below can finish the gesture and reset their state.
                            if (isSwiping) {
                                isSwiping = false
                                // 取消选择框内部位置标志
                                touchOnCrop = false
                                return true
                            }
                            // 擦除单指操作选择框内部标志
                            touchOnCrop = false
                            isSwiping = false
                        }
                    }
                } else {
                    // 在选择框内部单指操作时
                    when (event.actionMasked) {
                        // Only the flag is cleared here; the event continues to the drag and tap
                        // handling below.
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            // 擦除位于选择框内部标志
                            touchOnCrop = false
                        }
                    }
                }
            }
        }

        // 如果手势操作被禁用，只处理多指缩放操作，不处理单指操作
        if (!gestureEnabled) {
            // Everything, including single-finger events, goes to the detector; with no detector
            // the event is reported as unhandled.
            return scaleGestureDetector?.onTouchEvent(event) ?: false
        }

        // 处理多指操作
        when (event.actionMasked) {
            // A second finger cancels any drag, pending tap or swipe in progress, so a pinch never
            // also resizes the box or fires a click.
            MotionEvent.ACTION_POINTER_DOWN -> {
                // 检测到第二个手指按下，立即取消单指拖动，切换到多指模式
                LogUtils.debugInfo(TAG, "检测到第二个手指按下，取消当前操作，切换到缩放模式")
                isMultiTouch = true
                // 多指按下时取消挂起的单指手柄/点击交互，交由缩放处理
                activeHandle = -1
                lastTouchX = -1f
                lastTouchY = -1f
                isTapCandidate = false
                isSwiping = false
                touchDownX = 0f
                touchDownY = 0f
                touchOnCrop = false

                // 立即将事件传递给缩放手势检测器
                scaleGestureDetector?.onTouchEvent(event)
                return true
            }
        }

        // 如果有多个手指在屏幕上，完全由ScaleGestureDetector处理
        if (event.pointerCount > 1) {
            LogUtils.debugInfo(TAG, "多指操作中，传递给相机缩放: ${event.pointerCount}")
            isMultiTouch = true
            // 返回ScaleGestureDetector处理结果，不处理任何单指操作
            val handled = scaleGestureDetector?.onTouchEvent(event) ?: false
            if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) {
                LogUtils.debugInfo(TAG, "多指操作中一个手指抬起，pointerCount: ${event.pointerCount}")
            }
            return handled
        }

        // 手指全部抬起，多指操作结束
        if ((event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) && isMultiTouch) {
            LogUtils.debugInfo(TAG, "多指操作完全结束，恢复单指模式")
            isMultiTouch = false

            // 重置所有单指相关状态
            isSwiping = false
            touchDownX = 0f
            touchDownY = 0f

            // 传递事件到缩放手势检测器
            scaleGestureDetector?.onTouchEvent(event)
            return true
        }

        val x = event.x
        val y = event.y

        // 单指操作：选择框句柄拖动与点击检测
        when (event.actionMasked) {
            // Returning true only when a handle was hit claims the rest of the gesture; a miss
            // falls through to return false, so the view receives no further events for that
            // touch.
            MotionEvent.ACTION_DOWN -> {
                scaleGestureDetector?.onTouchEvent(event)

                // 再次检查，确保不是多指操作的一部分
                if (isMultiTouch) {
                    return true
                }
                activeHandle = getTouchedHandle(x, y)
                if (activeHandle != -1) {
                    lastTouchX = x
                    lastTouchY = y
                    touchDownTime = System.currentTimeMillis()
                    startX = x
                    startY = y
                    isTapCandidate = true
                    // Stops a scrolling parent from intercepting the drag; it is released again on
                    // UP and CANCEL.
                    parent?.requestDisallowInterceptTouchEvent(true)
                    return true
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (isMultiTouch) {
                    scaleGestureDetector?.onTouchEvent(event)
                    return true
                }

                if (activeHandle != -1) {
                    // 超过点击阈值：视为滑动而非点击
                    val moveDist = hypot(x - startX, y - startY)
                    // Once the finger has moved more than tapSlop from the down point, the touch
                    // can no longer become a tap, even if it comes back.
                    if (moveDist > tapSlop) {
                        isTapCandidate = false
                    }
                    moveCropHandle(x, y)
                    lastTouchX = x
                    lastTouchY = y
                    return true
                }
            }

            MotionEvent.ACTION_UP -> {
                scaleGestureDetector?.onTouchEvent(event)
                // 单击回调触发
                if (isTapCandidate && System.currentTimeMillis() - touchDownTime < clickTimeout) {
                    selectClickListener?.onSelectClick()
                }
                activeHandle = -1
                lastTouchX = -1f
                lastTouchY = -1f
                isTapCandidate = false
                parent?.requestDisallowInterceptTouchEvent(false)
            }

            // Same cleanup as UP but without the tap callback.
            MotionEvent.ACTION_CANCEL -> {
                scaleGestureDetector?.onTouchEvent(event)
                activeHandle = -1
                lastTouchX = -1f
                lastTouchY = -1f
                isTapCandidate = false
                parent?.requestDisallowInterceptTouchEvent(false)
            }

            else -> {
                return false
            }
        }
        return false
    }


    /**
     * 重置选择框为原始尺寸
     * 按当前垂直位置比例恢复选择框的初始尺寸和位置
     */
    fun resetToOriginalSize() {
        // Uses the same formula as updateCropBounds with the current verticalRatio, but leaves
        // originalWidth, originalHeight and hasOriginalSize alone.
        if (viewWidth > 0 && viewHeight > 0) {
            val rectHeight = 184.dp
            val rectWidth = (viewWidth - horizontalPadding * 2)

            val availableHeight = viewHeight.toFloat() - topMargin - bottomMargin
            val maxTop = availableHeight - rectHeight
            val actualTop = topMargin + maxTop * verticalRatio

            cropRect.set(
                ((viewWidth - rectWidth) / 2f),
                actualTop,
                ((viewWidth + rectWidth) / 2f),
                actualTop + rectHeight
            )
            updateCornerPoints()
            invalidate()
            LogUtils.debugInfo(TAG, "重置为原始尺寸: width=$rectWidth, height=$rectHeight, ratio=$verticalRatio, thisWidth=$viewWidth")
        } else {
            LogUtils.debugInfo(TAG, "resetToOriginalSize: View 尺寸无效，跳过重置 (thisWidth=$viewWidth, thisHeight=$viewHeight)")
        }
    }

    /**
     * 设置相机缩放手势检测器
     * @param detector ScaleGestureDetector实例
     */
    fun setCameraScaleGestureDetector(detector: ScaleGestureDetector?) {
        // Every use is a safe call, so passing null simply stops forwarding multi-finger events.
        scaleGestureDetector = detector
        LogUtils.debugInfo(TAG, "设置相机缩放检测器: ${detector != null}")
    }

    /**
     * 设置四角和边缘线的显示状态
     * @param show 是否显示四角和边缘线
     */
    fun setCornerAndEdgeLinesVisible(show: Boolean) {
        // Takes effect on the next draw; invalidate schedules it.
        cornerLinesVisible = show
        invalidate() // 重新绘制以应用更改
        LogUtils.debugInfo(TAG, "设置角和边线显示状态: $show")
    }

    /**
     * 设置手势功能使能状态
     * @param enabled 是否启用手势功能
     */
    fun setGestureEnabled(enabled: Boolean) {
        // Disabling drops any active drag so the next MOVE cannot resize the box.
        gestureEnabled = enabled
        if (!enabled) {
            // 禁用时清除当前触摸状态
            activeHandle = -1
            lastTouchX = -1f
            lastTouchY = -1f
        }
        LogUtils.debugInfo(TAG, "设置手势使能状态: $enabled")
    }

    /**
     * 设置模式切换监听器（选择框外向右滑动切换）
     *
     * @param listener 监听器实例，null 表示移除监听
     */
    fun setOnModeSwitchListener(listener: OnModeSwitchListener?) {
        // Passing null switches swipe detection off for later touches.
        this.modeSwitchListener = listener
    }

    /**
     * 设置文字
     * @param text 新的文字
     */
    fun setText(text: String) {
        // An empty string hides the text, because onDraw skips drawing it.
        this.text = text
        updateTextBounds()
        invalidate()
    }

    /**
     * 设置选择框的垂直位置比例
     * @param ratio 0.0代表最上方，0.5代表中间，1.0代表最下方
     */
    fun setVerticalPositionRatio(ratio: Float) {
        // Values are clamped to 0..1, so 1.5 becomes 1. Before the first layout the ratio is only
        // stored and is applied when onLayout calls updateCropBounds; after that, the box is reset
        // to the default size at the new position and any user resize is lost.
        verticalRatio = ratio.coerceIn(0f, 1f)
        // 只有当视图尺寸和原始尺寸都有效时才更新选择框
        if (viewWidth > 0 && viewHeight > 0 && hasOriginalSize) {
            val rectHeight = 184.dp
            val rectWidth = (viewWidth - horizontalPadding * 2)

            val availableHeight = viewHeight.toFloat() - topMargin - bottomMargin
            val maxTop = availableHeight - rectHeight
            val actualTop = topMargin + maxTop * verticalRatio

            cropRect.set(
                ((viewWidth - rectWidth) / 2f),
                actualTop,
                ((viewWidth + rectWidth) / 2f),
                actualTop + rectHeight
            )
            updateCornerPoints()
            invalidate()
        }
        LogUtils.debugInfo(TAG, "设置垂直位置比例: $ratio, 已应用=${viewWidth > 0 && viewHeight > 0}")
    }

    /**
     * Replaces any previous listener; there is no way to clear it back to null here.
     */
    fun setOnSelectClickListener(listener: OnSelectClickListener) {
        this.selectClickListener = listener
    }
}
