/*
 * Declares the typed view fields for the scan screen's data-binding layout and the static entry
 * points that create or attach it. The class is abstract: the library's inflateInternal and bind
 * calls return a concrete subclass that supplies each view from the layout, and this class only
 * stores them. Each inflate and bind overload ends in one of those two library calls with
 * R.layout.fragment_scan. When the caller gives no binding component, the default one is passed.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.hjq.shape.layout.ShapeFrameLayout;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.view.GridOverlayView;
import com.jalvofen.panda.ui.view.SelectView;

public abstract class FragmentScanBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout btnCalculator;

  @NonNull
  public final ImageView btnPhoto;

  @NonNull
  public final AppCompatImageView btnQ;

  @NonNull
  public final AppCompatImageView btnS;

  @NonNull
  public final AppCompatImageButton btnSave;

  @NonNull
  public final AppCompatImageButton btnSaveLoading;

  @NonNull
  public final GridOverlayView gridOverlayView;

  @NonNull
  public final AppCompatImageView icBottomRight;

  @NonNull
  public final ImageView ivCar;

  @NonNull
  public final AppCompatImageView ivPhotoFocus;

  @NonNull
  public final ShapeLinearLayout layoutModeSwitch;

  @NonNull
  public final FrameLayout layoutVip;

  @NonNull
  public final LinearLayout lyBottomButton;

  @NonNull
  public final LinearLayout lyGwc;

  @NonNull
  public final SelectView maskedNewSelectView;

  /**
   * A ConstraintLayout Group draws nothing itself. It applies its visibility and elevation to the
   * views it references, so this one field switches several views together.
   */
  @NonNull
  public final Group ocrTensorFlow;

  /**
   * The CameraX view that shows the camera preview.
   */
  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final AppCompatImageButton solveCalculator;

  @NonNull
  public final AppCompatImageButton solveChat;

  @NonNull
  public final ShapeFrameLayout solveClose;

  @NonNull
  public final AppCompatImageButton solveHistory;

  @NonNull
  public final LinearLayout solveToolbar;

  @NonNull
  public final TextView tvBottomRight;

  @NonNull
  public final TextView tvCoinsGpt3;

  @NonNull
  public final TextView tvGwcCount;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final ShapeTextView tvModeMultiple;

  @NonNull
  public final ShapeTextView tvModeSingle;

  @NonNull
  public final AppCompatTextView tvPhotoHint;

  @NonNull
  public final ShapeTextView tvVip;

  @NonNull
  public final LinearLayout viewPhotos;

  /**
   * Each argument is stored unchanged in the field of the same name. Callers must keep this exact
   * order: many parameters share a type, so a swap would still compile but bind the wrong view.
   * _localFieldCount is the number of observable fields the parent should track.
   */
  public FragmentScanBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout btnCalculator, ImageView btnPhoto, AppCompatImageView btnQ,
      AppCompatImageView btnS, AppCompatImageButton btnSave, AppCompatImageButton btnSaveLoading,
      GridOverlayView gridOverlayView, AppCompatImageView icBottomRight, ImageView ivCar,
      AppCompatImageView ivPhotoFocus, ShapeLinearLayout layoutModeSwitch, FrameLayout layoutVip,
      LinearLayout lyBottomButton, LinearLayout lyGwc, SelectView maskedNewSelectView,
      Group ocrTensorFlow, PreviewView previewView, AppCompatImageButton solveCalculator,
      AppCompatImageButton solveChat, ShapeFrameLayout solveClose,
      AppCompatImageButton solveHistory, LinearLayout solveToolbar, TextView tvBottomRight,
      TextView tvCoinsGpt3, TextView tvGwcCount, TextView tvLogin, ShapeTextView tvModeMultiple,
      ShapeTextView tvModeSingle, AppCompatTextView tvPhotoHint, ShapeTextView tvVip,
      LinearLayout viewPhotos) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCalculator = btnCalculator;
    this.btnPhoto = btnPhoto;
    this.btnQ = btnQ;
    this.btnS = btnS;
    this.btnSave = btnSave;
    this.btnSaveLoading = btnSaveLoading;
    this.gridOverlayView = gridOverlayView;
    this.icBottomRight = icBottomRight;
    this.ivCar = ivCar;
    this.ivPhotoFocus = ivPhotoFocus;
    this.layoutModeSwitch = layoutModeSwitch;
    this.layoutVip = layoutVip;
    this.lyBottomButton = lyBottomButton;
    this.lyGwc = lyGwc;
    this.maskedNewSelectView = maskedNewSelectView;
    this.ocrTensorFlow = ocrTensorFlow;
    this.previewView = previewView;
    this.solveCalculator = solveCalculator;
    this.solveChat = solveChat;
    this.solveClose = solveClose;
    this.solveHistory = solveHistory;
    this.solveToolbar = solveToolbar;
    this.tvBottomRight = tvBottomRight;
    this.tvCoinsGpt3 = tvCoinsGpt3;
    this.tvGwcCount = tvGwcCount;
    this.tvLogin = tvLogin;
    this.tvModeMultiple = tvModeMultiple;
    this.tvModeSingle = tvModeSingle;
    this.tvPhotoHint = tvPhotoHint;
    this.tvVip = tvVip;
    this.viewPhotos = viewPhotos;
  }

  @NonNull
  public static FragmentScanBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the three-argument call, but with the default component filled in.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and builds the binding through the library's mapper.
    // When attachToRoot is true, the new view is added to root.
    return ViewDataBinding.<FragmentScanBinding>inflateInternal(inflater, R.layout.fragment_scan, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false for attach, so the caller must add the returned root view to
    // a parent.
    return ViewDataBinding.<FragmentScanBinding>inflateInternal(inflater, R.layout.fragment_scan, null, false, component);
  }

  public static FragmentScanBinding bind(@NonNull View view) {
    // Only for a view tree that was inflated from fragment_scan, because bind resolves the binding
    // by that layout id.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentScanBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast depends on the library returning the binding class registered for
    // R.layout.fragment_scan. The layout id argument is what selects that class.
    return (FragmentScanBinding)bind(component, view, R.layout.fragment_scan);
  }
}
