/*
 * Declares the typed data binding for the fragment_history layout, exposing its title view and
 * RecyclerView. The static `inflate` and `bind` methods do no view lookup themselves. They pass
 * the layout id and a binding component to `ViewDataBinding`, which builds the concrete binding
 * and its fields. The overloads without a component fill in
 * `DataBindingUtil.getDefaultComponent()`.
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
import com.jalvofen.panda.ui.view.TitleView;

public abstract class FragmentHistoryBinding extends ViewDataBinding {
  @NonNull
  public final TitleView historyTitle;

  @NonNull
  public final RecyclerView recyclerview;

  /**
   * The local field count goes straight to `ViewDataBinding`; `FragmentHistoryBindingImpl` passes
   * 0 because the layout observes no fields.
   */
  public FragmentHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TitleView historyTitle, RecyclerView recyclerview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.historyTitle = historyTitle;
    this.recyclerview = recyclerview;
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the two-argument overload below, which inflates with no parent and no
    // attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // `inflateInternal` inflates `R.layout.fragment_history` and returns the generated binding for
    // it; the generic argument fixes the return type.
    return ViewDataBinding.<FragmentHistoryBinding>inflateInternal(inflater, R.layout.fragment_history, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentHistoryBinding>inflateInternal(inflater, R.layout.fragment_history, null, false, component);
  }

  /**
   * Uses the default component, so a binding made here matches one made by the non-component
   * `inflate` overloads.
   */
  public static FragmentHistoryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentHistoryBinding bind(@NonNull View view, @Nullable Object component) {
    // Delegates to `ViewDataBinding`'s static `bind`, which works from the view and the layout id;
    // its result is cast to this type.
    return (FragmentHistoryBinding)bind(component, view, R.layout.fragment_history);
  }
}
