/*
 * Entry points for the full-screen chart layout. Each inflate overload ends in
 * ViewDataBinding.inflateInternal with R.layout.activity_chart_fullscreen, and each bind overload
 * ends in ViewDataBinding.bind with the same layout id. DataBindingUtil's default component is
 * used when the caller gives none. ActivityChartFullscreenBindingImpl extends this class and
 * supplies the binding pass.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jalvofen.panda.R;

/**
 * Holds one typed reference per ID'd view in activity_chart_fullscreen (the full-screen chart layout; it binds no child view).
 */
public abstract class ActivityChartFullscreenBinding extends ViewDataBinding {
  /**
   * _localFieldCount is the number of observable fields the subclass watches;
   * ActivityChartFullscreenBindingImpl passes 0.
   */
  protected ActivityChartFullscreenBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ActivityChartFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * All three-argument calls land here. attachToRoot true adds the new view to root, while false
   * only borrows root's layout params.
   */
  @NonNull
  @Deprecated
  public static ActivityChartFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityChartFullscreenBinding>inflateInternal(inflater, R.layout.activity_chart_fullscreen, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityChartFullscreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and attachToRoot false, so the view comes back detached and without
   * parent layout params.
   */
  @NonNull
  @Deprecated
  public static ActivityChartFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityChartFullscreenBinding>inflateInternal(inflater, R.layout.activity_chart_fullscreen, null, false, component);
  }

  public static ActivityChartFullscreenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityChartFullscreenBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityChartFullscreenBinding)bind(component, view, R.layout.activity_chart_fullscreen);
  }
}
