// Stand-in for uCrop's (com.yalantis.ucrop) GestureCropImageView: rotates the loaded image and crops it for real with
// android.graphics to the overlay's crop frame. Pinch-zoom and rotate gestures are not rebuilt (their switches are kept).
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;

import com.yalantis.ucrop.callback.BitmapCropCallback;

import java.io.IOException;
import java.io.OutputStream;

public class GestureCropImageView extends TransformImageView {

    private boolean scaleEnabled = true;
    private boolean rotateEnabled = true;
    OverlayView overlay;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public boolean isRotateEnabled() {
        return rotateEnabled;
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        this.rotateEnabled = rotateEnabled;
    }

    /** Frees the crop frame from any fixed aspect ratio; this frame never has one, so there is nothing to undo. */
    public void resetTargetAspectRatio() {
    }

    /** Turns the image by {@code degrees}; the crop frame then covers the whole turned image. */
    public void rotateImage(float degrees) {
        if (bitmap == null) return;
        currentAngle = ((currentAngle + degrees) % 360 + 360) % 360;
        setBitmap(rotated(bitmap, degrees));
        if (overlay != null) overlay.setCropViewRect(imageRect);
        if (transformImageListener != null) transformImageListener.onRotate(currentAngle);
    }

    /** The crop frame mapped into bitmap pixels, clamped to the bitmap. */
    Rect cropRectInBitmap() {
        if (bitmap == null || overlay == null || overlay.getCropViewRect().isEmpty()) return null;
        Matrix inverse = new Matrix();
        drawMatrix.invert(inverse);
        RectF rect = new RectF(overlay.getCropViewRect());
        inverse.mapRect(rect);
        Rect out = new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
        return out.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) && !out.isEmpty() ? out : null;
    }

    /** Crops the image to the frame and saves it to the output Uri; the callback hears back on the main thread. */
    public void cropAndSaveImage(Bitmap.CompressFormat format, int quality, BitmapCropCallback callback) {
        Rect crop = cropRectInBitmap();
        Uri output = outputUri;
        try {
            if (crop == null) throw new IllegalStateException("No image or empty crop frame");
            if (output == null) throw new IllegalStateException("No output Uri");
            Bitmap cropped = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
            try (OutputStream out = openOutput(output)) {
                cropped.compress(format, quality, out);
            }
            int width = cropped.getWidth();
            int height = cropped.getHeight();
            if (cropped != bitmap) cropped.recycle();
            mainHandler.post(() -> callback.onBitmapCropped(output, Math.round(crop.left * sampleFactor),
                    Math.round(crop.top * sampleFactor), width, height));
        } catch (IOException | RuntimeException e) {
            mainHandler.post(() -> callback.onCropFailure(e));
        }
    }
}
