package com.jalvofen.panda.ui.detail.v9.media

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet

/**
 * The question photo with its annotation boxes drawn over it. A tap inside a box selects it and
 * reports it; the selected box is filled. Box values of at most 1 are fractions of the image,
 * larger ones are image pixels.
 */
class VisualAnnotationPhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ZoomableImageView(context, attrs, defStyleAttr) {

    private var annotations: List<VisualAnnotationItem> = emptyList()
    private var selectedId: String? = null
    private var onAnnotationClick: ((VisualAnnotationItem) -> Unit)? = null

    private val density = resources.displayMetrics.density
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f * density
        color = Color.parseColor("#007AFF")
    }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#33007AFF")
    }

    fun setAnnotations(items: List<VisualAnnotationItem>) {
        annotations = items
        invalidate()
    }

    fun setOnAnnotationClickListener(listener: (VisualAnnotationItem) -> Unit) {
        onAnnotationClick = listener
    }

    fun getSelectedAnnotationId(): String? = selectedId

    /**
     * Selects [id] (unknown ids are ignored). With [scroll] the view zooms so the box is centred.
     */
    @Suppress("UNUSED_PARAMETER")
    fun selectAnnotation(id: String, animated: Boolean, scroll: Boolean) {
        val item = annotations.firstOrNull { it.id == id } ?: return
        selectedId = id
        if (scroll) {
            val box = screenRect(item)
            if (!box.isEmpty && width > 0 && height > 0) {
                resetZoom()
                val fitted = screenRect(item)
                val scale = minOf(width / (fitted.width() * 2f), height / (fitted.height() * 2f), MAX_SCALE).coerceAtLeast(1f)
                zoomTo(scale, fitted.centerX(), fitted.centerY())
            }
        }
        invalidate()
    }

    override fun onSingleTap(x: Float, y: Float): Boolean {
        val hit = annotations.lastOrNull { screenRect(it).contains(x, y) } ?: return super.onSingleTap(x, y)
        selectedId = hit.id
        invalidate()
        onAnnotationClick?.invoke(hit)
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (item in annotations) {
            val rect = screenRect(item)
            if (rect.isEmpty) continue
            if (item.id == selectedId) canvas.drawRect(rect, fillPaint)
            canvas.drawRect(rect, strokePaint)
        }
    }

    /** The box of [item] in view coordinates, following the current zoom. */
    private fun screenRect(item: VisualAnnotationItem): RectF {
        val d = drawable ?: return RectF()
        val box = item.boundingBox
        val fractions = maxOf(box.xMin, box.yMin, box.xMax, box.yMax) <= 1f
        val sx = if (fractions) d.intrinsicWidth.toFloat() else 1f
        val sy = if (fractions) d.intrinsicHeight.toFloat() else 1f
        val rect = RectF(box.xMin * sx, box.yMin * sy, box.xMax * sx, box.yMax * sy)
        drawMatrix.mapRect(rect)
        return rect
    }
}
