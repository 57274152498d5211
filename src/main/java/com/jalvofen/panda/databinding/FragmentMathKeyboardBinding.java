/*
 * Abstract data-binding class for one math keyboard page, exposing its single RecyclerView. The
 * static inflate methods hand the layout ID to ViewDataBinding, and bind hands it to
 * DataBindingUtil; both return the concrete class built for fragment_math_keyboard. The overloads
 * without a component fall back to DataBindingUtil's default component.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvofen.panda.R;

/**
 * Holds one typed reference per ID'd view in fragment_math_keyboard (one page of the math keyboard).
 */
public abstract class FragmentMathKeyboardBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * The RecyclerView comes from the subclass, which finds it in the inflated tree.
   */
  protected FragmentMathKeyboardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static FragmentMathKeyboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument form, using the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMathKeyboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the page layout and attaches it to root only if attachToRoot is true.
    return ViewDataBinding.<FragmentMathKeyboardBinding>inflateInternal(inflater, R.layout.fragment_math_keyboard, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMathKeyboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMathKeyboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Detached inflation for callers that add the root themselves.
    return ViewDataBinding.<FragmentMathKeyboardBinding>inflateInternal(inflater, R.layout.fragment_math_keyboard, null, false, component);
  }

  public static FragmentMathKeyboardBinding bind(@NonNull View view) {
    // For a view already inflated from this layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMathKeyboardBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is valid only when view was inflated from fragment_math_keyboard, because the
    // layout ID picks the binding class.
    return (FragmentMathKeyboardBinding)bind(component, view, R.layout.fragment_math_keyboard);
  }
}
