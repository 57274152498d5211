/*
 * Declares the data-binding holder for view_solve_model_selector_entry, with final references to
 * the ShapeConstraintLayout root, two image views and a text view, filled in by a subclass
 * constructor. The static inflate and bind methods do not build the object themselves; they pass
 * the layout id to ViewDataBinding, which creates the concrete binding for that layout. Overloads
 * without a component argument use DataBindingUtil's default component.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.hjq.shape.layout.ShapeConstraintLayout;
import com.jalvofen.panda.R;

public abstract class ViewSolveModelSelectorEntryBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView ivNavModelArrow;

  @NonNull
  public final AppCompatImageView ivNavModelIcon;

  @NonNull
  public final ShapeConstraintLayout navModelSelectorEntryRoot;

  @NonNull
  public final AppCompatTextView tvNavModelName;

  /**
   * _localFieldCount tells ViewDataBinding how many observable fields the binding tracks; the
   * shown subclass passes 0.
   */
  public ViewSolveModelSelectorEntryBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatImageView ivNavModelArrow, AppCompatImageView ivNavModelIcon,
      ShapeConstraintLayout navModelSelectorEntryRoot, AppCompatTextView tvNavModelName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivNavModelArrow = ivNavModelArrow;
    this.ivNavModelIcon = ivNavModelIcon;
    this.navModelSelectorEntryRoot = navModelSelectorEntryRoot;
    this.tvNavModelName = tvNavModelName;
  }

  @NonNull
  public static ViewSolveModelSelectorEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ViewSolveModelSelectorEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewSolveModelSelectorEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Both deprecated inflate overloads go through inflateInternal with the same layout id. This
    // one honours root and attachToRoot, while the next one always inflates detached with a null
    // root.
    return ViewDataBinding.<ViewSolveModelSelectorEntryBinding>inflateInternal(inflater, R.layout.view_solve_model_selector_entry, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ViewSolveModelSelectorEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ViewSolveModelSelectorEntryBinding>inflateInternal(inflater, R.layout.view_solve_model_selector_entry, null, false, component);
  }

  public static ViewSolveModelSelectorEntryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewSolveModelSelectorEntryBinding bind(@NonNull View view,
      @Nullable Object component) {
    // ViewDataBinding.bind returns the general binding type for the layout id, so the result is
    // cast here, and the cast holds only when the binding created for this layout is a
    // ViewSolveModelSelectorEntryBinding.
    return (ViewSolveModelSelectorEntryBinding)bind(component, view, R.layout.view_solve_model_selector_entry);
  }
}
