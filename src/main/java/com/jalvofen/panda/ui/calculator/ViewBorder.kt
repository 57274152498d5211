package com.jalvofen.panda.ui.calculator

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import kotlin.math.roundToInt

/**
 * Outlines the view with a 1dp [color] stroke, keeping its current solid background colour.
 */
internal fun View.applyBorder(color: Int) {
    val fill = (background as? ColorDrawable)?.color ?: 0
    background = GradientDrawable().apply {
        setColor(fill)
        setStroke(resources.displayMetrics.density.roundToInt().coerceAtLeast(1), color)
    }
}
