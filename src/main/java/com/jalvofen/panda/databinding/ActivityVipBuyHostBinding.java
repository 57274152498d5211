/*
 * Exposes the activity_vip_buy_host layout as a ViewDataBinding with a single
 * FragmentContainerView field, paywallContainer, and static factories to inflate or bind it. The
 * overloads without a component use DataBindingUtil's default component and defer to the component
 * forms. Those forms call inflateInternal or ViewDataBinding.bind with this layout's ID.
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

import com.jalvofen.panda.R;

public abstract class ActivityVipBuyHostBinding extends ViewDataBinding {
  @NonNull
  public final FragmentContainerView paywallContainer;

  public ActivityVipBuyHostBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FragmentContainerView paywallContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.paywallContainer = paywallContainer;
  }

  @NonNull
  public static ActivityVipBuyHostBinding inflate(@NonNull LayoutInflater inflater) {
    // Defers with a null parent and attachToRoot false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityVipBuyHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityVipBuyHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot is passed on to inflateInternal, so true attaches the new tree to root.
    return ViewDataBinding.<ActivityVipBuyHostBinding>inflateInternal(inflater, R.layout.activity_vip_buy_host, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityVipBuyHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityVipBuyHostBinding>inflateInternal(inflater, R.layout.activity_vip_buy_host, null, false, component);
  }

  public static ActivityVipBuyHostBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityVipBuyHostBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the library's result, so a view from another layout will not match this type.
    return (ActivityVipBuyHostBinding)bind(component, view, R.layout.activity_vip_buy_host);
  }
}
