/*
 * Declares the typed handle for the fullscreen visual annotation layout: nine final view fields,
 * one per view the layout names by id, each filled once through the constructor. Every static
 * inflate and bind overload funnels into ViewDataBinding's inflateInternal or bind with
 * R.layout.activity_visual_annotation_fullscreen, so the concrete binding returned is resolved by
 * the data binding library from that layout id. Overloads that take no component argument
 * substitute DataBindingUtil.getDefaultComponent().
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jalvofen.panda.R;
import com.jalvofen.panda.app.util.TeXViewV4;
import com.jalvofen.panda.ui.detail.v9.media.VisualAnnotationPhotoView;
import com.jalvofen.panda.ui.detail.v9.media.VisualAnnotationWebClipLayout;

public abstract class ActivityVisualAnnotationFullscreenBinding extends ViewDataBinding {
  @NonNull
  public final VisualAnnotationWebClipLayout annotationWebContainer;

  @NonNull
  public final TeXViewV4 annotationWebView;

  @NonNull
  public final AppCompatImageView btnClose;

  @NonNull
  public final FrameLayout dragArea;

  @NonNull
  public final View dragIndicator;

  @NonNull
  public final VisualAnnotationPhotoView photoView;

  /**
   * Root of the layout; the concrete subclass fills it from slot 0 of the array that mapBindings
   * builds, while the other fields come from slots 1 to 8.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final ConstraintLayout topBar;

  /**
   * _localFieldCount is the number of observable fields the binding tracks, and the concrete
   * subclass passes 0. Each view argument is stored as given, so callers must pass views already
   * found in the inflated tree.
   */
  public ActivityVisualAnnotationFullscreenBinding(Object _bindingComponent, View _root,
      int _localFieldCount, VisualAnnotationWebClipLayout annotationWebContainer,
      TeXViewV4 annotationWebView, AppCompatImageView btnClose, FrameLayout dragArea,
      View dragIndicator, VisualAnnotationPhotoView photoView, ConstraintLayout rootLayout,
      AppCompatTextView titleText, ConstraintLayout topBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.annotationWebContainer = annotationWebContainer;
    this.annotationWebView = annotationWebView;
    this.btnClose = btnClose;
    this.dragArea = dragArea;
    this.dragIndicator = dragIndicator;
    this.photoView = photoView;
    this.rootLayout = rootLayout;
    this.titleText = titleText;
    this.topBar = topBar;
  }

  @NonNull
  public static ActivityVisualAnnotationFullscreenBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the root gets no layout params from a parent, and any
    // layout_ attributes on the root are ignored.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityVisualAnnotationFullscreenBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityVisualAnnotationFullscreenBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // inflateInternal inflates the layout through DataBindingUtil and casts the result to this
    // type; when attachToRoot is true and root is non-null, the inflated tree is added to root.
    return ViewDataBinding.<ActivityVisualAnnotationFullscreenBinding>inflateInternal(inflater, R.layout.activity_visual_annotation_fullscreen, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityVisualAnnotationFullscreenBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityVisualAnnotationFullscreenBinding>inflateInternal(inflater, R.layout.activity_visual_annotation_fullscreen, null, false, component);
  }

  /**
   * Wraps a view that was already inflated from this layout, instead of inflating a new tree.
   */
  public static ActivityVisualAnnotationFullscreenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityVisualAnnotationFullscreenBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on the library resolving R.layout.activity_visual_annotation_fullscreen to a
    // subclass of this type.
    return (ActivityVisualAnnotationFullscreenBinding)bind(component, view, R.layout.activity_visual_annotation_fullscreen);
  }
}
