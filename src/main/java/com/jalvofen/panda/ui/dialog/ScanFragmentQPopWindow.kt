/*
 * Inflates the given layout into a wrap-content popup that closes when the user touches outside
 * it, and shows it below an anchor view. During init, the layout's god mode description row is
 * passed to visibleOrGone with the result of CacheUtil.isUserHasOpenCoinsMode().
 */
package com.jalvofen.panda.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.jalvofen.libbase.ext.view.visibleOrGone
import com.jalvofen.libbaseimpl.ext.getDp
import com.jalvofen.panda.R
import com.jalvofen.panda.app.util.CacheUtil

class ScanFragmentQPopWindow(context: Context, layoutResId: Int) {
    private val popupWindow: PopupWindow

    init {
        // 加载View布局
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // There is no parent at inflation time, so the popup's size comes from the wrap-content
        // values below.
        val veiw: View = inflater.inflate(layoutResId, null)
        // 创建PopupWindow
        popupWindow = PopupWindow(veiw, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // 设置PopupWindow外部区域是否可触摸
        popupWindow.isOutsideTouchable = true

        popupWindow.setBackgroundDrawable(null)

        // The safe call skips layouts that have no such row.
        veiw.findViewById<LinearLayout>(R.id.ll_god_mode_desc)?.visibleOrGone(CacheUtil.isUserHasOpenCoinsMode())

    }

    /**
     * 显示PopupWindow
     */
    fun showBelow(anchorView: View) {
        // The offsets of -120 and 8 go through getDp before showAsDropDown.
        popupWindow.showAsDropDown(anchorView, getDp(-120), getDp(8))
    }

    /**
     * 关闭PopupWindow
     */
    fun dismiss() {
        popupWindow.dismiss()
    }
}
