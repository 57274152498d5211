/*
 * Clips a FrameLayout and everything drawn inside it to a shape with rounded top corners and
 * square bottom corners. The radius comes from the corner_radius attribute and defaults to 30dp.
 * The path is rebuilt on each draw into the same reused Path and RectF.
 */
package com.jalvofen.panda.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.jalvofen.panda.R

class TopRoundedClipLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val clipPath = Path()
    private val clipRect = RectF()
    private val cornerRadius: Float

    init {
        val array = context.obtainStyledAttributes(attrs, intArrayOf(R.attr.corner_radius), defStyleAttr, 0)
        try {
            cornerRadius = array.getDimension(0, resources.displayMetrics.density * 30f)
        } finally {
            array.recycle()
        }
        // ViewGroups skip draw() by default, so without this call the clipping override would not
        // run.
        setWillNotDraw(false)
    }

    override fun draw(canvas: Canvas) {
        // A zero-sized view or a non-positive radius draws without any clip.
        if (width > 0 && height > 0 && cornerRadius > 0f) {
            val path = buildClipPath()
            canvas.save()
            canvas.clipPath(path)
            super.draw(canvas)
            canvas.restore()
        } else {
            super.draw(canvas)
        }
    }

    private fun buildClipPath(): Path {
        // The radius is capped at half the width so the two corners cannot overlap, and also at
        // the height. For example, width 40, height 100 and radius 90 give 20.
        val radius = cornerRadius
            .coerceAtMost(width / 2f)
            .coerceAtMost(height.toFloat())
        clipRect.set(0f, 0f, width.toFloat(), height.toFloat())
        return clipPath.apply {
            reset()
            moveTo(clipRect.left, clipRect.bottom)
            lineTo(clipRect.left, clipRect.top + radius)
            // Each corner is a quadratic curve that uses the corner point as its control point,
            // not a true circular arc.
            quadTo(clipRect.left, clipRect.top, clipRect.left + radius, clipRect.top)
            lineTo(clipRect.right - radius, clipRect.top)
            quadTo(clipRect.right, clipRect.top, clipRect.right, clipRect.top + radius)
            lineTo(clipRect.right, clipRect.bottom)
            close()
        }
    }
}
