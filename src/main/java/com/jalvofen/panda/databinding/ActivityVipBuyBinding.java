/*
 * Holds direct references to the views of the activity_vip_buy layout that screen code uses: the
 * title bar, scroll area, three plan cards with their price, unit and free-period labels, the FAQ
 * area and the trial button. Callers get an instance in one of two ways: by inflating the layout
 * through an inflate overload, or by wrapping an already-inflated tree with bind. Both paths reach
 * ViewDataBinding with the layout id fixed. ActivityVipBuyBindingImpl is the subclass that fills
 * every field from the mapped tree. The fields are final and set only in the constructor, so a
 * binding stays tied to the single tree it was built for.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;
import com.hjq.shape.view.ShapeView;
import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.view.FaqAreaView;
import com.jalvofen.panda.ui.view.StatusBarHolderLinearLayout;
import com.jalvofen.panda.ui.view.TitleView;

import me.grantland.widget.AutofitTextView;

/**
 * Abstract so that the subclass carries the dirty-flag and rebind logic, while this level only
 * exposes views and factory methods.
 */
public abstract class ActivityVipBuyBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout bottomButtonArea;

  @NonNull
  public final ShapeTextView btnStartTrial;

  @NonNull
  public final AppCompatImageView ivTopIcon;

  @NonNull
  public final LinearLayout layoutPlanModule;

  /**
   * layoutVipRoot is slot 0 in ActivityVipBuyBindingImpl, the top of the tree, so it is the same
   * view that getRoot() returns.
   */
  @NonNull
  public final StatusBarHolderLinearLayout layoutVipRoot;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final View placeholderView;

  @NonNull
  public final ShapeLinearLayout plan12Months;

  @NonNull
  public final ShapeLinearLayout plan1Month;

  @NonNull
  public final ShapeLinearLayout plan6Month;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TitleView titleView;

  /**
   * topInfoArea has no entry in the subclass's id table and is taken from slot 1 instead.
   */
  @NonNull
  public final ConstraintLayout topInfoArea;

  @NonNull
  public final AutofitTextView tv12MothFree;

  @NonNull
  public final AutofitTextView tv1MothFree;

  @NonNull
  public final AutofitTextView tv3MothFree;

  @NonNull
  public final AutofitTextView tvPlan12MothPrice;

  @NonNull
  public final AutofitTextView tvPlan12Price;

  @NonNull
  public final AppCompatTextView tvPlan12Unit;

  @NonNull
  public final AutofitTextView tvPlan1MothPrice;

  @NonNull
  public final AutofitTextView tvPlan1Price;

  @NonNull
  public final AppCompatTextView tvPlan1Unit;

  @NonNull
  public final AutofitTextView tvPlan3MothPrice;

  @NonNull
  public final AutofitTextView tvPlan3Price;

  @NonNull
  public final AppCompatTextView tvPlan3Unit;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final AppCompatTextView tvVipDescription;

  @NonNull
  public final ShapeView viewBottom;

  @NonNull
  public final FaqAreaView viewFAQ;

  public ActivityVipBuyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout bottomButtonArea, ShapeTextView btnStartTrial, AppCompatImageView ivTopIcon,
      LinearLayout layoutPlanModule, StatusBarHolderLinearLayout layoutVipRoot,
      ConstraintLayout main, View placeholderView, ShapeLinearLayout plan12Months,
      ShapeLinearLayout plan1Month, ShapeLinearLayout plan6Month, NestedScrollView scrollView,
      TitleView titleView, ConstraintLayout topInfoArea, AutofitTextView tv12MothFree,
      AutofitTextView tv1MothFree, AutofitTextView tv3MothFree, AutofitTextView tvPlan12MothPrice,
      AutofitTextView tvPlan12Price, AppCompatTextView tvPlan12Unit,
      AutofitTextView tvPlan1MothPrice, AutofitTextView tvPlan1Price, AppCompatTextView tvPlan1Unit,
      AutofitTextView tvPlan3MothPrice, AutofitTextView tvPlan3Price, AppCompatTextView tvPlan3Unit,
      AppCompatTextView tvTitle, AppCompatTextView tvVipDescription, ShapeView viewBottom,
      FaqAreaView viewFAQ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomButtonArea = bottomButtonArea;
    this.btnStartTrial = btnStartTrial;
    this.ivTopIcon = ivTopIcon;
    this.layoutPlanModule = layoutPlanModule;
    this.layoutVipRoot = layoutVipRoot;
    this.main = main;
    this.placeholderView = placeholderView;
    this.plan12Months = plan12Months;
    this.plan1Month = plan1Month;
    this.plan6Month = plan6Month;
    this.scrollView = scrollView;
    this.titleView = titleView;
    this.topInfoArea = topInfoArea;
    this.tv12MothFree = tv12MothFree;
    this.tv1MothFree = tv1MothFree;
    this.tv3MothFree = tv3MothFree;
    this.tvPlan12MothPrice = tvPlan12MothPrice;
    this.tvPlan12Price = tvPlan12Price;
    this.tvPlan12Unit = tvPlan12Unit;
    this.tvPlan1MothPrice = tvPlan1MothPrice;
    this.tvPlan1Price = tvPlan1Price;
    this.tvPlan1Unit = tvPlan1Unit;
    this.tvPlan3MothPrice = tvPlan3MothPrice;
    this.tvPlan3Price = tvPlan3Price;
    this.tvPlan3Unit = tvPlan3Unit;
    this.tvTitle = tvTitle;
    this.tvVipDescription = tvVipDescription;
    this.viewBottom = viewBottom;
    this.viewFAQ = viewFAQ;
  }

  /**
   * Shortest path: no parent, not attached and the default component. The top view's layout params
   * are therefore not resolved against any container.
   */
  @NonNull
  public static ActivityVipBuyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot false, root only supplies LayoutParams for the top view; with true, the
   * inflated tree is also added to root. Both cases use the default component.
   */
  @NonNull
  public static ActivityVipBuyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Every inflate overload ends here, and the layout id is fixed, so the result always wraps
   * activity_vip_buy.
   */
  @Deprecated
  @NonNull
  public static ActivityVipBuyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityVipBuyBinding>inflateInternal(inflater, R.layout.activity_vip_buy, root, attachToRoot, component);
  }

  /**
   * Same as the four-argument form with a null parent and attachToRoot false.
   */
  @Deprecated
  @NonNull
  public static ActivityVipBuyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityVipBuyBinding>inflateInternal(inflater, R.layout.activity_vip_buy, null, false, component);
  }

  /**
   * Wraps a tree that already exists, such as one passed to setContentView; the view must be the
   * root of an activity_vip_buy tree.
   */
  public static ActivityVipBuyBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityVipBuyBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the general ViewDataBinding result, and the layout id lets the library pick
    // the class that matches this layout.
    return (ActivityVipBuyBinding)bind(component, view, R.layout.activity_vip_buy);
  }
}
