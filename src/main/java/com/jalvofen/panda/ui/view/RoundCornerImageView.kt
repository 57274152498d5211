/*
 * Clips an image view's content to a rounded rectangle the size of the view. The radius defaults
 * to 12dp and can be overridden by the first attribute of the RoundCornerImageView styleable.
 * onSizeChanged rebuilds the clip path and onDraw applies it.
 */
package com.jalvofen.panda.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.jalvofen.panda.R

class RoundCornerImageView(context: Context, attrs: AttributeSet) :
    AppCompatImageView(context, attrs) {

    private val clipPath = Path()
    private val bounds = RectF()
    private var cornerRadius: Float = 0f

    init {


        val density = context.resources.displayMetrics.density
        cornerRadius = 12f * density

        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.RoundCornerImageView,
            0, 0
        ).apply {
            try {
                cornerRadius = getDimension(
                    0,  // 直接用 index 0
                    cornerRadius
                )
            } finally {
                recycle()
            }
        }


    }

    override fun onDraw(canvas: Canvas) {
        // Clipping before super.onDraw affects only what onDraw paints; View.draw paints the
        // background earlier, so the background stays unclipped.
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        bounds.set(0f, 0f, w.toFloat(), h.toFloat())
        clipPath.reset()
        clipPath.addRoundRect(
            bounds,
            cornerRadius, cornerRadius,
            Path.Direction.CW
        )
    }
}
