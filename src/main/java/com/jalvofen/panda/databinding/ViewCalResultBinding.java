/*
 * Declares the binding type for view_cal_result, exposing its single AutofitTextView and the
 * static bind and inflate overloads. Each overload passes that layout id to ViewDataBinding's bind
 * or inflateInternal. It uses DataBindingUtil's default component when none is given and casts the
 * result to this type.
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

import me.grantland.widget.AutofitTextView;

public abstract class ViewCalResultBinding extends ViewDataBinding {
  @NonNull
  public final AutofitTextView tvResult;

  public ViewCalResultBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AutofitTextView tvResult) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvResult = tvResult;
  }

  public static ViewCalResultBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewCalResultBinding bind(@NonNull View view, @Nullable Object component) {
    // The deprecated overloads take an explicit component. The non-deprecated ones call them with
    // the default component, so both paths share this cast.
    return (ViewCalResultBinding)bind(component, view, R.layout.view_cal_result);
  }

  @NonNull
  public static ViewCalResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ViewCalResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewCalResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ViewCalResultBinding)inflateInternal(inflater, R.layout.view_cal_result, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ViewCalResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attachToRoot false, the result is detached. The caller must add its
    // root to a container.
    return (ViewCalResultBinding)inflateInternal(inflater, R.layout.view_cal_result, null, false, component);
  }
}
