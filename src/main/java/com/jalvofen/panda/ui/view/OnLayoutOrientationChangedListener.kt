package com.jalvofen.panda.ui.view

/**
 * 垂直布局回调
 */
interface OnLayoutOrientationChangedListener {

    /**
     * 当布局方向发生变化时回调
     *
     * @param isVertical 是否是垂直布局（否则是水平布局）
     */
    fun onLayoutOrientationChanged(isVertical: Boolean)
}
