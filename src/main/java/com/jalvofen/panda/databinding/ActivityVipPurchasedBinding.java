/*
 * Gives typed access to the views of the activity_vip_purchased layout through the data binding
 * runtime. A concrete subclass finds the views and passes them to the constructor, which keeps
 * them in final fields. Every inflate overload ends in ViewDataBinding.inflateInternal with that
 * layout id, and every bind overload ends in the base bind, so each route yields this same type.
 * Overloads without a component argument supply DataBindingUtil.getDefaultComponent(). Included
 * layouts are held as nested binding objects, not as plain views.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.view.FaqAreaView;
import com.jalvofen.panda.ui.view.StatusBarHolderLinearLayout;
import com.jalvofen.panda.ui.view.TitleView;
import com.jalvofen.panda.ui.view.VipPurchasedView;

public abstract class ActivityVipPurchasedBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout groupDivider;

  @NonNull
  public final LayoutVipBenefitsNoAdsBinding layoutBenefitsNoAds;

  @NonNull
  public final LayoutVipIntroduceMoreAiBinding layoutIntroduceMoreAi;

  @NonNull
  public final StatusBarHolderLinearLayout layoutVipRoot;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final TitleView titleView;

  @NonNull
  public final AppCompatTextView tvBenefits;

  @NonNull
  public final FaqAreaView viewFAQ;

  @NonNull
  public final VipPurchasedView vipPurchasedView;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks, and it goes to the
   * base class unchanged with the root view.
   */
  public ActivityVipPurchasedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout groupDivider, LayoutVipBenefitsNoAdsBinding layoutBenefitsNoAds,
      LayoutVipIntroduceMoreAiBinding layoutIntroduceMoreAi,
      StatusBarHolderLinearLayout layoutVipRoot, ConstraintLayout main, TitleView titleView,
      AppCompatTextView tvBenefits, FaqAreaView viewFAQ, VipPurchasedView vipPurchasedView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.groupDivider = groupDivider;
    this.layoutBenefitsNoAds = layoutBenefitsNoAds;
    this.layoutIntroduceMoreAi = layoutIntroduceMoreAi;
    this.layoutVipRoot = layoutVipRoot;
    this.main = main;
    this.titleView = titleView;
    this.tvBenefits = tvBenefits;
    this.viewFAQ = viewFAQ;
    this.vipPurchasedView = vipPurchasedView;
  }

  @NonNull
  public static ActivityVipPurchasedBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component, which leads to the form that uses a null root and no
    // attachment.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityVipPurchasedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityVipPurchasedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot pass through unchanged, so the usual inflater rules apply: a null root
    // gives no layout params, and the view is attached only when the flag is true.
    return ViewDataBinding.<ActivityVipPurchasedBinding>inflateInternal(inflater, R.layout.activity_vip_purchased, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityVipPurchasedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root and false mean the result has no parent and takes no layout params from one.
    return ViewDataBinding.<ActivityVipPurchasedBinding>inflateInternal(inflater, R.layout.activity_vip_purchased, null, false, component);
  }

  public static ActivityVipPurchasedBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityVipPurchasedBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind is keyed by this layout id, and the cast expects the view to come from
    // activity_vip_purchased.
    return (ActivityVipPurchasedBinding)bind(component, view, R.layout.activity_vip_purchased);
  }
}
