package com.jalvofen.libbase.ext.util

import android.content.res.Resources
import android.view.View
import kotlin.math.roundToInt

/** dp to px at the screen's density. */
fun dp2px(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

/** px to dp at the screen's density. */
fun px2dp(px: Int): Int = (px / Resources.getSystem().displayMetrics.density).roundToInt()

/** px to dp at the density of [view]'s resources. */
fun px2dp(view: View, px: Int): Int = (px / view.resources.displayMetrics.density).roundToInt()
