// Stand-in for the uCrop fork's (com.yalantis.ucrop) UCropView: the image, the crop frame over it and a guide text in
// the frame. Crop rectangles "in image" are in source-image pixels of the image as currently turned.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UCropView extends FrameLayout {

    public interface OnCropChangeListener {
        void onCropChange(RectF cropRect);
    }

    /** A saved crop: the image's turn, the frame in image pixels, and whether the guide text was hidden. */
    public static class CropState {
        private final float angle;
        private final RectF cropRectInImage;
        private final boolean guideTextHidden;

        CropState(float angle, RectF cropRectInImage, boolean guideTextHidden) {
            this.angle = angle;
            this.cropRectInImage = cropRectInImage;
            this.guideTextHidden = guideTextHidden;
        }

        public boolean isGuideTextHidden() {
            return guideTextHidden;
        }
    }

    private final GestureCropImageView cropImageView;
    private final OverlayView overlayView;
    private final TextView guideView;
    private String guideText = "";
    private String shortGuideText = "";
    private int guideMaxLines = Integer.MAX_VALUE;
    private boolean hideGuideOnTouch;
    private boolean guideVisible;
    private boolean guideTextHidden;
    /** An exact frame asked for before the image was laid out. */
    private RectF pendingCropRect;
    private OnCropChangeListener onCropChangeListener;

    public UCropView(Context context) {
        this(context, null);
    }

    public UCropView(Context context, AttributeSet attrs) {
        // The attribute set reaches only the FrameLayout here; uCrop's UCropView also reads its
        // styled attributes into the overlay and the crop image view.
        super(context, attrs);
        cropImageView = new GestureCropImageView(context);
        overlayView = new OverlayView(context);
        guideView = new TextView(context);
        guideView.setTextColor(Color.WHITE);
        guideView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        guideView.setGravity(Gravity.CENTER);
        guideView.setVisibility(GONE);
        addView(cropImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(overlayView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(guideView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cropImageView.overlay = overlayView;
        cropImageView.onImageBoundsChanged = () -> {
            overlayView.setBounds(cropImageView.imageRect);
            overlayView.setCropViewRect(cropImageView.imageRect);
            if (pendingCropRect != null) {
                RectF rect = pendingCropRect;
                pendingCropRect = null;
                setExactCropRect(rect);
            }
            updateTextViewPosition();
        };
        overlayView.onTouchStart = () -> {
            if (hideGuideOnTouch) setGuideTextVisible(false);
        };
        // A frame moved by the user only repositions the guide and reaches the listener as a copy;
        // uCrop's UCropView also hands the new frame to the crop image view, which fits the image
        // to it.
        overlayView.onUserChange = () -> {
            updateTextViewPosition();
            if (onCropChangeListener != null) onCropChangeListener.onCropChange(new RectF(overlayView.getCropViewRect()));
        };
    }

    public GestureCropImageView getCropImageView() {
        return cropImageView;
    }

    public OverlayView getOverlayView() {
        return overlayView;
    }

    public void setOnCropChangeListener(OnCropChangeListener listener) {
        onCropChangeListener = listener;
    }

    public void rotateImage(float degrees) {
        cropImageView.rotateImage(degrees);
        updateTextViewPosition();
    }

    /** Moves the frame to {@code rectInImage} (source-image pixels), clipped to the image. */
    public void setExactCropRect(RectF rectInImage) {
        if (cropImageView.bitmap == null || cropImageView.imageRect.isEmpty()) {
            pendingCropRect = new RectF(rectInImage);
            return;
        }
        float f = cropImageView.sampleFactor;
        RectF rect = new RectF(rectInImage.left / f, rectInImage.top / f, rectInImage.right / f, rectInImage.bottom / f);
        cropImageView.drawMatrix.mapRect(rect);
        overlayView.setCropViewRect(rect);
        updateTextViewPosition();
    }

    /** The frame in source-image pixels, or null with no image shown. */
    public RectF getCropRectInImage() {
        if (cropImageView.bitmap == null || overlayView.getCropViewRect().isEmpty()) return null;
        Matrix inverse = new Matrix();
        cropImageView.drawMatrix.invert(inverse);
        RectF rect = new RectF(overlayView.getCropViewRect());
        inverse.mapRect(rect);
        float f = cropImageView.sampleFactor;
        return new RectF(rect.left * f, rect.top * f, rect.right * f, rect.bottom * f);
    }

    public CropState saveCropState() {
        RectF rect = getCropRectInImage();
        return rect == null ? null : new CropState(cropImageView.currentAngle, rect, guideTextHidden);
    }

    public void restoreCropState(CropState state) {
        float turn = state.angle - cropImageView.currentAngle;
        if (turn != 0) cropImageView.rotateImage(turn);
        setExactCropRect(state.cropRectInImage);
        if (state.guideTextHidden) setGuideTextVisible(false);
    }

    /** Shows the frame's guide: {@code text}, or {@code shortText} where that does not fit. */
    public void setGuideText(String text, String shortText, boolean hideOnTouch) {
        setGuideText(text, shortText, Integer.MAX_VALUE, hideOnTouch);
    }

    public void setGuideText(String text, String shortText, int maxLines, boolean hideOnTouch) {
        guideText = text == null ? "" : text;
        shortGuideText = shortText == null ? guideText : shortText;
        guideMaxLines = maxLines;
        hideGuideOnTouch = hideOnTouch;
        guideView.setMaxLines(maxLines);
        guideTextHidden = false;
        applyGuide();
    }

    public void setGuideTextVisible(boolean visible) {
        guideVisible = visible;
        guideTextHidden = !visible;
        applyGuide();
    }

    private void applyGuide() {
        guideView.setVisibility(guideVisible && !guideText.isEmpty() ? VISIBLE : GONE);
        updateTextViewPosition();
    }

    public boolean isGuideTextHidden() {
        return guideTextHidden;
    }

    /** Places the guide centred just inside the top of the frame. */
    public void updateTextViewPosition() {
        RectF frame = overlayView.getCropViewRect();
        if (frame.isEmpty()) return;
        float margin = 12 * getResources().getDisplayMetrics().density;
        int available = (int) Math.max(0, frame.width() - 2 * margin);
        boolean fits = guideView.getPaint().measureText(guideText) <= (long) available * Math.max(1, Math.min(guideMaxLines, 100));
        guideView.setText(fits ? guideText : shortGuideText);
        guideView.setMaxWidth(available);
        guideView.measure(MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        guideView.setTranslationX(frame.centerX() - guideView.getMeasuredWidth() / 2f);
        guideView.setTranslationY(frame.top + margin);
    }
}
