/*
 * Declares the data-binding holder for fragment_placeholder, exposing its error view, fragment
 * container and retry button as fields. Every inflate and bind overload funnels into
 * ViewDataBinding with this layout's resource id. Overloads without a component fill in
 * DataBindingUtil's default component. The object returned for that id is a concrete subclass such
 * as FragmentPlaceholderBindingImpl.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jalvofen.panda.R;

public abstract class FragmentPlaceholderBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout errorView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final Button retryButton;

  /**
   * Takes views that are already located. _localFieldCount tells the base class how many
   * observable fields the binding tracks.
   */
  public FragmentPlaceholderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout errorView, FrameLayout fragmentContainer, Button retryButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.errorView = errorView;
    this.fragmentContainer = fragmentContainer;
    this.retryButton = retryButton;
  }

  @NonNull
  public static FragmentPlaceholderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent or attachment, using the default binding component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentPlaceholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPlaceholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passes the layout id so the library inflates fragment_placeholder and returns its binding;
    // with attachToRoot true, the view is also added to root.
    return ViewDataBinding.<FragmentPlaceholderBinding>inflateInternal(inflater, R.layout.fragment_placeholder, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentPlaceholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentPlaceholderBinding>inflateInternal(inflater, R.layout.fragment_placeholder, null, false, component);
  }

  public static FragmentPlaceholderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPlaceholderBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view coming from fragment_placeholder, whose layout id lets the base
    // class choose the matching binding.
    return (FragmentPlaceholderBinding)bind(component, view, R.layout.fragment_placeholder);
  }
}
