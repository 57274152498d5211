/*
 * Declares typed handles for the views of the activity_ocr layout on top of the data-binding base
 * class. Every inflate overload ends in ViewDataBinding.inflateInternal with
 * R.layout.activity_ocr, and bind works the same way on an existing view. The overloads without a
 * component argument fill in DataBindingUtil's default component. A concrete subclass supplies the
 * views through the constructor, so each field is set once and never reassigned.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.view.CustomProgressBar;
import com.jalvofen.panda.ui.view.MultiPhotoOcrUCropView;
import com.jalvofen.panda.ui.view.OcrUCropView;
import com.jalvofen.panda.ui.view.TypewriterTextView;

/**
 * Data-binding wrapper for {@code activity_ocr.xml}. Exposes the back button,
 * multi-photo crop view, result card and scan view as typed fields.
 */
public abstract class ActivityOcrBinding extends ViewDataBinding {
  @NonNull
  public final TextView back;

  @NonNull
  public final AppCompatImageView bgView;

  @NonNull
  public final TextView btnSnapAnother;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final AppCompatImageView cropView;

  @NonNull
  public final Group groupOldOcr;

  @NonNull
  public final AppCompatImageView iv1;

  @NonNull
  public final AppCompatImageView iv2;

  @NonNull
  public final ConstraintLayout lyTulin;

  @NonNull
  public final View masked;

  @NonNull
  public final MultiPhotoOcrUCropView multiPhotoOcrCropView;

  @NonNull
  public final OcrUCropView ocrCropView;

  @NonNull
  public final CustomProgressBar pbProgress;

  @NonNull
  public final AppCompatImageView scanView;

  @NonNull
  public final TypewriterTextView tvResult;

  @NonNull
  public final View viewTopStatus;

  /**
   * _localFieldCount goes straight to the base class; the remaining arguments arrive in field
   * order and are stored unchanged, so a subclass that passes two views of the same type in the
   * wrong order compiles but swaps them.
   */
  public ActivityOcrBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView back, AppCompatImageView bgView, TextView btnSnapAnother, CardView cardView,
      AppCompatImageView cropView, Group groupOldOcr, AppCompatImageView iv1, AppCompatImageView iv2,
      ConstraintLayout lyTulin, View masked, MultiPhotoOcrUCropView multiPhotoOcrCropView,
      OcrUCropView ocrCropView, CustomProgressBar pbProgress, AppCompatImageView scanView, TypewriterTextView tvResult,
      View viewTopStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.bgView = bgView;
    this.btnSnapAnother = btnSnapAnother;
    this.cardView = cardView;
    this.cropView = cropView;
    this.groupOldOcr = groupOldOcr;
    this.iv1 = iv1;
    this.iv2 = iv2;
    this.lyTulin = lyTulin;
    this.masked = masked;
    this.multiPhotoOcrCropView = multiPhotoOcrCropView;
    this.ocrCropView = ocrCropView;
    this.pbProgress = pbProgress;
    this.scanView = scanView;
    this.tvResult = tvResult;
    this.viewTopStatus = viewTopStatus;
  }

  @NonNull
  public static ActivityOcrBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the two-argument form with the default component, giving a tree with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityOcrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The component lets a caller supply binding adapters; here DataBindingUtil's process-wide
    // default is used.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityOcrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated tree is added to root; either way the returned binding
    // holds the layout's own views.
    return ViewDataBinding.<ActivityOcrBinding>inflateInternal(inflater, R.layout.activity_ocr, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityOcrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with no parent and no attaching, so the root view gets no
    // layout params from a container.
    return ViewDataBinding.<ActivityOcrBinding>inflateInternal(inflater, R.layout.activity_ocr, null, false, component);
  }

  public static ActivityOcrBinding bind(@NonNull View view) {
    // Uses the default component, as the inflate overloads do.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityOcrBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of an activity_ocr tree; the base bind chooses the binding
    // class from the layout id passed here.
    return (ActivityOcrBinding)bind(component, view, R.layout.activity_ocr);
  }
}
