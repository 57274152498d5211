/*
 * Holds typed references to the graph screen's views: a title bar, a TeX view for the graph, a dot
 * progress bar, a loading message and a constraint group that covers the loading views. Static
 * factories inflate the graph layout or bind a view already inflated from it. The overloads
 * without a component argument fill in DataBindingUtil's default component and forward it. A
 * concrete subclass finds the views and passes them to the constructor.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jalvofen.panda.R;
import com.jalvofen.panda.app.util.TeXView;
import com.jalvofen.panda.ui.view.DotProgressBar;
import com.jalvofen.panda.ui.view.TitleView;

public abstract class ActivityGraphBinding extends ViewDataBinding {
  @NonNull
  public final DotProgressBar graphLoading;

  @NonNull
  public final TeXView graphView;

  @NonNull
  public final Group groupGraphLoading;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final TitleView titleView;

  @NonNull
  public final AppCompatTextView tvGraphLoadingMsg;

  /**
   * The view arguments must arrive in field order and already be located in the inflated graph
   * layout. The first three arguments go to ViewDataBinding unchanged.
   */
  public ActivityGraphBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DotProgressBar graphLoading, TeXView graphView, Group groupGraphLoading,
      ConstraintLayout main, TitleView titleView, AppCompatTextView tvGraphLoadingMsg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.graphLoading = graphLoading;
    this.graphView = graphView;
    this.groupGraphLoading = groupGraphLoading;
    this.main = main;
    this.titleView = titleView;
    this.tvGraphLoadingMsg = tvGraphLoadingMsg;
  }

  @NonNull
  public static ActivityGraphBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component and no parent, forwarding to the two-argument overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityGraphBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityGraphBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the graph layout through ViewDataBinding. With attachToRoot true the views join
    // root, and root supplies the layout parameters.
    return ViewDataBinding.<ActivityGraphBinding>inflateInternal(inflater, R.layout.activity_graph, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityGraphBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the caller must place the returned root view itself.
    return ViewDataBinding.<ActivityGraphBinding>inflateInternal(inflater, R.layout.activity_graph, null, false, component);
  }

  public static ActivityGraphBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityGraphBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from the graph layout.
    return (ActivityGraphBinding)bind(component, view, R.layout.activity_graph);
  }
}
