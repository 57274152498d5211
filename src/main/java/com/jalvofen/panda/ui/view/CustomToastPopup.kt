/*
 * Shows a message in a custom layout as a focusable popup over the current Activity and closes it
 * again after a delay. make builds an instance and calls show at once. show inflates the layout
 * and puts the message in the given text view. It sizes and positions the window, then schedules
 * dismiss on a main-thread handler. dismiss cancels that timer and drops the window, which lets a
 * later show on the same instance run again.
 */
package com.jalvofen.panda.ui.view

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

/**
 * A null width or height falls back to the layout's measured size; each offset that is null
 * changes which gravity is used.
 */
class CustomToastPopup(private val context: Context, private val layoutId: Int, private val textViewId: Int, private val message: String, private val width: Int? = null, private val height: Int? = null, private val xOffset: Int? = null, private val yOffset: Int? = null, private val autoDismissTime: Long = 2000) {

    companion object {
        fun make(context: Context, layoutId: Int, textViewId: Int, message: String, width: Int? = null, height: Int? = null, xOffset: Int? = null, yOffset: Int? = null, autoDismissTime: Long = 2000): CustomToastPopup {
            val popup = CustomToastPopup(context, layoutId, textViewId, message, width, height, xOffset, yOffset, autoDismissTime)
            popup.show()
            return popup
        }
    }

    private var popupWindow: PopupWindow? = null

    /**
     * Bound to the main looper, so the timed dismiss always runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * A single stored instance lets removeCallbacks cancel exactly the pending auto-dismiss.
     */
    private val dismissRunnable = Runnable { dismiss() }

    /**
     * 销毁弹出框
     */
    fun dismiss() {
        // Cancelling first means a manual dismiss leaves no timer that could fire later.
        handler.removeCallbacks(dismissRunnable)
        popupWindow?.dismiss()
        popupWindow = null
    }

    /**
     * 显示弹出框
     */
    fun show() {
        // Calling show while a window is already held does nothing and does not restart the timer.
        if (popupWindow != null) {
            return
        }

        // 弹出窗口的布局视图
        val view: View = LayoutInflater.from(context).inflate(layoutId, null)
        val textView = view.findViewById<TextView>(textViewId)
        // If the id is not found in the layout, the message is simply not set.
        textView?.text = message
        // UNSPECIFIED specs let the layout report its natural size, which is used when width or
        // height is null.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        // 视图的原始宽度
        val originalWidth = view.measuredWidth
        // 视图的原始高度
        val originalHeight = view.measuredHeight

        val popupWidth = width ?: originalWidth
        val popupHeight = height ?: originalHeight

        // 创建一个新的弹出窗口
        popupWindow = PopupWindow(view, popupWidth, popupHeight, true)

        // 获取WindowManager对象
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // 屏幕宽度和高度
        val screenSize = Point()
        windowManager.defaultDisplay.getSize(screenSize)
        // 初始化位置
        var gravity = Gravity.CENTER
        // Both offsets null keeps CENTER; both given means x and y are measured from the top-left;
        // only x aligns to the start edge, vertically centered; only y aligns to the top,
        // horizontally centered. For example, xOffset 40 with no yOffset gives START or
        // CENTER_VERTICAL, with x 40 and y 0.
        if (xOffset != null && yOffset != null) {
            gravity = Gravity.NO_GRAVITY
        }
        if (xOffset != null && yOffset == null) {
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }
        if (xOffset == null && yOffset != null) {
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        }
        val x = xOffset ?: 0
        val y = yOffset ?: 0

        // 配置弹出窗口的属性
        popupWindow!!.apply {
            isOutsideTouchable = true
            isTouchable = true
            elevation = 10F

            // 在指定位置显示弹出窗口
            if (context is Activity && !context.isFinishing && !context.isDestroyed) {
                // A non-Activity context, or one that is finishing or destroyed, leaves the window
                // created but never shown.
                showAtLocation(context.window.decorView.rootView, gravity, x, y)
            }
        }

        // Posted even when the window was not shown, so dismiss still clears it after the delay,
        // 2000 ms by default.
        handler.postDelayed(dismissRunnable, autoDismissTime)
    }
}
