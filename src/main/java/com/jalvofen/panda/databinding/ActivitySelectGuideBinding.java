/*
 * Declares typed fields for the three ID'd views of activity_select_guide, plus static factories
 * that either inflate that layout or attach to a view that is already inflated. Each overload
 * without a component fetches DataBindingUtil's default component and delegates to its deprecated
 * twin, which does the work through ViewDataBinding. The generated subclass supplies the fields
 * through the protected constructor.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvofen.panda.R;

/**
 * Holds one typed reference per ID'd view in activity_select_guide (the grade selection guide).
 */
public abstract class ActivitySelectGuideBinding extends ViewDataBinding {
  /**
   * Filled from the view with id recyclerView when the subclass maps the layout.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvSkip;

  @NonNull
  public final TextView tvTitle;

  /**
   * Called only by the generated subclass, with views already cast from the mapped slots;
   * _localFieldCount is the number of observed fields.
   */
  protected ActivitySelectGuideBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView,
      TextView tvSkip,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.tvSkip = tvSkip;
    this.tvTitle = tvTitle;
  }

  /**
   * When attachToRoot is true the inflated layout is added to root; otherwise root, if not null,
   * only supplies layout parameters.
   */
  @NonNull
  public static ActivitySelectGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates R.layout.activity_select_guide and returns the binding that the component creates for
   * it.
   */
  @NonNull
  @Deprecated
  public static ActivitySelectGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySelectGuideBinding>inflateInternal(inflater, R.layout.activity_select_guide, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout parameters from a
   * container.
   */
  @NonNull
  public static ActivitySelectGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySelectGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitySelectGuideBinding>inflateInternal(inflater, R.layout.activity_select_guide, null, false, component);
  }

  /**
   * Attaches to a view that is already inflated; the view must be the root of
   * activity_select_guide.
   */
  public static ActivitySelectGuideBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast relies on the layout id, which selects this binding's implementation.
   */
  @Deprecated
  public static ActivitySelectGuideBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivitySelectGuideBinding)bind(component, view, R.layout.activity_select_guide);
  }
}
