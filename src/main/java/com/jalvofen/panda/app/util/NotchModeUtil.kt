package com.jalvofen.panda.app.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * Heights of the display cutout (notch) and the status bar, and placing views below the notch.
 */
object NotchModeUtil {
    /** Top inset of the display cutout in px; 0 without a notch or before the window is attached. */
    fun getNotchHeight(activity: Activity): Int =
        activity.window?.decorView?.rootWindowInsets?.displayCutout?.safeInsetTop ?: 0

    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /** Gives each view a top margin of the notch height, or [defaultTop] px without a notch. */
    fun adapterNotchMode(activity: Activity, views: List<View>, defaultTop: Int) {
        val notch = getNotchHeight(activity)
        views.forEach { view ->
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.topMargin = if (notch == 0) defaultTop else notch
                view.layoutParams = it
            }
        }
    }
}
