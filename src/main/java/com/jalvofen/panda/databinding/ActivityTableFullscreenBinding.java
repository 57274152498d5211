/*
 * Declares the typed view fields of the activity_table_fullscreen layout (three image buttons and
 * a WebView) on top of ViewDataBinding, plus the static ways to get an instance. Every inflate
 * overload ends in inflateInternal with that layout ID, and both bind overloads end in
 * ViewDataBinding.bind. The forms without a component supply DataBindingUtil's default component.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jalvofen.panda.R;

public abstract class ActivityTableFullscreenBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView btnClose;

  @NonNull
  public final AppCompatImageView btnMinimize;

  @NonNull
  public final AppCompatImageView btnRotate;

  @NonNull
  public final WebView tableWebView;

  public ActivityTableFullscreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView btnClose, AppCompatImageView btnMinimize, AppCompatImageView btnRotate,
      WebView tableWebView) {
    // The local field count goes to the base class, which sizes its observed-field tracking from
    // it.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClose = btnClose;
    this.btnMinimize = btnMinimize;
    this.btnRotate = btnRotate;
    this.tableWebView = tableWebView;
  }

  @NonNull
  public static ActivityTableFullscreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Defers to the component overload with no parent and no attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityTableFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTableFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The concrete subclass that comes back is chosen by the data binding library from the layout
    // ID.
    return ViewDataBinding.<ActivityTableFullscreenBinding>inflateInternal(inflater, R.layout.activity_table_fullscreen, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityTableFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityTableFullscreenBinding>inflateInternal(inflater, R.layout.activity_table_fullscreen, null, false, component);
  }

  public static ActivityTableFullscreenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTableFullscreenBinding bind(@NonNull View view, @Nullable Object component) {
    // The library's result is cast to this type, so the view must be the root of this layout.
    return (ActivityTableFullscreenBinding)bind(component, view, R.layout.activity_table_fullscreen);
  }
}
