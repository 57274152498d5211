/*
 * Declares the data-binding form of the login button layout, with typed fields for its image and
 * auto-fitting text, plus static factories that create or attach instances. The factories without
 * a component fetch DataBindingUtil's default component and pass it to the deprecated overloads.
 * Those hand the layout ID to ViewDataBinding, which chooses and constructs the concrete binding
 * subclass, so callers only see this abstract type.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jalvofen.panda.R;

import me.grantland.widget.AutofitTextView;

public abstract class ViewLoginButtonBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView ivLogin;

  @NonNull
  public final AutofitTextView tvLogin;

  /**
   * _localFieldCount tells ViewDataBinding how many observable fields to track. The two views are
   * assigned after super returns and stay fixed.
   */
  public ViewLoginButtonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView ivLogin, AutofitTextView tvLogin) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivLogin = ivLogin;
    this.tvLogin = tvLogin;
  }

  @NonNull
  public static ViewLoginButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ViewLoginButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ViewLoginButtonBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewLoginButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewLoginButtonBinding>inflateInternal(inflater, R.layout.view_login_button, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ViewLoginButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ViewLoginButtonBinding>inflateInternal(inflater, R.layout.view_login_button, null, false, component);
  }

  @Deprecated
  public static ViewLoginButtonBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind finds the binding class for the given layout ID, and the result is cast
    // to this type.
    return (ViewLoginButtonBinding) ViewDataBinding.bind(component, view, R.layout.view_login_button);
  }
}
