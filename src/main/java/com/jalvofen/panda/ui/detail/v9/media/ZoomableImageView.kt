/*
 * Shows a drawable through a matrix built from two parts. baseMatrix fits the image centred in the
 * view, and userMatrix holds zoom and pan. applyMatrix multiplies the two into drawMatrix, clamps
 * the pan and hands the result to the ImageView. The gesture handlers only change userMatrix and
 * then call applyMatrix, and subclasses read drawMatrix to place overlays over the same image
 * pixels. A new drawable resets the zoom, while a size change only refits the base.
 */
package com.jalvofen.panda.ui.detail.v9.media

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.abs

/**
 * Image fitted to the view, with pinch zoom (1x–[MAX_SCALE]), pan while zoomed and double-tap
 * to toggle [DOUBLE_TAP_SCALE]. While zoomed it keeps horizontal drags, so a pager only pages
 * once the image edge is reached.
 */
open class ZoomableImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /** Fit-center matrix times the user's zoom and pan. */
    protected val drawMatrix = Matrix()
    private val baseMatrix = Matrix()
    private val userMatrix = Matrix()
    private val bounds = RectF()
    /**
     * Set by onScroll when a mostly horizontal drag no longer moves the image, and cleared at each
     * new touch.
     */
    private var atHorizontalEdge = false

    /**
     * This is the zoom relative to the fitted image, so 1 means fitted. X stands for both axes
     * because every scale here is uniform.
     */
    val currentScale: Float
        get() = FloatArray(9).also { userMatrix.getValues(it) }[Matrix.MSCALE_X]

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Clamps the new absolute scale, then turns it into a relative factor. For example, a
            // current scale of 3.5 times a pinch factor of 1.5 gives 5.25, which is clamped to 4,
            // so the factor is about 1.14.
            val target = (currentScale * detector.scaleFactor).coerceIn(1f, MAX_SCALE)
            val factor = target / currentScale
            userMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
            applyMatrix()
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            // Returning false while fitted leaves the drag unhandled here.
            if (currentScale <= 1f) return false
            val leftBefore = displayRect().left
            userMatrix.postTranslate(-dx, -dy)
            applyMatrix()
            // applyMatrix pushes an overscrolled image back, so a left edge that moved less than
            // half a pixel means the image is pinned horizontally and the pager may take over.
            atHorizontalEdge = abs(dx) > abs(dy) && abs(displayRect().left - leftBefore) < 0.5f
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            zoomTo(if (currentScale > 1f) 1f else DOUBLE_TAP_SCALE, e.x, e.y)
            return true
        }

        // The confirmed variant waits until a double tap is ruled out, so a double tap never also
        // counts as a single tap.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean = onSingleTap(e.x, e.y)
    })

    init {
        // Without MATRIX, the ImageView would ignore imageMatrix and apply its own scaling.
        scaleType = ScaleType.MATRIX
    }

    /** A confirmed single tap at view position ([x], [y]); clicks the view by default. */
    protected open fun onSingleTap(x: Float, y: Float): Boolean = performClick()

    fun zoomTo(scale: Float, focusX: Float, focusY: Float) {
        // Takes an absolute target scale. For example, going from 2.5 back to 1 gives a factor of
        // 0.4.
        val factor = scale.coerceIn(1f, MAX_SCALE) / currentScale
        userMatrix.postScale(factor, factor, focusX, focusY)
        applyMatrix()
    }

    fun resetZoom() {
        userMatrix.reset()
        applyMatrix()
    }

    override fun setImageDrawable(drawable: android.graphics.drawable.Drawable?) {
        super.setImageDrawable(drawable)
        userMatrix.reset()
        updateBaseMatrix()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateBaseMatrix()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Each gesture starts undecided about the edge, so a previous drag's result cannot release
        // the pager.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) atHorizontalEdge = false
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        // Zoomed: the pager must not steal the pan until a horizontal drag hits the image edge.
        parent?.requestDisallowInterceptTouchEvent((currentScale > 1f && !atHorizontalEdge) || event.pointerCount > 1)
        // Always consuming keeps the whole gesture, up to the lift, coming to this view and its
        // detectors.
        return true
    }

    /** The image's rectangle on screen after fitting and zooming (empty without a drawable). */
    fun displayRect(): RectF {
        val d = drawable ?: return RectF()
        // bounds is reused scratch space; a copy is returned so callers can change the result.
        bounds.set(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        drawMatrix.mapRect(bounds)
        return RectF(bounds)
    }

    private fun updateBaseMatrix() {
        val d = drawable ?: return
        // Waits until the view is laid out and the drawable has a real size; drawables with no
        // intrinsic size report -1.
        if (width == 0 || height == 0 || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return
        baseMatrix.setRectToRect(
            RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            Matrix.ScaleToFit.CENTER
        )
        applyMatrix()
    }

    /** Keeps the zoomed image covering the view (or centred when smaller), then draws. */
    protected open fun applyMatrix() {
        drawMatrix.set(baseMatrix)
        // User transforms are applied after the fit, in view coordinates, so gesture focus points
        // can be used directly.
        drawMatrix.postConcat(userMatrix)
        val rect = displayRect()
        val dx = when {
            // A narrower image is centred. For example, in a 1080 px view, an 800 px image at left
            // 100 gets dx 40. A wider one has any gap at either side closed.
            rect.width() <= width -> (width - rect.width()) / 2f - rect.left
            rect.left > 0 -> -rect.left
            rect.right < width -> width - rect.right
            else -> 0f
        }
        val dy = when {
            rect.height() <= height -> (height - rect.height()) / 2f - rect.top
            rect.top > 0 -> -rect.top
            rect.bottom < height -> height - rect.bottom
            else -> 0f
        }
        if (dx != 0f || dy != 0f) {
            // The correction is also written into userMatrix, so the next gesture starts from the
            // clamped position.
            userMatrix.postTranslate(dx, dy)
            drawMatrix.postTranslate(dx, dy)
        }
        imageMatrix = drawMatrix
        invalidate()
    }

    companion object {
        const val MAX_SCALE = 4f
        const val DOUBLE_TAP_SCALE = 2.5f
    }
}
