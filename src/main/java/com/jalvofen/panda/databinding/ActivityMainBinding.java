/*
 * Exposes the three id-bearing views of the activity_main layout as final fields and gives static
 * ways to get them, either by inflating R.layout.activity_main or by binding a view that is
 * already inflated. Each overload fills in any missing arguments and funnels into
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with the same layout id. The data
 * binding library then creates the concrete subclass, which supplies the field values through the
 * constructor.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.hjq.shape.layout.ShapeFrameLayout;
import com.jalvofen.panda.R;

public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final BottomNavigationView bottomNavigationChat;

  @NonNull
  public final FragmentContainerView homeTabsHost;

  @NonNull
  public final ShapeFrameLayout newHomeCamera;

  /**
   * _localFieldCount tells ViewDataBinding how many observable fields to track, and the subclass
   * passes 0. The views are stored exactly as given, with no null checks.
   */
  public ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BottomNavigationView bottomNavigationChat, FragmentContainerView homeTabsHost,
      ShapeFrameLayout newHomeCamera) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomNavigationChat = bottomNavigationChat;
    this.homeTabsHost = homeTabsHost;
    this.newHomeCamera = newHomeCamera;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attachToRoot false, so the caller must add getRoot() to a
    // hierarchy itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, null, false, component);
  }

  public static ActivityMainBinding bind(@NonNull View view) {
    // The view should be the root of an inflated activity_main layout, because DataBindingUtil
    // resolves the binding class from R.layout.activity_main.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMainBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityMainBinding)bind(component, view, R.layout.activity_main);
  }
}
