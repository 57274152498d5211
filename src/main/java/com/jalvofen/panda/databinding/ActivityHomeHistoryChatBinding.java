/*
 * Typed view holder for activity_home_history_chat: a root LinearLayout containing a TitleView and
 * a FragmentContainerView for content. Every inflate and bind overload reaches ViewDataBinding
 * with this layout id. The overloads without a component argument use
 * DataBindingUtil.getDefaultComponent().
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.view.TitleView;

public abstract class ActivityHomeHistoryChatBinding extends ViewDataBinding {
  @NonNull
  public final FragmentContainerView contentHost;

  @NonNull
  public final LinearLayout layoutRoot;

  @NonNull
  public final TitleView titleView;

  /**
   * ActivityHomeHistoryChatBindingImpl passes 0 for _localFieldCount because it observes no
   * fields; the views are kept as given.
   */
  public ActivityHomeHistoryChatBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FragmentContainerView contentHost, LinearLayout layoutRoot,
      TitleView titleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentHost = contentHost;
    this.layoutRoot = layoutRoot;
    this.titleView = titleView;
  }

  @NonNull
  public static ActivityHomeHistoryChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityHomeHistoryChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached from any parent, so the caller must attach the returned root.
    return ViewDataBinding.<ActivityHomeHistoryChatBinding>inflateInternal(inflater, R.layout.activity_home_history_chat, null, false, component);
  }

  @NonNull
  public static ActivityHomeHistoryChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityHomeHistoryChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the hierarchy is added to root; with false, root only supplies layout
    // params for the new root view.
    return ViewDataBinding.<ActivityHomeHistoryChatBinding>inflateInternal(inflater, R.layout.activity_home_history_chat, root, attachToRoot, component);
  }

  public static ActivityHomeHistoryChatBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityHomeHistoryChatBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns a binding for a view already inflated from this layout; the cast assumes that this
    // layout id yields this binding type.
    return (ActivityHomeHistoryChatBinding)bind(component, view, R.layout.activity_home_history_chat);
  }
}
