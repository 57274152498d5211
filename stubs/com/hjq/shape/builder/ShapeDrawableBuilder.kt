// Stand-in for ShapeView's (com.hjq.shape) ShapeDrawableBuilder: builds a GradientDrawable background.
package com.hjq.shape.builder

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View

/** Starts from the view's colour background and the layout's `app:shape_strokeSize` / `app:shape_radius`. */
class ShapeDrawableBuilder(private val view: View, attrs: AttributeSet? = null) {
    private var solidColor = (view.background as? ColorDrawable)?.color ?: 0
    private var gradientColors: IntArray? = null
    private var strokeColor = 0
    /**
     * Only stroke size and radius are read from the layout here; ShapeView's own builder also
     * reads the solid colour, gradient and other shape attributes from XML.
     */
    private var strokeSize = dimension(attrs, "shape_strokeSize")
    private var radius = dimension(attrs, "shape_radius").toFloat()

    private fun dimension(attrs: AttributeSet?, name: String): Int {
        val id = view.resources.getIdentifier(name, "attr", view.context.packageName)
        if (attrs == null || id == 0) return 0
        val values = view.context.obtainStyledAttributes(attrs, intArrayOf(id))
        return values.getDimensionPixelSize(0, 0).also { values.recycle() }
    }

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
