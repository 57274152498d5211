// Stand-in for ShapeView's (com.hjq.shape) ShapeDrawableBuilder: builds a GradientDrawable background.
package com.hjq.shape.builder

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View

class ShapeDrawableBuilder(private val view: View) {
    private var solidColor = (view.background as? ColorDrawable)?.color ?: 0
    private var gradientColors: IntArray? = null
    private var strokeColor = 0
    private var strokeSize = 0
    private var radius = 0f

    fun setSolidColor(color: Int) = apply { solidColor = color; gradientColors = null }

    fun setSolidGradientColors(startColor: Int, endColor: Int) = apply { gradientColors = intArrayOf(startColor, endColor) }

    fun setStrokeColor(color: Int) = apply { strokeColor = color }

    fun setStrokeSize(size: Int) = apply { strokeSize = size }

    fun setRadius(radius: Float) = apply { this.radius = radius }

    /** Applies the current shape as the view's background. */
    fun intoBackground() {
        val drawable = GradientDrawable()
        val colors = gradientColors
        if (colors != null) {
            drawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT
            drawable.colors = colors
        } else {
            drawable.setColor(solidColor)
        }
        if (strokeSize > 0) drawable.setStroke(strokeSize, strokeColor)
        drawable.cornerRadius = radius
        view.background = drawable
    }
}
