/*
 * Declares final typed handles for the view_annotation_entry layout, along with the static entry
 * points that create or attach a binding for it. Every bind and inflate overload ends in
 * ViewDataBinding's bind or inflateInternal with that layout id. When the caller passes no
 * component, DataBindingUtil's default component is used, and the result is cast to this type. The
 * concrete subclass fills the fields once through the constructor, so they all point into the same
 * inflated tree.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.detail.v9.AnnotationCircleLoaderView;

public abstract class ViewAnnotationEntryBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout annotationEntryRoot;

  @NonNull
  public final LinearLayout failedContainer;

  @NonNull
  public final LinearLayout failureInfoContainer;

  @NonNull
  public final AppCompatTextView failureText;

  @NonNull
  public final AnnotationCircleLoaderView loadingView;

  @NonNull
  public final LinearLayout mainContainer;

  @NonNull
  public final FrameLayout retryButton;

  @NonNull
  public final AppCompatTextView titleText;

  /**
   * Each view argument is stored as given. The parameters follow the alphabetical order of the
   * field names, not the order the views have in the layout, so the subclass must pass them in
   * exactly this order.
   */
  public ViewAnnotationEntryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout annotationEntryRoot, LinearLayout failedContainer,
      LinearLayout failureInfoContainer, AppCompatTextView failureText,
      AnnotationCircleLoaderView loadingView, LinearLayout mainContainer,
      FrameLayout retryButton, AppCompatTextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.annotationEntryRoot = annotationEntryRoot;
    this.failedContainer = failedContainer;
    this.failureInfoContainer = failureInfoContainer;
    this.failureText = failureText;
    this.loadingView = loadingView;
    this.mainContainer = mainContainer;
    this.retryButton = retryButton;
    this.titleText = titleText;
  }

  public static ViewAnnotationEntryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewAnnotationEntryBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The deprecated overloads let the caller supply a component. The cast expects the binding
    // mapper to return this class's implementation for view_annotation_entry.
    return (ViewAnnotationEntryBinding)bind(component, view, R.layout.view_annotation_entry);
  }

  @NonNull
  public static ViewAnnotationEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ViewAnnotationEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewAnnotationEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ViewAnnotationEntryBinding)inflateInternal(inflater, R.layout.view_annotation_entry, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ViewAnnotationEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attachToRoot false, the inflated tree has no parent. The caller must
    // add getRoot() to a container itself.
    return (ViewAnnotationEntryBinding)inflateInternal(inflater, R.layout.view_annotation_entry, null, false, component);
  }
}
