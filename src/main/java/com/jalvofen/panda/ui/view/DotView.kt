/*
 * Draws a filled circle of a set diameter, optionally behind a larger circle in an outer color,
 * with both anchored at the view's top-left. A negative outerExtension (the default is -1) turns
 * the outer circle off, while zero or more enlarges its radius by that amount. Colors, diameter
 * and extension come from the DotView XML attributes, with red, white and 30dp as defaults.
 */
package com.jalvofen.panda.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.jalvofen.panda.R

class DotView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private val paint = Paint()
    var outerColor = Color.RED
    var innerColor = Color.WHITE
    var diameter = resources.displayMetrics.density * 30
    var outerExtension = -1F

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.DotView)
        outerColor = ta.getColor(R.styleable.DotView_dv_outerColor, outerColor)
        innerColor = ta.getColor(R.styleable.DotView_dv_innerColor, innerColor)
        diameter = ta.getDimension(R.styleable.DotView_dv_diameter, diameter)
        outerExtension = ta.getDimension(R.styleable.DotView_dv_outerExtension, outerExtension)
        ta.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = diameter / 2.0F
        // The center is pushed in by the extension so the outer circle touches the top and left
        // edges; diameter 30 with extension 5 gives radius 15, center 20, an outer circle of
        // radius 20 and an inner circle of radius 15.
        val centerX = if (outerExtension >= 0) radius + outerExtension else radius
        val centerY = centerX

        if (outerExtension >= 0) {
            paint.color = outerColor
            // The outer circle is drawn first so the inner circle paints over its middle.
            canvas.drawCircle(centerX, centerY, centerX, paint)
        }

        paint.color = innerColor
        canvas.drawCircle(centerX, centerY, radius, paint)
    }
}
