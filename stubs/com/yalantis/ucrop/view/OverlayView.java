// Stand-in for uCrop's (com.yalantis.ucrop) OverlayView: draws the crop frame over the image, dims what lies outside
// it, and in freestyle mode lets a finger drag the frame's corners (and, if enabled, the whole frame).
package com.yalantis.ucrop.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class OverlayView extends View {

    public static final int FREESTYLE_CROP_MODE_DISABLE = 0;
    public static final int FREESTYLE_CROP_MODE_ENABLE = 1;

    public interface CropRectMoveListener {
        void onCropRectMovingStart();

        void onCropRectMoving(RectF cropRect);

        void onCropRectMovingEnd();
    }

    private final RectF cropViewRect = new RectF();
    /** The image's bounds in view coordinates: the frame stays inside them. */
    private final RectF bounds = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchSlop;
    private final float minSize;
    private int dimmedColor = 0x8c000000;
    private boolean showCropGrid = true;
    private int freestyleCropMode = FREESTYLE_CROP_MODE_DISABLE;
    private boolean centerDragEnabled;
    private CropRectMoveListener cropRectMoveListener;
    Runnable onUserChange;
    Runnable onTouchStart;
    /** -1 none, 0..3 corner (top-left, top-right, bottom-right, bottom-left), 4 whole frame. */
    private int dragging = -1;
    private float lastX;
    private float lastY;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        minSize = 48 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * density);
    }

    public int getFreestyleCropMode() {
        return freestyleCropMode;
    }

    public void setFreestyleCropMode(int mode) {
        freestyleCropMode = mode;
    }

    public boolean isCenterDragEnabled() {
        return centerDragEnabled;
    }

    public void setCenterDragEnabled(boolean enabled) {
        centerDragEnabled = enabled;
    }

    public void setShowCropGrid(boolean show) {
        showCropGrid = show;
        invalidate();
    }

    public void setDimmedColor(int color) {
        dimmedColor = color;
        invalidate();
    }

    public CropRectMoveListener getCropRectMoveListener() {
        return cropRectMoveListener;
    }

    public void setCropRectMoveListener(CropRectMoveListener listener) {
        cropRectMoveListener = listener;
    }

    public RectF getCropViewRect() {
        return cropViewRect;
    }

    void setBounds(RectF imageBounds) {
        bounds.set(imageBounds);
    }

    /** Sets the frame, kept inside the image bounds. */
    void setCropViewRect(RectF rect) {
        cropViewRect.set(rect);
        if (!bounds.isEmpty() && !cropViewRect.intersect(bounds)) cropViewRect.set(bounds);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropViewRect.isEmpty()) return;
        canvas.save();
        canvas.clipOutRect(cropViewRect);
        canvas.drawColor(dimmedColor);
        canvas.restore();
        canvas.drawRect(cropViewRect, framePaint);
        // The grid is fixed at two lines each way and drawn with the frame paint, where uCrop lets
        // the row count, column count and grid colour be set separately.
        if (showCropGrid) {
            for (int i = 1; i < 3; i++) {
                float x = cropViewRect.left + cropViewRect.width() * i / 3f;
                float y = cropViewRect.top + cropViewRect.height() * i / 3f;
                canvas.drawLine(x, cropViewRect.top, x, cropViewRect.bottom, framePaint);
                canvas.drawLine(cropViewRect.left, y, cropViewRect.right, y, framePaint);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (freestyleCropMode == FREESTYLE_CROP_MODE_DISABLE || cropViewRect.isEmpty()) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = corner(x, y);
                if (dragging < 0 && centerDragEnabled && cropViewRect.contains(x, y)) dragging = 4;
                if (dragging < 0) return false;
                lastX = x;
                lastY = y;
                if (onTouchStart != null) onTouchStart.run();
                if (cropRectMoveListener != null) cropRectMoveListener.onCropRectMovingStart();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging < 0) return false;
                drag(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                if (cropRectMoveListener != null) cropRectMoveListener.onCropRectMoving(cropViewRect);
                if (onUserChange != null) onUserChange.run();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging < 0) return false;
                dragging = -1;
                if (cropRectMoveListener != null) cropRectMoveListener.onCropRectMovingEnd();
                return true;
            default:
                return dragging >= 0;
        }
    }

    private int corner(float x, float y) {
        float[] xs = {cropViewRect.left, cropViewRect.right, cropViewRect.right, cropViewRect.left};
        float[] ys = {cropViewRect.top, cropViewRect.top, cropViewRect.bottom, cropViewRect.bottom};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - xs[i]) <= touchSlop && Math.abs(y - ys[i]) <= touchSlop) return i;
        }
        return -1;
    }

    /**
     * Keeps the frame inside the image bounds, whereas uCrop lets the frame move within the view
     * and then zooms the image to cover it.
     */
    private void drag(float dx, float dy) {
        RectF r = cropViewRect;
        if (dragging == 4) {
            dx = Math.max(bounds.left - r.left, Math.min(bounds.right - r.right, dx));
            dy = Math.max(bounds.top - r.top, Math.min(bounds.bottom - r.bottom, dy));
            r.offset(dx, dy);
            return;
        }
        if (dragging == 0 || dragging == 3) r.left = Math.max(bounds.left, Math.min(r.right - minSize, r.left + dx));
        if (dragging == 1 || dragging == 2) r.right = Math.min(bounds.right, Math.max(r.left + minSize, r.right + dx));
        if (dragging == 0 || dragging == 1) r.top = Math.max(bounds.top, Math.min(r.bottom - minSize, r.top + dy));
        if (dragging == 2 || dragging == 3) r.bottom = Math.min(bounds.bottom, Math.max(r.top + minSize, r.bottom + dy));
    }
}
