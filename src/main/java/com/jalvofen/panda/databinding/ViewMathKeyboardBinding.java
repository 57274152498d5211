/*
 * Declares the data-binding form of the math keyboard layout, exposing its ViewPager2 as a typed
 * field. The inflate and bind overloads without a component look up DataBindingUtil's default
 * component and delegate to the deprecated overloads. Those pass R.layout.view_math_keyboard to
 * ViewDataBinding, which picks and constructs the concrete subclass, so callers hold this abstract
 * type.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.jalvofen.panda.R;

public abstract class ViewMathKeyboardBinding extends ViewDataBinding {
  @NonNull
  public final ViewPager2 viewPager2;

  public ViewMathKeyboardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ViewPager2 viewPager2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.viewPager2 = viewPager2;
  }

  @NonNull
  public static ViewMathKeyboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ViewMathKeyboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ViewMathKeyboardBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewMathKeyboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The root and attachToRoot arguments are passed on unchanged, so attaching happens inside
    // inflateInternal rather than through a later addView as in the view-binding classes.
    return ViewDataBinding.<ViewMathKeyboardBinding>inflateInternal(inflater, R.layout.view_math_keyboard, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ViewMathKeyboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The variant without a parent passes null and false, so the new root stays detached.
    return ViewDataBinding.<ViewMathKeyboardBinding>inflateInternal(inflater, R.layout.view_math_keyboard, null, false, component);
  }

  @Deprecated
  public static ViewMathKeyboardBinding bind(@NonNull View view, @Nullable Object component) {
    return (ViewMathKeyboardBinding) ViewDataBinding.bind(component, view, R.layout.view_math_keyboard);
  }
}
