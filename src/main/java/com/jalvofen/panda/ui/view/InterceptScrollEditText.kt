/*
 * An EditText that, for each touch gesture, decides whether its parent may steal the touches.
 * Vertical drags scroll the text while it can still scroll. The gesture is handed to the parent
 * when the content fits or the drag pushes past the top or bottom edge. ACTION_DOWN blocks parent
 * interception. ACTION_MOVE re-decides once the drag passes touch slop. ACTION_UP and
 * ACTION_CANCEL reset the start point and allow interception again.
 */
package com.jalvofen.panda.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.appcompat.widget.AppCompatEditText
import com.jalvofen.panda.R
import kotlin.math.abs

class InterceptScrollEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop // 手指滑动的最小阈值

    /**
     * 0f doubles as the "unset" marker, so a real press at y = 0 gets replaced by the first move's
     * y.
     */
    private var touchStartY = 0f // 记录手指按下的初始纵坐标

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartY = event.y // 记录初始按下的纵坐标
                // 阻止父 View 拦截事件，直到判断用户的滚动方向
                parent.requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_MOVE -> {
                if (touchStartY == 0f) {
                    touchStartY = event.y // 防止 ACTION_DOWN 丢失时记录起始坐标
                }

                // Measured from the gesture's start, not the previous move, so after the slop is
                // passed each later move re-decides. A positive value means the finger moved down.
                val deltaY = event.y - touchStartY

                // 判断垂直滚动方向
                if (abs(deltaY) > touchSlop) { // 只有当移动超过阈值时才处理
                    // Estimated content height, e.g. 10 lines × 50px = 500 against an inner height
                    // of 300, which counts as scrollable.
                    val hasScrollHeight = lineCount * lineHeight
                    val innerHeight = height - compoundPaddingTop - compoundPaddingBottom

                    if (hasScrollHeight > innerHeight) {
                        val isScrollingDown = deltaY > 0 // 是否向下滑动
                        val scrollY = scrollY //layout左上角相对本view左上角的偏移量
                        // For example, a layout height of 500 and an inner height of 300 give a
                        // maxScrollY of 200.
                        val maxScrollY = layout.height - innerHeight //layout.height减去自身内容区高度，就是最大的最高滚动距离
                        // Dragging down while already at scrollY 0 cannot scroll any further, so
                        // the parent gets the gesture.
                        if ((isScrollingDown && scrollY <= 0) ||  // 向下滑动且到顶部
                            (!isScrollingDown && scrollY >= maxScrollY) // 向上滑动且到底部
                        ) {
                            parent.requestDisallowInterceptTouchEvent(false) // 允许父 View 拦截事件
                        }
                        else {
                            // 否则，阻止父 View 拦截事件，处理自身滚动
                            parent.requestDisallowInterceptTouchEvent(true)
                        }
                    }else{
                        // The content fits, so the text cannot scroll and the drag goes to the
                        // parent.
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                // 滚动结束或者取消时，恢复触摸事件拦截
                touchStartY = 0f
                parent.requestDisallowInterceptTouchEvent(false)
            }
            MotionEvent.ACTION_CANCEL -> {
                // 处理取消事件，重置状态
                touchStartY = 0f
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        // Every event still reaches the EditText's own handling for cursor, selection and
        // scrolling, and its result is returned.
        return super.onTouchEvent(event)
    }
}
