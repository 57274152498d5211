// Stand-in for uCrop's (com.yalantis.ucrop) TransformImageView: loads an image from a Uri for real (downsampled to
// maxBitmapSize, turned upright by its EXIF orientation) and shows it fitted and centred in the view.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.exifinterface.media.ExifInterface;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TransformImageView extends AppCompatImageView {

    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected TransformImageListener transformImageListener;
    protected Bitmap bitmap;
    /** Source-image pixels per bitmap pixel (the decode sample size). */
    protected float sampleFactor = 1f;
    protected float currentAngle;
    protected Uri outputUri;
    protected final Matrix drawMatrix = new Matrix();
    /** The bitmap's bounds in view coordinates. */
    protected final RectF imageRect = new RectF();
    Runnable onImageBoundsChanged;
    /**
     * The default is a fixed 2048, where uCrop works out the limit from the screen size when none
     * is set.
     */
    private int maxBitmapSize = 2048;

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        this.transformImageListener = listener;
    }

    public int getMaxBitmapSize() {
        return maxBitmapSize;
    }

    public void setMaxBitmapSize(int maxBitmapSize) {
        this.maxBitmapSize = maxBitmapSize;
    }

    /** Loads {@code imageUri}; the listener hears onLoadComplete or onLoadFailure from the main thread. */
    public void setImageUri(Uri imageUri, Uri outputUri) throws Exception {
        this.outputUri = outputUri;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = open(imageUri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) throw new IOException("Cannot decode " + imageUri);
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > maxBitmapSize) sample *= 2;
            BitmapFactory.Options decode = new BitmapFactory.Options();
            decode.inSampleSize = sample;
            Bitmap decoded;
            try (InputStream in = open(imageUri)) {
                decoded = BitmapFactory.decodeStream(in, null, decode);
            }
            if (decoded == null) throw new IOException("Cannot decode " + imageUri);
            int degrees;
            try (InputStream in = open(imageUri)) {
                degrees = new ExifInterface(in).getRotationDegrees();
            }
            sampleFactor = (float) Math.max(options.outWidth, options.outHeight) / Math.max(decoded.getWidth(), decoded.getHeight());
            currentAngle = 0;
            setBitmap(degrees == 0 ? decoded : rotated(decoded, degrees));
            mainHandler.post(() -> {
                if (transformImageListener != null) transformImageListener.onLoadComplete();
            });
        } catch (IOException | RuntimeException e) {
            mainHandler.post(() -> {
                if (transformImageListener != null) transformImageListener.onLoadFailure(e);
            });
        }
    }

    protected InputStream open(Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) return new FileInputStream(uri.getPath());
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("Cannot open " + uri);
        return in;
    }

    protected OutputStream openOutput(Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) return new FileOutputStream(uri.getPath());
        OutputStream out = getContext().getContentResolver().openOutputStream(uri);
        if (out == null) throw new IOException("Cannot open " + uri);
        return out;
    }

    protected static Bitmap rotated(Bitmap source, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    protected void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Scales the bitmap to fit the view (less padding) and centres it. */
    private void fit() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
        drawMatrix.setScale(scale, scale);
        drawMatrix.postTranslate(getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f,
                getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f);
        setImageMatrix(drawMatrix);
        imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawMatrix.mapRect(imageRect);
        if (transformImageListener != null) transformImageListener.onScale(scale);
        if (onImageBoundsChanged != null) onImageBoundsChanged.run();
    }
}
